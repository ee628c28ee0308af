/*
 * Keeps the list the Faiths tab shows. reload only asks the author tree to start loading and
 * returns nothing. Items here change only when onEvent runs on the main thread, which replaces
 * them and tells the view.
 */
package app.tablecontents.movements;

import com.sc.en.bouddhism.OnelittleAngelApplication;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.List;

import entries.ContentItem;
import events.MovementListEvent;
import presenter.BasePresenter;
import tabs.BookListView;
import tabs.ContentsPresenter;

/**
 * Holds the faiths of the Faiths tab; they arrive on the main thread through the event bus.
 */
public class MovementListPresenter extends BasePresenter implements ContentsPresenter {

    private final BookListView view;
    private final List<ContentItem> items = new ArrayList<>();

    public MovementListPresenter(BookListView view) {
        this.view = view;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MovementListEvent event) {
        // The list is replaced, not appended to. getItems hands out this same list, so a holder of
        // it sees the new items.
        items.clear();
        items.addAll(event.getItems());
        view.onDataChanged();
    }

    @Override
    public List<ContentItem> getItems() {
        return items;
    }

    @Override
    public void reload() {
        OnelittleAngelApplication.instance.getComponent().getAuthorTree().startLoading();
    }
}
