package provider;

import java.util.List;

import model.BiographySource;
import result.ObservableResult;

/**
 * The texts of an entry, loaded now or ahead of time.
 */
public interface QuoteProvider {

    ObservableResult<List<BiographySource>> load(int index, boolean forceRefresh);

    void release();

    /**
     * Returns at once; the texts for this index load ahead of a later load call.
     */
    void prefetchAsync(int index);

    /** Marks the quote with this id as a favourite, or unmarks it. */
    void rate(int id);
}
