/*
 * Loads the bitmaps for an entry's photos and keeps them in a keyed cache. loadImages() returns a
 * cached list at once. Otherwise it submits a BitmapLoadTask to the application's keep-alive
 * executor and blocks on its Future. The task calls fetchImages(), which looks up the entry's
 * photos through the DAO for its category, downloads each one and stores the list. clear() drops
 * the cache, and loadImages() rebuilds it.
 */
package app.image.loader;

import android.graphics.Bitmap;

import com.sc.en.bouddhism.OnelittleAngelApplication;
import com.sc.en.bouddhism.R;

import app.container.BaseController;
import app.container.Component;

import photo.AuthorPhoto;

import collection.KeyValue;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import di.DependencyModule;
import result.ObservableResult;
import request.ImageRequestBuilder;
import priority.LoadPriority;
import image.ImageLoader;

public class CachedImageLoader extends BaseController implements ImageLoader {

    private KeyValue<String, List<Bitmap>> cache = new KeyValue<>();

    public CachedImageLoader(final Component component) {
        super(component);
    }

    /**
     * Fetch the images which is based on the parameters category and key.
     *
     * @param category the category label (authors, books, movements or themes)
     * @param key the key of the entry whose photos are loaded
     * @return the bitmaps stored in the cache for the key
     */
    private List<Bitmap> fetchImages(String category, String key) {

        // Empties the whole cache before storing, so it holds at most the list for the most
        // recently fetched key.
        trimCache();

        List<? extends AuthorPhoto> photos = new ArrayList<>();
        List<Bitmap> images = new ArrayList<>();

        // Categories are matched against localized string resources. A category that matches none
        // leaves photos empty, so an empty list is cached for the key.
        if(category.equals(OnelittleAngelApplication.instance.getString(R.string.authors))) {
            photos =  DependencyModule.provideComponent().authorDao().findByKey(key).getPhotos();

        } else if(category.equals(OnelittleAngelApplication.instance.getResources().getString(R.string.books))) {
            photos = DependencyModule.provideComponent().bookDao().findByKey(key).getPhotos();

        } else if(category.equals(OnelittleAngelApplication.instance.getResources().getString(R.string.movements))) {
            photos = DependencyModule.provideComponent().movementDao().findByKey(key).getPhotos();

        } else if(category.equals(OnelittleAngelApplication.instance.getResources().getString(R.string.themes))) {
            photos = DependencyModule.provideComponent().themeDao().findByKey(key).getPhotos();
        }

        for(AuthorPhoto p : photos) {

            // The server base URL comes from the "photo_server_url" preference, with a built-in
            // default when it is unset.
            String url = OnelittleAngelApplication.instance.getPreferences().getString("photo_server_url", "http://www.photos.example/common/images/auteur/");
            // For example, base name "a", variant "2" and extension "jpg" give "a_2.jpg", which is
            // appended to the base URL.
            String fileName = p.getBaseName() + "_" + p.getVariant() + "." + p.getExtension();

            Bitmap bitmap = (Bitmap) ImageRequestBuilder.get(url + fileName)
                    .setTag("imageRequestTag")
                    .setPriority(LoadPriority.IMMEDIATE)
                    .build()
                    .execute().getResult();

            images.add(bitmap);
        }

        cache.put(key, images);

        return cache.get(key);
    }

    public void trimCache() {

        if(cache != null) {
            // Iterates over a copied array of keys, so removals do not change the collection being
            // iterated.
            for(Object key : cache.keySet().toArray()) {
                cache.remove(key);
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ObservableResult<List<Bitmap>> loadImages(String category, String key) {

        List<Bitmap> bitmaps;

        // Recreates the cache after clear() has set it to null.
        if(cache == null) {
            cache = new KeyValue<>();
        }

        if (cache.get(key) != null) {
            bitmaps = cache.get(key);

            return ObservableResult.of(bitmaps);
        }

        Future<List<Bitmap>> result = OnelittleAngelApplication.instance.getComponent()
                .getKeepAliveExecutor().submit(new BitmapLoadTask(category, key));
        try {
            /**
             * This call to Future.get() blocks until the thread has completed running.
             */
            bitmaps = result.get();
            return ObservableResult.of(bitmaps);

        } catch (final InterruptedException | ExecutionException e) {
            e.printStackTrace();
            // If loading fails, a list cached in the meantime is still returned; otherwise the
            // result is empty.
            bitmaps = cache.get(key);
            if(bitmaps == null) {
                return ObservableResult.empty();

            } else {
                return ObservableResult.of(bitmaps);
            }
        }
    }

    private class BitmapLoadTask implements Callable<List<Bitmap>> {

        final String category;
        final String key;

        public BitmapLoadTask(String category, String key) {
            this.category = category;
            this.key = key;
        }

        @Override
        public List<Bitmap> call() {
            // Runs on the executor thread and delegates to the enclosing loader's fetchImages,
            // which writes into the shared cache.
            return fetchImages(category, key);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void clear() {

        // Drops the cache; loadImages() creates a new one on its next call.
        cache = null;
    }

}
