package entries;

/**
 * A card of the books tree: a book or chapter and the page it opens.
 */
public class ContentItem extends AuthorEntry {

    public ContentItem() {
    }

    /**
     * Copies title and page only; children and contents stay null.
     */
    public ContentItem(ContentItem item) {
        title = item.title;
        page = item.page;
    }
}
