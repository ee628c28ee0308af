/*
 * Presenter that saves a chosen color by passing it straight to the settings repository of the
 * application component.
 */
package settings;

import com.sc.en.bouddhism.OnelittleAngelApplication;

import presenter.BasePresenter;

public class AppColorSettings extends BasePresenter implements ColorSettingsPresenter {

    public AppColorSettings(SettingsView interfaceView) {
    }

    @Override
    public void saveColor(int color) {
        OnelittleAngelApplication.instance.
                getComponent().getSettingsRepository().saveColor(color);
    }
}
