/*
 * Runs the daily quote notification cycle: scheduleNotification sets a wake-up alarm that
 * broadcasts back to onReceive. There the quote service is started, the notification is added to
 * the launcher badge once, and the alarm is set again for the next day at the saved hour and
 * minute. When the notification is dismissed, the delete broadcast from createDeleteIntent takes
 * one off the badge and starts the quote sync service. The "badge_count" key is shared with the
 * picture receiver in the same preferences file, while the sent flag belongs to quotes alone.
 */
package com.sc.en.bouddhism.layers.broadcast_receiver.quoteofday;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import android.support.v4.content.WakefulBroadcastReceiver;

import com.sc.en.bouddhism.OnelittleAngelApplication;

import notification.NotificationCanceller;

import java.util.Calendar;
import java.util.Date;

public class QuoteNotificationEventReceiver extends WakefulBroadcastReceiver {

    /**
     * Initialised at class load from OnelittleAngelApplication.instance, so the application must
     * be created first; every onReceive call writes through this single editor, and nothing is
     * saved before commit.
     */
    private static final SharedPreferences preferences = OnelittleAngelApplication.instance.getSharedPreferences("SharedPreferences",
            Context.MODE_PRIVATE);
    private static final SharedPreferences.Editor editor = preferences.edit();

    public static void cancelNotification(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(createStartIntent(context));
    }

    public static PendingIntent createDeleteIntent(Context context) {
        Intent intent = new Intent(context, QuoteNotificationEventReceiver.class);

        intent.setAction("ACTION_DELETE_NOTIFICATION");

        // Request code 0 matches the start intent, but the action differs, so the two remain
        // distinct, and FLAG_UPDATE_CURRENT keeps one of each.
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private static PendingIntent createStartIntent(Context context) {
        Intent intent = new Intent(context, QuoteNotificationEventReceiver.class);

        intent.setAction("ACTION_START_NOTIFICATION_SERVICE");

        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private static long computeTriggerTime(boolean careForTimeOfDay, Date scheduledTime, int hourOfTheDay,
                                           int minuteOfTheDay) {

        // Works from the current time. A true careForTimeOfDay always pushes the date to tomorrow;
        // a false one moves it only when hourOfTheDay:minuteOfTheDay is earlier than now. At
        // 22:10, a target of 06:00 becomes tomorrow 06:00:00, while 22:10 and 23:00 stay today;
        // seconds become 0.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(scheduledTime);
        calendar.setTimeInMillis(System.currentTimeMillis());

        if (careForTimeOfDay)
            // Schedule for next day
            calendar.add(Calendar.DATE, 1);

        int minute = calendar.get(Calendar.MINUTE);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);

        if ((!careForTimeOfDay && (hourOfTheDay < hour)) ||
            (!careForTimeOfDay && (hourOfTheDay == hour) && (minuteOfTheDay < minute))) {

            // Schedule for tomorrow
            calendar.add(Calendar.DATE, 1);
        }

        calendar.set(Calendar.HOUR_OF_DAY, hourOfTheDay);
        calendar.set(Calendar.MINUTE, minuteOfTheDay);
        calendar.set(Calendar.SECOND, 0);

        return calendar.getTimeInMillis();
    }

    public static void scheduleNotification(Context context, boolean careForTimeOfDay, int hourOfTheDay,
                                            int minuteOfTheDay) {

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        PendingIntent pendingIntent = createStartIntent(context);

        // Picks the alarm call by API level, each with RTC_WAKEUP: plain set below KitKat,
        // setExact from KitKat to avoid batching, and setExactAndAllowWhileIdle from Marshmallow
        // so Doze does not hold it back. Reusing the one start PendingIntent means each call
        // replaces the alarm already set.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.KITKAT) {
            alarmManager.set(AlarmManager.RTC_WAKEUP,
                    computeTriggerTime(careForTimeOfDay, new Date(), hourOfTheDay, minuteOfTheDay),
                    pendingIntent);
        } else if (android.os.Build.VERSION_CODES.KITKAT <= android.os.Build.VERSION.SDK_INT &&
                android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M) {
            alarmManager.setExact(AlarmManager.RTC_WAKEUP,
                    computeTriggerTime(careForTimeOfDay, new Date(), hourOfTheDay, minuteOfTheDay),
                    pendingIntent);
        } else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP,
                    computeTriggerTime(careForTimeOfDay, new Date(), hourOfTheDay, minuteOfTheDay),
                    pendingIntent);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent notificationIntent = null;

        String action = intent.getAction();

        // The sent flag guards the badge: the first firing after a dismissal raises badge_count,
        // say from 0 to 1, and sets the flag, while later firings only start the service. The
        // saved hour and minute must parse as integers, since an absent key yields "" and parseInt
        // throws NumberFormatException.
        if ("ACTION_START_NOTIFICATION_SERVICE".equals(action)) {
            notificationIntent = OnelittleAngelApplication.instance.getComponent().getQuoteNotifier().getQuoteIntent();

            if (!preferences.getBoolean("quote_is_notification_sended", false)) {
                int nbOfNotifications = preferences.getInt("badge_count", 0) + 1;
                NotificationCanceller.applyBadgeCount(
                        OnelittleAngelApplication.instance.getApplicationContext(),
                        nbOfNotifications);

                editor.putInt("badge_count", nbOfNotifications);

                editor.putBoolean("quote_is_notification_sended", true);

                editor.commit();
            }

            // rescheduling of the alarm
            scheduleNotification(OnelittleAngelApplication.instance.getApplicationContext(), true,
                    Integer.parseInt(preferences.getString("quote_notification_hour", "")),
                    Integer.parseInt(preferences.getString("quote_notification_minute", "")));

        } else if ("ACTION_DELETE_NOTIFICATION".equals(action)) {
            notificationIntent = OnelittleAngelApplication.instance.getComponent().getQuoteNotifier().getQuoteSyncIntent();

            // Dismissal takes one off the shared count and clears the quote flag, which re-enables
            // counting at the next alarm; that alarm stays scheduled.
            int nbOfNotifications = preferences.getInt("badge_count", 0) - 1;

            NotificationCanceller.applyBadgeCount(
                    OnelittleAngelApplication.instance.getApplicationContext(),
                    nbOfNotifications);

            editor.putInt("badge_count", nbOfNotifications);

            editor.putBoolean("quote_is_notification_sended", false);

            editor.commit();
        }

        // An unknown action leaves the intent null, so nothing starts; otherwise a wake lock is
        // held until the service calls completeWakefulIntent.
        if (notificationIntent != null)
            startWakefulService(context, notificationIntent);
    }
}
