package spinners;

import android.graphics.Rect;

import tint.CircleShape;
import tint.SpinnerAnimator;
import tint.SpinnerGroup;

/** Two dots at either end of a turning bar, growing and shrinking in turn. */
public class ChasingDotsSpinner extends SpinnerGroup {

    public ChasingDotsSpinner() {
        // The dots are 1000 ms apart, half of the 2000 ms cycle, so one is large while the other
        // is small.
        super(dot(0), dot(1000));
        // The whole group turns a full 360 degrees every 2000 ms.
        play(2000, 0, frames("rotate", new float[]{0, 1}, 0, 360));
    }

    private static SpinnerAnimator dot(long phase) {
        return new CircleShape().play(2000, phase, frames("scale", new float[]{0, 0.5f, 1}, 0, 1, 0));
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        // Each dot is 3/5 of the shorter side. With 100 px bounds the dots are 60 px, centred at
        // the top and at the bottom.
        int size = Math.min(bounds.width(), bounds.height()) * 3 / 5, left = bounds.centerX() - size / 2;
        children[0].setBounds(left, bounds.top, left + size, bounds.top + size);
        children[1].setBounds(left, bounds.bottom - size, left + size, bounds.bottom);
    }
}
