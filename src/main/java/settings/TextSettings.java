package settings;

/**
 * The reading text size in pixels, as last set by a pinch.
 */
public class TextSettings {

    /**
     * This is static and shared by every screen; it is 0 until it is first set.
     */
    public static float textSize;
}
