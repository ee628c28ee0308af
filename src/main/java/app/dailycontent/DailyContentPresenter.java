/*
 * Assembles a day's content for a DailyContentListener: a quote, a biography held either as a
 * BiographyResult or as a BiographyFetchResult author, and a picture with its matching item or
 * author. load() chooses a path from values in a private SharedPreferences file: the stored day of
 * month, the quote id, the stored names and the notification flags. It then starts asynchronous
 * service calls whose callbacks chain into one another, from loadBiography through
 * onBiographyLoaded or onBiographyAuthorLoaded to refreshDailyContent, which loads or downloads
 * the picture. Callbacks write the shared fields, and notifyContentReady calls listener.reload()
 * only once a quote and some biography data exist.
 */
package app.dailycontent;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import androidx.annotation.Nullable;

import com.sc.en.bouddhism.OnelittleAngelApplication;

import presenter.BasePresenter;

import model.BiographySource;
import model.BiographyResult;
import model.BiographyFetchResult;

import callback.RequestCallback;

import error.RequestError;

import java.io.File;
import java.util.Calendar;

import di.DependencyModule;

/**
 * Implements DailyContent by filling nullable fields from the local DAOs and the remote services;
 * the getters only return whatever the callback chain has stored so far.
 */
public class DailyContentPresenter extends BasePresenter implements DailyContent {

    /**
     * Receives reload() from notifyContentReady, which may happen more than once per load(), for
     * example from both onComplete and the later picture callbacks of a download.
     */
    private DailyContentListener listener;


    /**
     * Set from the DAO cache in loadBiography or from a non-null service result in
     * onBiographyLoaded; either this or biographyAuthor must be non-null before the listener is
     * notified.
     */
    @Nullable
    private BiographyResult biography;

    /**
     * Always ends up as the DAO lookup made in onBiographyAuthorLoaded, so it can be null even
     * after a successful fetch.
     */
    @Nullable
    private BiographyFetchResult biographyAuthor;

    /**
     * Read from quoteDao by the stored "quote_of_day_id" in refreshDailyContent and setQuoteOfDay;
     * while it is null, notifyContentReady returns without notifying.
     */
    @Nullable
    private BiographySource quote;

    /**
     * Comes either from decoding the cached picture file or from a downloaded bitmap; it stays
     * null when neither exists.
     */
    @Nullable
    private Bitmap picture;

    /**
     * Starts as an empty BiographyResult from the constructor, so getPictureItem returns non-null
     * before any load; later DAO lookups may replace it with null.
     */
    @Nullable
    private BiographyResult pictureItem;

    /**
     * Also starts as an empty object; onPictureAuthorLoaded sets it to a DAO lookup result or to
     * null.
     */
    @Nullable
    private BiographyFetchResult pictureAuthor;

    /**
     * Reopened by refreshDailyContent and setQuoteOfDay; every key this class reads or writes
     * lives in this one file.
     */
    private SharedPreferences prefs;

    /**
     * The fields are first cleared, then pictureItem and pictureAuthor are given empty objects, so
     * only those two start out non-null.
     */
    public DailyContentPresenter(DailyContentListener listener) {

        this.listener = listener;
        biography = null;
        biographyAuthor = null;
        quote = null;
        picture = null;
        pictureItem = null;
        pictureAuthor = null;

        // Uses the same file name as the lookups in refreshDailyContent and setQuoteOfDay, so all
        // of them see one set of keys.
        prefs = OnelittleAngelApplication.instance.getSharedPreferences("SharedPreferences", Context.MODE_PRIVATE);
        pictureItem = new BiographyResult();
        pictureAuthor = new BiographyFetchResult();
    }

