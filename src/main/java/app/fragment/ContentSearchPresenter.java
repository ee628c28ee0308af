/*
 * Loads images for a search category and keeps the latest result. Each of the three load methods
 * asks the application's image loader for one category, named by a string resource, and the
 * callback passed to then replaces bitmaps with the delivered list. getBitmaps returns the list
 * last delivered, or an empty list before any load completes.
 */
package app.fragment;

import android.graphics.Bitmap;

import com.sc.en.bouddhism.OnelittleAngelApplication;
import com.sc.en.bouddhism.R;

import presenter.BasePresenter;

import java.util.ArrayList;
import java.util.List;

public class ContentSearchPresenter extends BasePresenter implements ContentLoader {

    // Bitmaps
    private List<Bitmap> bitmaps = new ArrayList<>();

    /**
     * The view passed in is not stored.
     */
    public ContentSearchPresenter(ContentSearchView activity){
    }

    private void setBitmaps(List<Bitmap> bm){
        bitmaps = bm;
    }

    @Override
    public void loadBooks(String searchCategory){
        // Each callback replaces the list rather than adding to it, so a later load's images
        // supersede earlier ones.
        OnelittleAngelApplication.instance.getComponent().getImageLoader().loadImages(
                OnelittleAngelApplication.instance.getResources().getString(R.string.books),
                searchCategory).then(bm -> setBitmaps(bm));
    }

    @Override
    public void loadMovements(String searchCategory){
        OnelittleAngelApplication.instance.getComponent().getImageLoader().loadImages(
                OnelittleAngelApplication.instance.getResources().getString(R.string.movements),
                searchCategory).then(bm -> setBitmaps(bm));
    }

    @Override
    public List<Bitmap> getBitmaps() {
        return bitmaps;
    }

    @Override
    public void loadAuthors(String searchCategory){
        OnelittleAngelApplication.instance.getComponent().getImageLoader().loadImages(
                OnelittleAngelApplication.instance.getResources().getString(R.string.authors),
                searchCategory).then(bm -> setBitmaps(bm));
    }
}
