package app.fragment;

import android.graphics.Bitmap;

import java.util.List;

/**
 * Loads the photos of a book, faith or author by its key.
 */
public interface ContentLoader {

    void loadBooks(String searchCategory);

    void loadMovements(String searchCategory);

    void loadAuthors(String searchCategory);

    List<Bitmap> getBitmaps();
}
