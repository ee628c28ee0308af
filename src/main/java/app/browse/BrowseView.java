package app.browse;

import android.graphics.Bitmap;
import android.view.View;

import app.biography.BiographyEntry;

import content.ContentNode;
import model.BiographyFetchResult;
import model.BiographyResult;
import model.Subject;
import photo.AuthorPhoto;

import java.util.List;

/**
 * The contents screen's presenter: the pages of an author, book, theme or faith, and its photos.
 */
public interface BrowseView {

    void onDetach();

    Subject getSubject();

    /**
     * While true, every sources result rebuilds the pages; while false, only the first one does.
     */
    void setReloadPending(boolean value);

    boolean isReloadPending();

    boolean isTwoColumns();

    void loadCategory(String category, String name);

    void searchCategory(String category, String name);

    ContentNode getMovement();

    void rate(int pos);

    BiographyFetchResult getBook();

    boolean isSearching();

    List<Bitmap> getBitmaps();

    List<View> getPageViews();

    BiographyResult getAuthor();

    BiographyEntry[] getPages();

    /**
     * May be null when no entry with photos has been loaded.
     */
    GalleryList getGalleryList();

    /** No home page photos on this screen. */
    default HomeList getHomeList() {
        return null;
    }

    /** No wallpaper photos on this screen. */
    default WallpaperList getWallpaperList() {
        return null;
    }

    /** No favourite photos on this screen. */
    default FavoriteList getFavoriteList() {
        return null;
    }

    /**
     * Each list type has a single method, so a lambda can implement it, as the presenter does for
     * GalleryList.
     */
    interface HomeList {
        List<AuthorPhoto> getHomePhotos();
    }

    interface GalleryList {
        List<AuthorPhoto> getGalleryPhotos();
    }

    interface WallpaperList {
        List<AuthorPhoto> getWallpaperPhotos();
    }

    interface FavoriteList {
        List<AuthorPhoto> getFavoritePhotos();
    }
}
