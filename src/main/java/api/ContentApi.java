/*
 * Fetches the daily picks, biographies and quotes from a content server whose base URL comes from
 * the preferences, or else from a string resource, and stores them through the DAOs of
 * DependencyModule's component. Every request of the services runs through call() on one
 * single-thread executor, so requests run one at a time, in the order they were submitted, and
 * never overlap on the preferences or the DAOs. A fetch looks in the store first and requests the
 * server only on a miss. After storing, it reads the row back from the DAO, so callers get the
 * stored copy. PictureCall queues its work on the same executor but reports through a
 * RequestCallback posted to the main looper.
 */
package api;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import com.sc.en.bouddhism.OnelittleAngelApplication;
import com.sc.en.bouddhism.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Calendar;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;

import callback.RequestCallback;
import component.AppComponent;
import component.EntryDao;
import di.DependencyModule;
import error.RequestError;
import model.BiographyFetchResult;
import model.BiographyResult;
import model.BiographySource;
import result.ObservableResult;

/**
 * Client of the content server: fetches the daily picks, biographies and quotes off the main thread,
 * stores them through the DAOs and the preferences, and answers on the main thread. What is stored
 * already (today's picks, a biography or quote by name or id) is answered without a request.
 */
public class ContentApi {

    /**
     * Only PictureCall posts through this handler; its callbacks run on the main looper.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    /**
     * A single worker runs the tasks in submit order. For example, a picture download enqueued
     * before a quote fetch completes before that fetch starts.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final DailyContentService dailyContentService = new DailyContentService();
    /**
     * Reads back only from the author DAO, while storeBiography picks the DAO from the server's
     * "author" flag.
     */
    private final BiographyService<BiographyResult> biographyResultService =
            new BiographyService<>(c -> c.biographyResultDao());
    /**
     * Same as above, but reads back from the other DAO.
     */
    private final BiographyService<BiographyFetchResult> biographyFetchResultService =
            new BiographyService<>(c -> c.biographyFetchResultDao());
    private final QuoteService quoteService = new QuoteService();

    public DailyContentService getDailyContentService() {
        return dailyContentService;
    }

    public BiographyService<BiographyResult> getBiographyResultService() {
        return biographyResultService;
    }

    public BiographyService<BiographyFetchResult> getBiographyFetchResultService() {
        return biographyFetchResultService;
    }

    public QuoteService getQuoteService() {
        return quoteService;
    }

    /**
     * Lets call() catch the two checked exceptions of a request in one place.
     */
    private interface Request<T> {
        T run() throws IOException, JSONException;
    }

    /** Runs the request off the main thread; its result, or null when it fails, arrives on the main thread. */
    private <T> ObservableResult<T> call(Request<T> request) {
        ObservableResult<T> result = new ObservableResult<>();
        executor.submit(() -> {
            // Stays null when the request throws, so observers still get set(null) for either
            // caught exception.
            T value = null;
            try {
                value = request.run();
            } catch (IOException | JSONException e) {
                e.printStackTrace();
            }
            result.set(value);
        });
        return result;
    }

    private static SharedPreferences preferences() {
        return OnelittleAngelApplication.instance.getPreferences();
    }

    /** Whether the pick stored under key is today's: the home page writes day_of_month once it has shown the day's picks. */
    private static boolean storedToday(String key) {
        // The -1 default never equals a day of the month (1 to 31), so a missing day_of_month
        // always counts as not today and forces a new request.
        return preferences().contains(key)
                && preferences().getInt("day_of_month", -1) == Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
    }

