package quotes;

import android.content.Intent;

/**
 * Intents of the quote-of-the-day notification service.
 */
public interface QuoteNotifier {

    Intent getQuoteIntent();

    Intent getQuoteSyncIntent();

    /**
     * Stops the scheduled quote notifications.
     */
    void cancelSchedule();
}
