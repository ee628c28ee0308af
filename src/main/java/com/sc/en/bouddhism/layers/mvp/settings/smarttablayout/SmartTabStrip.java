/*
 * Draws the decoration of a horizontal row of tabs: optional top and bottom border bands, a
 * colored selection indicator, and thin vertical dividers between tabs. The constructor reads
 * every look setting once from stl_SmartTabLayout attributes. Defaults come from the theme
 * foreground color and the screen density. The owner reports scrolling through onPageScrolled,
 * which stores the position and fraction and requests a redraw. drawTabStrip then slides and
 * recolors the indicator between the current child and the next one. Colors come from a custom
 * colorizer while one is set, and otherwise from the internal array colorizer; both color setters
 * drop the custom one.
 */
package com.sc.en.bouddhism.layers.mvp.settings.smarttablayout;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.ogaclejapan.smarttablayout.SmartTabIndicationInterpolator;
import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.sc.en.bouddhism.R;

class SmartTabStrip extends LinearLayout {

    private final int bottomBorderThickness;
    private final int bottomBorderColor;

    private final int topBorderThickness;
    private final int topBorderColor;

    // Shared by the top and bottom borders
    private final Paint borderPaint;

    private final int selectedIndicatorThickness;
    private final Paint selectedIndicatorPaint;
    /**
     * Reused on every draw, so drawing the indicator allocates no new rectangle.
     */
    private final RectF indicatorRectF = new RectF();
    private final float indicatorCornerRadius;
    /**
     * 0 means bottom, 1 top and 2 vertical center; drawIndicator treats any other value as bottom.
     */
    private final int indicatorGravity;
    /**
     * MATCH_PARENT makes the indicator span the whole tab. Any other positive value is a fixed
     * pixel width centered in the tab, and 0 hides the indicator.
     */
    private final int indicatorWidth;

    private final Paint dividerPaint;
    /**
     * Fraction of the strip height that the dividers cover; it is clamped to 0..1 when drawn.
     */
    private final float dividerHeight;

    private final boolean indicatorWithoutPadding;

    private final ArrayTabColorizer defaultTabColorizer;

    private SmartTabIndicationInterpolator indicatorInterpolator;
    private SmartTabLayout.TabColorizer customTabColorizer;

    /**
     * selectedPosition is the tab at the left of a scroll, and selectionOffset is how far, from 0
     * to 1, the pager has moved toward the next tab.
     */
    private int selectedPosition;
    private float selectionOffset;
    /**
     * Updated only when the pager settles exactly on a page, with an offset of +0.0.
     */
    private int previousPosition;
    private final int dividerThickness;
    private final boolean indicatorAlwaysInCenter;
    /**
     * When true, the borders are painted before the indicator so the indicator covers them; when
     * false, they are painted over it.
     */
    private final boolean drawBorderBehindTabs;
    /**
     * Chooses whether decorations are drawn from onDraw, beneath the tab views, or from
     * dispatchDraw, over them.
     */
    private final boolean drawDecorationAfterTab;

