package spinners;

import android.graphics.Rect;

import tint.RectShape;
import tint.SpinnerAnimator;
import tint.SpinnerGroup;

/** Two small cubes that chase each other round the square, turning and shrinking on the way. */
public class WanderingCubesSpinner extends SpinnerGroup {

    public WanderingCubesSpinner() {
        super(cube(0), cube(900));
    }

    private static SpinnerAnimator cube(long phase) {
        float[] fractions = {0, 0.25f, 0.5f, 0.75f, 1};
        return new RectShape().play(1800, phase,
                frames("translateX", fractions, 0, 3, 3, 0, 0),
                frames("translateY", fractions, 0, 0, 3, 3, 0),
                frames("rotate", fractions, 0, -90, -180, -270, -360),
                frames("scale", fractions, 1, 0.5f, 1, 0.5f, 1));
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        int size = Math.min(bounds.width(), bounds.height()) / 4;
        for (SpinnerAnimator child : children) {
            child.setBounds(bounds.left, bounds.top, bounds.left + size, bounds.top + size);
        }
    }
}
