package catalog;

import android.support.v4.util.ArrayMap;

import java.util.ArrayList;
import java.util.List;

import app.biography.BiographyEntry;
import app.browse.BrowseView;
import model.BiographySource;
import model.Subject;
import photo.AuthorPhoto;

/**
 * What the catalog tells of one entry: a section listing the sources of its pages, and the
 * authors, books and faiths its pages come from; or, for a biography, its photos.
 */
public class Catalog {

    /**
     * Section name to (name to newline-separated sources). The browse constructor fills one entry
     * keyed by that name.
     */
    private final ArrayMap<String, ArrayMap<String, String>> sections = new ArrayMap<>();
    private final Details authorDetails = new Details();
    private final Details bookDetails = new Details();
    private final Details movementDetails = new Details();
    /**
     * Set only by the biography constructor and null for a browse catalog. For a biography, the
     * Details lists stay empty.
     */
    private Photos photos;

    public Catalog(String name, BrowseView browse) {
        StringBuilder sources = new StringBuilder();
        for (BiographyEntry page : browse.getPages()) {
            BiographySource data = page.getData();
            // Each source is appended once. Its trailing newline is part of both the check and the
            // text.
            if (sources.indexOf(data.getSource() + "\n") < 0) {
                sources.append(data.getSource()).append("\n");
            }
            bookDetails.add(data.getBook());
            movementDetails.add(data.getMovement());
        }
        ArrayMap<String, String> section = new ArrayMap<>();
        // Trim drops the last newline. With no pages, the section holds an empty string.
        section.put(name, sources.toString().trim());
        sections.put(name, section);
        authorDetails.add(browse.getAuthor());
    }

    /** A biography's catalog: its photos with their comments. */
    public Catalog(Subject entry) {
        photos = new Photos(entry.getPhotos());
    }

    public ArrayMap<String, ArrayMap<String, String>> getSections() {
        return sections;
    }

    public Details getAuthorDetails() {
        return authorDetails;
    }

    public Details getBookDetails() {
        return bookDetails;
    }

    public Details getMovementDetails() {
        return movementDetails;
    }

    /** A biography's photos are its photo page, its gallery and its slides. */
    public Photos getPhotoPage() {
        // All three pages return the same Photos object, which is null for a browse catalog.
        return photos;
    }

    public Photos getGalleryPage() {
        return photos;
    }

    public Photos getSlidePage() {
        return photos;
    }

    /** Photos in the order of their bitmaps. */
    public static class Photos {

        private final List<AuthorPhoto> items;

        Photos(List<AuthorPhoto> items) {
            this.items = items;
        }

        /**
         * All three getters return the very list given to the constructor.
         */
        public List<AuthorPhoto> getPhotoItems() {
            return items;
        }

        public List<AuthorPhoto> getGalleryItems() {
            return items;
        }

        public List<AuthorPhoto> getSlideItems() {
            return items;
        }
    }

    /** Catalog entries, each listed once. */
    public static class Details {

        private final List<Subject> entries = new ArrayList<>();

        /**
         * Skips null, and any entry whose name equals one already listed. The first entry of a
         * name is kept.
         */
        void add(Subject entry) {
            if (entry == null) {
                return;
            }
            for (Subject known : entries) {
                if (known.getName().equals(entry.getName())) {
                    return;
                }
            }
            entries.add(entry);
        }

        public List<Subject> getEntries() {
            return entries;
        }
    }
}
