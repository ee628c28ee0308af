package com.sc.en.bouddhism.layers.mvp.biography.carousel;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.sc.en.bouddhism.R;

/**
 * The carousel's settings, read from its XML attributes (R.styleable.CarouselView) with defaults.
 */
class CarouselConfig
{
    private final int scrollDuration;
    private final float maxScrollDelta;
    private final float maxFlingVelocity;
    private final int initialSelection;
    private final float angleEffect;

    CarouselConfig(Context context, AttributeSet attributeset)
    {
        // Each attribute the XML leaves out takes its default: 400 ms, 30, 4000, item 0, 0.5.
        TypedArray a = context.obtainStyledAttributes(attributeset, R.styleable.CarouselView);
        scrollDuration = a.getInt(R.styleable.CarouselView_scrollDuration, 400);
        maxScrollDelta = a.getFloat(R.styleable.CarouselView_maxScrollDelta, 30F);
        maxFlingVelocity = a.getFloat(R.styleable.CarouselView_maxFlingVelocity, 4000F);
        initialSelection = a.getInt(R.styleable.CarouselView_initialSelection, 0);
        angleEffect = a.getFloat(R.styleable.CarouselView_angleEffect, 0.5F);
        // Recycled only after every value is read; a TypedArray can't be read once recycled.
        a.recycle();
    }

    // Milliseconds of a rotation to a given item
    int getScrollDuration()
    {
        return scrollDuration;
    }

    // Degrees a drag may turn the ring in one step
    float getMaxScrollDelta()
    {
        return maxScrollDelta;
    }

    // Degrees per second a fling may reach, shared among the items
    float getMaxFlingVelocity()
    {
        return maxFlingVelocity;
    }

    int getInitialSelection()
    {
        // The position selected first; it is not checked against the item count here.
        return initialSelection;
    }

    // How much an item fades as it turns away: 0 not at all, 1 invisible at the back
    float getAngleEffect()
    {
        return angleEffect;
    }
}
