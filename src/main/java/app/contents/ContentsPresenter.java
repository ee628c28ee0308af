/*
 * Loads source lists, either one page by key from the application's quote provider or all of them
 * from the dao, and turns each delivered list into BiographyEntry items before notifying the
 * callback. Each delivery goes through buildItems. It rebuilds only while the item array is empty
 * or loaded is true, so once items exist, later deliveries are dropped until setLoaded(true).
 * Exactly two sources switch the presenter into grid mode with six entries.
 */
package app.contents;

import com.sc.en.bouddhism.OnelittleAngelApplication;

import presenter.BasePresenter;

import app.biography.BiographyEntry;

import model.BiographySource;

import di.DependencyModule;
import result.ObservableResult;

import java.util.List;

/**
 * Contents presenter
 * loads BiographySource lists and builds
 * the BiographyEntry items model from them
 */
public class ContentsPresenter extends BasePresenter implements ContentCollection {
    private BiographyEntry[] items;
    private boolean gridMode = false;
    private boolean loaded = false;
    private ContentsCallback callback = null;

    public ContentsPresenter(ContentsCallback callback) {
        super();
        this.callback = callback;
        this.items = new BiographyEntry[]{};
    }

    /**
     * Builds BiographyEntry items model
     * while no items are built yet or once loaded is set
     * @param source BiographySource list
     */
    private void buildItems(List<BiographySource> source) {

        // The constructor starts items as an empty array, so the first delivery always builds;
        // after that a rebuild needs loaded set.
        if (items != null && (items.length == 0 || loaded)) {
            if (source.size() != 2) {

                gridMode = false;

                items = new BiographyEntry[source.size()];

                for (int i = 0; i < source.size(); i++) {
                    // Entry indices are shifted down by one, so three sources give entries
                    // numbered -1, 0 and 1.
                    items[i] = new BiographyEntry(i - 1, source.get(i));
                }
            } else {
                // two sources are repeated three times into six items
                int index = 0;

                gridMode = true;

                items = new BiographyEntry[6];

                for (int j = 0; j < 3; j++) {
                    for (int i = 0; i < source.size(); i++) {
                        // Index runs from 0 to 5, so sources A and B become entries -1 to 4 in the
                        // order A, B, A, B, A, B.
                        items[index] = new BiographyEntry(index - 1, source.get(i));
                        index++;
                    }
                }

            }

            // The callback fires only when the array was actually replaced, not for dropped
            // deliveries.
            callback.onItemsUpdated();
        }
    }

    @Override
    public void setLoaded(boolean val) {
        loaded = val;
    }

    @Override
    public boolean isLoaded() {
        return loaded;
    }

    @Override
    public boolean isGridMode() {
        return gridMode;
    }

    @Override
    public void loadPageAt(int key) {
        OnelittleAngelApplication.instance.getComponent().getQuoteProvider()
                .load(key, true)
                .then(source -> {
                    // The result arrives asynchronously through then, so getEntries can still
                    // return the old array right after this call.
                    buildItems(source);
                });
    }

    @Override
    public void loadPages() {
        ObservableResult.of(DependencyModule.provideComponent().quoteDao().findAll())
                .then(page -> {
                    buildItems(page);
                });
    }

    @Override
    public BiographyEntry[] getEntries() {
        return items;
    }

    @Override
    public void reset() {

    }
}
