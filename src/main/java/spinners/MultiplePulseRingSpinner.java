package spinners;

import tint.SpinnerGroup;

/** Three pulsing rings, one after another. */
public class MultiplePulseRingSpinner extends SpinnerGroup {

    public MultiplePulseRingSpinner() {
        // The rings start 300 ms apart within each 1000 ms pulse.
        super(new PulseRingSpinner(0), new PulseRingSpinner(300), new PulseRingSpinner(600));
    }
}