    /**
     * Looks up the picture item by the stored "picture_of_day_name". On a cache miss it fetches
     * the picture author and continues in onPictureAuthorLoaded; on a hit it goes straight to
     * notifyContentReady.
     */
    private void loadCachedPicture(BiographyResult result){
        pictureItem = DependencyModule.provideComponent().biographyResultDao()
                .findByName(prefs.getString("picture_of_day_name", ""));
        if (pictureItem == null) {
            OnelittleAngelApplication.instance.getApi()
                    .getDailyContentService()
                    .fetchPictureAuthor()
                    .then(this::onPictureAuthorLoaded);
        } else {
            notifyContentReady();
        }
    }

    private void setPictureItem(BiographyResult biographyResult) {
        pictureItem = biographyResult;
        // The listener is notified when no item was found or it carries an image; one without is
        // stored but triggers no refresh.
        if (pictureItem == null || pictureItem.getImage() != null) {
            notifyContentReady();
        }
    }

    /**
     * Callback for fetchBiographyOfDay. A biography cached under "biography_of_day_name" is used
     * directly, and the quote of the day is fetched before refreshDailyContent runs. Without one,
     * the author record is fetched by that name and handled by onBiographyAuthorLoaded.
     */
    private void loadBiography(final BiographyResult result){
        BiographyResult cachedBiography = DependencyModule.provideComponent().biographyResultDao()
                .findByName(prefs.getString("biography_of_day_name", ""));
        if (cachedBiography == null) {
            OnelittleAngelApplication.instance.getApi()
                    .getBiographyFetchResultService()
                    .fetchByName(prefs.getString("biography_of_day_name", ""))
                    .then(this::onBiographyAuthorLoaded);
        } else {
            biography = cachedBiography;
            OnelittleAngelApplication.instance.getApi().getDailyContentService().fetchQuoteOfDay(false).then(this::refreshDailyContent);
        }
    }

    /**
     * A null result keeps any earlier biography. The quote is fetched again only when the stored
     * day differs from today and the network is up. For example, with a stored day of 14 and today
     * the 15th while online, the quote is fetched. The default of -1 never equals a day from 1 to
     * 31, so a first run fetches whenever it is online.
     */
    private void onBiographyLoaded(@Nullable BiographyResult biographyResult) {
        if (biographyResult != null) biography = biographyResult;
        int day = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
        OnelittleAngelApplication.instance.getPreferences();
        if (prefs.getInt("day_of_month", -1) != day && OnelittleAngelApplication.instance.isNetworkAvailable() ) {
            OnelittleAngelApplication.instance.getApi()
                    .getDailyContentService()
                    .fetchQuoteOfDay(false)
                    .then(this::refreshDailyContent);
        } else {
            // refreshDailyContent reads the quote from the database by its stored id, so passing
            // null here still refreshes from local data.
            refreshDailyContent(null);
        }
    }

    /**
     * With a non-null argument, the author is looked up again in the DAO by the stored picture
     * name rather than taken from the argument; a null argument clears pictureAuthor. Both cases
     * then try to notify.
     */
    private void onPictureAuthorLoaded(@Nullable BiographyFetchResult biographyFetchResult) {
        if (biographyFetchResult != null) {
            pictureAuthor = DependencyModule.provideComponent().biographyFetchResultDao()
                    .findByName(prefs.getString("picture_of_day_name", ""));
        } else {
            pictureAuthor = biographyFetchResult;
        }
        notifyContentReady();
    }

    /**
     * Whatever the argument, biographyAuthor is finally taken from the DAO lookup by
     * "biography_of_day_name". The same new-day-and-online test as onBiographyLoaded decides
     * between fetching the quote and refreshing directly.
     */
    private void onBiographyAuthorLoaded(@Nullable BiographyFetchResult biographyFetchResult) {
        if (biographyFetchResult != null) biographyAuthor = biographyFetchResult;
        biographyAuthor = DependencyModule.provideComponent().biographyFetchResultDao().findByName(prefs.getString("biography_of_day_name", ""));
        int day = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
        OnelittleAngelApplication.instance.getPreferences();
        if (prefs.getInt("day_of_month", -1) != day && OnelittleAngelApplication.instance.isNetworkAvailable() ) {
            OnelittleAngelApplication.instance.getApi()
                    .getDailyContentService()
                    .fetchQuoteOfDay(false)
                    .then(this::refreshDailyContent);
        } else {
            refreshDailyContent(null);
        }
    }

