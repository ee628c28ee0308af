package com.sc.en.bouddhism.layers.mvp.common.customs.viewpagers;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.Interpolator;

import app.pager.FragmentTabsAdapter;
import scrollers.DurationScroller;

import java.lang.reflect.Field;

public class ViewPagerNative extends ViewPager {

	private DurationScroller scroller;
	private boolean pagingEnabled = true;
	public FragmentTabsAdapter tabsAdapter;

	public ViewPagerNative(Context context, AttributeSet attrs) {
		super(context, attrs);
		initScroller();

	}

	// replaces the pager's private scroller through reflection
	private void initScroller() {
		Field mScroller;
		try {
			Class<?> viewpager = ViewPager.class;
			mScroller = viewpager.getDeclaredField("mScroller");
			mScroller.setAccessible(true);
			Field sInterpolator = viewpager.getDeclaredField("sInterpolator");
			sInterpolator.setAccessible(true);
			// The replacement reuses ViewPager's own static interpolator so only the duration
			// changes, not the easing curve.
			scroller = new DurationScroller(getContext(),
					(Interpolator) sInterpolator.get(null));
			// Reflection failure is swallowed, so scroller may stay null and the pager keeps its
			// stock scroller and speed.
			mScroller.set(this, scroller);
		} catch (Exception e) {
			// keep the default scroller when reflection fails
		}
	}

	// setter method for pagingEnabled , essentially turns this on and off
	public void setPagingEnabled(boolean isEnabled) {
		pagingEnabled = isEnabled;

	}

	public boolean getPagingEnabled() {
		return pagingEnabled;

	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		try {
			// Touch handling can throw IllegalArgumentException; it is swallowed and the result
			// falls back to pagingEnabled.
			return pagingEnabled && super.onInterceptTouchEvent(event);
		} catch (IllegalArgumentException exception) {
		}
		return pagingEnabled;

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		try {
			// With paging disabled this returns false without calling super, so swipes never move
			// pages.
			return pagingEnabled && super.onTouchEvent(event);
		} catch (IllegalArgumentException exception) {
		}
		return pagingEnabled;
	}

	public void setScrollDurationFactor(double scrollFactor) {
		if (scroller == null)
			initScroller();
		// If reflection failed again, scroller is still null here and the pager keeps its stock
		// speed.
		if (scroller != null)
			scroller.setScrollFactor(scrollFactor);
	}

}
