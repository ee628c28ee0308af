/*
 * Loads the texts of a faith. It finds the movement by key through the movement DAO of
 * DependencyModule's component and wraps that movement's sources list in an ObservableResult.
 */
package prefetch;

import java.util.List;

import app.container.BaseController;
import app.container.Component;
import di.DependencyModule;
import model.BiographySource;
import provider.ThemeProvider;
import result.ObservableResult;

/**
 * Loads the texts of a faith by its key.
 */
public class ThemePrefetcher extends BaseController implements ThemeProvider {

    public ThemePrefetcher(Component component) {
        super(component);
    }

    @Override
    public ObservableResult<List<BiographySource>> loadSources(String key) {
        return ObservableResult.of(DependencyModule.provideComponent().movementDao().findByKey(key).getSources());
    }
}
