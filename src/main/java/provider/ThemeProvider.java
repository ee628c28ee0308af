package provider;

import java.util.List;

import model.BiographySource;
import result.ObservableResult;

/**
 * The texts of a catalog entry, by its key.
 */
public interface ThemeProvider {

    /**
     * The list comes through the result, possibly before then() is attached.
     */
    ObservableResult<List<BiographySource>> loadSources(String key);
}
