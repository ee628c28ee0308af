package trees;

/**
 * Loads the authors tree and posts it on the event bus.
 */
public interface BookTree {

    void startLoading();

    void releaseItems();
}
