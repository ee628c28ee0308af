/*
 * Finds a book by name. It asks the book DAO of the component returned by
 * DependencyModule.provideComponent, not the constructor's component, and wraps the DAO's answer
 * in an ObservableResult.
 */
package pages;

import app.container.BaseController;
import app.container.Component;
import di.DependencyModule;
import model.BiographyFetchResult;
import page.PageRepository;
import result.ObservableResult;

/**
 * Finds a book in the catalog.
 */
public class PageRepositoryImpl extends BaseController implements PageRepository {

    public PageRepositoryImpl(Component component) {
        super(component);
    }

    @Override
    public ObservableResult<BiographyFetchResult> findBook(String name) {
        return ObservableResult.of(DependencyModule.provideComponent().bookDao().findByName(name));
    }
}
