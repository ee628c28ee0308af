package trees;

/**
 * Loads the themes tree and posts it on the event bus.
 */
public interface CategoryTree {

    void startLoading();

    void releaseItems();
}
