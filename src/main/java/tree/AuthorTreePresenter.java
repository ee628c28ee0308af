package tree;

import com.sc.en.bouddhism.OnelittleAngelApplication;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

import app.container.BaseController;
import app.container.Component;
import content.ContentNode;
import di.DependencyModule;
import entries.ContentItem;
import events.MovementListEvent;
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
        return ObservableResult.of(null);
    }

    @Override
    public void startLoading() {
        OnelittleAngelApplication.instance.getComponent().getCancelableExecutor().submit(() -> {
            List<ContentItem> items = new ArrayList<>();
            for (ContentNode section : DependencyModule.provideComponent().getRepository().getMovements()) {
                for (ContentNode movement : section.getBiographies()) {
                    ContentItem item = new ContentItem();
                    item.title = movement.getName();
                    item.count = movement.getCount();
                    items.add(item);
                }
            }
            EventBus.getDefault().post(new MovementListEvent(items));
        });
    }
}