    /**
     * Callback for fetchPictureOfDayName; the lookup uses the stored name. A cached item goes
     * through loadCachedPicture, which looks it up again and notifies. Otherwise the author record
     * is looked up and passed on, and onPictureAuthorLoaded repeats that lookup when it finds one.
     */
    private void loadPictureOfDayItem(String itemId) {
        pictureItem = DependencyModule.provideComponent().biographyResultDao()
                .findByName(prefs.getString("picture_of_day_name", ""));
        if (pictureItem != null) {
            loadCachedPicture(pictureItem);
        } else {
            pictureAuthor = DependencyModule.provideComponent().biographyFetchResultDao()
                    .findByName(prefs.getString("picture_of_day_name", ""));
            onPictureAuthorLoaded(pictureAuthor);
        }
    }

    /**
     * A null bitmap keeps the previous picture. Either way the picture's name is fetched next so
     * that its item or author can be resolved.
     */
    private void onPictureDownloaded(Bitmap bitmap) {
        if (bitmap != null) picture = bitmap;
        OnelittleAngelApplication.instance.getApi().getDailyContentService().fetchPictureOfDayName().then(this::loadPictureOfDayItem);
    }

    /**
     * Runs at the end of the biography and quote chain and handles the picture. It reopens the
     * preferences and reloads the quote by its stored id before deciding whether to download the
     * picture or read the stored one.
     */
    private void refreshDailyContent(BiographySource biographySource) {
        prefs = OnelittleAngelApplication.instance.getSharedPreferences("SharedPreferences", Context.MODE_PRIVATE);
        quote = DependencyModule.provideComponent().quoteDao().findById(prefs.getInt("quote_of_day_id", -1));
        int day = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
        OnelittleAngelApplication.instance.getPreferences();

        // On a new day while online, download a fresh picture; otherwise use the stored one
        if (prefs.getInt("day_of_month", -1) != day && OnelittleAngelApplication.instance.isNetworkAvailable() && !prefs.getBoolean("is_open_from_picture_notification", false)) {
            // onComplete notifies at once, while onSuccess also starts onPictureDownloaded's
            // chain, which notifies again once the picture's item or author resolves.
            OnelittleAngelApplication.instance.getApi().getDailyContentService().fetchPictureOfDay(false).enqueue(
                    new RequestCallback<Bitmap>() {
                        @Override public void onComplete() {
                            notifyContentReady();
                        }
                        @Override public void onSuccess(Bitmap response) {
                            onPictureDownloaded(response);
                        }
                        // Errors change no field here.
                        @Override public void onError(RequestError error) { }
                    }
            );
        } else {
            // The same file in the app's files directory is read again in load().
            File internalStorage = new File(OnelittleAngelApplication.instance.getFilesDir(), "/pictureofday.jpg");
            if (internalStorage.exists()) {
                BitmapFactory.Options options=new BitmapFactory.Options();
                picture = BitmapFactory.decodeFile(internalStorage.getAbsolutePath(), options);
                // "picture_is_author" selects the service: a BiographyResult ends in
                // setPictureItem, a BiographyFetchResult ends in onPictureAuthorLoaded.
                if (prefs.getBoolean("picture_is_author", false)) {
                    OnelittleAngelApplication.instance.getApi().getBiographyResultService().fetchByName(prefs.getString("picture_of_day_name", ""))
                            .then(this::setPictureItem);
                } else {
                    OnelittleAngelApplication.instance.getApi().getBiographyFetchResultService()
                            .fetchByName(prefs.getString("picture_of_day_name", ""))
                            .then(this::onPictureAuthorLoaded);
                }
            } else {
                // Without a stored file the content is reported with picture left as it was,
                // usually null.
                notifyContentReady();
            }
        }
    }

