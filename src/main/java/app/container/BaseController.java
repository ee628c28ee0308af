package app.container;

/**
 * Base of the container's services: started by their users, destroyed when the container is
 * released.
 */
public abstract class BaseController implements Disposable {

    protected final Component component;

    public BaseController(Component component) {
        this.component = component;
    }

    public void onStart() {
    }

    public void onDestroy() {
    }

    /**
     * Disposing runs onDestroy. The component passed in is ignored; the one given at construction
     * is kept.
     */
    @Override
    public void dispose(Component component) {
        onDestroy();
    }
}
