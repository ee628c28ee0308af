/*
 * Drives a daily picture notification through AlarmManager: scheduleNotification arms a wake-up
 * alarm whose broadcast returns to onReceive. onReceive starts the picture service, counts the
 * notification in the launcher badge once and arms the next day's alarm at the stored hour and
 * minute. Dismissing the notification sends the delete broadcast from createDeleteIntent, which
 * lowers the badge and starts the sync service instead. The badge count and the sent flag live in
 * the "SharedPreferences" file, and the quote receiver also changes its "badge_count" key, so the
 * badge totals both kinds of notification.
 */
package com.sc.en.bouddhism.layers.broadcast_receiver.pictureofday;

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

public class PictureNotificationEventReceiver extends WakefulBroadcastReceiver {

    /**
     * Both fields are set when the class loads, from OnelittleAngelApplication.instance, which
     * must already exist by then; every call shares this one editor, and it writes only on commit.
     */
    private static final SharedPreferences preferences = OnelittleAngelApplication.instance.getSharedPreferences("SharedPreferences",
            Context.MODE_PRIVATE);
    private static final SharedPreferences.Editor editor = preferences.edit();

    public static void cancelNotification(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(createStartIntent(context));
    }

    public static PendingIntent createDeleteIntent(Context context) {
        Intent intent = new Intent(context, PictureNotificationEventReceiver.class);

        intent.setAction("ACTION_DELETE_NOTIFICATION");

        // Shares request code 0 with the start intent; the differing action keeps the two
        // PendingIntents apart, so cancelNotification never removes this one.
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private static PendingIntent createStartIntent(Context context) {
        Intent intent = new Intent(context, PictureNotificationEventReceiver.class);

        intent.setAction("ACTION_START_NOTIFICATION_SERVICE");

        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * With careForTimeOfDay true the date always moves to tomorrow; otherwise it stays today
     * unless the chosen hour and minute are already past. At 14:30, a target of 09:00 gives
     * tomorrow 09:00:00, while 14:30 or 14:45 keep today; with the flag set, 14:45 gives tomorrow
     * 14:45:00.
     */
    private static long computeTriggerTime(boolean careForTimeOfDay, Date scheduledTime, int hourOfTheDay,
                                           int minuteOfTheDay) {

        Calendar calendar = Calendar.getInstance();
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

        // RTC_WAKEUP wakes the device at a wall-clock time; setExact keeps KitKat and later from
        // batching the alarm, and setExactAndAllowWhileIdle also fires in Doze. The same start
        // PendingIntent replaces any earlier alarm, so calling this again reschedules rather than
        // adds.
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

        // The service starts on every firing, but the badge rises only while the sent flag is
        // false: badge_count 2 becomes 3 once, and a repeat firing before dismissal leaves it at
        // 3. Rescheduling then needs numeric strings under the hour and minute keys; a missing key
        // gives the empty default, and Integer.parseInt throws NumberFormatException.
        if ("ACTION_START_NOTIFICATION_SERVICE".equals(action)) {
            notificationIntent = OnelittleAngelApplication.instance.getComponent().getPictureNotifier().getPictureIntent();

            if (!preferences.getBoolean("picture_is_notification_sended", false)) {
                int nbOfNotifications = preferences.getInt("badge_count", 0) + 1;
                NotificationCanceller.applyBadgeCount(
                        OnelittleAngelApplication.instance.getApplicationContext(),
                        nbOfNotifications);

                editor.putInt("badge_count", nbOfNotifications);

                editor.putBoolean("picture_is_notification_sended", true);

                editor.commit();
            }

            // rescheduling of the alarm
            scheduleNotification(OnelittleAngelApplication.instance.getApplicationContext(), true,
                    Integer.parseInt(preferences.getString("picture_notification_hour", "")),
                    Integer.parseInt(preferences.getString("picture_notification_minute", "")));

        } else if ("ACTION_DELETE_NOTIFICATION".equals(action)) {
            notificationIntent = OnelittleAngelApplication.instance.getComponent().getPictureNotifier().getPictureSyncIntent();

            // Lowers the shared count by one and clears the flag so the next start alarm counts
            // again; the alarm already armed is left as it is.
            int nbOfNotifications = preferences.getInt("badge_count", 0) - 1;

            NotificationCanceller.applyBadgeCount(
                    OnelittleAngelApplication.instance.getApplicationContext(),
                    nbOfNotifications);

            editor.putInt("badge_count", nbOfNotifications);

            editor.putBoolean("picture_is_notification_sended", false);

            editor.commit();
        }

        // Any other action starts nothing; startWakefulService holds a wake lock until the service
        // calls completeWakefulIntent.
        if (notificationIntent != null)
            startWakefulService(context, notificationIntent);
    }
}
