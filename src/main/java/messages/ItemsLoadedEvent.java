/*
 * Carries the loaded books tree as ContentItem cards. update swaps the list, so one event object
 * can hold newer data.
 */
package messages;

import java.util.List;

import entries.ContentItem;

/**
 * The books tree, loaded.
 */
public class ItemsLoadedEvent {

    private List<ContentItem> items;

    public ItemsLoadedEvent(List<ContentItem> items) {
        this.items = items;
    }

    public void update(List<ContentItem> items) {
        this.items = items;
    }

    public List<ContentItem> getItems() {
        return items;
    }
}
