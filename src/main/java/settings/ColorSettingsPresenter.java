package settings;

/**
 * Saves the theme colour chosen on the settings screen.
 */
public interface ColorSettingsPresenter {

    /**
     * color is a packed ARGB int.
     */
    void saveColor(int color);
}
