/*
 * Holds a single, lazily opened, writable catalog database together with the quote DAO and the
 * tree repository built over it. create() opens it on the first call and returns the same instance
 * afterwards, and close() closes the database and clears the instance. The entry DAOs are built
 * anew on each call, but they share the database and the quote DAO.
 */
package component;

import android.database.sqlite.SQLiteDatabase;

import com.sc.en.bouddhism.OnelittleAngelApplication;

import data.QuoteRepository;
import model.BiographyFetchResult;
import model.BiographyResult;
import model.Subject;

/**
 * The app's data: one database and the DAOs and repositories over it, created once.
 */
public class AppComponent {

    private static AppComponent instance;

    private final SQLiteDatabase db;
    private final QuoteDao quoteDao;
    private final QuoteRepository quoteRepository;
    private final TreeRepository repository;

    private AppComponent(SQLiteDatabase db) {
        this.db = db;
        quoteDao = new QuoteDao(db);
        quoteRepository = new QuoteRepository(quoteDao);
        repository = new TreeRepository(db);
    }

    public static synchronized AppComponent create() {
        if (instance == null) {
            // Opening the writable database runs CatalogDatabase.onCreate when the database does
            // not exist yet.
            instance = new AppComponent(new CatalogDatabase(OnelittleAngelApplication.instance).getWritableDatabase());
        }
        return instance;
    }

    /** Closes the database; the next create() opens it again. */
    public static synchronized void close() {
        if (instance != null) {
            // DAOs and repositories taken from this instance keep the closed database, so callers
            // need fresh ones from a new create().
            instance.db.close();
            instance = null;
        }
    }

    public EntryDao<BiographyResult> biographyResultDao() {
        return new EntryDao<>(db, "author", BiographyResult::new, quoteDao);
    }

    public EntryDao<BiographyFetchResult> biographyFetchResultDao() {
        return new EntryDao<>(db, "person", BiographyFetchResult::new, quoteDao);
    }

    public EntryDao<BiographyResult> authorDao() {
        // Same table kind, "author", as biographyResultDao.
        return biographyResultDao();
    }

    public EntryDao<BiographyFetchResult> bookDao() {
        return new EntryDao<>(db, "book", BiographyFetchResult::new, quoteDao);
    }

    public EntryDao<Subject> movementDao() {
        return new EntryDao<>(db, "movement", Subject::new, quoteDao);
    }

    public EntryDao<Subject> themeDao() {
        return new EntryDao<>(db, "theme", Subject::new, quoteDao);
    }

    public QuoteDao quoteDao() {
        return quoteDao;
    }

    public QuoteRepository getQuoteRepository() {
        return quoteRepository;
    }

    public TreeRepository getRepository() {
        return repository;
    }

    /**
     * Returns the same instance as getRepository.
     */
    public TreeRepository getContentRepository() {
        return repository;
    }
}
