/*
 * Holds the application's shared services and creates each one lazily on its first getter call,
 * passing this container to its constructor. Every service a getter creates is recorded as a
 * Disposable. release() first shuts down the two worker pools, then disposes each recorded service
 * and drops every service reference, so the next getter call builds a fresh instance. The two
 * pools differ at shutdown: the cancelable pool interrupts its tasks, while the keep-alive pool
 * lets queued and running tasks finish. The constructor throws when the application already
 * reports a component.
 */
package app.container;

import tree.AuthorTreePresenter;
import app.biography.tree.BookTreePresenter;
import app.biography.tree.CategoryTreePresenter;
import app.biography.tree.ContentTreeLoader;
import app.image.loader.CachedImageLoader;
import app.notify.BiographyNotificationHelper;
import prefetch.AuthorPrefetcher;
import prefetch.BookPrefetcher;
import app.prefetch.QuotePrefetcher;
import prefetch.ThemePrefetcher;

import com.sc.en.bouddhism.OnelittleAngelApplication;

import provider.AuthorProvider;
import provider.BookProvider;
import provider.QuoteProvider;
import provider.ThemeProvider;

import source.CategorySource;
import source.ContentSource;

import store.CategoryStore;
import store.ContentStore;

import item.ItemRepository;

import items.ItemRepositoryImpl;

import page.PageRepository;

import pages.PageRepositoryImpl;

import book.BookRepository;

import notify.picture.PictureNotificationScheduler;
import notify.quote.QuoteNotificationScheduler;

import books.BookRepositoryImpl;

import trees.AuthorTree;
import trees.BookTree;
import trees.CategoryTree;
import trees.ContentTree;

import notification.NotificationProvider;

import movement.MovementRepository;

import quotes.QuoteNotifier;

import image.ImageLoader;

import settings.SettingsRepository;
import settings.SettingsStore;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

public class ServiceContainer implements Component {
    private BookRepository bookRepository = null;
    private NotificationProvider notificationProvider = null;
    private MovementRepository pictureNotifier = null;
    private QuoteNotifier quoteNotifier = null;
    private ItemRepository itemRepository = null;
    private PageRepository pageRepository = null;
    private BookTree bookTree = null;
    private CategoryTree categoryTree = null;
    private ContentTree contentTree = null;
    private AuthorTree authorTree = null;
    private ImageLoader imageLoader = null;
    private BookProvider bookProvider = null;
    private ThemeProvider themeProvider = null;
    private QuoteProvider quoteProvider = null;
    private AuthorProvider authorProvider = null;
    private ContentSource contentSource = null;
    private CategorySource categorySource = null;
    private SettingsRepository settingsRepository = null;
    private ExecutorService cancelableExecutor = null;
    private ExecutorService keepAliveExecutor = null;
    /**
     * Each service built by a getter is appended here in creation order, and release() disposes
     * them in that same order; the executors are not in it and are shut down separately.
     */
    private ArrayList<Disposable> disposables;

    public ServiceContainer(OnelittleAngelApplication app) {
        // Only when the application reports no component yet does construction go ahead and create
        // the disposables list; otherwise ExceptionInInitializerError is thrown.
        if (!app.hasComponent()) {
            disposables = new ArrayList<Disposable>();
        } else {
            throw new ExceptionInInitializerError();
        }
    }

    @Override
    public AuthorTree getAuthorTree() {
        if (authorTree != null) {
            return authorTree;
        }
        authorTree = new AuthorTreePresenter(this);
        // Same lazy pattern in every service getter: return the cached instance, or build one with
        // this container, record it for release() and cache it. The cast requires the
        // implementation to also implement Disposable, otherwise the first call throws
        // ClassCastException.
        disposables.add((Disposable) authorTree);
        return authorTree;
    }

    @Override
    public ContentTree getContentTree() {
        if (contentTree != null) {
            return contentTree;
        }
        contentTree = new ContentTreeLoader(this);
        disposables.add((Disposable) contentTree);
        return contentTree;
    }

    @Override
    public NotificationProvider getNotificationProvider() {
        if (notificationProvider != null) {
            return notificationProvider;
        }
        notificationProvider = new BiographyNotificationHelper(this);
        disposables.add((Disposable) notificationProvider);
        return notificationProvider;
    }

