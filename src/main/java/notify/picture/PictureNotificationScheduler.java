/*
 * Hands out intents for the picture-of-the-day notification service. Each one is built by the
 * service's own factory from the application context of the application singleton; one intent
 * starts the regular run and the other the sync run.
 */
package notify.picture;

import android.content.Intent;

import com.sc.en.bouddhism.OnelittleAngelApplication;
import com.sc.en.bouddhism.layers.service.notifications.pictureofday.services.PictureNotificationIntentService;

import app.container.BaseController;
import app.container.Component;
import movement.MovementRepository;

public class PictureNotificationScheduler extends BaseController implements MovementRepository {

    public PictureNotificationScheduler(Component component) {
        super(component);
    }

    @Override
    public Intent getPictureIntent() {
        return PictureNotificationIntentService
                .newIntent(OnelittleAngelApplication.instance.getApplicationContext());
    }

    @Override
    public Intent getPictureSyncIntent() {
        return PictureNotificationIntentService
                .newSyncIntent(OnelittleAngelApplication.instance.getApplicationContext());
    }

    @Override
    public void cancelSchedule() {

    }

}
