package prefetch;

import app.container.BaseController;
import app.container.Component;
import provider.BookProvider;

/**
 * The container's book service; nothing calls it yet.
 */
public class BookPrefetcher extends BaseController implements BookProvider {

    /**
     * Hands the component to the base controller; this class adds no state.
     */
    public BookPrefetcher(Component component) {
        super(component);
    }
}
