package app.events;

import com.sc.en.bouddhism.OnelittleAngelApplication;

import presenter.BasePresenter;
import entries.AuthorEntry;
import messages.ItemsLoadedEvent;
import tabs.BookListView;
import tabs.ContentsPresenter;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Keeps a non-null list from construction on, so getItems callers and onEvent never see null.
 */
public class EventListController extends BasePresenter implements ContentsPresenter {
    private List<AuthorEntry> items;
    private BookListView tabView = null;

    public EventListController(BookListView bookListView) {
        tabView = bookListView;
        if (items == null)
            items = new ArrayList<AuthorEntry>();
    }

    @Override
    public List<AuthorEntry> getItems() {
        return items;
    }

    @Override
    public void reload() {
        OnelittleAngelApplication.instance.getComponent().getContentTree().onStart();

    }

    /**
     * Runs on the main thread, so the list mutation and the view callback happen on the UI thread.
     * Each event replaces the entries, so loading twice does not add them twice.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ItemsLoadedEvent event) {
        items.clear();
        items.addAll(event.getItems());

        tabView.onDataChanged();
    }
}