    @Override
    public BookTree getBookTree() {
        if (bookTree != null) {
            return bookTree;
        }
        bookTree = new BookTreePresenter(this);
        disposables.add((Disposable) bookTree);
        return bookTree;
    }

    @Override
    public QuoteNotifier getQuoteNotifier() {
        if (quoteNotifier != null) {
            return quoteNotifier;
        }
        quoteNotifier = new QuoteNotificationScheduler(this);
        disposables.add((Disposable) quoteNotifier);
        return quoteNotifier;
    }

    @Override
    public MovementRepository getPictureNotifier() {
        if (pictureNotifier != null) {
            return pictureNotifier;
        }
        pictureNotifier = new PictureNotificationScheduler(this);
        disposables.add((Disposable) pictureNotifier);
        return pictureNotifier;
    }

    @Override
    public PageRepository getPageRepository() {
        if (pageRepository != null) {
            return pageRepository;
        }
        pageRepository = new PageRepositoryImpl(this);
        disposables.add((Disposable) pageRepository);
        return pageRepository;
    }

    @Override
    public CategoryTree getCategoryTree() {
        if (categoryTree != null) {
            return categoryTree;
        }
        categoryTree = new CategoryTreePresenter(this);
        disposables.add((Disposable) categoryTree);
        return categoryTree;
    }

    @Override
    public final ExecutorService getCancelableExecutor() {
        if(cancelableExecutor == null) {
            // Created on first use as a fixed pool of 12 threads; a task submitted while all 12
            // are busy waits in the pool's queue. It is not registered in disposables, so
            // release() stops it directly.
            cancelableExecutor = Executors.newFixedThreadPool(12, new CancelableThreadFactory());
        }

        return cancelableExecutor;
    }

    @Override
    public final ExecutorService getKeepAliveExecutor() {
        if(keepAliveExecutor == null) {
            // Same size as the cancelable pool; only the thread names and the way release() stops
            // it differ.
            keepAliveExecutor = Executors.newFixedThreadPool(12, new KeepAliveThreadFactory());
        }

        return keepAliveExecutor;
    }

    @Override
    public ItemRepository getItemRepository() {
        if (itemRepository != null) {
            return itemRepository;
        }
        itemRepository = new ItemRepositoryImpl(this);
        disposables.add((Disposable) itemRepository);
        return itemRepository;
    }

    @Override
    public void release() {
        // Pools are stopped before the services are disposed, so unless the wait is interrupted,
        // pooled tasks have ended before any service is disposed.
        if(cancelableExecutor != null) {
            shutdownCancelableExecutor();
        }
        if(keepAliveExecutor != null) {
            shutdownKeepAliveExecutor();
        }
        // The disposables list is cleared. A getter called after release() creates a new
        // instance and appends it, so a second release() disposes only the new instances.
        for (Disposable d : disposables) {
            // Each service receives this container; all service fields still hold their instances
            // at this point, since they are nulled only afterwards.
            d.dispose(this);
        }
        disposables.clear();
        // Nulling every field is what makes the next getter call build a new instance rather than
        // return a disposed one.
        bookRepository = null;
        contentTree = null;
        notificationProvider = null;
        pictureNotifier = null;
        quoteNotifier = null;
        itemRepository = null;
        pageRepository = null;
        bookTree = null;
        categoryTree = null;
        authorTree = null;
        imageLoader = null;
        bookProvider = null;
        themeProvider = null;
        quoteProvider = null;
        authorProvider = null;
        contentSource = null;
        categorySource = null;
        settingsRepository = null;
    }

    @Override
    public ContentSource getContentSource() {
        if (contentSource != null) {
            return contentSource;
        }
        contentSource = new ContentStore(this);
        disposables.add((Disposable) contentSource);
        return contentSource;
    }

    @Override
    public BookProvider getBookProvider() {
        if (bookProvider != null) {
            return bookProvider;
        }
        bookProvider = new BookPrefetcher(this);
        disposables.add((Disposable) bookProvider);
        return bookProvider;
    }

