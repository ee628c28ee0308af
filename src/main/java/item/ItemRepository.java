package item;

import model.BiographyResult;
import result.ObservableResult;

/**
 * The authors, by name.
 */
public interface ItemRepository {

    /**
     * Looks up an author by exact name.
     */
    ObservableResult<BiographyResult> findAuthor(String name);
}
