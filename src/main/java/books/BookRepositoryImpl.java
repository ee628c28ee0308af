package books;

import app.container.BaseController;
import app.container.Component;
import book.BookRepository;

/**
 * The container's book repository; nothing calls it yet.
 */
public class BookRepositoryImpl extends BaseController implements BookRepository {

    /**
     * The component goes straight to BaseController; this class adds nothing.
     */
    public BookRepositoryImpl(Component component) {
        super(component);
    }
}
