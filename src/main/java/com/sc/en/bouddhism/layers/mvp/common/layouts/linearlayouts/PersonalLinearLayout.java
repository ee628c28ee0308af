/*
 * Turns touch input on a LinearLayout into high-level gestures for a GestureCallbacks listener.
 * Each event goes first to a pinch detector and, only while no pinch is in progress, to a tap,
 * fling and scroll detector; the layout's own handling runs when neither consumes it. A pinch
 * rescales the text size kept in the static settings.TextSettings.textSize, saves it under
 * "text_size" in shared preferences and reports it with this layout's id. setActivity and
 * setCallbacks need to be called before gestures arrive, because the listeners use both without
 * null checks, except in onScaleEnd.
 */
package com.sc.en.bouddhism.layers.mvp.common.layouts.linearlayouts;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.LinearLayout;

import com.sc.en.bouddhism.OnelittleAngelApplication;

import errors.WrappedException;

/**
 * Supports the following gestures & events:
 *
 * <ul>
 * <li>onScroll</li>
 * <li>onFling</li>
 * <li>onDoubleTap</li>
 * <li>onSingleTapUp</li>
 * <li>onSingleTapConfirmed</li>
 * <li>onLongPress</li>
 * <li>onZoom</li>
 * </ul>
 **/
public class PersonalLinearLayout extends LinearLayout {
    private final SharedPreferences preferences = OnelittleAngelApplication.instance.getSharedPreferences("SharedPreferences", Context.MODE_PRIVATE);

    private GestureDetector gestureDetector;
    private ScaleGestureDetector scaleDetector;

    private Activity activity;
    private GestureCallbacks callbacks;

    public PersonalLinearLayout(Context context, AttributeSet attr) {
        super(context, attr);

        gestureDetector = new GestureDetector(context, new GestureListener());
        scaleDetector = new ScaleGestureDetector(context, new ScaleListener());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The scale detector sees every event, even during taps, so it can track a second finger
        // from that finger's first down.
        scaleDetector.onTouchEvent(event);

        boolean isZooming = scaleDetector.isInProgress();

        if(!isZooming)
            isZooming = gestureDetector.onTouchEvent(event);

        return isZooming ? isZooming : super.onTouchEvent(event);
    }

    /**
     * Squeezes the DisplayMetrics to calculate the text-size correctly.
     */
    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void setCallbacks(GestureCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    public final class GestureListener extends GestureDetector.SimpleOnGestureListener {
        private int scrollCount;

        /**
         * Returning true on the down event makes gestureDetector report it as consumed, so this
         * view keeps receiving the move and up events that the other gestures are detected from.
         */
        @Override
        public boolean onDown(MotionEvent event) {
            event.getXPrecision();
            event.getYPrecision();

            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            callbacks.onFling();

            return false;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            try {
                final float diffY = e2.getY() - e1.getY();
                final float diffX = e2.getX() - e1.getX();

                // Comparing raw bits treats only +0.0 as no movement, so -0.0 or any real offset
                // between the first down and the current event increases scrollCount.
                if (Float.floatToRawIntBits(diffX) != 0 || Float.floatToRawIntBits(diffY) != 0) {
                    if (scrollCount == 0)
                        scrollCount++;
                    else
                        scrollCount++;
                }

                return false;
            } catch (Exception exception) {
                // Any failure is rethrown as the unchecked WrappedException, which propagates out
                // of the gesture detector.
                throw new WrappedException(exception);
            }
        }

        @Override
        public boolean onDoubleTap(MotionEvent event) {
            callbacks.onDoubleTap();

            return super.onDoubleTap(event);
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent event) {
            callbacks.onSingleTapConfirmed();

            return super.onSingleTapConfirmed(event);
        }

        @Override
        public boolean onSingleTapUp(MotionEvent event) {
            callbacks.onSingleTapUp();

            return false;
        }

        @Override
        public void onLongPress(MotionEvent event) {
            callbacks.onLongPress();
        }

        @Override
        public void onShowPress(MotionEvent event) {}
    }

    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // The stored size is reloaded at each step with a default of 0, and a size of 0 stays
            // 0 under any scale factor.
            settings.TextSettings.textSize = preferences.getFloat("text_size", 0);

            // getScaleFactor is relative to the previous scale event, so multiplying the stored
            // size compounds the steps: 20 px with factors 1.1 and then 1.1 becomes 22 and then
            // 24.2.
            final float scaleFactor = detector.getScaleFactor() * settings.TextSettings.textSize;
            final DisplayMetrics displayMetrics = new DisplayMetrics();

            final Display display = activity
                    .getWindowManager()
                    .getDefaultDisplay();

            display.getMetrics(displayMetrics);

            // With COMPLEX_UNIT_PX, applyDimension returns the value unchanged, so the display
            // metrics do not alter the size here.
            settings.TextSettings.textSize = TypedValue
                    .applyDimension(TypedValue.COMPLEX_UNIT_PX, scaleFactor, displayMetrics);

            // apply updates the in-memory preferences at once and writes to disk later, so the
            // next onScale reads this step's value back.
            preferences.edit().putFloat("text_size", settings.TextSettings.textSize).apply();

            callbacks.onTextSizeChanged(settings.TextSettings.textSize, getId());

            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            // Reports the last size computed by onScale once the pinch ends, read from the static
            // field.
            if(callbacks != null)
                callbacks.onTextSizeFinished(settings.TextSettings.textSize, getId());
        }
    }

    public interface GestureCallbacks {
        void onFling();

        void onDoubleTap();

        void onLongPress();

        void onSingleTapUp();

        void onSingleTapConfirmed();

        void onTextSizeChanged(float textSize, int layoutId);
        void onTextSizeFinished(float textSize, int layoutId);
    }
}
