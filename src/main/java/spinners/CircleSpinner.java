package spinners;

import android.graphics.Rect;

import tint.CircleShape;
import tint.SpinnerAnimator;
import tint.SpinnerGroup;

/** Twelve dots round a circle that grow and shrink one after another, clockwise. */
public class CircleSpinner extends SpinnerGroup {

    public CircleSpinner() {
        this("scale", 0, 1, 0);
    }

    /** Twelve dots, each playing the property's values evenly over its cycle. */
    CircleSpinner(String property, float... values) {
        super(dots(property, values));
    }

    private static SpinnerAnimator[] dots(String property, float... values) {
        float[] fractions = new float[values.length];
        for (int i = 0; i < values.length; i++) {
            // The values are spread evenly: three values give 0, 0.5 and 1; two give 0 and 1. At
            // least two values are needed, because one gives 0 / 0f, which is NaN.
            fractions[i] = i / (values.length - 1f);
        }
        SpinnerAnimator[] dots = new SpinnerAnimator[12];
        for (int i = 0; i < dots.length; i++) {
            // The phases step by 100 ms across the 1200 ms cycle: dot 0 has 1200 and dot 11 has
            // 100.
            dots[i] = new CircleShape().play(1200, 1200 - i * 100, frames(property, fractions, values));
        }
        return dots;
    }

    @Override
    protected float childAngle(int i) {
        // Twelve steps of 30 degrees make a full 360.
        return i * 30;
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        // All dots share the same top-centre bounds, a sixth of the shorter side: 120 px bounds
        // give 20 px dots.
        int size = Math.min(bounds.width(), bounds.height()) / 6, left = bounds.centerX() - size / 2;
        for (SpinnerAnimator child : children) {
            child.setBounds(left, bounds.top, left + size, bounds.top + size);
        }
    }
}
