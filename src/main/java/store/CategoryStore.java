package store;

import app.container.BaseController;
import app.container.Component;
import source.CategorySource;

/**
 * The container's category service; nothing calls it yet.
 */
public class CategoryStore extends BaseController implements CategorySource {

    public CategoryStore(Component component) {
        super(component);
    }
}
