/*
 * Posts a notification with a quote's text and source when an ACTION_START intent arrives, then
 * releases the wake lock of the broadcast that started it. onHandleIntent initialises the
 * application and loads the shared preferences into a field. On a new day it hands
 * showNotification to the fetch to run next; otherwise it calls it at once. Either way
 * showNotification looks the quote up in the database by the stored quote_of_day_id rather than
 * taking it from its argument.
 */
package com.sc.en.bouddhism.layers.service.notifications.quoteofday.services;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.support.v4.app.NotificationCompat;

import android.support.v4.content.WakefulBroadcastReceiver;

import com.sc.en.bouddhism.OnelittleAngelApplication;
import com.sc.en.bouddhism.R;
import com.sc.en.bouddhism.layers.broadcast_receiver.quoteofday.QuoteNotificationEventReceiver;
import com.sc.en.bouddhism.layers.mvp.tablecontents.TableContentsActivity;

import model.BiographySource;

import java.util.Calendar;

import di.DependencyModule;

/**
 * Posts the quote-of-the-day notification when its alarm fires.
 */
public class QuoteNotificationIntentService extends IntentService {

    /**
     * Set in onHandleIntent before showNotification runs, which reads it and writes flags to it.
     */
    SharedPreferences preferences;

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

    private void showNotification(BiographySource fetched)
    {
        // The default of -1 is used when no id was stored, and findById then finds no row unless
        // one has that id.
        BiographySource quote = DependencyModule.provideComponent().quoteDao().findById(preferences.getInt("quote_of_day_id", -1));
        // No quote fetched nor stored yet (offline on the first day): nothing to show.
        if (quote == null)
            return;

        // The home page reads these to keep the quote this service stored for the day.
        preferences.edit().putBoolean("was_notification_sent_today", true)
                .putBoolean("is_open_from_quote_notification", true).apply();

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);

        builder
                .setContentTitle(getResources().getString(R.string.quotes_of_the_day))
                .setAutoCancel(true)
                .setDefaults(NotificationCompat.DEFAULT_ALL)
                .setContentText(quote.getText())
                .setSmallIcon(R.drawable.ic_notification_onelittleangel)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(quote.getText()).setSummaryText(quote.getSource()));

        Intent homeIntent = new Intent(this, TableContentsActivity.class);

        homeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // Request code and notification id 3 differ from the picture notification's 2, so neither
        // notification nor pending intent replaces the other.
        builder.setContentIntent(PendingIntent.getActivity(this, 3, homeIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_ONE_SHOT));

        builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));

        builder.setDeleteIntent(QuoteNotificationEventReceiver.createDeleteIntent(this));

        NotificationManager manager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        // Posting again with id 3 replaces the quote notification already shown.
        manager.notify(3, builder.build());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            if ("ACTION_START".equals(intent.getAction())) {
                int currentDay = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);

                OnelittleAngelApplication.instance.initialize();

                preferences = OnelittleAngelApplication.instance.getSharedPreferences("SharedPreferences", Context.MODE_PRIVATE);

                // A new day fetches the day's quote (stored with quote_of_day_id); otherwise the stored one is shown.
                if (preferences.getInt("day_of_month", -1) != currentDay) {
                    OnelittleAngelApplication.instance.getApi().getDailyContentService().fetchQuoteOfDay(true).then(this::showNotification);
                } else {
                    // null is passed because showNotification reads the quote from the stored id.
                    showNotification(null);
                }
            }
        } finally {
            // Runs for every action and on exceptions, releasing the wake lock that
            // WakefulBroadcastReceiver holds for this intent.
            WakefulBroadcastReceiver.completeWakefulIntent(intent);
        }
    }
}
