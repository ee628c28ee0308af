/*
 * Shows one tab of a table of contents as a card list backed by a presenter, and sizes the
 * surrounding pager, list, container and border views so the expanded tree fits in the activity's
 * scroll view. onCreate creates the presenter, onStart and onStop tie it to the default EventBus,
 * and onContentCreated asks it to reload when it has no items. When the stub layout inflates, the
 * fragment builds the list adapter and either resizes at once or waits for onDataChanged, which
 * resizes at most once per layoutAdjusted flag. updateListHeight reads stored card heights and the
 * expanded path from shared preferences, computes heights in two passes, then picks which list to
 * load from a stored position and resets that position to 2.
 */
package app.tablecontents.movements;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.sc.en.bouddhism.OnelittleAngelApplication;
import com.sc.en.bouddhism.R;
import com.sc.en.bouddhism.layers.mvp.common.customs.viewpagers.ViewPagerNative;
import com.sc.en.bouddhism.layers.mvp.tablecontents.TableContentsActivity;

import app.contents.list.CardListAdapter;
import entries.AuthorEntry;
import entries.ContentItem;
import di.PresenterFactory;
import tabs.BookListView;
import tabs.ContentsPresenter;
import tabs.TabFragment;

import org.greenrobot.eventbus.EventBus;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * List tab for the movements category. It keeps the presenter, the item list handed to the
 * adapter, and three flags that decide when the list and outer layouts get resized.
 */
public class MovementsFragment extends TabFragment implements BookListView {

    /**
     * Created lazily on the first updateListHeight call from the application-wide private
     * preferences file. It holds the measured card heights, the expanded path and the current tab
     * position.
     */
    private SharedPreferences prefs;
    /**
     * Editor taken once from prefs and reused by every write in updateListHeight, which mixes
     * apply and commit on it.
     */
    private SharedPreferences.Editor prefsEditor;
    /**
     * The same list instance is passed to the adapter in onStubInflated, and onDestroy sets this
     * field to null.
     */
    private List<ContentItem> items = new ArrayList<>();
    /**
     * True from onStubInflated until onStubRemoved. isDataLoaded reports it.
     */
    private boolean stubShown = false;
    /**
     * Set in onContentCreated from whether the presenter had items. onStubInflated reads it to
     * decide whether to resize right away or wait for onDataChanged.
     */
    private boolean listEmpty = false;
    /**
     * Becomes true after the first resize from onStubInflated or onDataChanged, so later data
     * changes only refresh the adapter and do not resize again.
     */
    private boolean layoutAdjusted = false;
    /**
     * Null until onCreate and again after onDestroy. Every method that calls presenter expects to
     * run between those two points.
     */
    private ContentsPresenter presenter = null;


    /**
     * Factory that sets the argument bundle before the fragment is attached, so the tab type
     * survives re-creation through getArguments.
     */
    public static MovementsFragment newInstance() {
        MovementsFragment fragment = new MovementsFragment();
        Bundle args = new Bundle();
        // "TYPE" is read back in onCreate and stored as screenTitle, which is passed to the list
        // adapter.
        args.putString("TYPE", "movements");
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Scrolls the activity's scroll view back to the top, then sets listEmpty. When the presenter
     * holds no items, it asks the presenter to reload. This relies on onCreate having set
     * presenter first.
     */
    @Override
    protected void onContentCreated(View rootView) {
        super.onContentCreated(rootView);
        ((TableContentsActivity)getActivity()).scrollView.smoothScrollTo(0,0);
        // For example, a first visit with no cached items sets listEmpty to true and calls reload.
        // onStubInflated then skips the immediate resize and leaves it to onDataChanged.
        if (presenter.getItems().isEmpty()){
            listEmpty = true;
            presenter.reload();
        } else {
            listEmpty = false;
        }
    }

    @Override
    public boolean isDataLoaded() {
        return stubShown;
    }

    @Override
    protected void onStubInflated(View stubRootView, Bundle savedInstanceState) {
        stubShown = true;
        isDataLoaded();
        // With a null stub root, no views are bound and no adapter is built. A later onDataChanged
        // would then reach dataSource without it having been set here.
        if (stubRootView != null) {
            headerCard = stubRootView.findViewById(R.id.cv_no_contents);
            listView = stubRootView.findViewById(R.id.base_list_view);
            dataSource = new CardListAdapter<>(getActivity(), presenter, screenTitle, items);
            // After a restore, return or reload, only the pager padding is cleared. Resizing waits
            // for onDataChanged.
            if (TableContentsActivity.isRestoring || TableContentsActivity.isReturning || TableContentsActivity.isReloading) {
                ViewPagerNative viewPagerNative = getActivity().findViewById(R.id.viewpager);
                if (viewPagerNative != null) {
                    // Zeroes all four paddings of the pager found in the activity layout. The null
                    // check skips this when the activity has no view with that id.
                    viewPagerNative.setPadding(0, 0, 0, 0);
                }
            } else {
                // Resizing here needs the presenter's items, so it runs only when onContentCreated
                // found some. Setting layoutAdjusted stops onDataChanged from resizing a second
                // time.
                if (!listEmpty) {
                    updateListHeight();
                    layoutAdjusted = true;
                }
            }
        }
    }

    @Override
    protected void onStubRemoved(LayoutInflater inflater) {
        ViewGroup parentView = (ViewGroup) getView();
        // removeAllViewsInLayout drops the children without requesting a layout pass. The addView
        // that follows does request one.
        parentView.removeAllViewsInLayout();
        // The inflater receives the parent only for layout parameters, because attachToRoot is
        // false. The view is then attached by the explicit addView.
        parentView.addView(inflater.inflate(R.layout.viewstub, parentView, false));
        stubShown = false;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered here and removed with unregister in onStop; the two calls must stay paired.
        EventBus.getDefault().register(presenter);
    }
    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(presenter);
    }

