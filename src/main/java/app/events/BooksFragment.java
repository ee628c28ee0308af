/*
 * Shows the books table of contents as a card list and sizes several views of the host
 * TableContentsActivity so the whole list can scroll inside the activity's outer scroll view.
 * newInstance stores the TYPE argument, onCreate turns it into the screen title and builds the
 * presenter, and onStart and onStop subscribe and unsubscribe that presenter on the default
 * EventBus. When content is created with no items, a reload starts and sizing waits for
 * onDataChanged; otherwise onStubInflated sizes the views right away. adjustListHeight reads card
 * heights and the selected book path from SharedPreferences, writes layout heights, clears the
 * activity's static reset flags, loads a list and records the current position. The activity's
 * static flags and these shared preferences are shared with the rest of the screen.
 */
package app.events;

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
import di.PresenterFactory;
import entries.AuthorEntry;
import entries.AuthorGroup;
import tabs.BookListView;
import tabs.ContentsPresenter;
import tabs.TabFragment;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * Every sizing step casts getActivity() to TableContentsActivity and uses its public fields and
 * static flags, so hosting this fragment in any other activity throws ClassCastException.
 */
public class BooksFragment extends TabFragment implements BookListView {

    /**
     * The backing list shared with the adapter. It is nulled in onDestroy.
     */
    private List<AuthorGroup> items = new ArrayList<>();

    /**
     * True from onStubInflated until onStubRemoved; isDataLoaded reports this flag rather than
     * whether the presenter holds items.
     */
    private boolean viewCreated = false;

    /**
     * Set in onContentCreated from the presenter's item count; onStubInflated reads it to choose
     * between sizing now and leaving it to onDataChanged.
     */
    private boolean listEmpty = false;

    /**
     * Keeps onDataChanged from sizing more than once; only the empty branch of onContentCreated
     * clears it again, so later data notifications just refresh the adapter.
     */
    private boolean heightAdjusted = false;

    // Presenter that supplies the contents entries.
    private ContentsPresenter contents = null;

    /**
     * Created lazily in adjustListHeight from the application instance, so it is null until the
     * first sizing pass.
     */
    private SharedPreferences preferences;

    /**
     * One editor is reused for every write in adjustListHeight, mixing apply and commit calls on
     * the same pending edits.
     */
    private SharedPreferences.Editor preferencesEditor;

