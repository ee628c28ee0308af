package spinners;

import tint.RectShape;

/** A square that flips over top to bottom, then left to right. */
public class RotatingPlaneSpinner extends RectShape {

    public RotatingPlaneSpinner() {
        float[] fractions = {0, 0.5f, 1};
        play(1200, 0, frames("scaleY", fractions, 1, -1, -1), frames("scaleX", fractions, 1, 1, -1));
    }
}
