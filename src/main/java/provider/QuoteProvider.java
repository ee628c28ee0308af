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

    void prefetchAsync(int index);
}
