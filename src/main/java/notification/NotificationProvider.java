package notification;

import android.content.Intent;

/**
 * Intents of the biography-of-the-day notification service.
 */
public interface NotificationProvider {

    Intent getDayIntent();

    /**
     * The refresh intent is separate from the intent that shows the day's biography.
     */
    Intent getRefreshIntent();
}
