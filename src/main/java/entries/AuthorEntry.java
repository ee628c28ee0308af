package entries;

import java.util.List;

/**
 * A card of a catalog tab: its title and count, its sub-cards (children) and its leaf rows (contents).
 */
public class AuthorEntry {

    /**
     * count and page default to 0, and both lists stay null until set.
     */
    public String title;
    public int count;
    public int page;
    public List<AuthorEntry> children;
    public List<AuthorEntry> contents;
}
