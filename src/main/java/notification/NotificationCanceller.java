package notification;

import android.content.Context;
import android.content.Intent;

/**
 * Shows the number of waiting notifications on the launcher icon, through the launchers' badge broadcast.
 */
public class NotificationCanceller {

    public static void applyBadgeCount(Context context, int count) {
        // Launchers that do not listen for this broadcast ignore it, and then the icon shows no
        // badge.
        Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
        intent.putExtra("badge_count", count);
        intent.putExtra("badge_count_package_name", context.getPackageName());
        // The badge goes on the icon of this activity, which is named in full.
        intent.putExtra("badge_count_class_name", "com.sc.en.bouddhism.layers.mvp.tablecontents.TableContentsActivity");
        context.sendBroadcast(intent);
    }
}
