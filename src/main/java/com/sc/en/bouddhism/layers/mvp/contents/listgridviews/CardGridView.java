package com.sc.en.bouddhism.layers.mvp.contents.listgridviews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * The grid of photo cards of the contents and biography screens.
 */
public class CardGridView extends GridView {

	public CardGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
