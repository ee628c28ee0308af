/*
 * Carries the loaded faiths as ContentItem cards. The list is final and is set only by the
 * constructor.
 */
package events;

import java.util.List;

import entries.ContentItem;

/**
 * The faiths, loaded.
 */
public class MovementListEvent {

    private final List<ContentItem> items;

    public MovementListEvent(List<ContentItem> items) {
        this.items = items;
    }

    public List<ContentItem> getItems() {
        return items;
    }
}
