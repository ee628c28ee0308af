package app.contents;

import app.biography.BiographyEntry;

/**
 * Pages of text loaded by entry id, or all of them.
 */
public interface ContentCollection {

    void setLoaded(boolean val);

    boolean isLoaded();

    boolean isGridMode();

    /**
     * key is an entry id, not a position in the entries.
     */
    void loadPageAt(int key);

    void loadPages();

    BiographyEntry[] getEntries();

    void reset();
}
