package app.dailycontent;

import android.graphics.Bitmap;

import model.BiographyFetchResult;
import model.BiographyResult;
import model.BiographySource;

/**
 * The home page's content of the day: the quote, the picture and the biography, loaded by load().
 */
public interface DailyContent {

    void load();

    /** Null while nothing is loaded yet. */
    Object getState();

    BiographySource getQuote();

    Bitmap getPicture();

    BiographyResult getPictureItem();

    BiographyFetchResult getPictureAuthor();

    BiographyResult getBiography();

    BiographyFetchResult getBiographyAuthor();
}
