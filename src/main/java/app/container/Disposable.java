package app.container;

/**
 * A service that the container disposes of when it is released.
 */
public interface Disposable {

    /**
     * Receives the container that is being released.
     */
    void dispose(Component component);
}
