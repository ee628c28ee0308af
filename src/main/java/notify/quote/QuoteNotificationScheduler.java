/*
 * Hands out intents for the quote-of-the-day notification service. Each one is built by the
 * service's own factory from the application context of the application singleton; one intent
 * starts the regular run and the other the sync run.
 */
package notify.quote;

import android.content.Intent;

import com.sc.en.bouddhism.OnelittleAngelApplication;
import com.sc.en.bouddhism.layers.service.notifications.quoteofday.services.QuoteNotificationIntentService;

import app.container.BaseController;
import app.container.Component;
import quotes.QuoteNotifier;

public class QuoteNotificationScheduler extends BaseController implements QuoteNotifier {

    public QuoteNotificationScheduler(Component component) {
        super(component);
    }

    @Override
    public Intent getQuoteIntent() {
        return QuoteNotificationIntentService
                .newIntent(OnelittleAngelApplication.instance.getApplicationContext());
    }

    @Override
    public Intent getQuoteSyncIntent() {
        return QuoteNotificationIntentService
                .newSyncIntent(OnelittleAngelApplication.instance.getApplicationContext());
    }

    @Override
    public void cancelSchedule() {

    }

}