    @Override
    public void onCreate(Bundle savedState){
        super.onCreate(savedState);
        if (getArguments() != null) {
            screenTitle = getArguments().getString("TYPE");
        }
        // The presenter is created only once and is kept across repeated calls until onDestroy clears it.
        if (null == presenter) {
            presenter = PresenterFactory.create(this);
        }
    }

    @Override
    public void onDataChanged() {
        dataSource.notifyDataSetChanged();
        if(!layoutAdjusted) {
            updateListHeight();
            layoutAdjusted = true;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // After onDestroy both presenter and items are null, so no method that reads them may run
        // afterwards.
        presenter = null;
        items = null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.base_fragment;
    }

    @Override
    protected int getStubLayoutId() {
        return R.layout.viewstub_fragment;
    }

    // Resizes the pager, the list and the outer layouts so the expanded table of contents fits.
    private void updateListHeight() {

        // getMetrics fills the metrics first. On newer systems getRealMetrics overwrites them, and
        // screenHeight comes from whichever branch below runs.
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int screenHeight;
        int realWidth;
        // From API 17, getRealMetrics gives the full physical display height, including system
        // bars.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
        {
            getActivity().getWindowManager().getDefaultDisplay().getRealMetrics(displaymetrics);
            screenHeight = displaymetrics.heightPixels;
        }
        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
        {
            // On API 14 to 16, the raw size comes from hidden Display methods looked up by
            // reflection. Any failure in the lookup or the call falls back to the height reported
            // by getHeight.
            try
            {
                Display display = getActivity().getWindowManager().getDefaultDisplay();
                Method mGetRawH = Display.class.getMethod("getRawHeight");
                Method mGetRawW = Display.class.getMethod("getRawWidth");
                realWidth = (Integer) mGetRawW.invoke(display);
                screenHeight = (Integer) mGetRawH.invoke(display);
            }
            catch (Exception ex)
            {
                realWidth = getActivity().getWindowManager().getDefaultDisplay().getWidth();
                screenHeight = getActivity().getWindowManager().getDefaultDisplay().getHeight();
            }
        }
        else
        {
            // Before API 14, only the height reported by the display is available, without any raw
            // size.
            realWidth = getActivity().getWindowManager().getDefaultDisplay().getWidth();
            screenHeight = getActivity().getWindowManager().getDefaultDisplay().getHeight();
        }

        int viewPagerHeight = 0;
        // The cast requires the pager to sit directly inside a LinearLayout. Otherwise this throws
        // ClassCastException.
        LinearLayout.LayoutParams viewPagerParams =
                (LinearLayout.LayoutParams) ((TableContentsActivity)getActivity()).viewPager.getLayoutParams();
        if (prefs == null) {
            prefs = OnelittleAngelApplication.instance
                    .getSharedPreferences("SharedPreferences", Context.MODE_PRIVATE);
        }
        if (prefsEditor == null) {
            prefsEditor = prefs.edit();
        }

        // Both heights are read from preferences, with 0 when absent. With 0 every card term in
        // the formulas below drops out, so the result is header plus margin and the
        // screen-minus-header floor decides the height.
        int mCardViewMeasuredHeight = prefs.getInt("mCardViewMeasuredHeight", 0);
        int mContentCardViewMeasuredHeight = prefs.getInt("mContentCardViewMeasuredHeight", 0);


        // An empty or null item list shows the header card and stores position 2, which makes the
        // final branch of this method call loadAllList.
        if (presenter.getItems() == null || presenter.getItems().size() == 0) {
            headerCard.setVisibility(View.VISIBLE);
            prefsEditor.putInt("table_contents_current_position", 2).apply();
        } else {
            headerCard.setVisibility(View.GONE);
        }

        // The stored path for this tab has indexes joined by " - ". For example "1 - 0" means
        // child 0 of top-level item 1. Each part is parsed as an int when it is used.
        String[] positions = prefs.getString(getResources()
                .getString(R.string.movements), "")
                .split(" - ");
        // This check must come before the one-part branch, because "-1" and "" each split into a
        // single part. Reaching parseInt with them would throw or produce index -1.
        if (prefs.getString(getResources().getString(R.string.movements), "").equals("-1")
                || prefs.getString(getResources().getString(R.string.movements), "").equals("")
                || presenter.getItems().size() == 0) {
            // Collapsed layout: one card per item plus one extra card, then header and margin. For
            // example, with card 100, 4 items, header 200 and margin 16, the result is 100*5 + 200
            // + 16 = 716.
            viewPagerHeight = (int) (mCardViewMeasuredHeight * (presenter.getItems().size() + 1) +
                    TableContentsActivity.headerHeight
                    + OnelittleAngelApplication.instance.getResources()
                    .getDimension(R.dimen.activity_horizontal_margin));
            // This floor adds the margin. With screen 1920 and header 200, the 716 from the
            // example above is below 1720 and becomes 1720 + 16 = 1736. The nested floors further
            // down leave the margin out.
            if (viewPagerHeight < screenHeight - TableContentsActivity.headerHeight) {
                viewPagerHeight = (int) (screenHeight - TableContentsActivity.headerHeight
                        + OnelittleAngelApplication.instance.getResources()
                        .getDimension(R.dimen.activity_horizontal_margin));
            }
            // With exactly one item, its subtree is counted as if expanded. When both children and
            // contents exist, the contents check runs second and its value replaces the children
            // value.
            if (presenter.getItems().size() == 1) {
                if (((AuthorEntry) presenter.getItems()
                        .get(0)).children != null) {
                    // Adds one card for the expanded node and one card per child. For example, 3
                    // children with card 100 and header 200 give 100*2 + 200 + 100 + 300 + 16 =
                    // 816, which is raised to the floor of 1720 on a 1920 screen.
                    viewPagerHeight = (int) (mCardViewMeasuredHeight
                            * (presenter.getItems().size() + 1) +
                            TableContentsActivity.headerHeight
                            + mCardViewMeasuredHeight
                            + mCardViewMeasuredHeight * ((AuthorEntry) presenter.getItems()
                            .get(0)).children
                            .size() + OnelittleAngelApplication.instance.getResources()
                            .getDimension(R.dimen.activity_horizontal_margin));
                    if (viewPagerHeight < screenHeight
                            - TableContentsActivity.headerHeight) {
                        viewPagerHeight = screenHeight
                                - TableContentsActivity.headerHeight;
                    }
                }
                if (((AuthorEntry) presenter.getItems()
                        .get(0)).contents != null) {
                    viewPagerHeight = (int) (mCardViewMeasuredHeight
                            * (presenter.getItems().size() + 1) +
                            TableContentsActivity.headerHeight
                            + mCardViewMeasuredHeight
                            + mContentCardViewMeasuredHeight * ((AuthorEntry) presenter.getItems()
                            .get(0)).contents
                            .size() + OnelittleAngelApplication.instance.getResources()
                            .getDimension(R.dimen.activity_horizontal_margin));
                    if (viewPagerHeight < screenHeight
                            - TableContentsActivity.headerHeight) {
                        viewPagerHeight = screenHeight
                                - TableContentsActivity.headerHeight;
                    }
                }
            }
        } else if (positions.length != 0 && positions.length == 1) {
            // One-part path: positions[0] indexes the top-level items, and that item is cast to
            // AuthorEntry. A stored index at or beyond the item count throws
            // IndexOutOfBoundsException.
            if (((AuthorEntry) presenter.getItems()
                    .get(Integer.parseInt(positions[0]))).children != null) {
                // Expanded top-level node: the item cards, one card for the node, and one card per
                // child. For example, 4 items, card 100, 3 children, header 200 and margin 16 give
                // 500 + 200 + 100 + 300 + 16 = 1116, raised to 1720 on a 1920 screen.
                viewPagerHeight = (int) (mCardViewMeasuredHeight * (presenter.getItems().size() + 1) +
                        TableContentsActivity.headerHeight
                        + mCardViewMeasuredHeight
                        + mCardViewMeasuredHeight * ((AuthorEntry) presenter.getItems()
                        .get(Integer.parseInt(positions[0]))).children
                        .size() + OnelittleAngelApplication.instance.getResources()
                        .getDimension(R.dimen.activity_horizontal_margin));
                if (viewPagerHeight < screenHeight
                        - TableContentsActivity.headerHeight) {
                    viewPagerHeight = screenHeight
                            - TableContentsActivity.headerHeight;
                }
            } else if (((AuthorEntry) presenter.getItems()
                    .get(Integer.parseInt(positions[0]))).contents == null) {
                viewPagerHeight = (int) (mCardViewMeasuredHeight * (presenter.getItems().size() + 1) +
                        TableContentsActivity.headerHeight
                        + OnelittleAngelApplication.instance.getResources()
                        .getDimension(R.dimen.activity_horizontal_margin));
            } else {
                // Contents rows use the separate content-card height. For example, 5 contents at
                // 150 with card 100, 4 items and header 200 give 500 + 200 + 100 + 750 + 16 =
                // 1566.
                viewPagerHeight = (int) (mCardViewMeasuredHeight * (presenter.getItems().size() + 1) +
                        TableContentsActivity.headerHeight
                        + mCardViewMeasuredHeight
                        + mContentCardViewMeasuredHeight * ((AuthorEntry) presenter.getItems()
                        .get(Integer.parseInt(positions[0]))).contents
                        .size() + OnelittleAngelApplication.instance.getResources()
                        .getDimension(R.dimen.activity_horizontal_margin));
                if (viewPagerHeight < screenHeight
                        - TableContentsActivity.headerHeight) {
                    viewPagerHeight = screenHeight
                            - TableContentsActivity.headerHeight;
                }
            }
        } else if (positions.length != 0 && positions.length == 2) {
            if (((AuthorEntry) presenter.getItems()
                    .get(Integer.parseInt(positions[0]))).children
                    .get(Integer.parseInt(positions[1]))
                    .children != null) {
                // Adds the top-level item's children and the selected child's children, each at
                // card height. For example, 3 and 5 children with card 100, 4 items and header 200
                // give 500 + 200 + 100 + 300 + 500 + 16 = 1616, raised to 1720.
                viewPagerHeight = (int) (mCardViewMeasuredHeight
                        * (presenter.getItems().size() + 1) +
                        TableContentsActivity.headerHeight
                        + mCardViewMeasuredHeight
                        + mCardViewMeasuredHeight * ((AuthorEntry) presenter.getItems()
                        .get(Integer.parseInt(positions[0]))).children
                        .size() + ((AuthorEntry) presenter.getItems()
                        .get(Integer.parseInt(positions[0]))).children
                        .get(Integer.parseInt(positions[1])).children
                        .size() * mCardViewMeasuredHeight + OnelittleAngelApplication.instance.getResources()
                        .getDimension(R.dimen.activity_horizontal_margin));
                if (viewPagerHeight < screenHeight
                        - TableContentsActivity.headerHeight) {
                    viewPagerHeight = screenHeight
                            - TableContentsActivity.headerHeight;
                }
            }

            if (((AuthorEntry) presenter.getItems()
                    .get(Integer.parseInt(positions[0]))).children
                    .get(Integer.parseInt(positions[1]))
                    .contents != null) {
                // Same shape as the branch above, but the last level counts contents at the
                // content-card height. With 5 contents at 150, the example gives 500 + 200 + 100 +
                // 300 + 750 + 16 = 1866, which stays above the 1720 floor.
                viewPagerHeight = (int) (mCardViewMeasuredHeight
                        * (presenter.getItems().size() + 1) +
                        TableContentsActivity.headerHeight
                        + mCardViewMeasuredHeight
                        + mCardViewMeasuredHeight * ((AuthorEntry) presenter.getItems()
                        .get(Integer.parseInt(positions[0]))).children
                        .size() + ((AuthorEntry) presenter.getItems()
                        .get(Integer.parseInt(positions[0]))).children
                        .get(Integer.parseInt(positions[1])).contents
                        .size() * mContentCardViewMeasuredHeight
                        + OnelittleAngelApplication.instance.getResources()
                        .getDimension(R.dimen.activity_horizontal_margin));
                if (viewPagerHeight < screenHeight
                        - TableContentsActivity.headerHeight) {
                    viewPagerHeight = screenHeight
                            - TableContentsActivity.headerHeight;
                }
            }
        } else if (positions.length != 0 && positions.length == 3) {
            if (((AuthorEntry) ((AuthorEntry) presenter.getItems()
                    .get(Integer.parseInt(positions[0]))).children
                    .get(Integer.parseInt(positions[1])).children
                    .get(Integer.parseInt(positions[2])))
                    .children != null) {
                // Sums one card per entry at each of the three levels plus the grandchild's
                // children. The expanded node still adds only a single extra card, however deep
                // the path goes.
                viewPagerHeight = (int) (mCardViewMeasuredHeight
                        * (presenter.getItems().size() + 1) +
                        TableContentsActivity.headerHeight
                        + mCardViewMeasuredHeight
                        + mCardViewMeasuredHeight * ((AuthorEntry) presenter.getItems()
                        .get(Integer.parseInt(positions[0]))).children
                        .size() + ((AuthorEntry) presenter.getItems()
                        .get(Integer.parseInt(positions[0]))).children
                        .get(Integer.parseInt(positions[1])).children
                        .size() * mCardViewMeasuredHeight + ((AuthorEntry) ((AuthorEntry) presenter.getItems()
                        .get(Integer.parseInt(positions[0]))).children
                        .get(Integer.parseInt(positions[1])).children
                        .get(Integer.parseInt(positions[2]))).children
                        .size() * mCardViewMeasuredHeight + OnelittleAngelApplication.instance.getResources()
                        .getDimension(R.dimen.activity_horizontal_margin));
                if (viewPagerHeight < screenHeight
                        - TableContentsActivity.headerHeight) {
                    viewPagerHeight = screenHeight
                            - TableContentsActivity.headerHeight;
                }
            }

            if (((AuthorEntry) ((AuthorEntry) presenter.getItems()
                    .get(Integer.parseInt(positions[0]))).children
                    .get(Integer.parseInt(positions[1])).children
                    .get(Integer.parseInt(positions[2]))).contents != null) {
                // Like the branch above, but the deepest level counts contents at the content-card
                // height instead of children at the card height.
                viewPagerHeight = (int) (mCardViewMeasuredHeight
                        * (presenter.getItems().size() + 1) +
                        TableContentsActivity.headerHeight
                        + mCardViewMeasuredHeight
                        + mCardViewMeasuredHeight * ((AuthorEntry) presenter.getItems()
                        .get(Integer.parseInt(positions[0]))).children
                        .size() + ((AuthorEntry) presenter.getItems()
                        .get(Integer.parseInt(positions[0]))).children
                        .get(Integer.parseInt(positions[1])).children
                        .size() * mCardViewMeasuredHeight + ((AuthorEntry) ((AuthorEntry) presenter.getItems()
                        .get(Integer.parseInt(positions[0]))).children
                        .get(Integer.parseInt(positions[1])).children
                        .get(Integer.parseInt(positions[2]))).contents
                        .size() * mContentCardViewMeasuredHeight
                        + OnelittleAngelApplication.instance.getResources()
                        .getDimension(R.dimen.activity_horizontal_margin));
                if (viewPagerHeight < screenHeight
                        - TableContentsActivity.headerHeight) {
                    viewPagerHeight = screenHeight
                            - TableContentsActivity.headerHeight;
                }
            }
        }

        // The layout is rebuilt only when the pager's measured height differs from the computed
        // one. This avoids a layout pass when nothing changed, but it also skips the container and
        // border sizing below in that case.
        if (((TableContentsActivity)getActivity()).viewPager.getMeasuredHeight() != viewPagerHeight) {
            // Raises the height to screen minus header plus margin. For example, a computed 716
            // becomes 1736 on a 1920 screen with header 200 and margin 16.
            if(viewPagerHeight < screenHeight
                    - TableContentsActivity.headerHeight) {
                viewPagerHeight = (int) (screenHeight
                        - TableContentsActivity.headerHeight
                        + OnelittleAngelApplication.instance.getResources()
                        .getDimension(R.dimen.activity_horizontal_margin));
            }
            // The pager and the list below take the same height. A value still under the floor is
            // replaced by the floor plus margin.
            viewPagerParams.height = viewPagerHeight < screenHeight
                    - TableContentsActivity.headerHeight ?
                    (int) (screenHeight
                            - TableContentsActivity.headerHeight
                            + getResources().getDimension(R.dimen.activity_horizontal_margin)) : viewPagerHeight;
            ((TableContentsActivity)getActivity()).viewPager.setLayoutParams(viewPagerParams);

            // The cast requires the list view's parent to be a FrameLayout.
            FrameLayout.LayoutParams listParams =
                    (FrameLayout.LayoutParams) listView.getLayoutParams();
            listParams.height = viewPagerHeight < screenHeight
                    - TableContentsActivity.headerHeight ?
                    (int) (screenHeight
                            - TableContentsActivity.headerHeight
                            + getResources().getDimension(R.dimen.activity_horizontal_margin)) : viewPagerHeight;
            listView.setLayoutParams(listParams);

            // From here viewPagerHeight is recomputed with the container formulas, and the earlier
            // pager value is overwritten. The cast requires the container's parent to be a
            // FrameLayout.
            FrameLayout.LayoutParams containerParams =
                    (FrameLayout.LayoutParams) ((TableContentsActivity)getActivity()).contentContainer.getLayoutParams();
            if (prefs.getString(getResources().getString(R.string.movements), "").equals("-1")
                    || prefs.getString(getResources().getString(R.string.movements), "").equals("")
                    || presenter.getItems().size() == 0) {
                // This second pass sizes the outer layouts. Here the margin is counted per row:
                // (card + margin) * (items + 1) + header + margin. The result is used only when it
                // exceeds the full screen height.
                if ((int)((mCardViewMeasuredHeight
                        + getResources().getDimension(R.dimen.activity_horizontal_margin))
                        * (presenter.getItems().size() + 1)+ TableContentsActivity.headerHeight
                        + OnelittleAngelApplication.instance.getResources()
                        .getDimension(R.dimen.activity_horizontal_margin)) > screenHeight) {
                    viewPagerHeight = (int)((mCardViewMeasuredHeight
                            + getResources().getDimension(R.dimen.activity_horizontal_margin))
                            * (presenter.getItems().size() + 1)+ TableContentsActivity.headerHeight
                            + OnelittleAngelApplication.instance.getResources()
                            .getDimension(R.dimen.activity_horizontal_margin));
                } else {
                    viewPagerHeight = screenHeight;
                }
                // The single-item case repeats the pager formulas unchanged, so it has no second
                // extra card. It can replace the per-row result just computed, with contents
                // winning over children when both exist.
                if (presenter.getItems().size() == 1) {
                    if (((AuthorEntry) presenter.getItems()
                            .get(0)).children != null) {
                        viewPagerHeight = (int) (mCardViewMeasuredHeight
                                * (presenter.getItems().size() + 1) +
                                TableContentsActivity.headerHeight
                                + mCardViewMeasuredHeight
                                + mCardViewMeasuredHeight * ((AuthorEntry) presenter.getItems()
                                .get(0)).children
                                .size() + OnelittleAngelApplication.instance.getResources()
                                .getDimension(R.dimen.activity_horizontal_margin));
                        if (viewPagerHeight < screenHeight
                                - TableContentsActivity.headerHeight) {
                            viewPagerHeight = screenHeight
                                    - TableContentsActivity.headerHeight;
                        }
                    }
                    if (((AuthorEntry) presenter.getItems()
                            .get(0)).contents != null) {
                        viewPagerHeight = (int) (mCardViewMeasuredHeight
                                * (presenter.getItems().size() + 1) +
                                TableContentsActivity.headerHeight
                                + mCardViewMeasuredHeight
                                + mContentCardViewMeasuredHeight * ((AuthorEntry) presenter.getItems()
                                .get(0)).contents
                                .size() + OnelittleAngelApplication.instance.getResources()
                                .getDimension(R.dimen.activity_horizontal_margin));
                        if (viewPagerHeight < screenHeight
                                - TableContentsActivity.headerHeight) {
                            viewPagerHeight = screenHeight
                                    - TableContentsActivity.headerHeight;
                        }
                    }
                }
            } else if (positions.length != 0 && positions.length == 1) {
                if (((AuthorEntry) presenter.getItems()
                        .get(Integer.parseInt(positions[0]))).children != null) {
                    // In the container pass an expanded node adds two cards instead of one. The
                    // container height therefore runs one card taller than the pager for the same
                    // path.
                    viewPagerHeight = (int) (mCardViewMeasuredHeight
                            * (presenter.getItems().size() + 1) +
                            TableContentsActivity.headerHeight
                            + mCardViewMeasuredHeight * 2
                            + mCardViewMeasuredHeight * ((AuthorEntry) presenter.getItems()
                            .get(Integer.parseInt(positions[0]))).children
                            .size() + OnelittleAngelApplication.instance.getResources()
                            .getDimension(R.dimen.activity_horizontal_margin));
                } else if (((AuthorEntry) presenter.getItems()
                        .get(Integer.parseInt(positions[0]))).contents == null) {
                    // A node with neither children nor contents falls back to the per-row margin
                    // formula, floored at the full screen height, as in the empty case.
                    if ((int)((mCardViewMeasuredHeight
                            + getResources().getDimension(R.dimen.activity_horizontal_margin))
                            * (presenter.getItems().size() + 1)+ TableContentsActivity.headerHeight
                            + OnelittleAngelApplication.instance.getResources()
                            .getDimension(R.dimen.activity_horizontal_margin)) > screenHeight) {
                        viewPagerHeight = (int)((mCardViewMeasuredHeight
                                + getResources().getDimension(R.dimen.activity_horizontal_margin))
                                * (presenter.getItems().size() + 1)+ TableContentsActivity.headerHeight
                                + OnelittleAngelApplication.instance.getResources()
                                .getDimension(R.dimen.activity_horizontal_margin));
                    } else {
                        viewPagerHeight = screenHeight;
                    }
                } else {
                    // Contents of the expanded node counted at the content-card height, plus two
                    // extra cards. No floor is applied in this branch, so the container height
                    // check further down decides.
                    viewPagerHeight = (int) (mCardViewMeasuredHeight
                            * (presenter.getItems().size() + 1) +
                            TableContentsActivity.headerHeight
                            + mCardViewMeasuredHeight * 2
                            + mContentCardViewMeasuredHeight * ((AuthorEntry) presenter.getItems()
                            .get(Integer.parseInt(positions[0]))).contents
                            .size() + OnelittleAngelApplication.instance.getResources()
                            .getDimension(R.dimen.activity_horizontal_margin));
                }
            } else if (positions.length != 0 && positions.length == 2) {
                // Two-part path in the container pass. Each level is counted as in the pager pass,
                // but with two extra cards for the expanded node, and contents replace children
                // when both exist.
                if (((AuthorEntry) presenter.getItems()
                        .get(Integer.parseInt(positions[0]))).children
                        .get(Integer.parseInt(positions[1]))
                        .children != null) {
                    viewPagerHeight = (int) (mCardViewMeasuredHeight
                            * (presenter.getItems().size() + 1) +
                            TableContentsActivity.headerHeight
                            + mCardViewMeasuredHeight * 2
                            + mCardViewMeasuredHeight * ((AuthorEntry) presenter.getItems()
                            .get(Integer.parseInt(positions[0]))).children
                            .size() + ((AuthorEntry) presenter.getItems()
                            .get(Integer.parseInt(positions[0]))).children
                            .get(Integer.parseInt(positions[1])).children
                            .size() * mCardViewMeasuredHeight + OnelittleAngelApplication.instance.getResources()
                            .getDimension(R.dimen.activity_horizontal_margin));
                    if (viewPagerHeight < screenHeight
                            - TableContentsActivity.headerHeight) {
                        viewPagerHeight = screenHeight
                                - TableContentsActivity.headerHeight;
                    }
                }
                if (((AuthorEntry) presenter.getItems()
                        .get(Integer.parseInt(positions[0]))).children
                        .get(Integer.parseInt(positions[1]))
                        .contents != null) {
                    viewPagerHeight = (int) (mCardViewMeasuredHeight
                            * (presenter.getItems().size() + 1) +
                            TableContentsActivity.headerHeight
                            + mCardViewMeasuredHeight * 2
                            + mCardViewMeasuredHeight * ((AuthorEntry) presenter.getItems()
                            .get(Integer.parseInt(positions[0]))).children
                            .size() + ((AuthorEntry) presenter.getItems()
                            .get(Integer.parseInt(positions[0]))).children
                            .get(Integer.parseInt(positions[1])).contents
                            .size() * mContentCardViewMeasuredHeight
                            + OnelittleAngelApplication.instance.getResources()
                            .getDimension(R.dimen.activity_horizontal_margin));
                    if (viewPagerHeight < screenHeight
                            - TableContentsActivity.headerHeight) {
                        viewPagerHeight = screenHeight
                                - TableContentsActivity.headerHeight;
                    }
                }
            } else if (positions.length != 0 && positions.length == 3) {
                // Three-part path in the container pass. It uses the same nesting and override
                // order as the pager pass, plus one more card.
                if (((AuthorEntry) ((AuthorEntry) presenter.getItems()
                        .get(Integer.parseInt(positions[0]))).children
                        .get(Integer.parseInt(positions[1])).children
                        .get(Integer.parseInt(positions[2])))
                        .children != null) {
                    viewPagerHeight = (int) (mCardViewMeasuredHeight
                            * (presenter.getItems().size() + 1) +
                            TableContentsActivity.headerHeight
                            + mCardViewMeasuredHeight * 2
                            + mCardViewMeasuredHeight * ((AuthorEntry) presenter.getItems()
                            .get(Integer.parseInt(positions[0]))).children
                            .size() + ((AuthorEntry) presenter.getItems()
                            .get(Integer.parseInt(positions[0]))).children
                            .get(Integer.parseInt(positions[1])).children
                            .size() * mCardViewMeasuredHeight + ((AuthorEntry) ((AuthorEntry) presenter.getItems()
                            .get(Integer.parseInt(positions[0]))).children
                            .get(Integer.parseInt(positions[1])).children
                            .get(Integer.parseInt(positions[2]))).children
                            .size() * mCardViewMeasuredHeight + OnelittleAngelApplication.instance.getResources()
                            .getDimension(R.dimen.activity_horizontal_margin));
                    if (viewPagerHeight < screenHeight
                            - TableContentsActivity.headerHeight) {
                        viewPagerHeight = screenHeight
                                - TableContentsActivity.headerHeight;
                    }
                }
                if (((AuthorEntry) ((AuthorEntry) presenter.getItems()
                        .get(Integer.parseInt(positions[0]))).children
                        .get(Integer.parseInt(positions[1])).children
                        .get(Integer.parseInt(positions[2]))).contents != null) {
                    viewPagerHeight = (int) (mCardViewMeasuredHeight
                            * (presenter.getItems().size() + 1) +
                            TableContentsActivity.headerHeight
                            + mCardViewMeasuredHeight * 2
                            + mCardViewMeasuredHeight * ((AuthorEntry) presenter.getItems()
                            .get(Integer.parseInt(positions[0]))).children
                            .size() + ((AuthorEntry) presenter.getItems()
                            .get(Integer.parseInt(positions[0]))).children
                            .get(Integer.parseInt(positions[1])).children
                            .size() * mCardViewMeasuredHeight + ((AuthorEntry) ((AuthorEntry) presenter.getItems()
                            .get(Integer.parseInt(positions[0]))).children
                            .get(Integer.parseInt(positions[1])).children
                            .get(Integer.parseInt(positions[2]))).contents
                            .size() * mContentCardViewMeasuredHeight
                            + OnelittleAngelApplication.instance.getResources()
                            .getDimension(R.dimen.activity_horizontal_margin));
                    if (viewPagerHeight < screenHeight
                            - TableContentsActivity.headerHeight) {
                        viewPagerHeight = screenHeight
                                - TableContentsActivity.headerHeight;
                    }
                }
            }
            // The container is never shorter than the full screen, header included. The border
            // uses the screen-minus-header floor instead.
            containerParams.height = viewPagerHeight < screenHeight ?
                    screenHeight : viewPagerHeight;
            ((TableContentsActivity)getActivity()).contentContainer.setLayoutParams(containerParams);

            // Border height uses screen minus header as its floor, like the pager. The container
            // above uses the whole screen height as its floor. The cast requires a FrameLayout
            // parent.
            FrameLayout.LayoutParams borderParams =
                    (FrameLayout.LayoutParams) ((TableContentsActivity)getActivity()).borderLayout.getLayoutParams();
            borderParams.height = viewPagerHeight < screenHeight
                    - TableContentsActivity.headerHeight ?
                    (int) (screenHeight
                            - TableContentsActivity.headerHeight
                            + getResources().getDimension(R.dimen.activity_horizontal_margin))
                    : viewPagerHeight;
            ((TableContentsActivity)getActivity()).borderLayout.setLayoutParams(borderParams);
        }

        // A restore, return or reload flag shows the full list and clears the flags, so the next
        // resize takes the normal path.
        if (TableContentsActivity.isRestoring || TableContentsActivity.isReturning
                || TableContentsActivity.isReloading) {
            TableContentsActivity.isRestoring = false;
            TableContentsActivity.isReturning = false;
            TableContentsActivity.isReloading = false;
            // commit writes this flag synchronously before the list load. The position write at
            // the end of this method uses apply.
            prefsEditor.putBoolean("is_animating_listview_enabled", true).commit();
            loadAllList();
        } else {
            prefsEditor.putBoolean("is_animating_listview_enabled", true).commit();
            // The stored position picks the list: above 2 loads the top list, below 2 the recent
            // list, and exactly 2 (also the default when nothing is stored) the full list.
            if (prefs.getInt("table_contents_current_position", 0) > 2) {
                loadTopList();
            } else if (prefs.getInt("table_contents_current_position", 0) < 2) {
                loadRecentList();
            } else {
                loadAllList();
            }
        }

        // Records this tab's title string as the activity's current tab in a static field.
        TableContentsActivity.currentTab = getResources()
                .getString(R.string.movements);
        // Stores position 2 after choosing the list, so a later call here with no other write in
        // between picks loadAllList.
        prefsEditor.putInt("table_contents_current_position", 2);
        prefsEditor.apply();
    }
}
