package app.biography.tree;

import android.content.Context;

import com.sc.en.bouddhism.OnelittleAngelApplication;

import app.container.BaseController;
import app.container.Component;

import di.DependencyModule;

import entries.AuthorEntry;
import entries.ContentItem;

import messages.ItemsLoadedEvent;

import content.ContentNode;

import org.greenrobot.eventbus.EventBus;

import trees.ContentTree;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds a nested list of content items from repository nodes on a background thread and hands it
 * to the event bus.
 */
public class ContentTreeLoader extends BaseController implements ContentTree {

    private List<ContentItem> tree = null;
    private final LoadTask loadTask = new LoadTask();
    private ItemsLoadedEvent loadedEvent;

    public ContentTreeLoader(Component component) {
        super(component);
        this.tree = new ArrayList<ContentItem>();
    }

    @Override
    public void onStart() {
        OnelittleAngelApplication.instance.getSharedPreferences("SharedPreferences", Context.MODE_PRIVATE);
        // Each load builds its own list; with one tree reused across starts, each start would
        // append a second copy of every entry.
        tree.clear();
        OnelittleAngelApplication.instance.getComponent().getCancelableExecutor().submit(loadTask);
    }

    @Override
    public void onDestroy() {
        // After this the tree is null; a load still running on the background executor appends to
        // its own list.
        tree = null;
    }

    /**
     * Copies up to three levels of content nodes into content items and appends them to the tree.
     */
    private List<ContentItem> buildTree(List<ContentNode> contentNodes) {
        List<ContentItem> tree = new ArrayList<>();
        int size = contentNodes.size();

        for (int i = 0; i < size; i++) {

            // Nodes with id 0 are skipped along with all their children.
            if (contentNodes.get(i).getId() != 0) {

                ContentItem topItem = new ContentItem();
                topItem.title = contentNodes.get(i).getLabel();
                topItem.page = (int) contentNodes.get(i).getPage();

                // The node itself is listed first among its children
                if (contentNodes.get(i).getLinkId() != 0 && contentNodes.get(i).getChildren() != null && contentNodes.get(i).getChildren().size() != 0) {
                    AuthorEntry entry = new ContentItem(topItem);
                    entry.page = 0;
                    topItem.children = new ArrayList<>();
                    topItem.children.add(entry);
                }

                int level2Size = contentNodes.get(i).getChildren() != null ? contentNodes.get(i).getChildren().size() : 0;
                topItem.count = level2Size;
                // Children may already exist from the self-copy above; the list is only created
                // when it is still null, so that copy is kept.
                if (level2Size != 0 && topItem.children == null) {
                    topItem.children = new ArrayList<>();
                }
                if (contentNodes.get(i).getChildren() != null) {
                    for (int j = 0; j < contentNodes.get(i).getChildren().size(); j++) {

                        if (contentNodes.get(i).getChildren().get(j).getId() != 0) {

                            ContentItem childItem = new ContentItem();
                            childItem.title = contentNodes.get(i).getChildren().get(j).getLabel();
                            childItem.page = (int) contentNodes.get(i).getChildren().get(j).getPage();

                            // At the second level the self-copy is added when the link id is
                            // non-zero and differs from the node's own id, regardless of whether
                            // it has children.
                            if (contentNodes.get(i).getChildren().get(j).getLinkId() != 0 && contentNodes.get(i).getChildren().get(j).getLinkId() != contentNodes.get(i).getChildren().get(j).getId()) {

                                AuthorEntry entry = new ContentItem(childItem);
                                entry.page = 0;
                                childItem.children = new ArrayList<>();
                                childItem.children.add(entry);
                            }

                            int level3Size = contentNodes.get(i).getChildren().get(j).getChildren() != null ? (contentNodes.get(i).getChildren().get(j).getChildren().size()) : 0;
                            childItem.count = level3Size;
                            if (level3Size != 0 && childItem.children == null) {
                                childItem.children = new ArrayList<>();
                            }
                            if (contentNodes.get(i).getChildren().get(j).getChildren() != null) {
                                for (int k = 0; k < contentNodes.get(i).getChildren().get(j).getChildren().size(); k++) {

                                    // Third-level nodes are kept when their link id is non-zero;
                                    // their own id is not checked, and deeper levels are dropped.
                                    if (contentNodes.get(i).getChildren().get(j).getChildren().get(k).getLinkId() != 0) {
                                        AuthorEntry grandchildItem = new ContentItem();
                                        grandchildItem.title = contentNodes.get(i).getChildren().get(j).getChildren().get(k).getLabel();
                                        grandchildItem.page = (int) contentNodes.get(i).getChildren().get(j).getChildren().get(k).getPage();

                                        childItem.children.add(grandchildItem);
                                    }
                                }
                            }

                            topItem.children.add(childItem);

                        }
                    }
                }
                tree.add(topItem);
            }
        }

        // Returns this load's own list, not the field, so the event never holds the list that the
        // next start clears.
        return tree;
    }

    /**
     * Builds the tree from the stored content nodes and publishes it.
     */
    private void loadContent() {

        // Runs on the background executor, so the event is created or updated off the main
        // thread.
        publishTree(buildTree(DependencyModule.provideComponent().getContentRepository().getNodes()));
    }

    /**
     * Creates or updates the event with the tree and posts it.
     */
    @SuppressWarnings("unchecked")
    private void publishTree(List<ContentItem> tree) {
        // The event is created once and afterwards only updated, so later loads keep the same
        // event instance.
        if (loadedEvent == null) {
            loadedEvent = new ItemsLoadedEvent(tree);
        } else {
            loadedEvent.update(tree);
        }
        EventBus.getDefault().post(loadedEvent);
    }

    private class LoadTask implements Runnable {
        public void run() {
            loadContent();
        }
    }
}