    /**
     * Callback for fetchById in load(). It only refreshes the quote field and does not notify, so
     * the quote becomes visible at the next notifyContentReady call.
     */
    private void setQuoteOfDay(BiographySource biographySource) {
        prefs = OnelittleAngelApplication.instance.getSharedPreferences("SharedPreferences", Context.MODE_PRIVATE);
        quote = DependencyModule.provideComponent().quoteDao().findById(prefs.getInt("quote_of_day_id", -1));
    }

    /**
     * Returns early unless a quote exists and at least one of biography or biographyAuthor is set.
     * Storing today's day below is what later makes load() treat stored content as current.
     */
    private void notifyContentReady() {
        OnelittleAngelApplication.instance.getPreferences();
        // Repeated calls from parallel callbacks are harmless until both pieces of data have
        // arrived.
        if (quote == null || (biography == null && biographyAuthor == null)) return;

        int day = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
        OnelittleAngelApplication.instance.getPreferences();
        if (prefs.getInt("day_of_month", -1) != day) {
            // After this write, a later load() on the same day sees a matching "day_of_month" and
            // reuses the stored content.
            prefs.edit().putInt("day_of_month", day).apply();
        }
        // Reset the per-day notification flags once the content is shown
        if (prefs.getBoolean("was_notification_sent_today", false)) {
            prefs.edit().putBoolean("was_notification_sent_today", false).apply();
        }
        if (prefs.getBoolean("is_open_from_picture_notification", false)) {
            prefs.edit().putBoolean("is_open_from_picture_notification", false).apply();
        }
        if (prefs.getBoolean("is_open_from_biography_notification", false)) {
            prefs.edit().putBoolean("is_open_from_biography_notification", false).apply();
        }
        if (prefs.getBoolean("is_open_from_quote_notification", false)) {
            prefs.edit().putBoolean("is_open_from_quote_notification", false).apply();
        }
        // Runs on every call that passes the gate, so the listener must tolerate repeated reloads.
        listener.reload();
    }

    @Nullable
    @Override
    public BiographySource getQuote() {
        return this.quote;
    }

    @Nullable
    @Override
    public Bitmap getPicture() {
        return this.picture;
    }

