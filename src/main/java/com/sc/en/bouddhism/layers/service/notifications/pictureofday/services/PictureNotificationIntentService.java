package com.sc.en.bouddhism.layers.service.notifications.pictureofday.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import wakelock.WakeLockHelper;

/**
 * Posts the picture-of-the-day notification when its alarm fires.
 */
public class PictureNotificationIntentService extends IntentService {

    public PictureNotificationIntentService() {
        super(PictureNotificationIntentService.class.getSimpleName());
    }

    public static Intent newIntent(Context context) {
        Intent i = new Intent(context, PictureNotificationIntentService.class);
        i.setAction("ACTION_START");
        return i;
    }

    public static Intent newSyncIntent(Context context) {
        Intent i = new Intent(context, PictureNotificationIntentService.class);
        i.setAction("ACTION_DELETE");
        return i;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        WakeLockHelper.releaseWakeLock(intent);
    }
}
