/*
 * Posts a notification showing a picture when an ACTION_START intent arrives, then releases the
 * wake lock of the broadcast that started it. onHandleIntent initialises the application and loads
 * the shared preferences into a field. It then either fetches a picture through the API and posts
 * it from the success callback, or decodes the picture already stored in the app's files. Both
 * routes end in showNotification, which needs the preferences field set first.
 */
package com.sc.en.bouddhism.layers.service.notifications.pictureofday.services;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.support.v4.app.NotificationCompat;

import android.support.v4.content.WakefulBroadcastReceiver;

import com.sc.en.bouddhism.OnelittleAngelApplication;
import com.sc.en.bouddhism.R;
import com.sc.en.bouddhism.layers.broadcast_receiver.pictureofday.PictureNotificationEventReceiver;
import com.sc.en.bouddhism.layers.mvp.tablecontents.TableContentsActivity;

import callback.RequestCallback;
import error.RequestError;

import java.io.File;
import java.util.Calendar;

/**
 * Posts the picture-of-the-day notification when its alarm fires.
 */
public class PictureNotificationIntentService extends IntentService {

    /**
     * Set in onHandleIntent before any call to showNotification, which reads it and writes flags
     * to it.
     */
    SharedPreferences preferences;

    public PictureNotificationIntentService() {
        super(PictureNotificationIntentService.class.getSimpleName());
    }

    public static Intent newIntent(Context context) {
        Intent i = new Intent(context, PictureNotificationIntentService.class);
        i.setAction("ACTION_START");
        return i;
    }

    /**
     * onHandleIntent handles only ACTION_START, so the ACTION_DELETE intent built here posts
     * nothing; its wake lock is still released.
     */
    public static Intent newSyncIntent(Context context) {
        Intent i = new Intent(context, PictureNotificationIntentService.class);
        i.setAction("ACTION_DELETE");
        return i;
    }

    private void showNotification(Bitmap picture)
    {
        // The home page reads these to keep the picture this service stored for the day.
        preferences.edit().putBoolean("was_notification_sent_today", true)
                .putBoolean("is_open_from_picture_notification", true).apply();

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);

        builder
                .setContentTitle(getResources().getString(R.string.picture_of_the_day))
                .setAutoCancel(true)
                .setDefaults(NotificationCompat.DEFAULT_ALL)
                .setContentText(preferences.getString("picture_of_day_name", ""))
                .setSmallIcon(R.drawable.ic_notification_onelittleangel)
                .setLargeIcon(picture)
                .setStyle(new NotificationCompat.BigPictureStyle().bigPicture(picture));

        Intent homeIntent = new Intent(this, TableContentsActivity.class);

        // An existing TableContentsActivity is brought to the front with the activities above it
        // cleared, instead of a second copy being started.
        homeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // Request code 2 matches the notification id below; FLAG_CANCEL_CURRENT replaces an
        // earlier pending intent with that code, and FLAG_ONE_SHOT lets it be sent only once.
        builder.setContentIntent(PendingIntent.getActivity(this, 2, homeIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_ONE_SHOT));

        builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));

        builder.setDeleteIntent(PictureNotificationEventReceiver.createDeleteIntent(this));

        NotificationManager manager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        // With id 2 a later post replaces the picture notification already shown, and it stays
        // apart from the quote notification's id 3.
        manager.notify(2, builder.build());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            if ("ACTION_START".equals(intent.getAction())) {
                // Only the day of the month is compared with the stored day_of_month; its default
                // of -1 matches no day, so with nothing stored the picture is always fetched.
                int currentDay = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);

                OnelittleAngelApplication.instance.initialize();

                preferences = OnelittleAngelApplication.instance.getSharedPreferences("SharedPreferences", Context.MODE_PRIVATE);

                // A new day downloads the day's picture into files/pictureofday.jpg; otherwise the stored one is shown.
                if (preferences.getInt("day_of_month", -1) != currentDay) {
                    OnelittleAngelApplication.instance.getApi().getDailyContentService().fetchPictureOfDay(true).enqueue(
                            new RequestCallback<Bitmap>() {
                                @Override public void onSuccess(Bitmap response) {
                                    showNotification(response);
                                }
                                // A failed fetch posts nothing.
                                @Override public void onError(RequestError error) { }
                                @Override public void onComplete() { }
                            });
                } else {
                    // decodeFile returns null when the file is missing or cannot be decoded, and
                    // that null is passed on as the picture.
                    showNotification(BitmapFactory.decodeFile(new File(getFilesDir(), "pictureofday.jpg").getAbsolutePath()));
                }
            }
        } finally {
            // Runs whatever the action and even when an exception is thrown, releasing the wake
            // lock that WakefulBroadcastReceiver holds for this intent.
            WakefulBroadcastReceiver.completeWakefulIntent(intent);
        }
    }
}
