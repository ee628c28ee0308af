/*
 * A ListView for the home page that reads a card layout resource id from its XML attributes and,
 * in bindAdapter, passes that id and itself to a ListHost after setting the adapter.
 */
package com.sc.en.bouddhism.layers.mvp.tablecontents.fragments.homepage.views.listviews;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ListAdapter;

import lists.ListHost;

import com.sc.en.bouddhism.R;
import com.sc.en.bouddhism.layers.mvp.tablecontents.models.base.views.listviews.BaseListView;

import styleable.StyleableRes;

public class HomePageListView extends BaseListView {

    /**
     * Default card layout, kept when the XML sets no cardListLayout attribute.
     */
    private int cardLayoutId = R.layout.list_card_layout;

    public HomePageListView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Skipped in the layout editor preview. The base constructor has already read the same
        // attribute into its own private field, so this read fills this class's field.
        if(!isInEditMode()) {
            applyAttributes(attrs, 0);
        }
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
            cardLayoutId = resourceArray.getResourceId(R.styleable.CardList_cardListLayout, cardLayoutId);
        } finally {
            resourceArray.recycle();
        }
    }

    /**
     * Call order: the adapter is set first, then the host gets this view and the layout id.
     * listHost is dereferenced without a check, so it must not be null.
     */
    public void bindAdapter(ListAdapter adapter, ListHost listHost) {
        setAdapter(adapter);
        listHost.attachListView(this);
        listHost.setCardLayoutId(cardLayoutId);
    }

}
