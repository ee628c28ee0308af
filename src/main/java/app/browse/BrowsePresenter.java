/*
 * Loads one browse entry (an author, book, theme or movement) by matching a category against
 * localized resource strings. It turns that entry's list of sources into an array of page entries
 * and then tells the callback the pages are ready. Lookups finish asynchronously through then
 * callbacks, so the setters run later and fill the entry field together with the shared photos
 * field. A search takes a separate path: it loads bitmaps for the category and wraps each one in a
 * carousel view. The view side reads the results back through the getters.
 */
package app.browse;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.view.View;

import app.biography.BiographyEntry;
import app.carousel.CarouselItemView;

import com.sc.en.bouddhism.OnelittleAngelApplication;
import com.sc.en.bouddhism.R;

import presenter.BasePresenter;

import model.BiographyFetchResult;
import model.BiographyResult;
import model.BiographySource;
import content.ContentNode;
import model.Subject;
import photo.AuthorPhoto;

import di.DependencyModule;

import java.util.ArrayList;
import java.util.List;

public class BrowsePresenter extends BasePresenter implements BrowseView {
    /**
     * Set once in the constructor and told through onPagesReady each time buildPages actually
     * rebuilds the array.
     */
    private BrowseCallback callback = null;
    /**
     * Starts as an empty array, which is what lets the first buildPages call build pages; later
     * calls rebuild only while reloadPending is true.
     */
    private BiographyEntry[] pages;
    private BiographyResult author;
    private Subject subject;
    private ContentNode movement;
    private BiographyFetchResult book;
    /**
     * Set by each rebuild; true only when the last rebuild got exactly two sources and repeated
     * them into six entries.
     */
    private boolean twoColumns = false;
    /**
     * Set from outside through setReloadPending; buildPages reads it but never clears it, so while
     * it stays true every load replaces the pages and fires the callback again.
     */
    private boolean reloadPending = false;
    /**
     * Set to true by searchCategory; nothing in this class sets it back to false.
     */
    private boolean searching = false;
    private List<Bitmap> bitmaps;
    private List<View> pageViews;
    /**
     * Shared by all four entry kinds: each setter overwrites it with the photos of the entry it
     * received, so it holds those of whichever lookup finished last.
     */
    private List<AuthorPhoto> photos;

    public BrowsePresenter(BrowseCallback c) {
        callback = c;
        pages = new BiographyEntry[0];
        pageViews = new ArrayList<View>();
        bitmaps = new ArrayList<Bitmap>();
    }

    @Override
    public void onDetach() {

    }

    /**
     * Runs in the lookup's completion callback and passes the author's sources on to buildPages,
     * which may ignore them if pages already exist and no reload is pending.
     */
    private void setAuthor(BiographyResult b) {
        author = b;
        photos = b.getPhotos();
        buildPages(b.getSources());
    }

    /**
     * Same steps as setAuthor, applied to a book result.
     */
    private void setBook(BiographyFetchResult t) {
        book = t;
        photos = t.getPhotos();
        buildPages(t.getSources());
    }

    /**
     * Replaces both the bitmaps and the page views, so after a second search pageViews holds one
     * view per bitmap of that search.
     */
    private void setBitmaps(List<Bitmap> bmps) {
        bitmaps = bmps;
        pageViews.clear();
        CarouselItemView v ;
        for (Bitmap bmp : bmps) {
            // Views are created from the application context, one per bitmap in the list's order,
            // so index n of pageViews shows bitmap n.
            v = new CarouselItemView(OnelittleAngelApplication.instance.getApplicationContext());
            v.setDrawingCacheEnabled(true);
            v.setImageBitmap(bmp);
            pageViews.add(v);
        }
    }

    private void setMovement(ContentNode movement){
        this.movement = movement;
        // Photos come synchronously from the movement DAO by the movement's key, while the sources
        // arrive later from the theme provider, so photos are already set when the pages get
        // built.
        photos = DependencyModule.provideComponent().movementDao().findByKey(movement.getKey()).getPhotos();
        OnelittleAngelApplication.instance.getComponent().getThemeProvider()
                .loadSources(movement.getKey())
                .then(s -> {
                    buildPages(s);
                });
    }

