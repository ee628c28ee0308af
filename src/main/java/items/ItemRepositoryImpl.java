/*
 * Finds an author by name. It asks the author DAO of the component returned by
 * DependencyModule.provideComponent, not the component given to the constructor, and wraps the
 * DAO's answer in an ObservableResult.
 */
package items;

import app.container.BaseController;
import app.container.Component;
import di.DependencyModule;
import item.ItemRepository;
import model.BiographyResult;
import result.ObservableResult;

/**
 * Finds an author in the catalog.
 */
public class ItemRepositoryImpl extends BaseController implements ItemRepository {

    public ItemRepositoryImpl(Component component) {
        super(component);
    }

    @Override
    public ObservableResult<BiographyResult> findAuthor(String name) {
        return ObservableResult.of(DependencyModule.provideComponent().authorDao().findByName(name));
    }
}
