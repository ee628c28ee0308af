package trees;

/**
 * Loads the books tree and posts it on the event bus.
 */
public interface ContentTree {

    void onStart();
}
