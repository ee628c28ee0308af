/*
 * Schedules a daily biography notification alarm and handles the broadcasts it causes.
 * scheduleAlarm picks an exact-alarm call by Android version and arms a broadcast back to this
 * receiver. When that broadcast arrives, onReceive starts the day-notification service, raises the
 * launcher badge once per shown notification and re-arms the alarm for the next day. Dismissing
 * the notification goes through getDeleteIntent, which lowers the badge and clears the sent flag
 * in the preferences that both paths share.
 */
package com.sc.en.bouddhism.layers.broadcast_receiver.biographyofday;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

import android.support.v4.content.WakefulBroadcastReceiver;

import com.sc.en.bouddhism.OnelittleAngelApplication;

import notification.NotificationCanceller;

import java.util.Calendar;
import java.util.Date;

public class BiographyNotificationEventReceiver extends WakefulBroadcastReceiver {
    /**
     * Loaded when the class initializes, so OnelittleAngelApplication.instance must already be
     * set; these preferences and this single editor are shared by every call.
     */
    private static final SharedPreferences preferences = OnelittleAngelApplication.instance.getSharedPreferences("SharedPreferences", Context.MODE_PRIVATE);
    private static final SharedPreferences.Editor editor = preferences.edit();
    public static void cancelAlarm(Context context) {
        AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // This cancels the scheduled alarm because getStartServiceIntent rebuilds a PendingIntent
        // with the same component, action and request code as the one that was scheduled.
        manager.cancel(getStartServiceIntent(context));
    }
    public static PendingIntent getDeleteIntent(Context context) {
        Intent intent = new Intent(context, BiographyNotificationEventReceiver.class);
        intent.setAction("ACTION_DELETE_NOTIFICATION");
        // The start intent also uses request code 0; the different action keeps the two
        // PendingIntents distinct.
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }
    private static PendingIntent getStartServiceIntent(Context context) {
        Intent intent = new Intent(context, BiographyNotificationEventReceiver.class);
        intent.setAction("ACTION_START_NOTIFICATION_SERVICE");
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }
    // Next occurrence of hour:minute; moved to the following day when requested or when already passed today
    private static long computeTriggerTime(boolean tomorrow, Date now, int hour, int minute) {
        Calendar alarmStartTime = Calendar.getInstance();
        alarmStartTime.setTime(now);
        alarmStartTime.setTimeInMillis(System.currentTimeMillis());
        if (tomorrow){
            alarmStartTime.add(Calendar.DAY_OF_MONTH, 1);
        }
        int min = alarmStartTime.get(Calendar.MINUTE);
        int hrs = alarmStartTime.get(Calendar.HOUR_OF_DAY);
        // Example: at 14:30 with hour 9, 9 < 14, so a day is added and the result is 09:00:00
        // tomorrow. When tomorrow is true, the added day is kept without this check, so at 08:00
        // asking for hour 9 still gives 09:00 tomorrow.
        if ((!tomorrow && hour < hrs) || (!tomorrow && hour == hrs && minute < min)) {
            alarmStartTime.add(Calendar.DAY_OF_MONTH, 1);
        }
        alarmStartTime.set(Calendar.HOUR_OF_DAY, hour);
        alarmStartTime.set(Calendar.MINUTE, minute);
        alarmStartTime.set(Calendar.SECOND, 0);
        return alarmStartTime.getTimeInMillis();
    }
    public static void scheduleAlarm(Context context, boolean tomorrow, int hour, int minute) {
        AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent intent = getStartServiceIntent(context);
        int sdkInt = Build.VERSION.SDK_INT;
        // Before KitKat, set() fires at the exact time. From KitKat it may be deferred, so
        // setExact is used. From Marshmallow, setExactAndAllowWhileIdle also fires while the
        // device is dozing.
        if (sdkInt < Build.VERSION_CODES.KITKAT) {
            manager.set(AlarmManager.RTC_WAKEUP, computeTriggerTime(tomorrow, new Date(), hour, minute), intent);
        }
        else if ((Build.VERSION_CODES.KITKAT <= sdkInt) && (sdkInt < Build.VERSION_CODES.M)) {
            manager.setExact(AlarmManager.RTC_WAKEUP, computeTriggerTime(tomorrow, new Date(), hour, minute), intent);
        }
        else if (sdkInt >= Build.VERSION_CODES.M) {
            manager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, computeTriggerTime(tomorrow, new Date(), hour, minute), intent);
        }
    }
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Intent serviceIntent = null;
        if ("ACTION_START_NOTIFICATION_SERVICE".equals(action)){
            serviceIntent = OnelittleAngelApplication.instance.getComponent().getNotificationProvider().getDayIntent();
            // The flag lets the badge rise by one only while a notification is outstanding;
            // repeated alarms before a delete leave the count unchanged.
            if (!preferences.getBoolean("biography_is_notification_sended", false)) {
                int badge = preferences.getInt("badge_count", 0);
                NotificationCanceller.applyBadgeCount(OnelittleAngelApplication.instance.getApplicationContext(), badge+1);
                editor.putInt("badge_count", badge+1);
                editor.putBoolean("biography_is_notification_sended", true);
                editor.commit();
            }
            // Each alarm fires once, so this re-arms it for the next day. The stored hour and
            // minute strings must parse as integers, or parseInt throws NumberFormatException.
            scheduleAlarm(OnelittleAngelApplication.instance.getApplicationContext(), true, Integer.parseInt(preferences.getString("biography_notification_hour", "")), Integer.parseInt(preferences.getString("biography_notification_minute", "")));
        }
        else if ("ACTION_DELETE_NOTIFICATION".equals(action)){
            serviceIntent =  OnelittleAngelApplication.instance.getComponent().getNotificationProvider().getRefreshIntent();
            int badge = preferences.getInt("badge_count", 0);
            NotificationCanceller.applyBadgeCount(OnelittleAngelApplication.instance.getApplicationContext(), badge-1);
            editor.putInt("badge_count", badge-1);
            // Clearing the flag lets the next start broadcast increment the badge again.
            editor.putBoolean("biography_is_notification_sended", false);
            editor.commit();
        }
        if (serviceIntent != null) {
            // Holds a wake lock until the started service completes this wakeful intent, so the
            // device stays awake while the notification is produced.
            startWakefulService(context, serviceIntent);
        }
    }
}
