/*
 * Declares the app's services in one container: content, author, book and category trees,
 * repositories, providers and sources, an image loader, the notification and quote notifiers, and
 * two executors, one cancelable and one keep-alive. release() ends the container, and
 * BaseController's disposal is tied to that release. Users reach every service through these
 * getters rather than constructing them.
 */
package app.container;

import java.util.concurrent.ExecutorService;

import book.BookRepository;
import image.ImageLoader;
import item.ItemRepository;
import movement.MovementRepository;
import notification.NotificationProvider;
import page.PageRepository;
import provider.AuthorProvider;
import provider.BookProvider;
import provider.QuoteProvider;
import provider.ThemeProvider;
import quotes.QuoteNotifier;
import settings.SettingsRepository;
import source.CategorySource;
import source.ContentSource;
import trees.AuthorTree;
import trees.BookTree;
import trees.CategoryTree;
import trees.ContentTree;

/**
 * The app's services and executors, each created once.
 */
public interface Component {

    AuthorTree getAuthorTree();

    ContentTree getContentTree();

    NotificationProvider getNotificationProvider();

    BookTree getBookTree();

    QuoteNotifier getQuoteNotifier();

    /**
     * Returns a MovementRepository under this name.
     */
    MovementRepository getPictureNotifier();

    PageRepository getPageRepository();

    CategoryTree getCategoryTree();

    ExecutorService getCancelableExecutor();

    ExecutorService getKeepAliveExecutor();

    ItemRepository getItemRepository();

    void release();

    ContentSource getContentSource();

    BookProvider getBookProvider();

    ImageLoader getImageLoader();

    AuthorProvider getAuthorProvider();

    CategorySource getCategorySource();

    BookRepository getBookRepository();

    QuoteProvider getQuoteProvider();

    ThemeProvider getThemeProvider();

    SettingsRepository getSettingsRepository();
}
