/*
 * Maps rows of the source table to BiographySource objects, resolving each row's book and movement
 * keys to Subjects from the entry table. Every finder goes through query with the shared column
 * list, so the order of results follows each SQL statement's ORDER BY.
 */
package component;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import model.BiographySource;
import model.Subject;

/**
 * Quotes and pages of text, each belonging to an entry and citing a book or a faith.
 */
public class QuoteDao {

    /**
     * query reads these columns by position, so their order here must match indices 0 to 4 there.
     */
    private static final String COLUMNS = "id, text, source, book_key, movement_key";

    private final SQLiteDatabase db;

    QuoteDao(SQLiteDatabase db) {
        this.db = db;
    }

    public BiographySource findById(int id) {
        List<BiographySource> found = query("SELECT " + COLUMNS + " FROM source WHERE id = ?", String.valueOf(id));
        // Gives null when no row has the id.
        return found.isEmpty() ? null : found.get(0);
    }

    public List<BiographySource> findByEntry(long entryId) {
        return query("SELECT " + COLUMNS + " FROM source WHERE entry_id = ? ORDER BY position", String.valueOf(entryId));
    }

    public List<BiographySource> findAll() {
        // Sorted by entry, then by position within each entry.
        return query("SELECT " + COLUMNS + " FROM source ORDER BY entry_id, position");
    }

    public void store(BiographySource quote, Long entryId, String bookKey, String movementKey) {
        ContentValues values = new ContentValues();
        values.put("id", quote.id);
        values.put("entry_id", entryId);
        values.put("text", quote.text);
        values.put("source", quote.source);
        values.put("book_key", bookKey);
        values.put("movement_key", movementKey);
        // A row with the same id is replaced rather than duplicated; a null entryId stores a
        // source tied to no entry.
        db.insertWithOnConflict("source", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    private List<BiographySource> query(String sql, String... args) {
        List<BiographySource> quotes = new ArrayList<>();
        try (Cursor c = db.rawQuery(sql, args)) {
            while (c.moveToNext()) {
                BiographySource quote = new BiographySource();
                quote.id = c.getInt(0);
                quote.text = c.getString(1);
                quote.source = c.getString(2);
                // Two extra lookups per row, one for the book and one for the movement; each gives
                // null when its key is null or matches no entry.
                quote.book = findSubject(c.getString(3));
                quote.movement = findSubject(c.getString(4));
                quotes.add(quote);
            }
        }
        return quotes;
    }

    private Subject findSubject(String key) {
        if (key == null) {
            return null;
        }
        // The key is matched across entries of every kind; with several matches the first row
        // returned is used.
        try (Cursor c = db.rawQuery("SELECT key, name, image FROM entry WHERE key = ?", new String[]{key})) {
            if (!c.moveToFirst()) {
                return null;
            }
            Subject subject = new Subject();
            subject.key = c.getString(0);
            subject.name = c.getString(1);
            subject.image = c.getString(2);
            return subject;
        }
    }
}
