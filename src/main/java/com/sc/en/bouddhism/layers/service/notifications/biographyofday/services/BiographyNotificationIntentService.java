/*
 * Posts a "biography of the day" notification when started with an ACTION_START intent.
 * onHandleIntent initializes the application and then compares the stored day_of_month with today.
 * When they differ, it fetches the day's biography and checkBiographyOfDay decides whether a
 * further fetch by name is needed before showing the notification. When they match, it shows the
 * notification directly. showNotification marks the notification as sent, takes the text from one
 * of two DAOs, fills a custom RemoteViews layout and posts notification id 1, which opens
 * BiographyActivity. The finally block releases the wake lock held by the starting broadcast
 * receiver.
 */
package com.sc.en.bouddhism.layers.service.notifications.biographyofday.services;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.Html;
import android.widget.RemoteViews;

import android.support.v4.content.WakefulBroadcastReceiver;

import com.sc.en.bouddhism.OnelittleAngelApplication;
import com.sc.en.bouddhism.R;
import com.sc.en.bouddhism.layers.broadcast_receiver.biographyofday.BiographyNotificationEventReceiver;
import com.sc.en.bouddhism.layers.mvp.biography.BiographyActivity;

import model.BiographyResult;
import model.BiographyFetchResult;

import java.util.Calendar;

import di.DependencyModule;

public class BiographyNotificationIntentService extends IntentService {

    /**
     * Null until onHandleIntent or showNotification assigns it. It holds biography_of_day_name,
     * biography_is_author, darkerRgb and day_of_month.
     */
    SharedPreferences preferences;

    public BiographyNotificationIntentService() {
        // The string passed to IntentService names its worker thread.
        super(BiographyNotificationIntentService.class.getSimpleName());
    }

    /**
     * onHandleIntent acts only on ACTION_START. Any other action, this one included, just releases
     * the wake lock.
     */
    public static Intent createDeleteIntent(Context context) {
        Intent i = new Intent(context, BiographyNotificationIntentService.class);
        i.setAction("ACTION_DELETE");
        return i;
    }

    public static Intent createStartIntent(Context context) {
        Intent i = new Intent(context, BiographyNotificationIntentService.class);
        i.setAction("ACTION_START");
        return i;
    }

    private void checkBiographyOfDay(BiographyResult biographyResult)
    {
        // preferences is assigned in onHandleIntent before fetchBiographyOfDay is called, so
        // this callback relies on that order.
        String biographyName = preferences.getString("biography_of_day_name", "");

        // A null result means the biography is not stored locally yet. In that case it is fetched
        // by name and the notification is shown afterwards. Otherwise the notification is shown
        // right away.
        if(DependencyModule.provideComponent().biographyResultDao().findByName(biographyName) == null)
        {
            //meg nem yogy kiolvasva
            OnelittleAngelApplication.instance.getApi().getBiographyFetchResultService().fetchByName(preferences.getString("biography_of_day_name", "")).then(this::onBiographyFetched);
        }
        else
        {
            showNotification();
        }
    }

    /**
     * showNotification reads the text back from the DAO by name, not from this argument.
     */
    private void onBiographyFetched(BiographyFetchResult biographyFetchResult)
    {
        showNotification();
    }


