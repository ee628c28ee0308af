package com.sc.en.bouddhism.layers.service.notifications.quoteofday.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import wakelock.WakeLockHelper;

/**
 * Posts the quote-of-the-day notification when its alarm fires.
 */
public class QuoteNotificationIntentService extends IntentService {

    public QuoteNotificationIntentService() {
        super(QuoteNotificationIntentService.class.getSimpleName());
    }

    public static Intent newIntent(Context context) {
        Intent i = new Intent(context, QuoteNotificationIntentService.class);
        i.setAction("ACTION_START");
        return i;
    }

    public static Intent newSyncIntent(Context context) {
        Intent i = new Intent(context, QuoteNotificationIntentService.class);
        i.setAction("ACTION_DELETE");
        return i;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        WakeLockHelper.releaseWakeLock(intent);
    }
}
