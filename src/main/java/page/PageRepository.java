package page;

import model.BiographyFetchResult;
import result.ObservableResult;

/**
 * The books, by name.
 */
public interface PageRepository {

    /**
     * The book comes through the result's then(), which may be attached after the value is set.
     */
    ObservableResult<BiographyFetchResult> findBook(String name);
}
