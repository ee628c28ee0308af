/*
 * Keeps the list of author entries shown by a book list view. Each BookListEvent replaces the
 * list's contents and tells the view to redraw, and reload() asks the application's book tree to
 * start loading again.
 */
package app.book.list;

import com.sc.en.bouddhism.OnelittleAngelApplication;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import presenter.BasePresenter;
import entries.AuthorEntry;
import events.BookListEvent;
import tabs.BookListView;
import tabs.ContentsPresenter;

public class BookListPresenter extends BasePresenter implements ContentsPresenter {

    private BookListView view = null;

    private List<AuthorEntry> items;

    public BookListPresenter(final BookListView v) {
        view = v;

        if(items == null) {
            items = new ArrayList<>();
        }
    }

    /**
     * ThreadMode.MAIN runs this handler on the Android main thread, so onDataChanged() can update
     * views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(BookListEvent event) {
        // Entries are replaced, so a second load does not add them twice.
        this.items.clear();
        this.items.addAll(event.getEntries());
        this.view.onDataChanged();
    }

    /**
     * @return List<AuthorEntry> items
     */
    @Override
    public List<AuthorEntry> getItems() {
        // Returns the live list rather than a copy, so callers see later replacements made by
        // onEvent.
        return items;
    }

    @Override
    public void reload() {
        OnelittleAngelApplication.instance.getComponent().getBookTree().startLoading();
    }
}
