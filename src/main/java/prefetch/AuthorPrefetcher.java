package prefetch;

import app.container.BaseController;
import app.container.Component;
import provider.AuthorProvider;

/**
 * The container's author service; nothing calls it yet.
 */
public class AuthorPrefetcher extends BaseController implements AuthorProvider {

    /**
     * Hands the component to the base controller; this class adds no state.
     */
    public AuthorPrefetcher(Component component) {
        super(component);
    }
}
