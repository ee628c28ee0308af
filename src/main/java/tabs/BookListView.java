package tabs;

/**
 * A catalog tab told by its presenter that entries arrived.
 */
public interface BookListView {

    void onDataChanged();
}