    @Override
    public ImageLoader getImageLoader() {
        if (imageLoader != null) {
            return imageLoader;
        }
        imageLoader = new CachedImageLoader(this);
        disposables.add((Disposable) imageLoader);
        return imageLoader;
    }

    @Override
    public AuthorProvider getAuthorProvider() {
        if (authorProvider != null) {
            return authorProvider;
        }
        authorProvider = new AuthorPrefetcher(this);
        disposables.add((Disposable) authorProvider);
        return authorProvider;
    }

    @Override
    public CategorySource getCategorySource() {
        if (categorySource != null) {
            return categorySource;
        }
        categorySource = new CategoryStore(this);
        disposables.add((Disposable) categorySource);
        return categorySource;
    }

    @Override
    public BookRepository getBookRepository() {
        if (bookRepository != null) {
            return bookRepository;
        }
        bookRepository = new BookRepositoryImpl(this);
        disposables.add((Disposable) bookRepository);
        return bookRepository;
    }

    @Override
    public QuoteProvider getQuoteProvider() {
        if (quoteProvider != null) {
            return quoteProvider;
        }
        quoteProvider = new QuotePrefetcher(this);
        disposables.add((Disposable) quoteProvider);
        return quoteProvider;
    }

    @Override
    public ThemeProvider getThemeProvider() {
        if (themeProvider != null) {
            return themeProvider;
        }
        themeProvider = new ThemePrefetcher(this);
        disposables.add((Disposable) themeProvider);
        return themeProvider;
    }

    @Override
    public SettingsRepository getSettingsRepository() {
        if (settingsRepository != null) {
            return settingsRepository;
        }
        settingsRepository = new SettingsStore(this);
        disposables.add((Disposable) settingsRepository);
        return settingsRepository;
    }

    private void shutdownCancelableExecutor() {
        if(cancelableExecutor != null) {
            // shutdownNow interrupts running tasks and drops queued ones; the loop then waits in
            // 5-second rounds, interrupting again after each round that ends with tasks still
            // running, until the pool has terminated.
            cancelableExecutor.shutdownNow();
            try {
                while( ! cancelableExecutor.isTerminated() )
                {
                    if( ! cancelableExecutor.awaitTermination( 5, TimeUnit.SECONDS ) )
                    {
                        cancelableExecutor.shutdownNow();
                    }
                }
            } catch( InterruptedException e ) {
                // If the waiting thread is interrupted, its interrupt flag is restored for
                // callers, the pool is told once more to stop, and the reference is dropped
                // without waiting further.
                Thread.currentThread().interrupt();
                cancelableExecutor.shutdownNow();
                cancelableExecutor = null;
            }
        }

        // Reached on both paths, so the next getCancelableExecutor call creates a new pool.
        cancelableExecutor = null;
    }

    private void  shutdownKeepAliveExecutor() {
        if(keepAliveExecutor != null) {
            // shutdown rejects new tasks but lets queued and running ones finish; the loop
            // re-checks every 5 seconds and returns only once all of them have ended, so release()
            // blocks for as long as the longest task runs.
            keepAliveExecutor.shutdown();
            try {
                while( ! keepAliveExecutor.isTerminated() )
                {
                    if( ! keepAliveExecutor.awaitTermination( 5, TimeUnit.SECONDS ) )
                    {
                        keepAliveExecutor.shutdown();
                    }
                }
            } catch( InterruptedException e ) {
                Thread.currentThread().interrupt();
                // Only an interrupt of the waiting thread escalates to shutdownNow, which
                // interrupts the remaining tasks.
                keepAliveExecutor.shutdownNow();
                keepAliveExecutor = null;
            }
        }

        keepAliveExecutor = null;
    }

    private class CancelableThreadFactory implements ThreadFactory {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r);
            // The name ends in a random number from 0 to 999; for example Math.random() returning
            // 0.4567 gives CancelableThread456, so names are not unique across threads.
            t.setName("CancelableThread" + ((int) (1000 * Math.random())));

            return t;
        }
    }

    private class KeepAliveThreadFactory implements ThreadFactory {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r);
            // Same naming scheme as the cancelable pool, with the prefix KeepAlive.
            t.setName("KeepAlive" + ((int) (1000 * Math.random())));

            return t;
        }
    }
}
