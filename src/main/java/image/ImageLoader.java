package image;

import android.graphics.Bitmap;

import java.util.List;

import result.ObservableResult;

/**
 * The photos of a catalog entry.
 */
public interface ImageLoader {

    ObservableResult<List<Bitmap>> loadImages(String category, String key);

    void clear();
}