    @Override
    public void load() {
        int day = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
        OnelittleAngelApplication.instance.getPreferences();

        // An id of -1 is the default, which means no quote id was ever stored.
        boolean isQuoteSet = prefs.getInt("quote_of_day_id", -1) != -1;

            // Stored content is reused when it is from today (or offline) or a notification was already sent
            if (isQuoteSet && (prefs.getInt("day_of_month", -1) == day || !OnelittleAngelApplication.instance.isNetworkAvailable()) || prefs.getBoolean("was_notification_sent_today", false)) {
                // Only when a notification was sent today do the notification-specific branches
                // apply. Each of them needs a new day and one "is_open_from_..." flag, checked in
                // the order picture, biography, quote.
                if (prefs.getBoolean("was_notification_sent_today", false)) {
                    if (prefs.getInt("day_of_month", -1) != day && prefs.getBoolean("is_open_from_picture_notification", false)) {
                        OnelittleAngelApplication.instance.getApi().getDailyContentService().fetchBiographyOfDay(true, false).then(this::loadBiography);
                    } else if (prefs.getInt("day_of_month", -1) != day && prefs.getBoolean("is_open_from_biography_notification", false)) {
                        // commit() writes synchronously, so the flag is already cleared before the
                        // fetches below return.
                        prefs.edit().putBoolean("is_open_from_biography_notification", false).commit();
                        // "biography_is_author" selects between the BiographyResult path
                        // (onBiographyLoaded) and the BiographyFetchResult path
                        // (onBiographyAuthorLoaded).
                        if (prefs.getBoolean("biography_is_author", false)) {
                            OnelittleAngelApplication.instance.getApi().getBiographyResultService().fetchByName(prefs.getString("biography_of_day_name", ""))
                                    .then(this::onBiographyLoaded);
                        } else {
                            OnelittleAngelApplication.instance.getApi().getBiographyFetchResultService()
                                    .fetchByName(prefs.getString("biography_of_day_name", ""))
                                    .then(this::onBiographyAuthorLoaded);
                        }
                                // Runs before the fetches above complete, so it notifies only if a
                                // quote and biography are already in memory; otherwise the fetch
                                // callbacks notify later.
                                notifyContentReady();
                    } else if (prefs.getInt("day_of_month", -1) != day && prefs.getBoolean("is_open_from_quote_notification", false)) {
                        // The biography chain runs in parallel with the picture handling below,
                        // and each side may call notifyContentReady on its own.
                        OnelittleAngelApplication.instance.getApi().getDailyContentService().fetchBiographyOfDay(true, false).then(this::loadBiography);
                        prefs.getString("picture_of_day_name", "");
                        // "picture_is_null" set to true skips the cached file and goes to a
                        // download when online; set to false, the stored file is used if it
                        // exists, with a download as the fallback.
                        final boolean pictureIsNull = prefs.getBoolean("picture_is_null", false);
                        if (!pictureIsNull) {
                            File internalStorage = new File(OnelittleAngelApplication.instance.getFilesDir(), "/pictureofday.jpg");
                            if (internalStorage.exists()) {
                                BitmapFactory.Options options = new BitmapFactory.Options();
                                picture = BitmapFactory.decodeFile(internalStorage.getAbsolutePath(), options);
                                if (prefs.getBoolean("picture_is_author", false)) {
                                    OnelittleAngelApplication.instance.getApi().getBiographyResultService().fetchByName(prefs.getString("picture_of_day_name", ""))
                                            .then(this::setPictureItem);
                                } else {
                                    OnelittleAngelApplication.instance.getApi().getBiographyFetchResultService()
                                            .fetchByName(prefs.getString("picture_of_day_name", ""))
                                            .then(this::onPictureAuthorLoaded);
                                }
                            } else if (OnelittleAngelApplication.instance.isNetworkAvailable()) {
                                // Reached only when the file is missing and the network is up;
                                // offline with no file, no picture is loaded at all.
                                OnelittleAngelApplication.instance.getApi().getDailyContentService().fetchPictureOfDay(false).enqueue(
                                        new RequestCallback<Bitmap>() {
                                            @Override public void onComplete() {
                                                notifyContentReady();
                                            }
                                            @Override public void onSuccess(Bitmap response) {
                                                onPictureDownloaded(response);
                                            }
                                            @Override public void onError(RequestError error) { }
                                        }
                                );
                            }
                        } else if (pictureIsNull) {
                            // When the picture is marked null and the device is offline, nothing
                            // is requested for the picture.
                            if (OnelittleAngelApplication.instance.isNetworkAvailable()) {
                                OnelittleAngelApplication.instance.getApi().getDailyContentService().fetchPictureOfDay(false).enqueue(
                                        new RequestCallback<Bitmap>() {
                                            @Override public void onComplete() {
                                                notifyContentReady();
                                            }
                                            @Override public void onSuccess(Bitmap response) {
                                                onPictureDownloaded(response);
                                            }
                                            @Override public void onError(RequestError error) { }
                                        }
                                );
                            }
                        }
                    } else {
                        // Covers the same day, or a new day without any notification flag.
                        // Biography, quote and picture are all reloaded from their stored names
                        // and id, without fetching a new daily selection.
                        if (prefs.getBoolean("biography_is_author", false)) {
                            OnelittleAngelApplication.instance.getApi().getBiographyResultService().fetchByName(prefs.getString("biography_of_day_name", ""))
                                    .then(this::onBiographyLoaded);
                        } else {
                            OnelittleAngelApplication.instance.getApi().getBiographyFetchResultService()
                                    .fetchByName(prefs.getString("biography_of_day_name", ""))
                                    .then(this::onBiographyAuthorLoaded);
                        }
                        // The quote is fetched by its stored id and handled by setQuoteOfDay,
                        // which does not notify, so visibility depends on the biography or picture
                        // callbacks.
                        OnelittleAngelApplication.instance.getApi()
                                .getQuoteService().fetchById(prefs.getInt("quote_of_day_id", -1))
                                .then(this::setQuoteOfDay);

                        prefs.getString("picture_of_day_name", "");
                        final boolean pictureIsNull = prefs.getBoolean("picture_is_null", false);
                        if (!pictureIsNull) {
                            File internalStorage = new File(OnelittleAngelApplication.instance.getFilesDir(), "/pictureofday.jpg");
                            if (internalStorage.exists()) {
                                BitmapFactory.Options options = new BitmapFactory.Options();
                                picture = BitmapFactory.decodeFile(internalStorage.getAbsolutePath(), options);
                                if (prefs.getBoolean("picture_is_author", false)) {
                                    OnelittleAngelApplication.instance.getApi().getBiographyResultService().fetchByName(prefs.getString("picture_of_day_name", ""))
                                            .then(this::setPictureItem);
                                } else {
                                    OnelittleAngelApplication.instance.getApi().getBiographyFetchResultService()
                                            .fetchByName(prefs.getString("picture_of_day_name", ""))
                                            .then(this::onPictureAuthorLoaded);
                                }
                            } else if (OnelittleAngelApplication.instance.isNetworkAvailable()) {
                                // Same fallback as the quote-notification branch: download only
                                // when no file exists and the device is online.
                                OnelittleAngelApplication.instance.getApi().getDailyContentService().fetchPictureOfDay(false).enqueue(
                                        new RequestCallback<Bitmap>() {
                                            @Override public void onComplete() {
                                                notifyContentReady();
                                            }
                                            @Override public void onSuccess(Bitmap response) {
                                                onPictureDownloaded(response);
                                            }
                                            @Override public void onError(RequestError error) { }
                                        }
                                );
                            }
                        } else if (pictureIsNull && OnelittleAngelApplication.instance.isNetworkAvailable()) {
                            OnelittleAngelApplication.instance.getApi().getDailyContentService().fetchPictureOfDay(false).enqueue(
                                    new RequestCallback<Bitmap>() {
                                        @Override public void onComplete() {
                                            notifyContentReady();
                                        }
                                        @Override public void onSuccess(Bitmap response) {
                                            onPictureDownloaded(response);
                                        }
                                        @Override public void onError(RequestError error) { }
                                    }
                            );
                        }
                    }
                } else {
                    // Stored content is current and no notification was sent, so the biography of
                    // the day is requested with both flags false and processing continues in
                    // loadBiography.
                    OnelittleAngelApplication.instance.getApi().getDailyContentService().fetchBiographyOfDay(false, false).then(this::loadBiography);
                }

            } else {
                // No usable stored quote, or a new day while online, so the biography of the day
                // is requested with its first flag set to true.
                OnelittleAngelApplication.instance.getApi().getDailyContentService().fetchBiographyOfDay(true, false).then(this::loadBiography);
            }
    }

    /**
     * The quote, once one is loaded.
     */
    @Override
    public Object getState() {
        return quote;
    }

    @Nullable
    @Override
    public BiographyFetchResult getBiographyAuthor() {
        return biographyAuthor;
    }

    @Nullable
    @Override
    public BiographyFetchResult getPictureAuthor() {
        return pictureAuthor;
    }

    @Nullable
    @Override
    public BiographyResult getPictureItem() {
        // Before any load this is the empty object created in the constructor, not null.
        return pictureItem;
    }

    @Nullable
    @Override
    public BiographyResult getBiography() {
        return biography;
    }
}
