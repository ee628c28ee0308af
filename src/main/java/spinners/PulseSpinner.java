package spinners;

import tint.CircleShape;

/** A dot that grows from nothing while it fades out. */
public class PulseSpinner extends CircleShape {

    public PulseSpinner() {
        this(0);
    }

    PulseSpinner(long phase) {
        float[] fractions = {0, 1};
        // Over the whole 1000 ms the dot grows from 0 while its alpha falls to 0.
        play(1000, phase, frames("scale", fractions, 0, 1), frames("alpha", fractions, 255, 0));
    }
}