    private static byte[] get(String path) throws IOException {
        // The path is appended to the base with no separator added, so the base must end where a
        // path can follow directly.
        String base = preferences().getString("content_server_url",
                OnelittleAngelApplication.instance.getString(R.string.content_server_url));
        HttpURLConnection connection = (HttpURLConnection) new URL(base + path).openConnection();
        try {
            // getResponseCode sends the request. Any code other than 200, including other 2xx
            // codes, becomes an IOException that carries the path.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException(path + ": HTTP " + connection.getResponseCode());
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                // Copies in 8 KB chunks until read returns 0 or -1.
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
                return out.toByteArray();
            }
        } finally {
            // Runs after the stream is closed, whether or not the read failed.
            connection.disconnect();
        }
    }

    private static JSONObject getJson(String path) throws IOException, JSONException {
        // The body is decoded as UTF-8 and must be one JSON object, or JSONException is thrown.
        return new JSONObject(new String(get(path), "UTF-8"));
    }

    private static BiographySource storeQuote(JSONObject json, Long entryId) {
        JSONObject book = json.optJSONObject("book");
        JSONObject movement = json.optJSONObject("movement");
        BiographySource quote = new BiographySource();
        // optInt gives 0 when "id" is absent; the same id is used to read the row back.
        quote.id = json.optInt("id");
        quote.text = json.optString("text");
        quote.source = json.optString("source");
        AppComponent component = DependencyModule.provideComponent();
        // entryId is null for a standalone quote. The book or movement key is null when the object
        // is absent from the JSON.
        component.quoteDao().store(quote, entryId, book == null ? null : book.optString("key"),
                movement == null ? null : movement.optString("key"));
        // Returns the DAO's row, not the object built above.
        return component.quoteDao().findById(quote.id);
    }

    /** Stores a biography with its quotes; returns whether it is an author's. */
    private static boolean storeBiography(JSONObject json) throws JSONException {
        // getBoolean and getString throw when "author" or "name" is missing, which stops the call
        // before anything is stored. The optString fields fall back to "".
        boolean author = json.getBoolean("author");
        AppComponent component = DependencyModule.provideComponent();
        EntryDao<?> dao = author ? component.biographyResultDao() : component.biographyFetchResultDao();
        long id = dao.store(json.optString("key"), json.getString("name"), json.optString("image"), json.optString("biography"));
        JSONArray sources = json.optJSONArray("sources");
        // A missing "sources" array skips the loop. Each quote is linked to the row id the
        // biography was just stored under.
        for (int i = 0; sources != null && i < sources.length(); i++) {
            storeQuote(sources.getJSONObject(i), id);
        }
        return author;
    }

    private static String encode(String name) throws IOException {
        // URLEncoder uses form encoding, where a space becomes "+". A literal plus is already
        // "%2B", so this replace touches only spaces: "Dalai Lama" becomes "Dalai%20Lama", which
        // is valid in a path segment.
        return URLEncoder.encode(name, "UTF-8").replace("+", "%20");
    }

    /** The quote, picture and biography of the day. */
    public class DailyContentService {

        /**
         * newSelection forces a new request even when today's biography is stored.
         */
        public ObservableResult<BiographyResult> fetchBiographyOfDay(boolean newSelection, boolean fromNotification) {
            return call(() -> {
                if (newSelection || !storedToday("biography_of_day_name")) {
                    JSONObject json = getJson("biography-of-day");
                    boolean author = storeBiography(json);
                    // The name and the author flag are saved together, so the read-back below uses
                    // the same DAO that storeBiography wrote to.
                    preferences().edit().putString("biography_of_day_name", json.getString("name"))
                            .putBoolean("biography_is_author", author).apply();
                }
                // With no stored name, the lookup is by "".
                String name = preferences().getString("biography_of_day_name", "");
                AppComponent component = DependencyModule.provideComponent();
                return preferences().getBoolean("biography_is_author", false) ? component.biographyResultDao().findByName(name)
                        : component.biographyFetchResultDao().findByName(name);
            });
        }

        public ObservableResult<BiographySource> fetchQuoteOfDay(boolean fromNotification) {
            return call(() -> {
                if (storedToday("quote_of_day_id")) {
                    // The -1 default is used only if the id key vanished after storedToday checked
                    // it.
                    return DependencyModule.provideComponent().quoteDao().findById(preferences().getInt("quote_of_day_id", -1));
                }
                BiographySource quote = storeQuote(getJson("quote-of-day"), null);
                // Keeps the id of the row read back, so later calls today answer from the DAO by
                // this id.
                preferences().edit().putInt("quote_of_day_id", quote.id).apply();
                return quote;
            });
        }

        public PictureCall fetchPictureOfDay(boolean fromNotification) {
            // Nothing is requested until enqueue is called.
            return new PictureCall();
        }

        public ObservableResult<String> fetchPictureOfDayName() {
            // Always requests the server, and also overwrites the stored picture name and its
            // author flag.
            return call(() -> storePictureName(getJson("picture-of-day")));
        }

        public ObservableResult<BiographyFetchResult> fetchPictureAuthor() {
            return call(() -> {
                // Relies on picture_of_day_name having been written by an earlier
                // storePictureName. The biography is requested again even when it is stored.
                String name = preferences().getString("picture_of_day_name", "");
                storeBiography(getJson("biographies/" + encode(name)));
                return DependencyModule.provideComponent().biographyFetchResultDao().findByName(name);
            });
        }
    }

    /**
     * Saves the name and the author flag in one edit, so the two stay paired.
     */
    private static String storePictureName(JSONObject json) throws JSONException {
        String name = json.getString("name");
        preferences().edit().putString("picture_of_day_name", name)
                .putBoolean("picture_is_author", json.getBoolean("author")).apply();
        return name;
    }

    /** The download of the picture of the day, saved to the app's files/pictureofday.jpg. */
    public class PictureCall {

        public void enqueue(RequestCallback<Bitmap> callback) {
            executor.submit(() -> {
                try {
                    // The name must be stored before its biography is requested, and both happen
                    // before the image download; a failure at any step skips the later ones.
                    String name = storePictureName(getJson("picture-of-day"));
                    storeBiography(getJson("biographies/" + encode(name)));
                    byte[] bytes = get("picture-of-day.jpg");
                    // Overwrites the previous picture each time.
                    try (FileOutputStream out = new FileOutputStream(
                            new File(OnelittleAngelApplication.instance.getFilesDir(), "pictureofday.jpg"))) {
                        out.write(bytes);
                    }
                    // Cleared only after the file is written, so false means a saved file exists.
                    preferences().edit().putBoolean("picture_is_null", false).apply();
                    // BitmapFactory returns null for bytes it cannot decode, and onSuccess then
                    // receives null.
                    Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                    MAIN.post(() -> {
                        callback.onSuccess(bitmap);
                        callback.onComplete();
                    });
                } catch (IOException | JSONException e) {
                    // Set even if an earlier file exists, marking that today's picture is not
                    // available.
                    preferences().edit().putBoolean("picture_is_null", true).apply();
                    // On this path only onError is posted; onComplete is not called.
                    MAIN.post(() -> callback.onError(new RequestError(e.getMessage())));
                }
            });
        }
    }

    /** Biographies by name, read back from one DAO. */
    public class BiographyService<T extends BiographyResult> {

        /**
         * Resolves the DAO from the component on each use instead of holding one.
         */
        private final Function<AppComponent, EntryDao<T>> dao;

        BiographyService(Function<AppComponent, EntryDao<T>> dao) {
            this.dao = dao;
        }

        public ObservableResult<T> fetchByName(String name) {
            return call(() -> {
                // A stored entry is returned without a request.
                T stored = dao.apply(DependencyModule.provideComponent()).findByName(name);
                if (stored != null) {
                    return stored;
                }
                storeBiography(getJson("biographies/" + encode(name)));
                return dao.apply(DependencyModule.provideComponent()).findByName(name);
            });
        }
    }

    /** Quotes by id. */
    public class QuoteService {

        public ObservableResult<BiographySource> fetchById(int id) {
            return call(() -> {
                BiographySource stored = DependencyModule.provideComponent().quoteDao().findById(id);
                // A missing quote is requested and stored with no entry id, then read back by its
                // id.
                return stored != null ? stored : storeQuote(getJson("quotes/" + id), null);
            });
        }
    }
}
