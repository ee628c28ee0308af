package com.sc.en.bouddhism.layers.mvp.common.customs.cardviews;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.util.AttributeSet;
import android.view.View;

import com.sc.en.bouddhism.OnelittleAngelApplication;
import com.sc.en.bouddhism.R;

/**
 * A card of a catalog list; it measures its header once inflated and stores that height as the
 * row height ("mCardViewMeasuredHeight") that the lists and the accordion size with.
 */
public class CardViewNative extends CardView {

	public CardViewNative(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		View header = findViewById(R.id.header_layout);
		// UNSPECIFIED lets the header take its natural height, whatever the parent's size.
		header.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
		// Every card inflated overwrites the same key, so the last card measured sets the row
		// height.
		OnelittleAngelApplication.instance.getPreferences().edit()
				.putInt("mCardViewMeasuredHeight", header.getMeasuredHeight()).apply();
	}
}
