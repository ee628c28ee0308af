package trees;

import content.ContentNode;
import result.ObservableResult;

/**
 * The faiths tree.
 */
public interface AuthorTree {

    ObservableResult<ContentNode> findMovement(String name);

    /** Loads the faiths, one card each, and posts them as a MovementListEvent. */
    void startLoading();
}
