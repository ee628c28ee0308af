package settings;

import com.sc.en.bouddhism.OnelittleAngelApplication;

import app.container.BaseController;
import app.container.Component;

/**
 * Keeps the settings in the app's "SharedPreferences" file.
 */
public class SettingsStore extends BaseController implements SettingsRepository {

    public SettingsStore(Component component) {
        super(component);
    }

    @Override
    public void saveColor(int color) {
        // apply() writes to disk in the background, but reads of the preferences see the new value
        // at once.
        OnelittleAngelApplication.instance.getPreferences().edit().putInt("darkerRgb", color).apply();
    }
}
