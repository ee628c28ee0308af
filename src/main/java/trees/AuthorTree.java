package trees;

import content.ContentNode;
import result.ObservableResult;

/**
 * The faiths tree.
 */
public interface AuthorTree {

    ObservableResult<ContentNode> findMovement(String name);
}
