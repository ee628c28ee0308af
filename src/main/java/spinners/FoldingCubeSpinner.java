package spinners;

import android.graphics.Rect;

import tint.RectShape;
import tint.SpinnerAnimator;
import tint.SpinnerGroup;

/** A diamond of four cubes that fold in one after another, then fold away. */
public class FoldingCubeSpinner extends SpinnerGroup {

    public FoldingCubeSpinner() {
        super(cube(0), cube(1), cube(2), cube(3));
        // The whole group turns 45 degrees so that the square of cubes stands as a diamond.
        setRotate(45);
    }

    private static SpinnerAnimator cube(int i) {
        float[] fractions = {0, 0.1f, 0.25f, 0.75f, 0.9f, 1};
        // The phases 2400, 2100, 1800 and 1500 stagger the cubes by 300 ms. A cube flips in on Y
        // and appears between 10% and 25% of the cycle, then flips out on X and fades between 75%
        // and 90%.
        return new RectShape().play(2400, 2400 - i * 300,
                frames("scaleY", fractions, -1, -1, 1, 1, 1, 1),
                frames("scaleX", fractions, 1, 1, 1, 1, -1, -1),
                frames("alpha", fractions, 0, 0, 255, 255, 0, 0));
    }

    @Override
    protected float childAngle(int i) {
        return i * 90;
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        // Each cube is 7/20 of the shorter side, so 100 px bounds give 35 px cubes. Each takes the
        // square up and left of the centre.
        int half = Math.min(bounds.width(), bounds.height()) * 7 / 20;
        for (SpinnerAnimator child : children) {
            child.setBounds(bounds.centerX() - half, bounds.centerY() - half, bounds.centerX(), bounds.centerY());
        }
    }
}
