package app.contents;

/**
 * Told when the pages of a ContentCollection are built.
 */
public interface ContentsCallback {

    /**
     * Called once the entries are rebuilt, so getEntries() returns the new pages.
     */
    void onItemsUpdated();
}
