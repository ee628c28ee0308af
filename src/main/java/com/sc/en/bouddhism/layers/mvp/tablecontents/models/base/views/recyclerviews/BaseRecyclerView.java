/*
 * A RecyclerView that remembers its CardRecyclerAdapter so getAdapter can return it with that
 * type. Outside edit mode, the constructor reads an optional XML array of card layout ids and
 * resolves each entry before recycling both typed arrays.
 */
package com.sc.en.bouddhism.layers.mvp.tablecontents.models.base.views.recyclerviews;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import com.sc.en.bouddhism.R;

import recycleradapters.CardRecyclerAdapter;

import styleable.StyleableRes;

public class BaseRecyclerView extends RecyclerView {

    /**
     * Set only through setAdapter(CardRecyclerAdapter). A call to RecyclerView's own
     * setAdapter(Adapter) with another type leaves this field unchanged.
     */
    private CardRecyclerAdapter adapter;

    public BaseRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // guardedReadAttributes checks isInEditMode again, so the read is skipped in the preview
        // by either check.
        if(!isInEditMode()) {
            guardedReadAttributes(context, attrs, 0);
        }
    }

    private void guardedReadAttributes(Context context, AttributeSet attrs, int defSyleAttr) {
        if(!isInEditMode()) {
            readResourceArray(context, attrs, defSyleAttr);
        }
    }

    // reads the optional layout array given in XML; the ids are not kept afterwards
    private void readResourceArray(Context context, AttributeSet attrs, int defSyleAttr) {
        final TypedArray resourceArray = context.getTheme().obtainStyledAttributes(attrs, StyleableRes.cardListAttrs, defSyleAttr, defSyleAttr);
        try {
            // 0 is the "attribute missing" default, which is why only positive ids are treated as
            // an array reference.
            int resId = resourceArray.getResourceId(R.styleable.CardList_cardListLayouts, 0);
            if (resId > 0) {
                TypedArray layoutsArray = context.getResources().obtainTypedArray(resId);
                int[] layoutIds = new int[layoutsArray.length()];
                for (int i = 0; i < layoutsArray.length(); i++) {
                    // An entry that is not a resource falls back to list_card_layout. For example,
                    // an array of 3 entries gives 3 ids.
                    layoutIds[i] = layoutsArray.getResourceId(i, R.layout.list_card_layout);
                }
                layoutsArray.recycle();
            }
        } finally {
            resourceArray.recycle();
        }
    }

    /**
     * An overload that also caches the adapter. null clears both the view's adapter and the cached
     * one.
     */
    public void setAdapter(CardRecyclerAdapter adapter) {
        super.setAdapter(adapter);

        this.adapter = adapter;
    }

    @Override
    public CardRecyclerAdapter getAdapter() {
        return this.adapter;
    }
}
