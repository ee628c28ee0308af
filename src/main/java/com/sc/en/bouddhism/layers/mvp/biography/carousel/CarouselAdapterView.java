/*
 * Keeps the carousel's selection state: the item count, the selected position and its adapter id,
 * and a queued next position. It maps any descendant view back to the position of the item holding
 * it. Subclasses move the selection through setSelectedPositionInt, so the id stays in step, and
 * then call checkSelectionChanged, which sends an accessibility event only when the position
 * really moved.
 */
package com.sc.en.bouddhism.layers.mvp.biography.carousel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.widget.Adapter;

/**
 * The adapter side of the carousel, after AdapterView: item count, selected position and item ids.
 */
public abstract class CarouselAdapterView extends ViewGroup
{
    /**
     * The menu info of a long-pressed item, like AdapterView.AdapterContextMenuInfo.
     */
    public static class ContextMenuTarget implements ContextMenu.ContextMenuInfo
    {
        public final View targetView;
        public final int position;
        public final long id;

        public ContextMenuTarget(View targetView, int position, long id)
        {
            this.targetView = targetView;
            this.position = position;
            this.id = id;
        }
    }

    /**
     * A value of -1 means nothing is selected.
     */
    int selectedPosition = -1;
    int nextSelectedPosition = -1;
    int itemCount;
    /**
     * Long.MIN_VALUE is the id used for no item, the same value getItemIdAtPosition returns.
     */
    long selectedItemId = Long.MIN_VALUE;
    boolean dataChanged;
    boolean inLayout;
    boolean needsLayout;
    /**
     * The position last announced by checkSelectionChanged; starting at -1 means no event is sent
     * while nothing is selected.
     */
    private int oldSelectedPosition = -1;

    CarouselAdapterView(Context context, AttributeSet attributeset, int i)
    {
        super(context, attributeset, i);
    }

    public abstract Adapter getAdapter();

    public int getCount()
    {
        return itemCount;
    }

    public int getSelectedItemPosition()
    {
        return selectedPosition;
    }

    // Item views are the children in position order
    public View getSelectedView()
    {
        return getChildAt(selectedPosition);
    }

    public long getItemIdAtPosition(int position)
    {
        Adapter adapter = getAdapter();
        // A negative position, such as -1 for no selection, gives Long.MIN_VALUE without asking
        // the adapter.
        return (adapter == null || position < 0) ? Long.MIN_VALUE : adapter.getItemId(position);
    }

    // The position of the item that holds the view, or -1
    public int getPositionForView(View view)
    {
        View child = view;
        // This climbs parents until it reaches a direct child of this view; a parent that is not a
        // View, such as the view root, ends the walk with null. For example, a text view inside
        // the third item frame gives 2.
        while (child != null && child.getParent() != this)
        {
            child = child.getParent() instanceof View ? (View) child.getParent() : null;
        }
        return child == null ? -1 : indexOfChild(child);
    }

    void setSelectedPositionInt(int position)
    {
        selectedPosition = position;
        selectedItemId = getItemIdAtPosition(position);
    }

    void setNextSelectedPositionInt(int position)
    {
        nextSelectedPosition = position;
    }

    void checkSelectionChanged()
    {
        if (selectedPosition != oldSelectedPosition)
        {
            // The position is recorded before sending, so a repeated call with the same selection
            // sends nothing.
            oldSelectedPosition = selectedPosition;
            sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_SELECTED);
        }
    }
}
