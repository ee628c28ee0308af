/*
 * Builds a four-photo CarouselView in a bare activity, then taps its items where they are drawn on
 * the ring. Each photo is a 100 by 100 bitmap of one colour in an ImageView. updateAdapter must
 * run after the views are added and before layout. The listener writes each settle and press into
 * events, so the test can check both what happened and the order. The first tap on a side item
 * only turns it to the front; a second tap on the front item presses it.
 */
package com.sc.en.bouddhism.layers.mvp.biography.carousel;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.animation.Transformation;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CarouselViewTest
{
    /**
     * Holds "settled n" and "pressed n" in the order the listener is called.
     */
    private final List<String> events = new ArrayList<String>();

    @Test
    public void tapOnSideItemTurnsItToTheFrontThenATapPressesIt()
    {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CarouselView carousel = new CarouselView(activity, null);
        for (int colour : new int[] {Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW})
        {
            Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(colour);
            ImageView photo = new ImageView(activity);
            photo.setImageBitmap(bitmap);
            carousel.addView(photo);
        }
        // After this call the carousel's children are CarouselItemView instances, which both tap
        // and the asserts cast to.
        carousel.updateAdapter();
        carousel.setCarouselScrollListener(new CarouselView.ScrollListener()
        {
            public void onItemPressed(int position)
            {
                events.add("pressed " + position);
            }

            public void onItemSettled(int position)
            {
                events.add("settled " + position);
            }
        });
        activity.setContentView(carousel);
        // Idles the looper so layout runs and the items get sizes and angles before the first tap.
        shadowOf(getMainLooper()).idle();
        assertEquals(0, carousel.getSelectedPosition());

        // Item 1 stands at 90 degrees, on the left of the ring
        tap(carousel, 1);
        // Lets the turn animation's time pass; the idle then runs the frames and the settle
        // callback.
        SystemClock.sleep(1000);
        shadowOf(getMainLooper()).idle();
        CarouselItemView front = (CarouselItemView) carousel.getChildAt(1);
        // The angle may come out just under 360 rather than 0. min(a, 360 - a) measures the
        // distance to the front either way, within 0.01 degrees.
        assertEquals(0F, Math.min(front.getCurrentAngle(), 360F - front.getCurrentAngle()), 0.01F);
        assertEquals(1, carousel.getSelectedPosition());
        assertTrue(front.isSelected());
        // The first tap only turns the ring: exactly one "settled 1" and no press.
        assertEquals(Arrays.asList("settled 1"), events);

        tap(carousel, 1);
        // Now that item 1 is at the front, tapping it reports a press.
        assertEquals("pressed 1", events.get(events.size() - 1));
    }

    /** Taps the middle of the item where the carousel draws it. */
    private static void tap(CarouselView carousel, int position)
    {
        CarouselItemView item = (CarouselItemView) carousel.getChildAt(position);
        Transformation transformation = new Transformation();
        // The carousel's static transformation maps the item's own bounds to where the ring draws
        // it. The tap then lands on the item's visible centre, not on its layout position.
        carousel.getChildStaticTransformation(item, transformation);
        RectF bounds = new RectF(0, 0, item.getWidth(), item.getHeight());
        transformation.getMatrix().mapRect(bounds);
        long now = SystemClock.uptimeMillis();
        carousel.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, bounds.centerX(), bounds.centerY(), 0));
        // Down and up 50 ms apart at the same point count as a tap. The helper does not idle, so
        // callers idle when the result needs looper work.
        carousel.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, bounds.centerX(), bounds.centerY(), 0));
    }
}
