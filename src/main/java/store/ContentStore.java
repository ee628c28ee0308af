package store;

import app.container.BaseController;
import app.container.Component;
import di.DependencyModule;
import model.Subject;
import result.ObservableResult;
import source.ContentSource;

/**
 * Finds a theme in the catalog.
 */
public class ContentStore extends BaseController implements ContentSource {

    public ContentStore(Component component) {
        super(component);
    }

    @Override
    public ObservableResult<Subject> findTheme(String name) {
        return ObservableResult.of(DependencyModule.provideComponent().themeDao().findByName(name));
    }
}
