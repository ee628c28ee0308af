package tabs;

import java.util.List;

import entries.AuthorEntry;

/**
 * The entries of a catalog tab; reload asks for them, they arrive later on the event bus.
 */
public interface ContentsPresenter {

    List<? extends AuthorEntry> getItems();

    void reload();
}
