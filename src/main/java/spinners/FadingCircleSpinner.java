package spinners;

/** Twelve dots round a circle that light up and fade one after another, clockwise. */
public class FadingCircleSpinner extends CircleSpinner {

    public FadingCircleSpinner() {
        // Each dot's alpha falls from full 255 to 0 over its cycle.
        super("alpha", 255, 0);
    }
}