    SmartTabStrip(Context context, AttributeSet attrs) {
        super(context);
        // A LinearLayout, as a ViewGroup, skips onDraw by default; without this the decorations
        // would never be drawn when drawDecorationAfterTab is false.
        setWillNotDraw(false);
        final float density = getResources().getDisplayMetrics().density;

        TypedValue outValue = new TypedValue();
        context.getTheme().resolveAttribute(
                android.R.attr.colorForeground, outValue, true);
        // Theme foreground color; the default border and divider colors below are this color made
        // mostly transparent.
        int colorForeground = outValue.data;

        // Color stored under "darkerRgb" in the app's SharedPreferences; it becomes the indicator
        // color when the layout gives none.
        int darkerRgb = getContext().getSharedPreferences("SharedPreferences", Context.MODE_PRIVATE).getInt("darkerRgb", 0);
        // Defaults are in dp scaled to pixels: at density 2 the indicator is 16 px thick, the
        // bottom border 4 px and the dividers 2 px. The top border and corner radius default to 0,
        // so there is no top border and the corners are square.
        int defaultSelectedIndicatorThickness = (int) (8f * density);
        float defaultSelectedIndicatorPosition = 0f * density;
        // Alpha 38 out of 255 is about 15 percent opacity; the dividers use 32.
        int defaultTopBorderColor = withAlpha(colorForeground, (byte) 38);
        int defaultTopBorderThickness = (int) defaultSelectedIndicatorPosition;
        int defaultBottomBorderColor = withAlpha(colorForeground, (byte) 38);
        int defaultBottomBorderThickness = (int) (2f * density);
        int defaultDividerColor = withAlpha(colorForeground, (byte) 32);
        int defaultTabDividerThickness = (int) (density * 1f);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.stl_SmartTabLayout);
        indicatorAlwaysInCenter = a.getBoolean(R.styleable.stl_SmartTabLayout_stl_indicatorAlwaysInCenter, false);
        indicatorWithoutPadding = a.getBoolean(R.styleable.stl_SmartTabLayout_stl_indicatorWithoutPadding, false);
        drawBorderBehindTabs = a.getBoolean(R.styleable.stl_SmartTabLayout_stl_indicatorInFront, false);
        int interpolatorId = a.getInt(R.styleable.stl_SmartTabLayout_stl_indicatorInterpolation, 0);
        int selectedIndicatorPosition = a.getInt(R.styleable.stl_SmartTabLayout_stl_indicatorGravity, 0);
        int selectedIndicatorColor = a.getColor(R.styleable.stl_SmartTabLayout_stl_indicatorColor, darkerRgb);
        int selectedIndicatorColorArrayRes = a.getResourceId(R.styleable.stl_SmartTabLayout_stl_indicatorColors, -1);
        selectedIndicatorThickness = a.getDimensionPixelSize(R.styleable.stl_SmartTabLayout_stl_indicatorThickness,
                defaultSelectedIndicatorThickness);
        indicatorWidth = a.getLayoutDimension(R.styleable.stl_SmartTabLayout_stl_indicatorWidth,
                ViewGroup.LayoutParams.MATCH_PARENT);
        indicatorCornerRadius = a.getDimension(R.styleable.stl_SmartTabLayout_stl_indicatorCornerRadius, defaultSelectedIndicatorPosition);
        topBorderColor = a.getColor(R.styleable.stl_SmartTabLayout_stl_overlineColor, defaultTopBorderColor);
        topBorderThickness = a.getDimensionPixelSize(R.styleable.stl_SmartTabLayout_stl_overlineThickness, defaultTopBorderThickness);
        bottomBorderColor = a.getColor(R.styleable.stl_SmartTabLayout_stl_underlineColor, defaultBottomBorderColor);
        bottomBorderThickness = a.getDimensionPixelSize(R.styleable.stl_SmartTabLayout_stl_underlineThickness, defaultBottomBorderThickness);
        int dividerColor = a.getColor(R.styleable.stl_SmartTabLayout_stl_dividerColor, defaultDividerColor);
        int dividerColorArrayRes = a.getResourceId(R.styleable.stl_SmartTabLayout_stl_dividerColors, -1);
        dividerThickness = a.getDimensionPixelSize(R.styleable.stl_SmartTabLayout_stl_dividerThickness,
                defaultTabDividerThickness);
        drawDecorationAfterTab = a.getBoolean(R.styleable.stl_SmartTabLayout_stl_drawDecorationAfterTab, false);
        a.recycle();

        // A color array resource, when given, replaces the single color; -1 means the attribute
        // was absent.
        int[] selectedIndicatorColors;
        if (selectedIndicatorColorArrayRes == -1) {
            selectedIndicatorColors = new int[] { selectedIndicatorColor };
        } else {
            selectedIndicatorColors = getResources().getIntArray(selectedIndicatorColorArrayRes);
        }

        int[] dividerColors;
        if (dividerColorArrayRes == -1) {
            dividerColors = new int[] { dividerColor };
        } else {
            dividerColors = getResources().getIntArray(dividerColorArrayRes);
        }

        defaultTabColorizer = new ArrayTabColorizer();
        defaultTabColorizer.setIndicatorColors(selectedIndicatorColors);
        defaultTabColorizer.setDividerColors(dividerColors);

        borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        selectedIndicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        indicatorGravity = selectedIndicatorPosition;

        // Half the strip height, so at 48 px the dividers are 24 px tall.
        dividerHeight = 0.5f;
        dividerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        dividerPaint.setStrokeWidth(dividerThickness);

        // Maps the stl_indicatorInterpolation integer to a library interpolator that shapes how
        // the indicator's edges and thickness change during a scroll.
        indicatorInterpolator = SmartTabIndicationInterpolator.of(interpolatorId);
    }

    /**
     * Mixes the RGB channels linearly, with ratio weighting color1 and the rest weighting color2.
     * With ratio 0.25, red 200 in color1 and 0 in color2 gives red 50. Channels are truncated to
     * int and alpha is dropped, so the result is always opaque.
     */
    private static int blendColors(int color1, int color2, float ratio) {
        final float inverseRatio = 1f - ratio;
        float r = (Color.red(color1) * ratio) + (Color.red(color2) * inverseRatio);
        float g = (Color.green(color1) * ratio) + (Color.green(color2) * inverseRatio);
        float b = (Color.blue(color1) * ratio) + (Color.blue(color2) * inverseRatio);
        return Color.rgb((int) r, (int) g, (int) b);
    }

    /**
     * Paints in a fixed order: borders when they go behind, then the indicator, then borders when
     * they go in front, then dividers. The indicator spans the selected child's start and end,
     * moved toward the next child by selectionOffset.
     */
    private void drawTabStrip(Canvas canvas){
        final int height = getHeight();
        final int width = getWidth();
        final int tabCount = getChildCount();
        final SmartTabLayout.TabColorizer tabColorizer = getTabColorizer();
        boolean rtlSupport = TabViewHelper.isLayoutRtl(this);

        // Draw Borders Behind Tabs
        if(drawBorderBehindTabs){
            // Draw the Top Border Behind Tabs
            drawTopBorder(canvas, width);

            // Draw the Bottom Border Behind Tabs
            drawBottomBorder(canvas, width, height);
        }

        // Thick colored underline below the current selection
        if (tabCount > 0) {
            // selectedPosition comes from onPageScrolled and must be a valid child index here.
            View selectedTitle = getChildAt(selectedPosition);
            int selectedLeft = TabViewHelper.getStart(selectedTitle, indicatorWithoutPadding);
            int selectedRight = TabViewHelper.getEnd(selectedTitle, indicatorWithoutPadding);

            // In right-to-left layout start and end are swapped, so the interpolation below still
            // moves each edge toward the matching edge of the next tab.
            if(rtlSupport){
                int selectedLeftRTL = selectedLeft;
                selectedLeft = selectedRight;
                selectedRight = selectedLeftRTL;
            }

            int color = tabColorizer.getIndicatorColor(selectedPosition);
            float thickness = selectedIndicatorThickness;

            // Runs only while a scroll is under way and a next tab exists. On the last tab, or at
            // offset 0, the indicator sits fully on the selected tab.
            if (selectionOffset > 0f && selectedPosition < (getChildCount() - 1)) {
                int nextColor = tabColorizer.getIndicatorColor(selectedPosition + 1);
                if (color != nextColor) {
                    // blendColors weights its first argument by the offset, so the color moves
                    // from the current tab's color at 0 toward the next tab's at 1. Equal colors
                    // skip the blend.
                    color = blendColors(nextColor, color, selectionOffset);
                }

                // Draw the selection partway between the tabs
                final float leftA = indicatorInterpolator.getLeftEdge(selectionOffset);
                final float rightA = indicatorInterpolator.getRightEdge(selectionOffset);
                final float thicknessA = indicatorInterpolator.getThickness(selectionOffset);

                View nextTitle = getChildAt(selectedPosition + 1);
                int nextLeft = TabViewHelper.getStart(nextTitle, indicatorWithoutPadding);
                int nextRight = TabViewHelper.getEnd(nextTitle, indicatorWithoutPadding);

                if(rtlSupport){
                    // The swapped edges pair with the next tab's opposite sides, so at fraction 1
                    // the indicator lands exactly on the next tab.
                    selectedLeft = (int) ((nextRight * rightA) + ((1f - rightA) * selectedLeft));
                    selectedRight = (int) ((nextLeft * leftA) + ((1f - leftA) * selectedRight));
                }else{
                    // Each edge moves by its own interpolated fraction. With the selected tab at
                    // 0..100, the next at 100..220 and leftA = rightA = 0.5, the indicator spans
                    // 50..160.
                    selectedLeft = (int) ((nextLeft * leftA) + ((1f - leftA) * selectedLeft));
                    selectedRight = (int) ((nextRight * rightA) + ((1f - rightA) * selectedRight));
                }

                // The interpolator can thin the indicator mid-scroll; drawIndicator keeps it
                // centered on the same line.
                thickness *= thicknessA;
            }
            drawIndicator(canvas, selectedLeft, selectedRight, height, thickness, color);
        }

        // Draw Borders After Tabs
        if(!drawBorderBehindTabs){
            // Draw the Top Border After Tabs
            drawTopBorder(canvas, width);

            // draw the bottom border after Tabs
            drawBottomBorder(canvas, getWidth(), height);
        }

        // Vertical separators between the titles
        drawDividers(canvas, height, tabCount);

    }

    /**
     * Places the center line from indicatorGravity and the configured thickness, then draws a bar
     * around it whose height is the passed, possibly scaled, thickness. Nothing is drawn when the
     * configured thickness is 0 or indicatorWidth is 0.
     */
    private void drawIndicator(Canvas canvas, int selectedLeft, int selectedRight,
                               int height, float thickness, int color){
        if(selectedIndicatorThickness > 0 && indicatorWidth != 0){
            float indicatorTop;
            switch (indicatorGravity){
                default:
                case 0: // bottom
                    // For height 48 and thickness 8 the center line is at 44, so the full bar
                    // spans 40..48 and touches the bottom edge.
                    indicatorTop = height - (selectedIndicatorThickness / 2f) ;
                    break;
                case 1: // top
                    indicatorTop = selectedIndicatorThickness / 2f;
                    break;
                case 2: // center
                    indicatorTop = height / 2f;
                    break;
            }
            // The bar grows half the current thickness each way from the center line; a thickness
            // scaled to 4 gives 42..46.
            float indicatorBottom = indicatorTop + (thickness / 2f) ;
            indicatorTop -= (thickness / 2f);

            selectedIndicatorPaint.setColor(color);
            if(indicatorWidth == ViewGroup.LayoutParams.MATCH_PARENT){
                indicatorRectF.set(selectedLeft, indicatorTop, selectedRight, indicatorBottom);
            }else{
                // Trims equal amounts from both sides to reach the fixed width: a 100 px tab with
                // a 40 px indicator gives a diff of 30, so the indicator spans 30..70.
                float diff = (Math.abs(selectedLeft - selectedRight) - indicatorWidth) / 2f;
                indicatorRectF.set(selectedLeft + diff, indicatorTop, selectedRight - diff,
                        indicatorBottom);
            }
            if (indicatorCornerRadius > 0) {
                canvas.drawRoundRect(indicatorRectF, indicatorCornerRadius, indicatorCornerRadius, selectedIndicatorPaint);
            } else {
                canvas.drawRect(indicatorRectF, selectedIndicatorPaint);
            }
        }
    }

    private void drawTopBorder(Canvas canvas, int width){
        // A zero thickness, the default, skips drawing.
        if(topBorderThickness > 0){
            borderPaint.setColor(topBorderColor);
            canvas.drawRect(0, 0, width, topBorderThickness,
                    borderPaint);
        }
    }

    /**
     * Places one vertical line at the far edge of every tab but the last, so n tabs get n - 1
     * dividers. Each divider takes the colorizer's divider color for its index.
     */
    private void drawDividers(Canvas canvas, int height, int tabCount){
        if(dividerThickness > 0){
            int dividerHeightPixels = (int) (Math.min(Math.max(0f, dividerHeight), 1f) * height);
            final SmartTabLayout.TabColorizer tabColorizer = getTabColorizer();
            // Centers the divider vertically: a height of 48 and a 24 px divider give a top of 12
            // and a bottom of 36.
            int separatorTop = (height - dividerHeightPixels) / 2;
            int separatorBottom = separatorTop + dividerHeightPixels;
            boolean rtlSupport = TabViewHelper.isLayoutRtl(this);
            for (int i = 0; i < tabCount - 1; i++) {
                View child = getChildAt(i);
                int start = TabViewHelper.getChildStart(child);
                int widthChild = TabViewHelper.getWidthWithMargin(child);
                int end;
                // In right-to-left layout a tab extends leftward from its start, so its end edge
                // is start minus its width including margin.
                if(rtlSupport){
                    end = start - widthChild;
                }else{
                    end = start + widthChild;
                }
                dividerPaint.setColor(tabColorizer.getDividerColor(i));
                canvas.drawLine(end, separatorTop, end, separatorBottom, dividerPaint);
            }
        }
    }

    private void drawBottomBorder(Canvas canvas, int width, int height){
        // The band lies inside the strip along its bottom edge and is bottomBorderThickness pixels
        // tall.
        if(bottomBorderThickness > 0){
            borderPaint.setColor(bottomBorderColor);
            canvas.drawRect(
                    0,
                    height - bottomBorderThickness,
                    width,
                    height,
                    borderPaint);
        }
    }

    /**
     * The custom colorizer wins while it is set; setSelectedIndicatorColors and setDividerColors
     * clear it.
     */
    private SmartTabLayout.TabColorizer getTabColorizer() {
        return customTabColorizer != null ? customTabColorizer : defaultTabColorizer;
    }

    /**
     * Keeps the RGB of color and replaces its alpha. The byte values used here are under 128, so
     * they stay positive when widened to int.
     */
    private static int withAlpha(int color, byte alpha) {
        return Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color));
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Children are drawn first here, so decorations painted afterwards cover the tab views.
        super.dispatchDraw(canvas);
        if(drawDecorationAfterTab){
            drawTabStrip(canvas);
        }
    }

    boolean isIndicatorAlwaysInCenter() {
        return indicatorAlwaysInCenter;
    }

    /**
     * Called as the pager scrolls: position is the page at the left of the visible pair, and
     * positionOffset is its fraction toward the next page.
     */
    void onPageScrolled(int position, float positionOffset) {
        this.selectedPosition = position;
        this.selectionOffset = positionOffset;
        // Compares raw bits, so only +0.0 counts as settled; -0.0 and tiny offsets do not.
        if (Float.floatToRawIntBits(positionOffset) == 0) {
            if (previousPosition != selectedPosition) {
                previousPosition = selectedPosition;
            }
        }
        invalidate();
    }

    void setCustomTabColorizer(SmartTabLayout.TabColorizer customTabColorizer) {
        this.customTabColorizer = customTabColorizer;
        invalidate();
    }

    void setSelectedIndicatorColors(int... colors) {
        // Make sure that the custom colorizer is removed
        customTabColorizer = null;
        // The array is stored as given, and its colors cycle by tab index.
        defaultTabColorizer.setIndicatorColors(colors);
        invalidate();
    }

    void setIndicatorInterpolator(SmartTabIndicationInterpolator interpolator) {
        this.indicatorInterpolator = interpolator;
        invalidate();
    }

    void setDividerColors(int... colors) {
        // Make sure that the custom colorizer is removed
        customTabColorizer = null;
        defaultTabColorizer.setDividerColors(colors);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if(!drawDecorationAfterTab){
            drawTabStrip(canvas);
        }
    }

    /**
     * Picks colors by cycling through fixed arrays: with three indicator colors, tab 4 gets index
     * 4 % 3 = 1. Each array must be non-empty, because % by a length of 0 throws
     * ArithmeticException.
     */
    private static class ArrayTabColorizer implements SmartTabLayout.TabColorizer {
        private int[] indicatorColors;
        private int[] dividerColors;

        @Override
        public final int getIndicatorColor(int position) {
            return indicatorColors[position % indicatorColors.length];
        }

        @Override
        public final int getDividerColor(int position) {
            return dividerColors[position % dividerColors.length];
        }

        void setDividerColors(int... colors) {
            dividerColors = colors;
        }

        void setIndicatorColors(int... colors) {
            indicatorColors = colors;
        }
    }
}
