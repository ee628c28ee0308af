package com.sc.en.bouddhism.layers.mvp.common.customs.textviews;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatTextView;
import android.text.Layout;
import android.util.AttributeSet;
import android.util.TypedValue;

import com.sc.en.bouddhism.layers.mvp.common.layouts.linearlayouts.PersonalLinearLayout;

/**
 * A paragraph of reading text in the typeface and size chosen in the preferences; after a
 * measure, visibleLength is the number of characters its first three lines hold.
 */
public class ContentTextViewNativeBiography extends AppCompatTextView {

	private static final int LINES = 3;

	public int visibleLength;

	private ContentCallbacks callbacks;

	public ContentTextViewNativeBiography(Context context) {
		this(context, null);
	}

	public ContentTextViewNativeBiography(Context context, AttributeSet attrs) {
		super(context, attrs);
		SharedPreferences prefs = context.getSharedPreferences("SharedPreferences", Context.MODE_PRIVATE);
		String typeface = prefs.getString("type_face", "").trim();
		// A blank or unset choice falls back to mtcorsva. The name must match a file under
		// assets/fonts, as createFromAsset throws when none does.
		setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/" + (typeface.isEmpty() ? "mtcorsva" : typeface) + ".ttf"));
		// 0 means no size was chosen, and the layout's size stays. The stored size is in pixels.
		if (prefs.getFloat("text_size", 0) != 0) {
			setTextSize(TypedValue.COMPLEX_UNIT_PX, prefs.getFloat("text_size", 0));
		}
	}

	/** The callbacks of the card this paragraph is on; its gestures reach them through the card. */
	public void setCallbacks(ContentCallbacks callbacks) {
		this.callbacks = callbacks;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		Layout layout = getLayout();
		// getLineEnd of the last counted line is the offset just past it: lines ending at 40, 85
		// and 120 give 120. A text of one or two lines gives its full length, and no layout yet
		// gives 0.
		visibleLength = layout == null || layout.getLineCount() == 0 ? 0
				: layout.getLineEnd(Math.min(layout.getLineCount(), LINES) - 1);
	}

	/** Told of the card's taps and of text size changes made by a pinch. */
	public interface ContentCallbacks extends PersonalLinearLayout.GestureCallbacks {
	}
}
