package com.sc.en.bouddhism.layers.mvp.biography.carousel;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.view.animation.Transformation;
import android.widget.Adapter;

/**
 * The layout side of the carousel, after AbsSpinner: the adapter and its observer, the recycler,
 * and the hit test of items that are placed only by their static transformation.
 */
public abstract class CarouselLayoutBase extends CarouselAdapterView
{
    /**
     * The item views of the last layout pass, by position.
     */
    class RecycleBin
    {
        private final SparseArray<View> scrap = new SparseArray<View>();

        void put(int position, View view)
        {
            scrap.put(position, view);
        }

        /**
         * Each view is handed out at most once, since taking it removes it. A position with no
         * view gives null.
         */
        View get(int position)
        {
            View view = scrap.get(position);
            scrap.remove(position);
            return view;
        }

        void clear()
        {
            scrap.clear();
        }
    }

    final RecycleBin recycler = new RecycleBin();
    private Adapter adapter;
    private final DataSetObserver observer = new DataSetObserver()
    {
        @Override
        public void onChanged()
        {
            // Runs on every adapter change and once from setAdapter. It takes the new count and
            // asks for a layout that rebuilds the items.
            itemCount = adapter.getCount();
            dataChanged = true;
            needsLayout = true;
            requestLayout();
        }
    };

    CarouselLayoutBase(Context context, AttributeSet attributeset, int i)
    {
        super(context, attributeset, i);
    }

    public void setAdapter(Adapter newAdapter)
    {
        if (adapter != null)
        {
            // Only the current adapter stays registered, so an old one can no longer trigger
            // layouts here.
            adapter.unregisterDataSetObserver(observer);
        }
        adapter = newAdapter;
        // The new adapter must not be null.
        adapter.registerDataSetObserver(observer);
        // Called directly, so the count is read now rather than on the first change.
        observer.onChanged();
    }

    @Override
    public Adapter getAdapter()
    {
        return adapter;
    }

    abstract void layoutChildren(int delta, boolean animate);

    // Items are laid out by layoutChildren, which the subclass runs from its own onLayout
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b)
    {
    }

    // Keeps the queued selection inside the new item count
    void handleDataChanged()
    {
        if (itemCount > 0)
        {
            // Clamps to 0..itemCount-1: with 5 items, 7 becomes 4 and -1 becomes 0. With no items,
            // the queued position is left as is.
            setNextSelectedPositionInt(Math.max(0, Math.min(nextSelectedPosition, itemCount - 1)));
        }
        dataChanged = false;
    }

    void onEmptyAdapter()
    {
        removeAllViewsInLayout();
        setSelectedPositionInt(-1);
        setNextSelectedPositionInt(-1);
        invalidate();
    }

    void beginLayout()
    {
        // Every current child goes to the recycler under its index, to be taken back by position
        // in the next layout.
        for (int i = 0; i < getChildCount(); i++)
        {
            recycler.put(i, getChildAt(i));
        }
    }

    /**
     * Items are laid out at (0, 0) and drawn through their static transformation, so the point is
     * tested against each item's transformed bounds. Where items overlap, the nearest one wins.
     */
    int pointToPosition(int x, int y)
    {
        int position = -1;
        // Smaller z is nearer, the reverse of the drawing sort, so the smallest z under the point
        // wins.
        float nearestZ = Float.MAX_VALUE;
        Transformation transformation = new Transformation();
        RectF bounds = new RectF();
        for (int i = 0; i < getChildCount(); i++)
        {
            // Every child must be a CarouselItemView.
            CarouselItemView child = (CarouselItemView) getChildAt(i);
            transformation.clear();
            getChildStaticTransformation(child, transformation);
            bounds.set(0, 0, child.getWidth(), child.getHeight());
            transformation.getMatrix().mapRect(bounds);
            if (bounds.contains(x, y) && child.getItemZ() < nearestZ)
            {
                nearestZ = child.getItemZ();
                position = i;
            }
        }
        // A child index, or -1 when no item's bounds hold the point.
        return position;
    }

    // 1 + the position of the item under the point, 0 when there is none
    int hitTest(int x, int y)
    {
        // Shifted by one, so 0 can mean no hit.
        return pointToPosition(x, y) + 1;
    }
}
