package com.sc.en.bouddhism.layers.mvp.settings.smarttablayout;

import android.support.v4.view.MarginLayoutParamsCompat;
import android.support.v4.view.ViewCompat;
import android.view.View;
import android.view.ViewGroup;

/**
 * The edges and widths of the tab views, in the layout direction.
 */
class TabViewHelper {

    static boolean isLayoutRtl(View view) {
        return ViewCompat.getLayoutDirection(view) == ViewCompat.LAYOUT_DIRECTION_RTL;
    }

    /** The start edge of the view, inside its padding when withoutPadding. */
    static int getStart(View view, boolean withoutPadding) {
        if (isLayoutRtl(view)) {
            // In right-to-left the start is the right edge, and padding moves it left, inward.
            return withoutPadding ? view.getRight() - ViewCompat.getPaddingStart(view) : view.getRight();
        }
        return withoutPadding ? view.getLeft() + ViewCompat.getPaddingStart(view) : view.getLeft();
    }

    /** The end edge of the view, inside its padding when withoutPadding. */
    static int getEnd(View view, boolean withoutPadding) {
        if (isLayoutRtl(view)) {
            // In right-to-left the end is the left edge, and padding moves it right, inward.
            return withoutPadding ? view.getLeft() + ViewCompat.getPaddingEnd(view) : view.getLeft();
        }
        return withoutPadding ? view.getRight() - ViewCompat.getPaddingEnd(view) : view.getRight();
    }

    /** The start edge of the view with its start margin. */
    static int getChildStart(View view) {
        // The view must have margin layout params, or the cast throws.
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        int margin = MarginLayoutParamsCompat.getMarginStart(lp);
        // The margin lies outside the start edge: left 100 with a margin of 8 gives 92.
        return isLayoutRtl(view) ? view.getRight() + margin : view.getLeft() - margin;
    }

    static int getWidthWithMargin(View view) {
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        // A width of 120 with margins of 8 and 8 gives 136.
        return view.getWidth() + MarginLayoutParamsCompat.getMarginStart(lp) + MarginLayoutParamsCompat.getMarginEnd(lp);
    }
}
