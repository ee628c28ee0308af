/*
 * Supplies the two service intents for the biography-of-day notification, both built by
 * BiographyNotificationIntentService from the application context; the class keeps no state of its
 * own.
 */
package app.notify;

import android.content.Intent;

import com.sc.en.bouddhism.OnelittleAngelApplication;
import com.sc.en.bouddhism.layers.service.notifications.biographyofday.services.BiographyNotificationIntentService;

import app.container.BaseController;
import app.container.Component;

import notification.NotificationProvider;

public class BiographyNotificationHelper extends BaseController implements NotificationProvider {

    public BiographyNotificationHelper(Component component) {
        super(component);
    }

    /**
     * There is nothing to release here, because the class holds no fields.
     */
    @Override
    public void onDestroy() {

    }

    @Override
    public Intent getDayIntent() {
        return BiographyNotificationIntentService.createStartIntent(OnelittleAngelApplication.instance.getApplicationContext());
    }

    /**
     * The refresh intent is the service's delete intent, not a second start intent.
     */
    @Override public Intent getRefreshIntent() {
        return BiographyNotificationIntentService.createDeleteIntent(OnelittleAngelApplication.instance.getApplicationContext());
    }
}