    private void buildPages(List<BiographySource> list) {
        // Builds only when the array is still empty or a reload was requested; otherwise the call
        // is ignored and the callback is not told. An empty source list yields an empty array
        // again, so the next call builds once more.
        if (pages != null && (pages.length == 0 || reloadPending)) {
            if (list.size() == 2) {
                // exactly two sources: repeat the pair three times
                twoColumns = true;
                pages = new BiographyEntry[6];
                int pos = 0;
                for (int i = 0; i < 3; i++) {
                    for (int m = 0; m < list.size(); m++) {
                        // Each entry gets its position minus one; for example sources A and B give
                        // six entries A, B, A, B, A, B with first arguments -1 through 4.
                        pages[pos] = new BiographyEntry(pos - 1, list.get(m));
                        pos++;
                    }
                }
            } else {
                twoColumns = false;
                // Any other count, including zero or one, gives one entry per source in order; for
                // example three sources give entries with first arguments -1, 0 and 1.
                pages = new BiographyEntry[list.size()];
                for (int i = 0; i < list.size(); i++) {
                    pages[i] = new BiographyEntry(i - 1, list.get(i));
                }
            }
            // Fires after every rebuild, also when the new array is empty.
            callback.onPagesReady();
        }
    }

    private void setSubject(Subject subject) {
        this.subject = subject;
        photos = subject.getPhotos();
        buildPages(subject.getSources());
    }

    @Override
    public Subject getSubject() {
        return subject;
    }

    @Override
    public void setReloadPending(boolean value) {
        this.reloadPending = value;
    }

    @Override
    public boolean isReloadPending() {
        return reloadPending;
    }

    @Override
    public boolean isTwoColumns() {
        return twoColumns;
    }

    @Override
    public void loadCategory(String category, String name) {
        Resources r = OnelittleAngelApplication.instance.getResources();

        // The caller must pass exactly the localized text of one of the four categories; a
        // category matching none of them does nothing. The lookup result arrives later through
        // then, which calls the matching setter.
        if (category.equals(r.getString(R.string.authors))) {
            OnelittleAngelApplication.instance.getComponent().getItemRepository().findAuthor(name)
                    .then(b -> {
                        setAuthor(b);
                    });
        }
        if (category.equals(r.getString(R.string.books))) {
            OnelittleAngelApplication.instance.getComponent().getPageRepository().findBook(name)
                    .then(t -> {
                        setBook(t);
                    });
        }
        if (category.equals(r.getString(R.string.themes))) {
            OnelittleAngelApplication.instance.getComponent().getContentSource().findTheme(name)
                    .then(s -> {
                        setSubject(s);
                    });
        }
        if (category.equals(r.getString(R.string.movements))) {
            OnelittleAngelApplication.instance.getComponent().getAuthorTree().findMovement(name)
                    .then(m -> {
                    setMovement(m);
                });
        }
    }

    @Override
    public void searchCategory(String category, String name) {
        Resources r = OnelittleAngelApplication.instance.getResources();

        // Set before the image request starts, so isSearching reports true even while the bitmaps
        // are still loading.
        searching = true;

        if (category.equals(r.getString(R.string.authors))) {
            // Each branch passes the category's resource string to the image loader and hands the
            // loaded bitmaps to setBitmaps, which replaces any earlier search result.
            OnelittleAngelApplication.instance
                    .getComponent().getImageLoader()
                    .loadImages(r.getString(R.string.authors), name)
                    .then(b -> {
                        setBitmaps(b);
                    });
        }
        if (category.equals(r.getString(R.string.books))) {
            OnelittleAngelApplication.instance
                    .getComponent().getImageLoader()
                    .loadImages(r.getString(R.string.books), name)
                    .then(t -> {
                        setBitmaps(t);
                    });
        }
        if (category.equals(r.getString(R.string.themes))) {
            OnelittleAngelApplication.instance
                    .getComponent().getImageLoader()
                    .loadImages(r.getString(R.string.themes), name)
                    .then(s -> {
                        setBitmaps(s);
                    });
        }
        if (category.equals(r.getString(R.string.movements))) {
            OnelittleAngelApplication.instance
                    .getComponent().getImageLoader()
                    .loadImages(r.getString(R.string.movements), name)
                    .then(m -> {
                        setBitmaps(m);
                    });
        }

    }

    @Override
    public ContentNode getMovement() {
        return movement;
    }

    @Override
    public void rate(int pos) {
        // Forwards the position unchanged to the quote provider of the application component; no
        // state of this presenter changes.
        OnelittleAngelApplication.instance.getComponent().getQuoteProvider().rate(pos);
    }

    @Override
    public BiographyFetchResult getBook() {
        return book;
    }

    @Override
    public boolean isSearching() {
        return searching;
    }

    @Override
    public List<Bitmap> getBitmaps() {
        return bitmaps;
    }

    @Override
    public List<View> getPageViews() {
        return pageViews;
    }

    @Override
    public BiographyResult getAuthor() {
        return author;
    }

    @Override
    public BiographyEntry[] getPages() {
        return pages;
    }

    /** The entry's photos with their comments, in the order of getBitmaps(). */
    @Override
    public GalleryList getGalleryList() {
        // The lambda reads the field each time it is called, not when it is created, so a list
        // obtained earlier follows later loads; the result is null until some entry has been
        // loaded.
        return photos == null ? null : () -> photos;
    }
}
