/*
 * A text view that, outside the layout editor, loads a font from the app's assets and applies it
 * to itself when built.
 */
package com.sc.en.bouddhism.layers.mvp.common.customs.textviews;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

public class TextViewNative extends AppCompatTextView {

	public Typeface typeface;

	public TextViewNative(Context context, AttributeSet attrs) {
		super(context, attrs);
		// In the layout editor's preview the default typeface is kept.
		if (!isInEditMode())
			loadFont(context);
	}

	private void loadFont(Context context) {
		if (!isInEditMode()) {
			// The asset is read only while the public typeface field is still null.
			if (typeface == null)
				typeface = Typeface.createFromAsset(context.getAssets(),
						"fonts/mtcorsva.ttf");
			setTypeface(typeface);
		}

	}

}
