package spinners;

import tint.SpinnerGroup;

/** Three pulsing dots, one after another. */
public class MultiplePulseSpinner extends SpinnerGroup {

    public MultiplePulseSpinner() {
        // The dots start 300 ms apart within each 1000 ms pulse.
        super(new PulseSpinner(0), new PulseSpinner(300), new PulseSpinner(600));
    }
}
