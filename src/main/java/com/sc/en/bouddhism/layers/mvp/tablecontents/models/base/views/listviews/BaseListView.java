/*
 * A ListView base that reads an optional card layout id from XML and removes dividers. It also
 * pushes the layout id and this view into a CardListAdapter when one is supplied through
 * bindAdapter or the typed setAdapter overload.
 */
package com.sc.en.bouddhism.layers.mvp.tablecontents.models.base.views.listviews;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.sc.en.bouddhism.R;

import app.contents.list.CardListAdapter;

import styleable.StyleableRes;

public class BaseListView extends ListView {

    /**
     * Private, so subclasses keep their own copy when they need the id.
     */
    private int cardLayoutId = R.layout.list_card_layout;

    //ebben tarolodik majd az osszes, a listban levo elem
    public CardListAdapter adapterHolder;

    public BaseListView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Unlike the subclasses, this runs even in edit mode.
        applyAttributes(attrs, 0);
    }


    private void applyAttributes(AttributeSet attrs, int defStyle) {
        readCardLayout(attrs,defStyle);

        setDividerHeight(0);
    }

    private void readCardLayout(AttributeSet attrs, int defStyle) {
        cardLayoutId = R.layout.list_card_layout;

        final Resources.Theme theme = getContext().getTheme();
        final TypedArray resourceArray = theme.obtainStyledAttributes(attrs, StyleableRes.cardListAttrs, defStyle, defStyle);
        try {
            // getResourceId returns the current default when the attribute is absent or not a
            // resource.
            cardLayoutId = resourceArray.getResourceId(R.styleable.CardList_cardListLayout, cardLayoutId);
        } finally {
            resourceArray.recycle();
        }
    }

    /**
     * The two adapters can differ. adapter is what the list displays, and cardListAdapter only
     * gets configured. When cardListAdapter is null, adapterHolder keeps its earlier value.
     */
    public void bindAdapter(ListAdapter adapter, CardListAdapter cardListAdapter) {
        // adapter's static type is ListAdapter, so this resolves to ListView.setAdapter, not the
        // CardListAdapter overload below.
        setAdapter(adapter);

        if(cardListAdapter != null) {
            adapterHolder = cardListAdapter;
            cardListAdapter.setListView(this);
            cardListAdapter.setLayoutResId(cardLayoutId);
        }

    }

    /**
     * This is an overload, not an override. Passing null clears the list and sets adapterHolder to
     * null without touching any adapter.
     */
    public void setAdapter(CardListAdapter adapter) {
        super.setAdapter(adapter);

        if(adapter != null) {
            adapter.setLayoutResId(cardLayoutId);
            adapter.setListView(this);
        }

        adapterHolder = adapter;
    }
}
