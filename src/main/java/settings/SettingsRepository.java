package settings;

/**
 * The app's stored settings.
 */
public interface SettingsRepository {

    /** Stores the theme colour under "darkerRgb", which the screens paint with. */
    void saveColor(int color);
}
