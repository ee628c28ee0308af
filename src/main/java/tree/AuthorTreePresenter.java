package tree;

import app.container.BaseController;
import app.container.Component;
import content.ContentNode;
import di.DependencyModule;
import result.ObservableResult;
import trees.AuthorTree;

/**
 * The faiths tree of the catalog.
 */
public class AuthorTreePresenter extends BaseController implements AuthorTree {

    public AuthorTreePresenter(Component component) {
        super(component);
    }

    @Override
    public ObservableResult<ContentNode> findMovement(String name) {
        for (ContentNode section : DependencyModule.provideComponent().getRepository().getMovements()) {
            for (ContentNode movement : section.getBiographies()) {
                if (movement.getName().equals(name)) {
                    return ObservableResult.of(movement);
                }
            }
        }
        return ObservableResult.empty();
    }
}