    /**
     * New instance.
     *
     * @return the fragment
     */
    public static BooksFragment newInstance() {
        // The TYPE argument is read back in onCreate as the screen title, which is passed to the
        // adapter.
        BooksFragment fragment = new BooksFragment();
        Bundle args = new Bundle();
        args.putString("TYPE", "books");
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    protected void onContentCreated(View view) {

        // The superclass runs first, then the activity's scroll view jumps to the top so a newly
        // shown tab starts from its header.
        super.onContentCreated(view);

        ((TableContentsActivity) getActivity()).scrollView.smoothScrollTo(0, 0);

        // An empty presenter list starts a load and clears heightAdjusted, so onDataChanged sizes
        // the list once the data arrives.
        if (contents.getItems().isEmpty()) {

            // A false value left over from an earlier pass would make onStubInflated size the
            // views before any data exists.
            listEmpty = true;

            // The reload is started before heightAdjusted is cleared; both happen before this
            // method returns.
            contents.reload();

            heightAdjusted = false;

        } else {

            // With items already present, onStubInflated may size immediately instead of waiting
            // for a data callback.
            listEmpty = false;
        }

    }

    /**
     * Returns true from stub inflation until stub removal, whatever the presenter holds.
     */
    @Override
    public boolean isDataLoaded() {

        return viewCreated;
    }

    @Override
    protected void onStubInflated(View inflated_view, Bundle savedInstanceState) {

        // Set before any view lookup, so isDataLoaded reports true even when inflated_view turns
        // out null.
        viewCreated = true;

        isDataLoaded();

        if (inflated_view != null) {

            // headerCard is the no-contents card; adjustListHeight shows it only while the
            // presenter list is empty or null.
            headerCard = inflated_view.findViewById(R.id.cv_no_contents);
            listView = inflated_view.findViewById(R.id.base_list_view);

            // A new adapter is made on each inflation, built from the presenter, the title read in
            // onCreate and the items field.
            dataSource = new CardListAdapter<>(getActivity(), contents, screenTitle, items);

            // While a reset is pending, only the pager padding is cleared. Height adjustment waits
            // for onDataChanged or a later call.
            if (TableContentsActivity.isRestoring || TableContentsActivity.isReturning || TableContentsActivity.isReloading){

                // The pager is looked up by id on every pass; its padding is cleared only when it
                // is found.
                ViewPagerNative mViewPagerNative = getActivity().findViewById(R.id.viewpager);
                if (mViewPagerNative != null){
                    mViewPagerNative.setPadding(0,0,0,0);
                }

            } else {

                // A list that already had items when the content was created is sized right away.
                // An empty one is sized later, in onDataChanged.
                if (!listEmpty){

                    // heightAdjusted is set after sizing so that a later onDataChanged does not
                    // size the same data a second time.
                    adjustListHeight();

                    heightAdjusted = true;
                }

            }

        }

    }

    /**
     * Swaps the inflated content back to the bare stub, leaving isDataLoaded false until the stub
     * is inflated again.
     */
    @Override
    protected void onStubRemoved(LayoutInflater inflater) {

        ViewGroup root = (ViewGroup) getView();
        // getView() must be a ViewGroup for this cast; removeAllViewsInLayout drops the children
        // without asking for a new layout pass.
        root.removeAllViewsInLayout();

        // Re-add the stub layout
        View view = inflater.inflate(R.layout.viewstub, root, false);
        // The stub is inflated with attachToRoot false and then added here, so it is attached
        // exactly once and takes layout params generated from root.
        root.addView(view);
        // Cleared after the stub is back in place, so isDataLoaded is false until onStubInflated
        // runs again.
        viewCreated = false;

    }

    /**
     * The presenter is registered in onStart and unregistered in onStop, so each register is
     * matched by one unregister over the visible lifetime.
     */
    @Override
    public void onStart() {
        super.onStart();
        // Resubscribes when you return to the fragment.
        EventBus.getDefault().register(contents);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Unsubscribes when the fragment goes away.
        EventBus.getDefault().unregister(contents);
    }

    //---------------------------------------------------------------------------------
    // Overrides
    //---------------------------------------------------------------------------------
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // If no arguments were set, screenTitle keeps whatever value it already had rather than
        // the books type.
        super.onCreate(savedInstanceState);

        // Reads the tab type from the arguments.
        if (getArguments() != null) {
            screenTitle = getArguments().getString("TYPE");
        }

        // The presenter is created only once. It is cleared in onDestroy, so a later onCreate builds a new one.
        if (contents == null) {
            // Gets the presenter.
            contents = PresenterFactory.create(this);
        }

    }

    /**
     * The outer layout shown first; the content layout named by getStubLayoutId is inflated into
     * it later.
     */
    @Override
    protected int getLayoutId() {
        return R.layout.base_fragment;
    }

    @Override
    protected int getStubLayoutId() {
        return R.layout.viewstub_fragment;
    }

    /**
     * Refreshes the list and, the first time after a reset, sizes the surrounding views to the new
     * item count.
     */
    @Override
    public void onDataChanged() {

        // dataSource is assigned in onStubInflated, so this relies on the stub having been
        // inflated before the first data callback.
        dataSource.notifyDataSetChanged();

        if (!heightAdjusted){

            adjustListHeight();

            heightAdjusted = true;
        }

    }

