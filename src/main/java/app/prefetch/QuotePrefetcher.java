/*
 * Provides quotes from a QuoteRepository obtained from DependencyModule on each call. load fetches
 * the given index synchronously and then returns the repository's observable results.
 * prefetchAsync runs the same fetch as a task on the application's cancelable executor. rate
 * toggles a quote id in the favorite_quotes preference set.
 */
package app.prefetch;

import android.content.SharedPreferences;

import com.sc.en.bouddhism.OnelittleAngelApplication;

import app.container.BaseController;
import app.container.Component;
import data.QuoteRepository;
import di.DependencyModule;
import result.ObservableResult;
import provider.QuoteProvider;
import model.BiographySource;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class QuotePrefetcher extends BaseController implements QuoteProvider {

    @Override
    public ObservableResult<List<BiographySource>> load(int index, boolean forceRefresh) {
        prefetch(index);
        QuoteRepository repository = DependencyModule.provideComponent().getQuoteRepository();
        ObservableResult<List<BiographySource>> result = repository.getResults();
        repository = null;
        return result;
    }

    public QuotePrefetcher(Component c) {
        super(c);
    }

    // held only for the duration of a single call
    private QuoteRepository repository = null;

    private void prefetch(int index) {
        QuoteRepository repository = DependencyModule.provideComponent().getQuoteRepository();
        repository.fetch(index);
        repository = null;
    }

    @Override
    public void release() {

    }

    @Override
    public void rate(int id) {
        SharedPreferences prefs = OnelittleAngelApplication.instance.getPreferences();
        // Copied because the set returned by getStringSet must not be modified in place.
        Set<String> favorites = new HashSet<>(prefs.getStringSet("favorite_quotes", new HashSet<>()));
        // Toggles membership: if id 7 is stored it is removed, otherwise it is added.
        if (!favorites.remove(String.valueOf(id))) {
            favorites.add(String.valueOf(id));
        }
        prefs.edit().putStringSet("favorite_quotes", favorites).apply();
    }

    @Override
    public void prefetchAsync(int index) {
        OnelittleAngelApplication.instance.getComponent().getCancelableExecutor().submit(new PrefetchTask(index));
    }

    /**
     * Holds the index so the same fetch as load can run on the executor thread.
     */
    private class PrefetchTask implements Runnable {
        final int index;

        public PrefetchTask(int index) {
            this.index = index;
        }

        @Override
        public void run() {
            prefetch(index);
        }
    }
}