    private void showNotification()
    {
        // Reassigned here so this method does not depend on whether onHandleIntent already set
        // preferences. The sent-today flag is written before any lookup.
        preferences = OnelittleAngelApplication.instance.getSharedPreferences("SharedPreferences", Context.MODE_PRIVATE);
        preferences.edit().putBoolean("was_notification_sent_today", true).apply();

        String biography = "";

        // The flag picks the DAO. biographyResultDao is used for authors and
        // biographyFetchResultDao for everything else. Both lookups use the stored name.
        if(preferences.getBoolean("biography_is_author", false))
        {
            //ezt a szerzore kell lekerdezni
            String text = DependencyModule.provideComponent().biographyResultDao().findByName(preferences.getString("biography_of_day_name", "")).getBiography().getText();
            // For example, a 1000-char text becomes 600 chars plus " ...", which is 604 in total.
            // A 100-char text stays whole but still gets " ..." appended, giving 104.
            biography = text.substring(0, Math.min(600, text.length())) + " ...";
        }
        else {
            String text = DependencyModule.provideComponent().biographyFetchResultDao().findByName(preferences.getString("biography_of_day_name", "")).getBiography().getText();
            biography = text.substring(0, Math.min(600, text.length())) + " ...";
        }

        // Using RemoteViews to bind custom layouts into Notification
        RemoteViews remoteView = new RemoteViews(getPackageName(), R.layout.biography_notification);

        remoteView.setTextViewText(R.id.title, OnelittleAngelApplication.instance.getResources().getString(R.string.biography_of_the_day));
        // Falls back to color 0 when darkerRgb was never stored.
        remoteView.setTextColor(R.id.title, preferences.getInt("darkerRgb", 0));


        remoteView.setTextViewText(R.id.name, preferences.getString("biography_of_day_name", ""));

        // Produces "[ <biography_of string> <name> ]".
        String other_quotes = "[ " +  getResources().getString(R.string.biography_of) + " " + preferences.getString("biography_of_day_name", "") + " ]";

        remoteView.setTextViewText(R.id.other_quotes, other_quotes);
        remoteView.setTextColor(R.id.other_quotes, preferences.getInt("darkerRgb", 0));

        // The custom view shows at most 450 chars. A 604-char biography is cut to 450 plus " ...",
        // while a 104-char one is shown whole. The Build check picks the fromHtml overload
        // available on the running API level.
        if (biography.length() >= 450){
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                remoteView.setTextViewText(R.id.text, Html.fromHtml(biography.substring(0, 450) + " ...", Html.FROM_HTML_MODE_LEGACY));
            } else {
                remoteView.setTextViewText(R.id.text, Html.fromHtml(biography.substring(0, 450) + " ..."));
            }
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                remoteView.setTextViewText(R.id.text, Html.fromHtml(biography,Html.FROM_HTML_MODE_LEGACY));
            } else {
                remoteView.setTextViewText(R.id.text, Html.fromHtml(biography));
            }
        }

        // The expanded BigTextStyle uses the full truncated biography, up to 604 chars, while the
        // custom view holds the shorter cut.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);

        builder
                .setContentTitle(OnelittleAngelApplication.instance.getResources().getString(R.string.biography_of_the_day))
                .setAutoCancel(true)
                .setDefaults(NotificationCompat.DEFAULT_ALL)
                .setContentText(preferences.getString("biography_of_day_name", ""))
                .setSmallIcon(R.drawable.ic_notification_onelittleangel)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(biography));

        builder.setContent(remoteView);

        Intent biographyIntent = new Intent(this, BiographyActivity.class);

        // CLEAR_TOP removes activities above an existing BiographyActivity instead of stacking a
        // new one.
        biographyIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // The extra key comes from a string resource, and the value is the name with a trailing
        // space.
        biographyIntent.putExtra(getResources().getString(R.string.from), preferences.getString("biography_of_day_name", "") + " ");
        biographyIntent.putExtra("fromNotification", true);
        biographyIntent.putExtra("type", OnelittleAngelApplication.instance.getResources().getString(R.string.homepage));
        biographyIntent.putExtra("fromActivity", "TableContentsActivity");
        biographyIntent.putExtra("isAuthor", preferences.getBoolean("biography_is_author", false));

        // Request code 1 with FLAG_CANCEL_CURRENT replaces any earlier pending intent for this
        // activity. FLAG_ONE_SHOT lets it fire only once.
        PendingIntent biographyPendingIntent = PendingIntent.getActivity(this, 1, biographyIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_ONE_SHOT);

        builder.setContentIntent(biographyPendingIntent);

        builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));

        builder.setDeleteIntent(BiographyNotificationEventReceiver.getDeleteIntent(this));

        NotificationManager manager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        // The fixed id 1 replaces an earlier biography notification instead of adding a second
        // one.
        manager.notify(1, builder.build());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // The finally block releases the wake lock whatever the action is, and also when an
        // exception is thrown.
        try{
            String action = intent.getAction();
            if ("ACTION_START".equals(action)) {

                // Only the day-of-month number is compared, not the full date.
                int currentDay = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);

                // Runs before getApi is used below.
                OnelittleAngelApplication.instance.initialize();

                if (preferences == null)
                    preferences = OnelittleAngelApplication.instance.getSharedPreferences("SharedPreferences", Context.MODE_PRIVATE);

                // if we don't yet have a biography of the day for that date
                if (preferences.getInt("day_of_month", -1) != currentDay)
                {
                    // The -1 default never equals a real day, so an unset day_of_month always
                    // triggers a fetch. For example, a stored 14 on day 15 fetches, and on day 14
                    // it shows the notification directly.
                    OnelittleAngelApplication.instance.getApi().getDailyContentService().fetchBiographyOfDay(false, true).then(this::checkBiographyOfDay);
                }
                else // show notification
                {
                    showNotification();
                }
            }
        } finally {
            // Release the wake lock provided by the BroadcastReceiver.
            WakefulBroadcastReceiver.completeWakefulIntent(intent);
        }

    }

}
