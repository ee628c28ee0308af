/*
 * Builds the category tree from the repository's category sections and posts it through EventBus,
 * in the same flow as the book presenter. startLoading submits one CategoryLoadTask to the
 * cancelable executor. loadItems reads the categories, buildItems converts up to three levels of
 * content nodes into AuthorGroup items, and postItems wraps them in a single reused
 * ItemsLoadedEvent. Category totals and done counts drive every test, each node also carries its
 * id, and category items rather than biographies become rows. The field list is only cleared by
 * startLoading and nulled by releaseItems.
 */
package app.biography.tree;

import android.content.Context;

import com.sc.en.bouddhism.OnelittleAngelApplication;

import org.greenrobot.eventbus.EventBus;
import app.container.BaseController;
import app.container.Component;
import content.ContentNode;
import di.DependencyModule;
import events.ItemsLoadedEvent;
import trees.CategoryTree;
import entries.AuthorGroup;
import entries.TreeNode;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements CategoryTree; results reach callers only as ItemsLoadedEvent posts.
 */
public class CategoryTreePresenter extends BaseController
        implements CategoryTree {

    /**
     * Made once and resubmitted on each startLoading; it keeps no state.
     */
    private final CategoryLoadTask loadTask = new CategoryLoadTask();

    /**
     * Created on the first post and reused for every later one.
     */
    private ItemsLoadedEvent loadedEvent;

    /**
     * Cleared by startLoading and nulled by releaseItems; builds never touch it.
     */
    private List<AuthorGroup> items=null;

    public CategoryTreePresenter(Component component) {
        super(component);
        // Non-null at the start so the first startLoading can clear it.
        items=new ArrayList<>();
    }

    /**
     * Fills a fresh list on each load, as the book presenter does. Nodes with a category total of 0
     * are skipped, and every item is built with a null count.
     */
    private List<AuthorGroup> buildItems(List<ContentNode> sections) {
        // A local list that shadows the field; the build returns it and nothing else keeps it.
        List<AuthorGroup> items = new ArrayList<>();
        for (int i = 0; i < sections.size(); i++) {
            if (sections.get(i).getCategoryTotalCount() != 0) {
                AuthorGroup topGroup = new AuthorGroup();
                // Ids are narrowed to int at every level, while the book presenter sets no ids.
                topGroup.id = (int)sections.get(i).getId();
                topGroup.title = sections.get(i).getTitle();
                topGroup.count = (int) (sections.get(i).getCategoryTotalCount());
                // The done count goes into categoryDoneCount, not doneCount, at every level.
                topGroup.categoryDoneCount = (int) (sections.get(i).getCategoryDoneCount());
                int childCount = (sections.get(i).getChildren() != null) ? sections.get(i).getChildren().size() : 0;
                // Children are created whenever the section has any, even fully done: with
                // topGroup.children left null, adding any qualifying second-level
                // child below would then fail.
                if (childCount != 0 && topGroup.children == null) {
                    topGroup.children = new ArrayList<>();

                }

                // Runs to the null-checked length, so a section without a child list gets none.
                for (int j = 0; j < childCount; j++) {
                    // children of sections.get(i)
                    if(sections.get(i).getChildren().get(j).getCategoryTotalCount() != 0) {
                        // Like sections, second-level nodes are kept only with a non-zero category
                        // total.
                        AuthorGroup childGroup = new AuthorGroup();
                        childGroup.id = (int)sections.get(i).getChildren().get(j).getId();
                        childGroup.title = sections.get(i).getChildren().get(j).getTitle();
                        childGroup.count = (int) (sections.get(i).getChildren().get(j).getCategoryTotalCount());

                        childGroup.categoryDoneCount = (int) (sections.get(i).getChildren().get(j).getCategoryDoneCount());
                        // A null grandchild list counts as 0, so no third-level loop runs.
                        int grandchildCount = (sections.get(i).getChildren().get(j).getChildren() != null) ? sections.get(i).getChildren().get(j).getChildren().size() : 0;
                        if (grandchildCount != 0 && childGroup.children == null) {
                            childGroup.children = new ArrayList<>();
                        }

                        for (int k = 0; k < grandchildCount; k++) {
                            // children of sections.get(i).getChildren().get(j)
                            if(sections.get(i).getChildren().get(j).getChildren().get(k).getCategoryTotalCount() != 0) {
                                // Third-level nodes are given no children here; their category
                                // items become contents.
                                TreeNode grandchildGroup = new AuthorGroup();
                                grandchildGroup.id = (int)sections.get(i).getChildren().get(j).getChildren().get(k).getId();
                                grandchildGroup.title = sections.get(i).getChildren().get(j).getChildren().get(k).getTitle();
                                grandchildGroup.count = (int) (sections.get(i).getChildren().get(j).getChildren().get(k).getCategoryTotalCount());

                                grandchildGroup.categoryDoneCount = (int) (sections.get(i).getChildren().get(j).getChildren().get(k).getCategoryDoneCount());

                                if (sections.get(i).getChildren().get(j).getChildren().get(k).getCategoryItems() != null) {
                                    if (grandchildGroup.children == null) {
                                        grandchildGroup.contents = new ArrayList<>();

                                        if (sections.get(i).getChildren().get(j).getChildren().get(k).getCategoryItems() != null)
                                            for (int w = 0; w < sections.get(i).getChildren().get(j).getChildren().get(k).getCategoryItems().size(); w++) {
                                                // A category item becomes a row only if it has at
                                                // least one child. Its count argument is null, its
                                                // child count is passed last, and getParent must
                                                // return a node for the parent id.
                                                if (sections.get(i).getChildren().get(j).getChildren().get(k).getCategoryItems().get(w).getChildren().size() != 0) {
                                                    AuthorGroup row = new AuthorGroup((int) (sections.get(i).getChildren().get(j).getChildren().get(k).getCategoryItems().get(w).getId()),
                                                            (int)sections.get(i).getChildren().get(j).getChildren().get(k).getCategoryItems().get(w).getParent().getId(), sections.get(i).getChildren().get(j).getChildren().get(k).getCategoryItems().get(w).getName(),
                                                            null, sections.get(i).getChildren().get(j).getChildren().get(k).getCategoryItems().get(w).getChildren().size());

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

                        // Rows for the second level are built only when no grandchild list was
                        // made for this node.
                        if(sections.get(i).getChildren().get(j).getCategoryItems() != null)
                        {
                            if (childGroup.children == null) {
                                childGroup.contents = new ArrayList<>();

                                if (sections.get(i).getChildren().get(j).getCategoryItems() != null)
                                    for (int w = 0; w < sections.get(i).getChildren().get(j).getCategoryItems().size(); w++) {
                                        if (sections.get(i).getChildren().get(j).getCategoryItems().get(w).getChildren().size() != 0) {
                                            AuthorGroup row = new AuthorGroup((int) (sections.get(i).getChildren().get(j).getCategoryItems().get(w).getId()),
                                                    (int)sections.get(i).getChildren().get(j).getCategoryItems().get(w).getParent().getId(), sections.get(i).getChildren().get(j).getCategoryItems().get(w).getName(),
                                                    null, sections.get(i).getChildren().get(j).getCategoryItems().get(w).getChildren().size());

                                            childGroup.contents.add(row);
                                        }
                                    }

                            }
                        }


                        // a copy of this node, sized by its done count, becomes its first child
                        if (sections.get(i).getChildren().get(j).getCategoryDoneCount() != 0 && sections.get(i).getChildren().get(j).getCategoryTotalCount() != sections.get(i).getChildren().get(j).getCategoryDoneCount()) {
                            // Unlike in the book presenter, this copy does not need grandchildren:
                            // any partly done second-level node gets one. Example: category total
                            // 5, done 2 and no grandchildren give contents from its items, then a
                            // new children list holding a copy with count 2; done 0 or done 5 give
                            // no copy.
                            TreeNode doneCopy = new AuthorGroup(childGroup);
                            doneCopy.count = (int) (sections.get(i).getChildren().get(j).getCategoryDoneCount());
                            // Null here only for a node with no grandchildren, so such a node ends
                            // with both contents and a children list holding the copy.
                            if (childGroup.children == null) {
                                childGroup.children = new ArrayList<>();
                            }
                            childGroup.children.add(0, doneCopy);

                            // This depends on what AuthorGroup's copy constructor carries over;
                            // when children is null, the node's category items are added again as
                            // the copy's contents.
                            if (childGroup.children.get(0).children == null) {
                                childGroup.children.get(0).contents = new ArrayList<>();

                                if (sections.get(i).getChildren().get(j).getCategoryItems() != null)
                                    for (int w = 0; w < sections.get(i).getChildren().get(j).getCategoryItems().size(); w++) {
                                        if (sections.get(i).getChildren().get(j).getCategoryItems().get(w).getChildren().size() != 0) {
                                            AuthorGroup row = new AuthorGroup((int) (sections.get(i).getChildren().get(j).getCategoryItems().get(w).getId()),
                                                    (int)sections.get(i).getChildren().get(j).getCategoryItems().get(w).getParent().getId(), sections.get(i).getChildren().get(j).getCategoryItems().get(w).getName(),
                                                    null, sections.get(i).getChildren().get(j).getCategoryItems().get(w).getChildren().size());


                                            childGroup.children.get(0).contents.add(row);
                                        }
                                    }

                            }
                        }



                        // Non-null here because the loop runs only when childCount is non-zero.
                        topGroup.children.add(childGroup);
                    }
                }

                // Taken whenever the section had a non-empty child list, even if every child was
                // skipped; such a section ends with an empty children list and no contents.
                if (topGroup.children != null) {
                    // a copy of this node, sized by its done count, becomes its first child
                    if (sections.get(i).getCategoryDoneCount() != 0 && sections.get(i).getCategoryTotalCount() != sections.get(i).getCategoryDoneCount()) {
                        // Example: category total 12 and done 4 insert a copy with count 4 before
                        // the section's children; done 12 or done 0 insert nothing.
                        TreeNode doneCopy = new AuthorGroup(topGroup);
                        doneCopy.count = (int) (sections.get(i).getCategoryDoneCount());
                        if (topGroup.children == null) {
                            topGroup.children = new ArrayList<>();
                        }
                        topGroup.children.add(0, doneCopy);

                        if (topGroup.children.get(0).children == null) {
                            topGroup.children.get(0).contents = new ArrayList<>();

                            if (sections.get(i).getCategoryItems() != null)
                                for (int w = 0; w < sections.get(i).getCategoryItems().size(); w++) {
                                    if (sections.get(i).getCategoryItems().get(w).getChildren().size() != 0) {
                                        AuthorGroup row = new AuthorGroup((int) (sections.get(i).getCategoryItems().get(w).getId()),
                                                (int)sections.get(i).getCategoryItems().get(w).getParent().getId(), sections.get(i).getCategoryItems().get(w).getName(),
                                                null, sections.get(i).getCategoryItems().get(w).getChildren().size());

                                        topGroup.children.get(0).contents.add(row);
                                    }
                                }
                        }
                    }

                } else {
                    // Sections without children hold their category item rows directly.
                    topGroup.contents = new ArrayList<>();

                    if (sections.get(i).getCategoryItems() != null)
                        for (int w = 0; w < sections.get(i).getCategoryItems().size(); w++) {
                            if (sections.get(i).getCategoryItems().get(w).getChildren().size() != 0) {
                                AuthorGroup row = new AuthorGroup((int) (sections.get(i).getCategoryItems().get(w).getId()),
                                        (int)sections.get(i).getCategoryItems().get(w).getParent().getId(), sections.get(i).getCategoryItems().get(w).getName(),
                                        null, sections.get(i).getCategoryItems().get(w).getChildren().size());

                                topGroup.contents.add(row);
                            }
                        }
                }


                // Only sections with a non-zero category total are added, in input order.
                items.add(topGroup);
            }
        }


        return items;
    }

    /**
     * Runs on the executor thread; the categories come from the component given by
     * DependencyModule, not from the constructor's component.
     */
    private void loadItems() {
        postItems(buildItems(DependencyModule.provideComponent().getRepository().getCategories()));
    }

    /**
     * The first post creates the event; later ones update the same object, so subscribers that
     * keep it see the new list.
     */
    private void postItems(List<AuthorGroup> items) {
        if (loadedEvent == null) {
            loadedEvent = new ItemsLoadedEvent(items);
        } else {
            loadedEvent.update(items);
        }

        // Posted from the executor thread; each subscriber's thread mode decides where it is
        // handled.
        EventBus.getDefault().post(loadedEvent);
    }

    @Override
    public void startLoading() {
        // the returned preferences are not used
        OnelittleAngelApplication.instance.getSharedPreferences("SharedPreferences", Context.MODE_PRIVATE);
        // Each load fills its own list, so this clears no posted tree; it fails after releaseItems,
        // since items is then null.
        items.clear();

        // Returns at once; a second call resubmits the same task, and each run builds and posts
        // its own list.
        OnelittleAngelApplication.instance.getComponent().getCancelableExecutor().submit(loadTask);
    }

    /**
     * An inner class, so run can call the presenter's loadItems.
     */
    private class CategoryLoadTask implements Runnable {
        @Override public void run() {
            loadItems();
        }
    }

    @Override
    public void releaseItems() {
        // After this, startLoading fails on the null list, while a build already running still
        // returns and posts its own list.
        items = null;
    }

}
