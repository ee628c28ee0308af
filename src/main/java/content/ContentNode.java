/*
 * Holds one node of a catalog tree as public fields: its id, title, key, page and link, done and
 * total counts for itself and for its category, and links to its parent, children, biographies and
 * category items. The getters only return those fields.
 */
package content;

import java.util.List;

/**
 * A node of a catalog tree: a section, a book chapter or an entry, with its counts, its child
 * nodes and the entries (biographies, category items) listed under it.
 */
public class ContentNode {

    public long id;
    public String title;
    public String key;
    public long page;
    public long linkId;
    public long totalCount;
    public long doneCount;
    public long categoryTotalCount;
    public long categoryDoneCount;
    /**
     * Boxed, so unlike the long counts it is null until it is set.
     */
    public Integer count;
    public ContentNode parent;
    public List<ContentNode> children;
    public List<ContentNode> biographies;
    public List<ContentNode> categoryItems;

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    /**
     * getName and getLabel both return title, so callers that expect any of the three accessor
     * names read the same value.
     */
    public String getName() {
        return title;
    }

    public String getLabel() {
        return title;
    }

    public String getKey() {
        return key;
    }

    public long getPage() {
        return page;
    }

    public long getLinkId() {
        return linkId;
    }

    public long getTotalCount() {
        return totalCount;
    }

    public long getDoneCount() {
        return doneCount;
    }

    public long getCategoryTotalCount() {
        return categoryTotalCount;
    }

    public long getCategoryDoneCount() {
        return categoryDoneCount;
    }

    public Integer getCount() {
        return count;
    }

    public ContentNode getParent() {
        return parent;
    }

    public List<ContentNode> getChildren() {
        return children;
    }

    public List<ContentNode> getBiographies() {
        return biographies;
    }

    public List<ContentNode> getCategoryItems() {
        return categoryItems;
    }
}
