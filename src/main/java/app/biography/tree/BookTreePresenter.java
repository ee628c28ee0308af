/*
 * Builds the tree of author groups for books from the repository's biography sections and hands it
 * to subscribers through EventBus. startLoading submits the one LoadTask to the application's
 * cancelable executor. On that thread, loadItems reads the sections and buildItems turns up to
 * three levels of content nodes into AuthorGroup and TreeNode items, with rows for biographies.
 * postItems then wraps the list in a single reused BookListEvent and posts it. The field list is
 * only cleared and released, since each build returns its own list; after releaseItems nulls the
 * field, startLoading can no longer run.
 */
package app.biography.tree;

import android.content.Context;

import com.sc.en.bouddhism.OnelittleAngelApplication;

import org.greenrobot.eventbus.EventBus;
import app.container.BaseController;
import app.container.Component;
import content.ContentNode;
import di.DependencyModule;
import events.BookListEvent;
import trees.BookTree;
import entries.AuthorGroup;
import entries.TreeNode;

import java.util.ArrayList;
import java.util.List;

/**
 * Callers drive it through startLoading and releaseItems, and results never come back as return
 * values, only as posted events.
 */
public class BookTreePresenter extends BaseController
        implements BookTree {


    /**
     * One Runnable, made once and resubmitted on every startLoading; it keeps no state of its own,
     * so each run just starts a new build.
     */
    private final LoadTask loadTask = new LoadTask();


    /**
     * Null until the first post, then the same object is reused and updated for every later load.
     */
    private BookListEvent loadedEvent;

    /**
     * Only startLoading clears it and releaseItems nulls it; no build reads or writes this list.
     */
    private List<AuthorGroup> items=null;

    public BookTreePresenter(Component component) {
        super(component);
        // Starts non-null so the first startLoading can call clear on it.
        items=new ArrayList<>();
    }

    /**
     * Fills a fresh list on each load, so a reload or a release never reaches a running build.
     * Nodes with a total count of 0 are skipped at every level,
     * and biographies with no children are dropped. Counts are narrowed to int.
     */
    private List<AuthorGroup> buildItems(List<ContentNode> sections) {
        // Shadows the field of the same name, so the build leaves the field untouched.
        List<AuthorGroup> items = new ArrayList<>();
        // sections must be non-null; an empty list gives an empty tree.
        for (int i = 0; i < sections.size(); i++) {
            if (sections.get(i).getTotalCount() != 0) {
                AuthorGroup topGroup = new AuthorGroup();
                topGroup.title = sections.get(i).getTitle();
                topGroup.count = (int) (sections.get(i).getTotalCount());
                topGroup.doneCount = (int) (sections.get(i).getDoneCount());
                // The length is 0 for a null child list, and the loop below runs to that length,
                // so a section with no child list gets no children.
                int childCount = (sections.get(i).getChildren() != null) ? sections.get(i).getChildren().size() : 0;
                if (childCount != 0 && topGroup.children == null) {
                    topGroup.children = new ArrayList<>();

                }

                for (int j = 0; j < childCount; j++) {
                    // children of sections.get(i)
                    if(sections.get(i).getChildren().get(j).getTotalCount() != 0) {
                        // Second-level nodes follow the same rules as sections: a zero total was
                        // skipped just above, and title, count and done count are copied over.
                        AuthorGroup childGroup = new AuthorGroup();
                        childGroup.title = sections.get(i).getChildren().get(j).getTitle();
                        childGroup.count = (int) (sections.get(i).getChildren().get(j).getTotalCount());

                        childGroup.doneCount = (int) (sections.get(i).getChildren().get(j).getDoneCount());
                        // Counted the same way as the section's children, so a null grandchild
                        // list gives 0 and the third-level loop does not run.
                        int grandchildCount = (sections.get(i).getChildren().get(j).getChildren() != null) ? sections.get(i).getChildren().get(j).getChildren().size() : 0;
                        if (grandchildCount != 0 && childGroup.children == null) {
                            childGroup.children = new ArrayList<>();
                        }

                        for (int k = 0; k < grandchildCount; k++) {
                            // children of sections.get(i).getChildren().get(j)
                            if(sections.get(i).getChildren().get(j).getChildren().get(k).getTotalCount() != 0) {
                                // Third-level nodes are given no children here; their biographies
                                // become contents instead.
                                TreeNode grandchildGroup = new AuthorGroup();
                                grandchildGroup.title = sections.get(i).getChildren().get(j).getChildren().get(k).getTitle();
                                grandchildGroup.count = (int) (sections.get(i).getChildren().get(j).getChildren().get(k).getTotalCount());

                                grandchildGroup.doneCount = (int) (sections.get(i).getChildren().get(j).getChildren().get(k).getDoneCount());

                                if (sections.get(i).getChildren().get(j).getChildren().get(k).getBiographies() != null) {
                                    // grandchildGroup.children is never set here, so this test always
                                    // passes and biographies are always built for third-level
                                    // nodes.
                                    if (grandchildGroup.children == null) {
                                        grandchildGroup.contents = new ArrayList<>();

                                        if (sections.get(i).getChildren().get(j).getChildren().get(k).getBiographies() != null)
                                            for (int w = 0; w < sections.get(i).getChildren().get(j).getChildren().get(k).getBiographies().size(); w++) {
                                                // A biography becomes a row only if it has at least
                                                // one child, and that child count goes in as the
                                                // last argument. Its id and its parent's id are
                                                // narrowed to int, so getParent must return a node.
                                                if (sections.get(i).getChildren().get(j).getChildren().get(k).getBiographies().get(w).getChildren().size() != 0) {
                                                    AuthorGroup row = new AuthorGroup((int) (sections.get(i).getChildren().get(j).getChildren().get(k).getBiographies().get(w).getId()),
                                                            (int) sections.get(i).getChildren().get(j).getChildren().get(k).getBiographies().get(w).getParent().getId(), sections.get(i).getChildren().get(j).getChildren().get(k).getBiographies().get(w).getName(),
                                                            sections.get(i).getChildren().get(j).getChildren().get(k).getBiographies().get(w).getCount(), sections.get(i).getChildren().get(j).getChildren().get(k).getBiographies().get(w).getChildren().size());

                                                    grandchildGroup.contents.add(row);
                                                }
                                            }
                                    }
                                }
                                // childGroup.children exists here because this loop runs only
                                // when the second level had children.
                                childGroup.children.add(grandchildGroup);

                            }
                        }

                        // Second-level rows are built only when the node got no grandchild list,
                        // so from this step a node holds either children or contents, never both.
                        if (sections.get(i).getChildren().get(j).getBiographies() != null) {
                            if (childGroup.children == null) {
                                childGroup.contents = new ArrayList<>();

                                if (sections.get(i).getChildren().get(j).getBiographies() != null)
                                    for (int w = 0; w < sections.get(i).getChildren().get(j).getBiographies().size(); w++) {
                                        if (sections.get(i).getChildren().get(j).getBiographies().get(w).getChildren().size() != 0) {
                                            AuthorGroup row = new AuthorGroup((int) (sections.get(i).getChildren().get(j).getBiographies().get(w).getId()),
                                                    (int) sections.get(i).getChildren().get(j).getBiographies().get(w).getParent().getId(), sections.get(i).getChildren().get(j).getBiographies().get(w).getName(),
                                                    sections.get(i).getChildren().get(j).getBiographies().get(w).getCount(), sections.get(i).getChildren().get(j).getBiographies().get(w).getChildren().size());

                                            childGroup.contents.add(row);
                                        }
                                    }
                            }
                        }

                        // a copy of this node, sized by its done count, becomes its first child
                        if (childGroup.children != null && sections.get(i).getChildren().get(j).getDoneCount() != 0 && sections.get(i).getChildren().get(j).getTotalCount() != sections.get(i).getChildren().get(j).getDoneCount()) {
                            // Only nodes that have grandchildren and are partly done get the copy.
                            // Example: total 10 and done 3 give a copy with count 3 at index 0,
                            // ahead of the grandchildren; done 0 or done 10 give none.
                            TreeNode doneCopy = new AuthorGroup(childGroup);
                            doneCopy.count = (int) (sections.get(i).getChildren().get(j).getDoneCount());
                            if (childGroup.children == null) {
                                childGroup.children = new ArrayList<>();
                            }
                            childGroup.children.add(0, doneCopy);

                            // Whether the copy's children is null depends on what AuthorGroup's
                            // copy constructor carries over from childGroup; when it is null, the
                            // node's own biographies fill the copy's contents.
                            if (childGroup.children.get(0).children == null) {
                                childGroup.children.get(0).contents = new ArrayList<>();

                                if (sections.get(i).getChildren().get(j).getBiographies() != null)
                                    for (int w = 0; w < sections.get(i).getChildren().get(j).getBiographies().size(); w++) {
                                        if (sections.get(i).getChildren().get(j).getBiographies().get(w).getChildren().size() != 0) {
                                            AuthorGroup row = new AuthorGroup((int) (sections.get(i).getChildren().get(j).getBiographies().get(w).getId()),
                                                    (int) sections.get(i).getChildren().get(j).getBiographies().get(w).getParent().getId(), sections.get(i).getChildren().get(j).getBiographies().get(w).getName(),
                                                    sections.get(i).getChildren().get(j).getBiographies().get(w).getCount(), sections.get(i).getChildren().get(j).getBiographies().get(w).getChildren().size());

                                            childGroup.children.get(0).contents.add(row);
                                        }
                                    }

                            }
                        }




                        // topGroup.children is non-null here, since this loop only runs when
                        // childCount is non-zero.
                        topGroup.children.add(childGroup);
                    }
                }

                // A section with a non-empty child list takes this branch even if every child was
                // skipped for a zero total; it then ends with an empty children list and no
                // contents.
                if (topGroup.children != null) {
                    // a copy of this node, sized by its done count, becomes its first child
                    if (sections.get(i).getDoneCount() != 0 && sections.get(i).getTotalCount() != sections.get(i).getDoneCount()) {
                        // Example: a section with total 8 and done 5 gets a copy with count 5
                        // inserted before its children; a total equal to the done count, or a done
                        // count of 0, adds nothing.
                        TreeNode doneCopy = new AuthorGroup(topGroup);
                        doneCopy.count = (int) (sections.get(i).getDoneCount());
                        if (topGroup.children == null) {
                            topGroup.children = new ArrayList<>();
                        }
                        topGroup.children.add(0, doneCopy);

                        if (topGroup.children.get(0).children == null) {
                            topGroup.children.get(0).contents = new ArrayList<>();

                            if (sections.get(i).getBiographies() != null)
                                for (int w = 0; w < sections.get(i).getBiographies().size(); w++) {
                                    if (sections.get(i).getBiographies().get(w).getChildren().size() != 0) {
                                        // Rows on a section's copy are built with a null count,
                                        // unlike the rows at every other level.
                                        AuthorGroup row = new AuthorGroup((int) (sections.get(i).getBiographies().get(w).getId()),
                                                (int) sections.get(i).getBiographies().get(w).getParent().getId(), sections.get(i).getBiographies().get(w).getName(),
                                                null, sections.get(i).getBiographies().get(w).getChildren().size());

                                        topGroup.children.get(0).contents.add(row);
                                    }
                                }
                        }
                    }

                } else {
                    // Sections without children carry their biography rows directly, each with its
                    // count.
                    topGroup.contents = new ArrayList<>();

                    if (sections.get(i).getBiographies() != null)
                        for (int w = 0; w < sections.get(i).getBiographies().size(); w++) {
                            if (sections.get(i).getBiographies().get(w).getChildren().size() != 0) {
                                AuthorGroup row = new AuthorGroup((int) (sections.get(i).getBiographies().get(w).getId()),
                                        (int) sections.get(i).getBiographies().get(w).getParent().getId(), sections.get(i).getBiographies().get(w).getName(),
                                        sections.get(i).getBiographies().get(w).getCount(), sections.get(i).getBiographies().get(w).getChildren().size());

                                topGroup.contents.add(row);
                            }
                        }
                }


                // Sections with a zero total never get here, so the tree keeps the input order
                // without them.
                items.add(topGroup);
            }
        }


        // Returns this load's own list, which the event then holds.
        return items;
    }

    /**
     * Runs on the executor thread through LoadTask; the repository is reached through
     * DependencyModule rather than through the component passed to the constructor.
     */
    private void loadItems() {
        postItems(buildItems(DependencyModule.provideComponent().getRepository().getBiographies()));
    }

    /**
     * The first load creates the event; later loads hand the new list to update on that same
     * object, so a subscriber that keeps the event sees it change.
     */
    private void postItems(List<AuthorGroup> items) {
        if (loadedEvent == null) {
            loadedEvent = new BookListEvent(items);
        } else {
            loadedEvent.update(items);
        }

        // Posted from the executor thread; which thread each subscriber handles it on is set by
        // that subscriber's EventBus thread mode.
        EventBus.getDefault().post(loadedEvent);
    }

    @Override
    public void startLoading() {
        // the returned preferences are not used
        OnelittleAngelApplication.instance.getSharedPreferences("SharedPreferences", Context.MODE_PRIVATE);
        // Each load fills its own list, so this clears no posted tree; it throws
        // if releaseItems ran first, since items is then null.
        items.clear();

        // Returns at once, and the tree arrives only through the posted event. Calling again
        // submits the same task again, and each run builds and posts its own list.
        OnelittleAngelApplication.instance.getComponent().getCancelableExecutor().submit(loadTask);
    }

    /**
     * An inner class, so run can reach the presenter's loadItems.
     */
    private class LoadTask implements Runnable {
        @Override public void run() {
            loadItems();
        }
    }

    @Override
    public void releaseItems() {
        // After release, startLoading would fail on the null list; a running load keeps its own.
        items = null;
    }
}
