package settings;

/**
 * The screen whose control chooses the theme colour.
 */
public interface SettingsView {
}
