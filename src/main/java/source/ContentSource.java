package source;

import model.Subject;
import result.ObservableResult;

/**
 * The themes, by name.
 */
public interface ContentSource {

    /**
     * The theme comes through the returned result, possibly before then() is attached.
     */
    ObservableResult<Subject> findTheme(String name);
}
