/*
 * Makes a tab's presenter by overloading create on the view's type. Each overload returns a new
 * presenter bound to the view it is given. The home page gets a DailyContent, and the four catalog
 * tabs get a ContentsPresenter.
 */
package di;

import app.book.list.AuthorsFragment;
import app.dailycontent.DailyContent;
import app.dailycontent.DailyContentPresenter;
import app.dailycontent.HomePageFragment;
import app.book.list.BookListPresenter;
import app.events.BooksFragment;
import app.events.EventListController;
import app.tablecontents.movements.MovementListPresenter;
import app.tablecontents.movements.MovementsFragment;
import app.theme.ThemeFragment;
import app.theme.ThemeListModel;
import tabs.ContentsPresenter;

/**
 * Makes the presenter of each tab.
 */
public class PresenterFactory {

    public static DailyContent create(HomePageFragment view) {
        return new DailyContentPresenter(view);
    }

    /**
     * The overload is chosen from the argument's static type, so a view held as a supertype does
     * not match any of these methods.
     */
    public static ContentsPresenter create(AuthorsFragment view) {
        return new BookListPresenter(view);
    }

    public static ContentsPresenter create(MovementsFragment view) {
        return new MovementListPresenter(view);
    }

    public static ContentsPresenter create(ThemeFragment view) {
        return new ThemeListModel(view);
    }

    public static ContentsPresenter create(BooksFragment view) {
        return new EventListController(view);
    }
}
