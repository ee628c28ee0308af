/*
 * Keeps the texts of the last entry passed to fetch, wrapped in an ObservableResult. Both methods
 * lock the repository, so getResults returns either the previous result or the new one.
 */
package data;

import java.util.List;

import component.QuoteDao;
import model.BiographySource;
import result.ObservableResult;

/**
 * The texts of the entry last fetched.
 */
public class QuoteRepository {

    private final QuoteDao quoteDao;
    /**
     * Starts empty, so getResults before the first fetch returns an empty result rather than null.
     */
    private ObservableResult<List<BiographySource>> results = ObservableResult.empty();

    public QuoteRepository(QuoteDao quoteDao) {
        this.quoteDao = quoteDao;
    }

    public synchronized void fetch(int index) {
        results = ObservableResult.of(quoteDao.findByEntry(index));
    }

    public synchronized ObservableResult<List<BiographySource>> getResults() {
        return results;
    }
}