    /**
     * Computes one height figure for the pager, inner list and border layout and another for the
     * content container, then loads a list and records the tab. Heights come from card heights
     * stored in preferences under mCardViewMeasuredHeight and mContentCardViewMeasuredHeight,
     * which read as 0 when absent, plus the activity's static headerHeight and the margin
     * dimension; most figures are floored near the screen height.
     */
    private void adjustListHeight() {

        // Full screen height in pixels, used to floor every computed height so the pager never
        // ends above the screen bottom.
        int int_DeviceHeight;

        DisplayMetrics metrics = new DisplayMetrics();
        // Only API 17 and up reads these metrics, where getRealMetrics replaces them with the full
        // display size including system decorations.
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {

            getActivity().getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
            int_DeviceHeight = metrics.heightPixels;

        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {

            // On API 14 to 16 getRawHeight is reached by reflection; any failure, such as the
            // method being absent, falls back to the older getHeight.
            try {

                Display display = getActivity().getWindowManager().getDefaultDisplay();
                ((Integer) Display.class.getMethod("getRawWidth").invoke(display)).intValue();
                // invoke returns an Integer that is unboxed here, so a null result would also end
                // in the catch block and the getHeight fallback.
                int_DeviceHeight = (Integer) Display.class.getMethod("getRawHeight").invoke(display);

            } catch (Exception ignored) {

                getActivity().getWindowManager().getDefaultDisplay().getWidth();
                int_DeviceHeight = getActivity().getWindowManager().getDefaultDisplay().getHeight();
            }

        } else {

            // Below API 14 only getHeight is available, so this is the height reported by the
            // default display.
            getActivity().getWindowManager().getDefaultDisplay().getWidth();
            int_DeviceHeight = getActivity().getWindowManager().getDefaultDisplay().getHeight();

        }

        int integerForMeasuredHeight;

        // The pager's parent must be a LinearLayout for this cast; the same params object is
        // edited and set back below.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) ((TableContentsActivity) getActivity()).viewPager.getLayoutParams();

        // The application instance is used instead of the fragment's context, so the same file is
        // shared with the rest of the app.
        if (preferences == null) {

            preferences = OnelittleAngelApplication.instance.getSharedPreferences("SharedPreferences",
                    Context.MODE_PRIVATE);
        }

        if (preferencesEditor == null) {

            preferencesEditor = preferences.edit();
        }

        // An empty or null presenter list shows the no-contents card and stores position 4, which
        // makes the load step below pick loadAllList.
        if (contents.getItems() == null || contents.getItems().size() == 0){

            headerCard.setVisibility(View.VISIBLE);

            // apply writes asynchronously, so the read at the end of this method sees the value
            // through the same preferences object before it is on disk.
            preferencesEditor.putInt("table_contents_current_position", 4)
                    .apply();

        } else {

            // Hidden as soon as any item exists, so the card disappears when a reload fills the
            // list.
            headerCard.setVisibility(View.GONE);

        }

        // The stored selection is split on " - ", so "2 - 0" gives ["2", "0"]: top-level item 2
        // and its child 0. A non-numeric part makes parseInt throw NumberFormatException and an
        // index past a list throws IndexOutOfBoundsException.
        String[] selectedPath = preferences.getString(getResources()
                .getString(R.string.books), "")
                .split(" - ");

        // The stored path selects the expanded group, sub group or sub-sub group.
        if (!preferences.getString(getResources().getString(R.string.books), "").equals("-1") &&
                !preferences.getString(getResources().getString(R.string.books), "").equals("") &&
                contents.getItems().size() != 0){

            // One part means a top-level item is expanded; its children or contents add rows under
            // it.
            if (selectedPath.length == 1){

                // The index is taken as is, so it must be within the presenter's current list.
                AuthorEntry entry = contents.getItems().get(Integer.parseInt(selectedPath[0]));

                if (entry.children != null){

                    // Example: 3 items, card height 100, header 200, 4 children, margin 16 gives
                    // 4*100 + 200 + (100 + 400) + 16 = 1116; the float sum is truncated by the int
                    // cast.
                    integerForMeasuredHeight = (int) ((contents.getItems().size() + 1) * preferences.getInt("mCardViewMeasuredHeight", 0)
                            + TableContentsActivity.headerHeight
                            + (preferences.getInt("mCardViewMeasuredHeight", 0)
                            + preferences.getInt("mCardViewMeasuredHeight", 0) * entry.children.size())
                            + OnelittleAngelApplication.instance.getResources()
                            .getDimension(R.dimen.activity_horizontal_margin));

                    // With a 1920-pixel screen the floor is 1920 - 200 = 1720, so the 1116 above
                    // becomes 1720.
                    if (integerForMeasuredHeight < int_DeviceHeight - TableContentsActivity.headerHeight){

                        integerForMeasuredHeight = int_DeviceHeight - TableContentsActivity.headerHeight;
                    }

                } else {

                    // An entry with no children starts at 0; contents below can replace it, and
                    // otherwise the floor after the measured-height check raises it.
                    integerForMeasuredHeight = 0;
                }

                // When an entry has both children and contents, the contents figure below wins
                // because it is computed last.
                if (entry.contents != null){

                    // Content rows use mContentCardViewMeasuredHeight: with 5 contents at 60 and
                    // the numbers above, 400 + 200 + (100 + 300) + 16 = 1016, floored to 1720.
                    integerForMeasuredHeight = (int) ((contents.getItems().size() + 1) * preferences.getInt("mCardViewMeasuredHeight", 0)
                            + TableContentsActivity.headerHeight
                            + (preferences.getInt("mCardViewMeasuredHeight", 0)
                            + preferences.getInt("mContentCardViewMeasuredHeight", 0) * entry.contents.size())
                            + OnelittleAngelApplication.instance.getResources()
                            .getDimension(R.dimen.activity_horizontal_margin));

                    if (integerForMeasuredHeight < int_DeviceHeight - TableContentsActivity.headerHeight){

                        integerForMeasuredHeight = int_DeviceHeight - TableContentsActivity.headerHeight;
                    }

                }

            } else if (selectedPath.length == 2){

                // Two parts such as "1 - 2" mean top-level item 1 is open and its child 2 is open
                // inside it.
                AuthorEntry group = contents.getItems().get(Integer.parseInt(selectedPath[0]));

                // group.children must be non-null here; otherwise the lookup throws
                // NullPointerException.
                AuthorEntry child = group.children.get(Integer.parseInt(selectedPath[1]));

                if (child.children != null){

                    // Rows from both open levels are added: the group's children counted at card
                    // height and the child's own children on top.
                    integerForMeasuredHeight = (int) ((contents.getItems().size() + 1) * preferences.getInt("mCardViewMeasuredHeight", 0)
                            + TableContentsActivity.headerHeight
                            + (preferences.getInt("mCardViewMeasuredHeight", 0)
                            + preferences.getInt("mCardViewMeasuredHeight", 0) * group.children.size())
                            + (child.children.size() * preferences.getInt("mCardViewMeasuredHeight", 0)
                            + OnelittleAngelApplication.instance.getResources()
                            .getDimension(R.dimen.activity_horizontal_margin)));

                    if (integerForMeasuredHeight < int_DeviceHeight - TableContentsActivity.headerHeight){

                        integerForMeasuredHeight = int_DeviceHeight - TableContentsActivity.headerHeight;
                    }

                } else {

                    // A child without children starts at 0, like the one-level case, until
                    // contents or the later floor set it.
                    integerForMeasuredHeight = 0;
                }

                if (child.contents != null){

                    // The child's contents use the content card height while the group's children
                    // still count at full card height.
                    integerForMeasuredHeight = (int) ((contents.getItems().size() + 1) * preferences.getInt("mCardViewMeasuredHeight", 0)
                            + TableContentsActivity.headerHeight
                            + (preferences.getInt("mCardViewMeasuredHeight", 0)
                            + preferences.getInt("mCardViewMeasuredHeight", 0) * group.children.size())
                            + (child.contents.size() * preferences.getInt("mContentCardViewMeasuredHeight", 0)
                            + OnelittleAngelApplication.instance.getResources()
                            .getDimension(R.dimen.activity_horizontal_margin)));

                    if (integerForMeasuredHeight < int_DeviceHeight - TableContentsActivity.headerHeight){

                        integerForMeasuredHeight = int_DeviceHeight - TableContentsActivity.headerHeight;
                    }

                }

            } else if (selectedPath.length == 3){

                // Three parts open a third level, so each index must be valid in the list of the
                // level above.
                AuthorEntry group = contents.getItems().get(Integer.parseInt(selectedPath[0]));

                AuthorEntry child = group.children.get(Integer.parseInt(selectedPath[1]));

                // child.children must be non-null for a three-part path; the grandchild is picked
                // from it.
                AuthorEntry grandChild = child.children.get(Integer.parseInt(selectedPath[2]));

                if (grandChild.children != null){

                    // All three open levels add their rows, each counted at the full card height.
                    integerForMeasuredHeight = (int) ((contents.getItems().size() + 1) * preferences.getInt("mCardViewMeasuredHeight", 0)
                            + TableContentsActivity.headerHeight
                            + (preferences.getInt("mCardViewMeasuredHeight", 0)
                            + preferences.getInt("mCardViewMeasuredHeight", 0) * group.children.size())
                            + (child.children.size() * preferences.getInt("mCardViewMeasuredHeight", 0)
                            + grandChild.children.size() * preferences.getInt("mCardViewMeasuredHeight", 0)
                            + OnelittleAngelApplication.instance.getResources()
                            .getDimension(R.dimen.activity_horizontal_margin)));

                    if (integerForMeasuredHeight < int_DeviceHeight - TableContentsActivity.headerHeight){

                        integerForMeasuredHeight = int_DeviceHeight - TableContentsActivity.headerHeight;
                    }

                } else {

                    integerForMeasuredHeight = 0;
                }

                if (grandChild.contents != null){

                    // Same as above except the grandchild's contents are counted at the content
                    // card height.
                    integerForMeasuredHeight = (int) ((contents.getItems().size() + 1) * preferences.getInt("mCardViewMeasuredHeight", 0)
                            + TableContentsActivity.headerHeight
                            + (preferences.getInt("mCardViewMeasuredHeight", 0)
                            + preferences.getInt("mCardViewMeasuredHeight", 0) * group.children.size())
                            + (child.children.size() * preferences.getInt("mCardViewMeasuredHeight", 0)
                            + grandChild.contents.size() * preferences.getInt("mContentCardViewMeasuredHeight", 0)
                            + OnelittleAngelApplication.instance.getResources()
                            .getDimension(R.dimen.activity_horizontal_margin)));

                    if (integerForMeasuredHeight < int_DeviceHeight - TableContentsActivity.headerHeight){

                        integerForMeasuredHeight = int_DeviceHeight - TableContentsActivity.headerHeight;
                    }

                }

            } else {

                // A path with more than three parts selects nothing and leaves 0 here, which the
                // later floor raises.
                integerForMeasuredHeight = 0;
            }

            // Dynamically adjust container height per number of cards.
        } else {

            // With no stored selection the height is one card per item plus one, header and
            // margin: 3 items at 100 with header 200 and margin 16 gives 616.
            int tempHeight = (int) (preferences.getInt("mCardViewMeasuredHeight", 0)
                    * (contents.getItems().size() + 1) + TableContentsActivity.headerHeight
                    + OnelittleAngelApplication.instance.getResources()
                    .getDimension(R.dimen.activity_horizontal_margin));

            // Unlike the other floors, this one adds the margin, so 616 becomes 1920 - 200 + 16 =
            // 1736.
            if (tempHeight < int_DeviceHeight - TableContentsActivity.headerHeight){

                tempHeight = (int) (int_DeviceHeight - TableContentsActivity.headerHeight + OnelittleAngelApplication.instance.getResources()
                        .getDimension(R.dimen.activity_horizontal_margin));
            }

            integerForMeasuredHeight = tempHeight;


            // A single top-level item is measured as if it were open, with the same formulas as
            // the one-part path "0".
            if (contents.getItems().size() == 1){

                AuthorEntry first = contents.getItems().get(0);

                if (first.children != null){

                    // The first item's children count at card height; with contents present, the
                    // next block replaces this figure.
                    integerForMeasuredHeight = (int) ((contents.getItems().size() + 1) * preferences.getInt("mCardViewMeasuredHeight", 0)
                            + TableContentsActivity.headerHeight
                            + (preferences.getInt("mCardViewMeasuredHeight", 0)
                            + preferences.getInt("mCardViewMeasuredHeight", 0) * first.children.size())
                            + OnelittleAngelApplication.instance.getResources()
                            .getDimension(R.dimen.activity_horizontal_margin));

                    if (integerForMeasuredHeight < int_DeviceHeight - TableContentsActivity.headerHeight){

                        integerForMeasuredHeight = int_DeviceHeight - TableContentsActivity.headerHeight;
                    }
                }

                if (first.contents != null){

                    // Contents count at the content card height and win over the children figure
                    // when both exist.
                    integerForMeasuredHeight = (int) ((contents.getItems().size() + 1) * preferences.getInt("mCardViewMeasuredHeight", 0)
                            + TableContentsActivity.headerHeight
                            + (preferences.getInt("mCardViewMeasuredHeight", 0)
                            + preferences.getInt("mContentCardViewMeasuredHeight", 0) * first.contents.size())
                            + OnelittleAngelApplication.instance.getResources()
                            .getDimension(R.dimen.activity_horizontal_margin));

                    if (integerForMeasuredHeight < int_DeviceHeight - TableContentsActivity.headerHeight){

                        integerForMeasuredHeight = int_DeviceHeight - TableContentsActivity.headerHeight;
                    }
                }

            }

        }

        // The views are resized only when the pager's measured height differs from the figure;
        // otherwise only the list loading and position write below run.
        if (((TableContentsActivity) getActivity()).viewPager.getMeasuredHeight() != integerForMeasuredHeight){
            // Sets calculated height.
            if (integerForMeasuredHeight < int_DeviceHeight - TableContentsActivity.headerHeight){

                // Any figure still below the screen minus header, such as a 0 from an unmatched
                // path, is raised to that value plus the margin, 1736 with the example numbers.
                integerForMeasuredHeight = (int) (int_DeviceHeight - TableContentsActivity.headerHeight + OnelittleAngelApplication.instance.getResources()
                        .getDimension(R.dimen.activity_horizontal_margin));
            }

            // After the raise above, the pager receives the figure itself, 1116 or 1736 in the
            // examples.
            layoutParams.height = integerForMeasuredHeight < int_DeviceHeight - TableContentsActivity.headerHeight ?
                    (int) (int_DeviceHeight - TableContentsActivity.headerHeight + getResources().getDimension(R.dimen.activity_horizontal_margin))
                    : integerForMeasuredHeight;
            ((TableContentsActivity) getActivity()).viewPager.setLayoutParams(layoutParams);

            // The inner list's parent must be a FrameLayout for this cast; it gets the same height
            // as the pager.
            FrameLayout.LayoutParams layoutParams_FrameLayout_For_Inner_ListView = (FrameLayout.LayoutParams) listView.getLayoutParams();

            // Matching the list height to the pager lets all cards lay out at once instead of
            // scrolling inside the list.
            layoutParams_FrameLayout_For_Inner_ListView.height = integerForMeasuredHeight < int_DeviceHeight - TableContentsActivity.headerHeight ?
                    (int) (int_DeviceHeight - TableContentsActivity.headerHeight + getResources().getDimension(R.dimen.activity_horizontal_margin))
                    : integerForMeasuredHeight;
            listView.setLayoutParams(layoutParams_FrameLayout_For_Inner_ListView);

            // The content container gets a second figure computed below; its parent must be a
            // FrameLayout.
            FrameLayout.LayoutParams layoutParams_FrameLayout_For_Costraint_Layout = (FrameLayout.LayoutParams) ((TableContentsActivity)
                    getActivity()).contentContainer.getLayoutParams();

            // The stored path selects the expanded group, sub group or sub-sub group.
            if (!preferences.getString(getResources().getString(R.string.books), "").equals("-1") &&
                    !preferences.getString(getResources().getString(R.string.books), "").equals("") &&
                    contents.getItems().size() != 0){

                // This pass repeats the selection cases but counts the open item's own card twice,
                // so it comes out one card taller than the pager figure.
                if (selectedPath.length == 1){

                    AuthorEntry entry = contents.getItems().get(Integer.parseInt(selectedPath[0]));

                    if (entry.children != null){

                        // Example with the earlier numbers: 100*4 + 200 + (200 + 400) + 16 = 1216;
                        // this one-level case has no floor here and relies on the container floor.
                        integerForMeasuredHeight = (int) (preferences.getInt("mCardViewMeasuredHeight", 0)
                                * (contents.getItems().size() + 1)
                                + TableContentsActivity.headerHeight
                                + (preferences.getInt("mCardViewMeasuredHeight", 0) * 2
                                + preferences.getInt("mCardViewMeasuredHeight", 0) * entry.children.size())
                                + OnelittleAngelApplication.instance.getResources()
                                .getDimension(R.dimen.activity_horizontal_margin));

                    }

                    if (entry.contents != null){

                        // Contents again replace the children figure when both exist; the floor is
                        // applied only when the container height is set.
                        integerForMeasuredHeight = (int) (preferences.getInt("mCardViewMeasuredHeight", 0)
                                * (contents.getItems().size() + 1)
                                + TableContentsActivity.headerHeight
                                + (preferences.getInt("mCardViewMeasuredHeight", 0) * 2
                                + preferences.getInt("mContentCardViewMeasuredHeight", 0) * entry.contents.size())
                                + OnelittleAngelApplication.instance.getResources()
                                .getDimension(R.dimen.activity_horizontal_margin));

                    }

                } else if (selectedPath.length == 2){

                    // The indices were already used in the first pass, so the same path resolves
                    // to the same group and child here.
                    AuthorEntry group = contents.getItems().get(Integer.parseInt(selectedPath[0]));

                    AuthorEntry child = group.children.get(Integer.parseInt(selectedPath[1]));

                    if (child.children != null){

                        // The group's children and the child's children are counted as in the
                        // first pass, with two cards for the open item.
                        integerForMeasuredHeight = (int) ((contents.getItems().size() + 1) * preferences.getInt("mCardViewMeasuredHeight", 0)
                                + TableContentsActivity.headerHeight
                                + (preferences.getInt("mCardViewMeasuredHeight", 0) * 2
                                + preferences.getInt("mCardViewMeasuredHeight", 0) * group.children.size())
                                + (child.children.size() * preferences.getInt("mCardViewMeasuredHeight", 0)
                                + OnelittleAngelApplication.instance.getResources()
                                .getDimension(R.dimen.activity_horizontal_margin)));

                        if (integerForMeasuredHeight < int_DeviceHeight - TableContentsActivity.headerHeight){

                            integerForMeasuredHeight = int_DeviceHeight - TableContentsActivity.headerHeight;
                        }

                    }

                    if (child.contents != null){

                        // The child's contents use the content card height, then the result is
                        // floored to the screen minus header.
                        integerForMeasuredHeight = (int) ((contents.getItems().size() + 1) * preferences.getInt("mCardViewMeasuredHeight", 0)
                                + TableContentsActivity.headerHeight
                                + (preferences.getInt("mCardViewMeasuredHeight", 0) * 2
                                + preferences.getInt("mCardViewMeasuredHeight", 0) * group.children.size())
                                + (child.contents.size() * preferences.getInt("mContentCardViewMeasuredHeight", 0)
                                + OnelittleAngelApplication.instance.getResources()
                                .getDimension(R.dimen.activity_horizontal_margin)));

                        if (integerForMeasuredHeight < int_DeviceHeight - TableContentsActivity.headerHeight){

                            integerForMeasuredHeight = int_DeviceHeight - TableContentsActivity.headerHeight;
                        }

                    }

                } else if (selectedPath.length == 3){

                    // Same three-level lookup as in the first pass; a path with more than three
                    // parts leaves the earlier pager figure in place.
                    AuthorEntry group = contents.getItems().get(Integer.parseInt(selectedPath[0]));

                    AuthorEntry child = group.children.get(Integer.parseInt(selectedPath[1]));

                    AuthorEntry grandChild = child.children.get(Integer.parseInt(selectedPath[2]));

                    if (grandChild.children != null){

                        // Adds the rows of every open level on top of two cards for the open item.
                        integerForMeasuredHeight = (int) ((contents.getItems().size() + 1) * preferences.getInt("mCardViewMeasuredHeight", 0)
                                + TableContentsActivity.headerHeight
                                + (preferences.getInt("mCardViewMeasuredHeight", 0) * 2
                                + preferences.getInt("mCardViewMeasuredHeight", 0) * group.children.size())
                                + (child.children.size() * preferences.getInt("mCardViewMeasuredHeight", 0)
                                + grandChild.children.size() * preferences.getInt("mCardViewMeasuredHeight", 0)
                                + OnelittleAngelApplication.instance.getResources()
                                .getDimension(R.dimen.activity_horizontal_margin)));

                        if (integerForMeasuredHeight < int_DeviceHeight - TableContentsActivity.headerHeight){

                            integerForMeasuredHeight = int_DeviceHeight - TableContentsActivity.headerHeight;
                        }

                    }

                    if (grandChild.contents != null){

                        // The grandchild's contents count at the content card height instead of
                        // its children.
                        integerForMeasuredHeight = (int) ((contents.getItems().size() + 1) * preferences.getInt("mCardViewMeasuredHeight", 0)
                                + TableContentsActivity.headerHeight
                                + (preferences.getInt("mCardViewMeasuredHeight", 0) * 2
                                + preferences.getInt("mCardViewMeasuredHeight", 0) * group.children.size())
                                + (child.children.size() * preferences.getInt("mCardViewMeasuredHeight", 0)
                                + grandChild.contents.size() * preferences.getInt("mContentCardViewMeasuredHeight", 0)
                                + OnelittleAngelApplication.instance.getResources()
                                .getDimension(R.dimen.activity_horizontal_margin)));

                        if (integerForMeasuredHeight < int_DeviceHeight - TableContentsActivity.headerHeight){

                            integerForMeasuredHeight = int_DeviceHeight - TableContentsActivity.headerHeight;
                        }

                    }

                }

            } else {

                // Dynamically adjust container height per number of cards.
                float cardHeightWithMargin = preferences.getInt("mCardViewMeasuredHeight", 0) +
                        getResources().getDimension(R.dimen.activity_horizontal_margin);

                // Each row here counts card plus margin: 3 items at 100 with margin 16 gives 116*4
                // + 200 + 16 = 680.
                int temporary_integerForMeasuredHeight = (int) (cardHeightWithMargin * (contents.getItems().size() + 1)
                        + TableContentsActivity.headerHeight
                        + OnelittleAngelApplication.instance.getResources()
                        .getDimension(R.dimen.activity_horizontal_margin));

                // The floor here is the full screen height, so 680 becomes 1920 while a figure
                // above 1920 is kept.
                if (temporary_integerForMeasuredHeight > int_DeviceHeight){

                    integerForMeasuredHeight = temporary_integerForMeasuredHeight;

                } else {

                    integerForMeasuredHeight = int_DeviceHeight;
                }

                // A single item again counts as open, overriding the figure just chosen.
                if (contents.getItems().size() == 1){

                    AuthorEntry first = contents.getItems().get(0);

                    if (first.children != null){

                        // Floored to the screen minus header rather than the full screen; the
                        // container step below raises it further.
                        int tempHeight = (int) ((contents.getItems().size() + 1) * preferences.getInt("mCardViewMeasuredHeight", 0)
                                + TableContentsActivity.headerHeight
                                + (preferences.getInt("mCardViewMeasuredHeight", 0)
                                + preferences.getInt("mCardViewMeasuredHeight", 0) * first.children.size())
                                + OnelittleAngelApplication.instance.getResources()
                                .getDimension(R.dimen.activity_horizontal_margin));

                        integerForMeasuredHeight = tempHeight < int_DeviceHeight - TableContentsActivity.headerHeight ?
                                int_DeviceHeight - TableContentsActivity.headerHeight : tempHeight;
                    }

                    if (first.contents != null){

                        // Contents replace the children figure when both are present, as in the
                        // first pass.
                        integerForMeasuredHeight = (int) ((contents.getItems().size() + 1) * preferences.getInt("mCardViewMeasuredHeight", 0)
                                + TableContentsActivity.headerHeight
                                + (preferences.getInt("mCardViewMeasuredHeight", 0)
                                + preferences.getInt("mContentCardViewMeasuredHeight", 0) * first.contents.size())
                                + OnelittleAngelApplication.instance.getResources()
                                .getDimension(R.dimen.activity_horizontal_margin));

                        if (integerForMeasuredHeight < int_DeviceHeight - TableContentsActivity.headerHeight){

                            integerForMeasuredHeight = int_DeviceHeight - TableContentsActivity.headerHeight;
                        }
                    }

                }

            }

            // The container is never shorter than the full screen: 1720 becomes 1920 while 2400
            // stays 2400.
            layoutParams_FrameLayout_For_Costraint_Layout.height = integerForMeasuredHeight < int_DeviceHeight ?
                    int_DeviceHeight: integerForMeasuredHeight;
            ((TableContentsActivity) getActivity()).contentContainer.setLayoutParams(layoutParams_FrameLayout_For_Costraint_Layout);

            // The border layout uses the container figure with the pager's floor of screen minus
            // header plus margin.
            FrameLayout.LayoutParams layoutParams_FrameLayout_To_Navigation_View_Container = (FrameLayout.LayoutParams)
                    ((TableContentsActivity) getActivity()).borderLayout.getLayoutParams();

            // Sets calculated height.
            layoutParams_FrameLayout_To_Navigation_View_Container.height = integerForMeasuredHeight < int_DeviceHeight - TableContentsActivity.headerHeight ?
                    (int) (int_DeviceHeight - TableContentsActivity.headerHeight + getResources().getDimension(R.dimen.activity_horizontal_margin))
                    : integerForMeasuredHeight;

            ((TableContentsActivity) getActivity()).borderLayout.setLayoutParams(layoutParams_FrameLayout_To_Navigation_View_Container);

        }

        // The static reset flags are shared through TableContentsActivity; they are cleared here,
        // so only the first sizing pass after a restore, return or reload takes this branch.
        if (TableContentsActivity.isRestoring || TableContentsActivity.isReturning || TableContentsActivity.isReloading){

            ViewPagerNative mViewPagerNative = getActivity().findViewById(R.id.viewpager);
            if (mViewPagerNative != null){
                mViewPagerNative.setPadding(0,0,0,0);
            }

            // With the three flags false, onStubInflated and later calls here take the normal
            // branch again.
            TableContentsActivity.isRestoring = false;

            TableContentsActivity.isReturning = false;

            TableContentsActivity.isReloading = false;

            // commit writes synchronously, unlike the apply calls, and also saves the position 4
            // left pending in the shared editor.
            preferencesEditor.putBoolean("is_animating_listview_enabled", true).commit();

            // After a reset the full list is loaded whatever position was stored.
            loadAllList();

        } else {

            // Set before the position check so it is saved whichever list is loaded.
            preferencesEditor.putBoolean("is_animating_listview_enabled", true).commit();

            // A stored position below 4, including the default 0 on first run, loads the recent
            // list; this method then stores 4, so the next call loads the full list unless
            // something else writes a lower value.
            if (4 > preferences.getInt("table_contents_current_position", 0)){

                loadRecentList();

            } else {

                loadAllList();
            }

        }

        // Static and shared with the activity, so the value set by the last tab sized is what the
        // activity sees.
        TableContentsActivity.currentTab = getResources().getString(R.string.books);

        // Written after the check above, so the position read there is the value from before this
        // call.
        preferencesEditor.putInt("table_contents_current_position", 4);
        preferencesEditor.apply();

    }

    /**
     * Releases the presenter and list; a later onCreate builds a new presenter because contents is
     * null again.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        contents = null;

        // The items field no longer refers to the list once the fragment is destroyed.
        items = null;
    }

}
