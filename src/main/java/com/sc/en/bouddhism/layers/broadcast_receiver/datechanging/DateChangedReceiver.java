/*
 * Re-arms the quote, biography and picture daily notification alarms, but only for each type whose
 * receive flag is on, using that type's stored hour and minute. It then flags the home page for
 * reload.
 */
package com.sc.en.bouddhism.layers.broadcast_receiver.datechanging;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.sc.en.bouddhism.OnelittleAngelApplication;
import com.sc.en.bouddhism.layers.broadcast_receiver.biographyofday.BiographyNotificationEventReceiver;
import com.sc.en.bouddhism.layers.broadcast_receiver.pictureofday.PictureNotificationEventReceiver;
import com.sc.en.bouddhism.layers.broadcast_receiver.quoteofday.QuoteNotificationEventReceiver;

public class DateChangedReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        SharedPreferences preferences = OnelittleAngelApplication.instance.getSharedPreferences("SharedPreferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = preferences.edit();
        if (preferences.getBoolean("quote_receive_notification", false)) {
            // Once a type's flag is on, its hour and minute preferences must hold integer strings;
            // the empty default would make parseInt throw.
            QuoteNotificationEventReceiver.scheduleNotification(OnelittleAngelApplication.instance.getApplicationContext(), false, Integer.parseInt(preferences.getString("quote_notification_hour", "")), Integer.parseInt(preferences.getString("quote_notification_minute", "")));
        }
        if (preferences.getBoolean("biography_receive_notification", false)) {
            // Passing false makes the biography scheduler use today's time if it has not passed
            // yet, and otherwise the same time tomorrow. For example, a broadcast at 00:01 with a
            // stored 08:00 schedules 08:00 the same day.
            BiographyNotificationEventReceiver.scheduleAlarm(OnelittleAngelApplication.instance.getApplicationContext(), false, Integer.parseInt(preferences.getString("biography_notification_hour", "")), Integer.parseInt(preferences.getString("biography_notification_minute", "")));
        }
        if (preferences.getBoolean("picture_receive_notification", false)) {
            PictureNotificationEventReceiver.scheduleNotification(OnelittleAngelApplication.instance.getApplicationContext(), false, Integer.parseInt(preferences.getString("picture_notification_hour", "")), Integer.parseInt(preferences.getString("picture_notification_minute", "")));
        }
        // Set after all rescheduling. apply writes asynchronously, so the flag is visible in
        // memory at once but saved to disk later.
        edit.putBoolean("reload_home_page", true);
        edit.apply();

    }}
