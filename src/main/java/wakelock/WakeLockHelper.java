package wakelock;

import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

/**
 * A receiver that starts its service while holding a wake lock, released when the service is done.
 */
public abstract class WakeLockHelper extends WakefulBroadcastReceiver {

    public static boolean releaseWakeLock(Intent intent) {
        return completeWakefulIntent(intent);
    }
}
