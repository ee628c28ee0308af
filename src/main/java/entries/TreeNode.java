package entries;

/**
 * A card built from the catalog tree, with its id and read counts.
 */
public class TreeNode extends ThemeEntry {

    /**
     * int, narrower than ContentNode's long id.
     */
    public int id;
    public int doneCount;
    public int categoryDoneCount;
}
