/*
 * Builds trees of ContentNode from the section, entry, source and chapter tables. sections reads
 * the sections under one parent, then for each one recurses into its sub-sections and attaches its
 * entries, and each entry carries its sources as pages. Totals are summed from the bottom up.
 * chapters reads the chapters under one parent together with the key of the entry they belong to,
 * and recurses the same way. Every node is built anew on each call.
 */
package component;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import content.ContentNode;

/**
 * The catalog's trees: sections with their sub-sections and entries, and the books' chapters.
 */
public class TreeRepository {

    private final SQLiteDatabase db;

    TreeRepository(SQLiteDatabase db) {
        this.db = db;
    }

    /** The authors' sections, each listing its authors as biographies. */
    public List<ContentNode> getBiographies() {
        return sections("authors", "author", null);
    }

    /** The themes' sections, each listing its themes as category items. */
    public List<ContentNode> getCategories() {
        return sections("themes", "theme", null);
    }

    /** The faiths' sections, each listing its faiths as biographies. */
    public List<ContentNode> getMovements() {
        return sections("movements", "movement", null);
    }

    /** The books, each with its chapters as children. */
    public List<ContentNode> getNodes() {
        return chapters(null);
    }

    private List<ContentNode> sections(String tree, String kind, ContentNode parent) {
        List<ContentNode> sections = new ArrayList<>();
        // Top-level sections have a null parent_id, which COALESCE turns into 0 so they match the
        // "0" passed for a null parent; the CAST makes the text argument compare as a number.
        try (Cursor c = db.rawQuery("SELECT id, title FROM section WHERE tree = ? AND COALESCE(parent_id, 0) = CAST(? AS INTEGER) ORDER BY id",
                new String[]{tree, String.valueOf(parent == null ? 0 : parent.id)})) {
            while (c.moveToNext()) {
                ContentNode section = new ContentNode();
                section.id = c.getLong(0);
                section.title = c.getString(1);
                section.parent = parent;
                sections.add(section);
            }
        }
        // Recursion starts only after the cursor above is closed, so deeper levels query without
        // it still open.
        for (ContentNode section : sections) {
            section.children = sections(tree, kind, section);
            section.biographies = entries(kind, section);
            // Both fields refer to the same list, so a change made through one shows through the
            // other.
            section.categoryItems = section.biographies;
            long total = section.biographies.size();
            for (ContentNode child : section.children) {
                // Totals count entries, not sections: 2 own entries plus children with totals 3
                // and 1 give 6.
                total += child.totalCount;
            }
            section.totalCount = total;
            section.categoryTotalCount = total;
        }
        return sections;
    }

    private List<ContentNode> entries(String kind, ContentNode section) {
        List<ContentNode> entries = new ArrayList<>();
        // The LEFT JOIN keeps entries with no sources, and COUNT(s.id) counts only matched rows,
        // so such an entry gets a count of 0.
        try (Cursor c = db.rawQuery("SELECT e.id, e.key, e.name, COUNT(s.id) FROM entry e LEFT JOIN source s ON s.entry_id = e.id"
                + " WHERE e.kind = ? AND e.section_id = ? GROUP BY e.id ORDER BY e.id", new String[]{kind, String.valueOf(section.id)})) {
            while (c.moveToNext()) {
                ContentNode entry = new ContentNode();
                entry.id = c.getLong(0);
                entry.key = c.getString(1);
                entry.title = c.getString(2);
                entry.count = c.getInt(3);
                entry.parent = section;
                entry.children = pages(entry.id);
                entries.add(entry);
            }
        }
        return entries;
    }

    private List<ContentNode> pages(long entryId) {
        List<ContentNode> pages = new ArrayList<>();
        try (Cursor c = db.rawQuery("SELECT id, source, position FROM source WHERE entry_id = ? ORDER BY position",
                new String[]{String.valueOf(entryId)})) {
            while (c.moveToNext()) {
                ContentNode page = new ContentNode();
                page.id = c.getLong(0);
                // A page's title is the source column, and its page number is its position within
                // the entry.
                page.title = c.getString(1);
                page.page = c.getLong(2);
                pages.add(page);
            }
        }
        return pages;
    }

    private List<ContentNode> chapters(ContentNode parent) {
        List<ContentNode> chapters = new ArrayList<>();
        // The inner join drops any chapter with no matching entry; the key given to each chapter
        // is its entry's key.
        try (Cursor c = db.rawQuery("SELECT c.id, c.title, c.page, e.key FROM chapter c JOIN entry e ON e.id = c.entry_id"
                + " WHERE COALESCE(c.parent_id, 0) = CAST(? AS INTEGER) ORDER BY c.id", new String[]{String.valueOf(parent == null ? 0 : parent.id)})) {
            while (c.moveToNext()) {
                ContentNode chapter = new ContentNode();
                chapter.id = c.getLong(0);
                chapter.title = c.getString(1);
                chapter.page = c.getLong(2);
                // A chapter opens its own text, so only a book lists itself among its chapters.
                chapter.linkId = chapter.id;
                chapter.key = c.getString(3);
                chapter.parent = parent;
                chapters.add(chapter);
            }
        }
        for (ContentNode chapter : chapters) {
            // Each chapter's children are queried after the whole level is read, with one query
            // per chapter.
            chapter.children = chapters(chapter);
        }
        return chapters;
    }
}
