/*
 * Builds the catalog database from two assets. onCreate runs each statement of the schema script,
 * then inserts every row of the JSON catalog, whose top-level keys name tables and whose objects
 * map column names to values. SQLiteOpenHelper calls onCreate when no database of this name exists
 * yet.
 */
package component;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.Scanner;

/**
 * The app's SQLite database: created from the shipped schema and filled with the shipped catalog.
 */
public class CatalogDatabase extends SQLiteOpenHelper {

    private final Context context;

    public CatalogDatabase(Context context) {
        super(context, "catalog.db", null, 1);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        try {
            // Statements are split at every semicolon, so the script cannot hold a semicolon
            // inside a literal or a trigger body.
            for (String statement : read("catalog/schema.sql").split(";")) {
                db.execSQL(statement);
            }
            JSONObject catalog = new JSONObject(read("catalog/catalog.json"));
            for (Iterator<String> tables = catalog.keys(); tables.hasNext(); ) {
                String table = tables.next();
                JSONArray rows = catalog.getJSONArray(table);
                for (int i = 0; i < rows.length(); i++) {
                    JSONObject row = rows.getJSONObject(i);
                    ContentValues values = new ContentValues();
                    for (Iterator<String> columns = row.keys(); columns.hasNext(); ) {
                        String column = columns.next();
                        // Each value goes in as its string form, for example the number 3 as "3",
                        // and the column's affinity decides how SQLite stores it.
                        values.put(column, row.getString(column));
                    }
                    db.insertOrThrow(table, null, values);
                }
            }
        } catch (IOException | JSONException e) {
            // Turns read and parse failures into an unchecked exception, so opening the database
            // fails.
            throw new IllegalStateException("catalog not readable", e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    private String read(String asset) throws IOException {
        try (InputStream in = context.getAssets().open(asset); Scanner scanner = new Scanner(in, "UTF-8")) {
            // The \A delimiter matches only at the start of the input, so next() returns the whole
            // asset as one string.
            return scanner.useDelimiter("\\A").next();
        }
    }
}
