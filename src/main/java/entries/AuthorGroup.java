package entries;

/**
 * A group card of the authors or themes tree, or one of its leaf rows.
 */
public class AuthorGroup extends TreeNode {

    public int parentId;

    public AuthorGroup() {
    }

    /**
     * Copies id, title and the counts only; parentId, page, children and contents keep their
     * defaults.
     */
    public AuthorGroup(AuthorGroup group) {
        id = group.id;
        title = group.title;
        count = group.count;
        doneCount = group.doneCount;
        categoryDoneCount = group.categoryDoneCount;
    }

    public AuthorGroup(int id, int parentId, String name, Integer count, int childCount) {
        this.id = id;
        this.parentId = parentId;
        this.title = name;
        // A null count falls back to childCount.
        this.count = count != null ? count : childCount;
    }
}
