/*
 * Carries the loaded themes tree as AuthorGroup cards. update swaps the list, so one event object
 * can hold newer data.
 */
package events;

import java.util.List;

import entries.AuthorGroup;

/**
 * The themes tree, loaded.
 */
public class ItemsLoadedEvent {

    private List<AuthorGroup> items;

    public ItemsLoadedEvent(List<AuthorGroup> items) {
        this.items = items;
    }

    public void update(List<AuthorGroup> items) {
        this.items = items;
    }

    public List<AuthorGroup> getItems() {
        return items;
    }
}
