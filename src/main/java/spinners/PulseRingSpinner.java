package spinners;

import tint.RingShape;

/** A ring that grows from nothing while it fades out. */
public class PulseRingSpinner extends RingShape {

    public PulseRingSpinner() {
        this(0);
    }

    PulseRingSpinner(long phase) {
        // The ring reaches full size by 70% while alpha drops from 255 to 178, then it fades out
        // at full size.
        float[] fractions = {0, 0.7f, 1};
        play(1000, phase, frames("scale", fractions, 0, 1, 1), frames("alpha", fractions, 255, 178, 0));
    }
}
