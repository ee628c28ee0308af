package spinners;

import tint.CircleShape;
import tint.SpinnerAnimator;
import tint.SpinnerGroup;

/** Two see-through dots that grow and shrink in turn. */
public class DoubleBounceSpinner extends SpinnerGroup {

    public DoubleBounceSpinner() {
        super(bounce(0), bounce(1000));
    }

    private static SpinnerAnimator bounce(long phase) {
        CircleShape dot = new CircleShape();
        // 153 of 255 is 60% opacity, so the overlapping dots show through each other.
        dot.setAlpha(153);
        return dot.play(2000, phase, frames("scale", new float[]{0, 0.5f, 1}, 0, 1, 0));
    }
}
