package com.sc.en.bouddhism.layers.mvp.biography.carousel;

import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

/**
 * A one-axis scroller: it eases an offset over a duration, or slows a fling down to a stop.
 */
class FlingScroller
{
    // Units per second squared with which a fling slows down
    private static final float DECELERATION = 1000F;
    // 1 - (1 - t)^2, the path of a constant deceleration
    private final Interpolator interpolator = new DecelerateInterpolator();
    private long startTime;
    private int duration;
    private float distance;
    private float currentOffset;
    private boolean finished = true;

    /**
     * Restarts from offset 0 toward distance over durationMs; a running scroll is replaced, not
     * added to.
     */
    void startScroll(float distance, int durationMs)
    {
        this.distance = distance;
        duration = durationMs;
        currentOffset = 0F;
        startTime = AnimationUtils.currentAnimationTimeMillis();
        finished = false;
    }

    void fling(float velocity)
    {
        // Constant deceleration: the distance v²/2a keeps the fling's sign, and the time |v|/a is
        // in ms. A velocity of 2000 gives 2000 units in 2000 ms. A velocity of 0 gives a
        // zero-length, zero-time scroll.
        startScroll(Math.signum(velocity) * velocity * velocity / (2F * DECELERATION),
                (int)(1000F * Math.abs(velocity) / DECELERATION));
    }

    // True while moving, including the step that reaches the end
    boolean computeOffset()
    {
        if (finished)
        {
            return false;
        }
        long elapsed = AnimationUtils.currentAnimationTimeMillis() - startTime;
        // This also catches duration 0, so the division below never divides by zero, and it snaps
        // to the exact distance.
        if (elapsed >= duration)
        {
            currentOffset = distance;
            finished = true;
        } else
        {
            currentOffset = distance * interpolator.getInterpolation((float)elapsed / duration);
        }
        return true;
    }

    float getCurrentOffset()
    {
        return currentOffset;
    }

    /**
     * Keeps currentOffset where the scroll stopped.
     */
    void stop()
    {
        finished = true;
    }

    boolean isFinished()
    {
        return finished;
    }
}
