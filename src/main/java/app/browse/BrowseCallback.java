package app.browse;

/**
 * Told when the pages of the entry asked for are built.
 */
public interface BrowseCallback {

    /**
     * Called each time the pages are rebuilt, including when they come out empty.
     */
    void onPagesReady();
}
