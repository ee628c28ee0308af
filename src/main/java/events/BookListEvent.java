/*
 * Carries the loaded authors tree as AuthorGroup cards. update swaps the list, so one event object
 * can carry a later list.
 */
package events;

import java.util.List;

import entries.AuthorGroup;

/**
 * The authors tree, loaded.
 */
public class BookListEvent {

    private List<AuthorGroup> entries;

    public BookListEvent(List<AuthorGroup> entries) {
        this.entries = entries;
    }

    public void update(List<AuthorGroup> entries) {
        this.entries = entries;
    }

    public List<AuthorGroup> getEntries() {
        return entries;
    }
}
