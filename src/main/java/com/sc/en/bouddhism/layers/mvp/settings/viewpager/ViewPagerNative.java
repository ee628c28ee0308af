/*
 * Extends the support ViewPager with a replaceable scroller and a switch for user swipes. The
 * constructor uses reflection to replace ViewPager's private scroller with a DurationScroller
 * built on ViewPager's own interpolator. resetScrollDuration retries that swap before restoring
 * the normal duration. While paging is disabled, both touch hooks return false, so swipes never
 * move pages.
 */
package com.sc.en.bouddhism.layers.mvp.settings.viewpager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.Interpolator;

import scrollers.DurationScroller;

import app.fragment2.ContentsPagerAdapter;

import java.lang.reflect.Field;

public class ViewPagerNative extends ViewPager {

    /**
     * Null until the reflective swap succeeds.
     */
    private DurationScroller scroller;

    private boolean pagingEnabled = true;

    public ContentsPagerAdapter scrollConfig;

    public ViewPagerNative(Context context, AttributeSet attrs) {
        super(context, attrs);
        replaceScroller();
    }

    // Swaps ViewPager's private scroller for one whose duration can be adjusted
    private void replaceScroller() {
        try {
            Field scrollerField = ViewPager.class.getDeclaredField("mScroller");
            scrollerField.setAccessible(true);

            // sInterpolator is static, so it is read with a null instance.
            Field interpolatorField = ViewPager.class.getDeclaredField("sInterpolator");
            interpolatorField.setAccessible(true);

            scroller = new DurationScroller(getContext(), (Interpolator)interpolatorField.get(null));
            scrollerField.set(this, scroller);
        } catch (Exception e) {
        }
    }

    public void resetScrollDuration()
    {
        if(scroller == null)
            replaceScroller();
        // A factor of 1.0 restores the normal scroll duration.
        // If the scroller still could not be replaced, ViewPager's own keeps its normal duration.
        if(scroller != null)
            scroller.setScrollFactor(1.0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Returning false here leaves the events to child views instead of the pager.
        return this.pagingEnabled && super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return this.pagingEnabled && super.onTouchEvent(event);
    }

    public void setPagingEnabled(boolean pagingEnabled) {
        this.pagingEnabled = pagingEnabled;
    }

}
