/*
 * Reads and writes rows of the entry table of one kind, building model objects through the
 * supplied factory. find fills an object from its entry row, then adds its photos in id order and
 * its quotes through the shared QuoteDao. For a BiographyResult it also wraps the stored biography
 * text as a source named after the entry. store updates an entry by name, or inserts one.
 */
package component;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.function.Supplier;

import model.BiographyResult;
import model.BiographySource;
import model.Subject;
import photo.AuthorPhoto;

/**
 * The catalog entries of one kind (author, person, book, movement or theme), found by key or name
 * with their photos and texts.
 */
public class EntryDao<T extends Subject> {

    private final SQLiteDatabase db;
    /**
     * Restricts every lookup in find to rows of this kind; store writes it into each row it saves.
     */
    private final String kind;
    private final Supplier<T> factory;
    private final QuoteDao quoteDao;

    EntryDao(SQLiteDatabase db, String kind, Supplier<T> factory, QuoteDao quoteDao) {
        this.db = db;
        this.kind = kind;
        this.factory = factory;
        this.quoteDao = quoteDao;
    }

    public T findByKey(String key) {
        return find("key", key);
    }

    public T findByName(String name) {
        return find("name", name);
    }

    /** Stores a fetched entry with its biography text; returns its id. */
    public long store(String key, String name, String image, String biography) {
        ContentValues values = new ContentValues();
        values.put("kind", kind);
        values.put("key", key);
        values.put("name", name);
        values.put("image", image);
        values.put("biography", biography);
        // A row with the same name, of any kind, is updated; only when none matched is a new row
        // inserted, and insertOrThrow returns its id.
        if (db.update("entry", values, "name = ?", new String[]{name}) == 0) {
            return db.insertOrThrow("entry", null, values);
        }
        // After an update the id is read back by name; when several rows share that name, the
        // first one returned is used.
        try (Cursor c = db.rawQuery("SELECT id FROM entry WHERE name = ?", new String[]{name})) {
            c.moveToFirst();
            return c.getLong(0);
        }
    }

    private T find(String column, String value) {
        T entry;
        long id;
        String biography;
        // column is joined into the SQL text, and the two callers pass only "key" or "name"; the
        // searched value is a bound argument.
        try (Cursor c = db.rawQuery("SELECT id, key, name, image, biography FROM entry WHERE kind = ? AND "
                + column + " = ?", new String[]{kind, value})) {
            if (!c.moveToFirst()) {
                return null;
            }
            entry = factory.get();
            id = c.getLong(0);
            entry.key = c.getString(1);
            entry.name = c.getString(2);
            entry.image = c.getString(3);
            // The id and biography are copied out before the cursor closes, because the queries
            // below need the id and the biography is applied last.
            biography = c.getString(4);
        }
        entry.photos = new ArrayList<>();
        try (Cursor c = db.rawQuery("SELECT base, variant, extension, comment FROM photo WHERE entry_id = ? ORDER BY id",
                new String[]{String.valueOf(id)})) {
            while (c.moveToNext()) {
                AuthorPhoto photo = new AuthorPhoto();
                photo.baseName = c.getString(0);
                photo.variant = c.getString(1);
                photo.extension = c.getString(2);
                photo.comment = c.getString(3);
                entry.photos.add(photo);
            }
        }
        entry.sources = quoteDao.findByEntry(id);
        // Only BiographyResult entries take the text; a null biography column leaves the field
        // unset.
        if (entry instanceof BiographyResult && biography != null) {
            BiographySource text = new BiographySource();
            text.text = biography;
            text.source = entry.name;
            ((BiographyResult) entry).biography = text;
        }
        return entry;
    }
}
