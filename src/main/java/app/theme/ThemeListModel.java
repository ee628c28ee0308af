/*
 * Keeps the theme entries for one BookListView and refreshes them from the application's category
 * tree. reload only starts loading; the entries arrive later as an ItemsLoadedEvent. onEvent
 * receives that event on the main thread, replaces the list contents and calls the owner's
 * onDataChanged. Events reach onEvent only while the instance is registered on EventBus.
 */
package app.theme;

import com.sc.en.bouddhism.OnelittleAngelApplication;

import presenter.BasePresenter;
import entries.AuthorEntry;
import entries.ThemeEntry;
import events.ItemsLoadedEvent;
import tabs.BookListView;
import tabs.ContentsPresenter;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ThemeListModel extends BasePresenter implements ContentsPresenter
{
    // ---------------------------------------------------------------------------------------------
    // Fields
    // ---------------------------------------------------------------------------------------------

    private BookListView owner = null;
    /**
     * Created in the constructor and afterwards changed only in place, so a caller holding the
     * getItems result sees each reload.
     */
    private List<ThemeEntry> items;


    public ThemeListModel(BookListView owner)
    {
        this.owner = owner;

        if (items == null) items = new ArrayList<>();
    }


    /**
     * Runs on the main thread because it notifies the view; every event replaces the entries, so a
     * repeated load does not duplicate them.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ItemsLoadedEvent event)
    {
        items.clear();
        items.addAll(event.getItems());

        owner.onDataChanged();
    }


    // ---------------------------------------------------------------------------------------------
    // Overridden Method from ContentsPresenter
    // ---------------------------------------------------------------------------------------------

    @Override
    public List<? extends AuthorEntry> getItems()
    {
        // Returns the live list itself, not a copy.
        return items;
    }


    @Override
    public void reload()
    {
        // Returns before any entries exist; they arrive later through onEvent.
        OnelittleAngelApplication.instance.getComponent().getCategoryTree().startLoading();
    }
}
