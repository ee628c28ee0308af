/*
 * Shows the themes tab of the table of contents as a card list, and stretches the host activity's
 * pager, list, content container and border views to fit that list. A ContentsPresenter from
 * PresenterFactory is created in onCreate, is registered on EventBus between onStart and onStop,
 * and is asked to reload in onContentCreated when it has no items. Once the stub view is inflated,
 * onStubInflated builds the adapter. adjustListHeight then runs either there or on the first
 * onDataChanged. It reads saved card heights and the last reading path from shared preferences,
 * sizes the views, and then chooses which list loader to call.
 */
package app.theme;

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
import entries.ThemeEntry;
import tabs.BookListView;
import tabs.ContentsPresenter;
import tabs.TabFragment;

import org.greenrobot.eventbus.EventBus;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * headerCard, listView, dataSource, screenTitle and the loadTopList, loadRecentList and
 * loadAllList methods are not declared here, so they are inherited. Every getActivity() use casts
 * the host to TableContentsActivity.
 */
public class ThemeFragment extends TabFragment implements BookListView
{
    // ---------------------------------------------------------------------------------------------
    // Common Fields
    // ---------------------------------------------------------------------------------------------

    private ContentsPresenter model = null;



    // ---------------------------------------------------------------------------------------------
    // Fields
    // ---------------------------------------------------------------------------------------------

    private List<ThemeEntry> items = new ArrayList<>();


    /**
     * True from onStubInflated until onStubRemoved. isDataLoaded reports this flag, so "loaded"
     * here means the real layout is attached, not that items have arrived.
     */
    private boolean viewAttached = false;

    /**
     * Set in onContentCreated when the presenter had no items. onStubInflated then skips the
     * immediate height adjustment and leaves it to the first onDataChanged.
     */
    private boolean isListEmpty = false;

    /**
     * Set at both places that call adjustListHeight and never reset, so after the first
     * adjustment, later data changes only refresh the adapter.
     */
    private boolean heightAdjusted = false;

    /**
     * Opened lazily in adjustListHeight. Holds the measured card heights, the saved reading path
     * under the themes string key, and the tab position.
     */
    private SharedPreferences prefs;

    /**
     * Created once from prefs and reused. adjustListHeight writes through it with apply in some
     * places and commit in others.
     */
    private SharedPreferences.Editor prefsEditor;

    // ---------------------------------------------------------------------------------------------
    // Public Method
    // ---------------------------------------------------------------------------------------------

    public static ThemeFragment newInstance()
    {
        Bundle args = new Bundle();
        args.putString("TYPE", "themes");

        ThemeFragment fragment = new ThemeFragment();
        // The "TYPE" argument is read back in onCreate and becomes screenTitle.
        fragment.setArguments(args);

        return fragment;
    }


    @Override
    protected int getLayoutId()
    {
        return R.layout.base_fragment;
    }


    @Override
    protected int getStubLayoutId()
    {
        return R.layout.viewstub_fragment;
    }


    @Override
    public boolean isDataLoaded()
    {
        return viewAttached;
    }


    @Override
    public void onDataChanged()
    {
        dataSource.notifyDataSetChanged();

        // Only the first data change resizes the views. This covers the cases where onStubInflated
        // skipped adjustListHeight, because the list was empty or a restore, return or reload flag
        // was set.
        if (!heightAdjusted)
        {
            adjustListHeight();
            heightAdjusted = true;
        }
    }


    @Override
    protected void onStubInflated(View inflatedView, Bundle savedInstanceState)
    {
        // Set before the views are looked up, so isDataLoaded reports true as soon as the real
        // layout exists.
        viewAttached = true;
        isDataLoaded();

        if (inflatedView != null)
        {
            // headerCard is the no-contents card. adjustListHeight shows or hides it depending on
            // whether the presenter has items.
            headerCard = inflatedView.findViewById(R.id.cv_no_contents);
            listView = inflatedView.findViewById(R.id.base_list_view);
            // The adapter receives this fragment's items list, together with the presenter and the
            // screen title taken from the TYPE argument.
            dataSource = new CardListAdapter<>(getActivity(), model, screenTitle, items);

            // While the activity is restoring, returning or reloading, only the pager padding is
            // cleared here. Resizing waits for onDataChanged, and adjustListHeight clears those
            // three static flags when it runs.
            if (TableContentsActivity.isRestoring || TableContentsActivity.isReturning || TableContentsActivity.isReloading)
            {
                ViewPagerNative viewPagerNative = getActivity().findViewById(R.id.viewpager);

                if (viewPagerNative != null)
                {
                    viewPagerNative.setPadding(0, 0, 0, 0);
                }

            }
            else
            {
                // With no items yet, the sizes would be based on an empty list, so the adjustment
                // waits for the first onDataChanged after the presenter loads.
                if (!isListEmpty)
                {
                    adjustListHeight();
                    heightAdjusted = true;
                }

            }

        }
    }

    /**
     * Sizes the activity's view pager, this fragment's list, and the activity's content container
     * and border layout, then picks a list loader. Heights combine mCardViewMeasuredHeight (c),
     * mContentCardViewMeasuredHeight (k), the top item count n, TableContentsActivity.headerHeight
     * (H) and the activity_horizontal_margin dimension (m). When a saved reading path exists, they
     * also add the sizes of the children or contents lists along it. Missing card heights read as
     * 0. The viewPager's params must be LinearLayout params, and the list, container and border
     * params must be FrameLayout params.
     */
    private void adjustListHeight()
    {
        //  Identify the device width and height

        int deviceWidth = 0;
        int deviceHeight = 0;

        DisplayMetrics metrics = new DisplayMetrics();
        // getMetrics gives the usable display size. On API 17 and above it is overwritten at once
        // by getRealMetrics, which includes system decorations such as the navigation bar.
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
        {
            getActivity().getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
            deviceHeight = metrics.heightPixels;
        }
        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
        {
            try
            {
                Display display = getActivity().getWindowManager().getDefaultDisplay();
                // On API 14 to 16 the raw-size methods are found by reflection. Any exception,
                // including a missing method, falls back to getWidth and getHeight.
                Method realHeight = Display.class.getMethod("getRawHeight");
                Method realWidth = Display.class.getMethod("getRawWidth");
                deviceWidth = (Integer) realWidth.invoke(display);
                deviceHeight = (Integer) realHeight.invoke(display);
            } catch (Exception e)
            {
                deviceWidth = getActivity().getWindowManager().getDefaultDisplay().getWidth();
                deviceHeight = getActivity().getWindowManager().getDefaultDisplay().getHeight();
            }
        }
        else
        {
            deviceWidth = getActivity().getWindowManager().getDefaultDisplay().getWidth();
            deviceHeight = getActivity().getWindowManager().getDefaultDisplay().getHeight();
        }

        // Get the tableContents layout object

        LinearLayout.LayoutParams pagerParams = ((LinearLayout.LayoutParams) ((TableContentsActivity) getActivity()).viewPager.getLayoutParams());

        // Get the last reading position

        if (prefs == null)
        {
            // A MODE_PRIVATE file named "SharedPreferences", opened through the application
            // instance, so every caller that uses this name sees the same values.
            prefs = OnelittleAngelApplication.instance.getSharedPreferences("SharedPreferences", Context.MODE_PRIVATE);
        }

        if (prefsEditor == null)
        {
            prefsEditor = prefs.edit();
        }

        // An empty presenter shows the no-contents card and stores tab position 3. apply updates
        // the in-memory preferences immediately, so the position check further down reads 3 and
        // calls loadAllList.
        if (model.getItems() == null || model.getItems().size() == 0)
        {
            headerCard.setVisibility(View.VISIBLE);

            prefsEditor.putInt("table_contents_current_position", 3).apply();
        }
        else
        {
            headerCard.setVisibility(View.GONE);
        }

        // The saved reading path is a list of indexes joined by " - ", one per tree level. For
        // example, "2 - 0" becomes ["2", "0"], which is child 0 of item 2. Each part must parse as
        // an int within its list, or Integer.parseInt or List.get throws.
        String[] positionArray = (prefs.getString(getResources().getString(R.string.themes), "")).split(" - ");

        int height = 0;

        // A path is used only when it is neither "-1" nor empty and the presenter has items.
        // Otherwise the height counts just the top-level cards, in the else branch.
        if (!prefs.getString(getResources().getString(R.string.themes), "").equals("-1") && !prefs.getString(getResources().getString(R.string.themes), "").equals("") && model.getItems().size() != 0)
        {
            // Depth one: the saved item's children add rows below the n + 1 top cards. With c =
            // 100, n = 4, H = 200, m = 16 and 3 children, the height is 100*5 + 200 + (100 +
            // 100*3) + 16 = 1116. On a 1920 px display that is raised to 1920 - 200 = 1720.
            if (positionArray.length != 0 && positionArray.length == 1)
            {
                if (model.getItems().get(Integer.parseInt(positionArray[0])).children != null)
                {
                    height = (int) (prefs.getInt("mCardViewMeasuredHeight", 0) * (model.getItems().size() + 1) + TableContentsActivity.headerHeight + (prefs.getInt("mCardViewMeasuredHeight", 0) + (prefs.getInt("mCardViewMeasuredHeight", 0)) * model.getItems().get(Integer.parseInt(positionArray[0])).children.size()) + OnelittleAngelApplication.instance.getResources().getDimension(R.dimen.activity_horizontal_margin));

                    if (height < deviceHeight - TableContentsActivity.headerHeight)
                    {
                        height = deviceHeight - TableContentsActivity.headerHeight;
                    }
                }
                else
                {
                    // With no children, the height is 0 before the contents check. If contents are
                    // also null it stays 0, and the floor inside the resize block lifts it.
                    height = 0;
                }

                // Checked after children, so when an entry has both lists, the contents-based
                // height (k per content row) replaces the children-based one.
                if (model.getItems().get(Integer.parseInt(positionArray[0])).contents != null)
                {
                    height = (int) (prefs.getInt("mCardViewMeasuredHeight", 0) * (model.getItems().size() + 1) + TableContentsActivity.headerHeight + (prefs.getInt("mCardViewMeasuredHeight", 0) + (prefs.getInt("mContentCardViewMeasuredHeight", 0)) * model.getItems().get(Integer.parseInt(positionArray[0])).contents.size()) + OnelittleAngelApplication.instance.getResources().getDimension(R.dimen.activity_horizontal_margin));

                    if (height < deviceHeight - TableContentsActivity.headerHeight)
                    {
                        height = deviceHeight - TableContentsActivity.headerHeight;
                    }
                }
            }
            else if (positionArray.length != 0 && positionArray.length == 2)
            {

                // Depth two adds c for each child of the second-level entry on top of the
                // depth-one terms. The first-level entry must have a non-null children list here.
                if (model.getItems().get(Integer.parseInt(positionArray[0])).children.get(Integer.parseInt(positionArray[1])).children != null)
                {
                    height = (int) (prefs.getInt("mCardViewMeasuredHeight", 0) * (model.getItems().size() + 1) + TableContentsActivity.headerHeight + (prefs.getInt("mCardViewMeasuredHeight", 0) + (prefs.getInt("mCardViewMeasuredHeight", 0)) * model.getItems().get(Integer.parseInt(positionArray[0])).children.size()) + (prefs.getInt("mCardViewMeasuredHeight", 0) * (model.getItems().get(Integer.parseInt(positionArray[0])).children.get(Integer.parseInt(positionArray[1])).children.size())) + OnelittleAngelApplication.instance.getResources().getDimension(R.dimen.activity_horizontal_margin));

                    if (height < deviceHeight - TableContentsActivity.headerHeight)
                    {
                        height = deviceHeight - TableContentsActivity.headerHeight;
                    }
                }
                else
                {
                    height = 0;
                }

                // Second-level contents count k each and again override the children-based value.
                if (model.getItems().get(Integer.parseInt(positionArray[0])).children.get(Integer.parseInt(positionArray[1])).contents != null)
                {
                    height = (int) (prefs.getInt("mCardViewMeasuredHeight", 0) * (model.getItems().size() + 1) + TableContentsActivity.headerHeight + (prefs.getInt("mCardViewMeasuredHeight", 0) + ((prefs.getInt("mCardViewMeasuredHeight", 0)) * model.getItems().get(Integer.parseInt(positionArray[0])).children.size())) + (prefs.getInt("mContentCardViewMeasuredHeight", 0) * (model.getItems().get(Integer.parseInt(positionArray[0])).children.get(Integer.parseInt(positionArray[1])).contents.size())) + OnelittleAngelApplication.instance.getResources().getDimension(R.dimen.activity_horizontal_margin));

                    if (height < deviceHeight - TableContentsActivity.headerHeight)
                    {
                        height = deviceHeight - TableContentsActivity.headerHeight;
                    }
                }
            }
            else if (positionArray.length != 0 && positionArray.length == 3)
            {

                // Depth three reads the third-level entry's own children
                // or contents.
                if (model.getItems().get(Integer.parseInt(positionArray[0])).children.get(Integer.parseInt(positionArray[1])).children.get(Integer.parseInt(positionArray[2])).children != null)
                {
                    // Adds c for each child of the third-level entry, after the first- and
                    // second-level children counts at c each.
                    height = (int) (prefs.getInt("mCardViewMeasuredHeight", 0) * (model.getItems().size() + 1) + TableContentsActivity.headerHeight + (prefs.getInt("mCardViewMeasuredHeight", 0) + (prefs.getInt("mCardViewMeasuredHeight", 0)) * model.getItems().get(Integer.parseInt(positionArray[0])).children.size()) + (prefs.getInt("mCardViewMeasuredHeight", 0) * (model.getItems().get(Integer.parseInt(positionArray[0])).children.get(Integer.parseInt(positionArray[1])).children.size())) + (prefs.getInt("mCardViewMeasuredHeight", 0) * (model.getItems().get(Integer.parseInt(positionArray[0])).children.get(Integer.parseInt(positionArray[1])).children.get(Integer.parseInt(positionArray[2])).children.size())) + OnelittleAngelApplication.instance.getResources().getDimension(R.dimen.activity_horizontal_margin));

                    if (height < deviceHeight - TableContentsActivity.headerHeight)
                    {
                        height = deviceHeight - TableContentsActivity.headerHeight;
                    }
                }
                else
                {
                    height = 0;
                }

                if (model.getItems().get(Integer.parseInt(positionArray[0])).children.get(Integer.parseInt(positionArray[1])).children.get(Integer.parseInt(positionArray[2])).contents != null)
                {
                    // Third-level contents count k each, on top of the first- and second-level
                    // children at c each.
                    height = (int) (prefs.getInt("mCardViewMeasuredHeight", 0) * (model.getItems().size() + 1) + TableContentsActivity.headerHeight + (prefs.getInt("mCardViewMeasuredHeight", 0) + (prefs.getInt("mCardViewMeasuredHeight", 0)) * model.getItems().get(Integer.parseInt(positionArray[0])).children.size()) + (prefs.getInt("mCardViewMeasuredHeight", 0) * (model.getItems().get(Integer.parseInt(positionArray[0])).children.get(Integer.parseInt(positionArray[1])).children.size())) + (prefs.getInt("mContentCardViewMeasuredHeight", 0) * (model.getItems().get(Integer.parseInt(positionArray[0])).children.get(Integer.parseInt(positionArray[1])).children.get(Integer.parseInt(positionArray[2])).contents.size())) + OnelittleAngelApplication.instance.getResources().getDimension(R.dimen.activity_horizontal_margin));

                    if (height < deviceHeight - TableContentsActivity.headerHeight)
                    {
                        height = deviceHeight - TableContentsActivity.headerHeight;
                    }
                }

            }
            else
            {
                // Paths longer than three levels size nothing here. The 0 is raised by the floor
                // in the resize block when the pager's measured height differs.
                height = 0;
            }
        } else
        {
            // Without a usable path, only the n + 1 top cards, the header and one margin count.
            // With c = 100, n = 4, H = 200, m = 16 that gives 716. On a 1920 px display, 716 <
            // 1720, so the height becomes 1920 - 200 + 16 = 1736.
            height = (int) (prefs.getInt("mCardViewMeasuredHeight", 0) * (model.getItems().size() + 1) + TableContentsActivity.headerHeight + OnelittleAngelApplication.instance.getResources().getDimension(R.dimen.activity_horizontal_margin));

            if (height < deviceHeight - TableContentsActivity.headerHeight)
            {
                height = (int) ((deviceHeight - TableContentsActivity.headerHeight) + OnelittleAngelApplication.instance.getResources().getDimension(R.dimen.activity_horizontal_margin));
            }
        }

        // Views are resized only when the pager's measured height differs from the computed value,
        // so a repeat call with the same result leaves layouts untouched. The loader choice after
        // this block runs either way.
        if (((TableContentsActivity) getActivity()).viewPager.getMeasuredHeight() != height)
        {
            // Floor: height is raised to at least deviceHeight - H + m, with the float sum
            // truncated by the int cast.
            if (height < (deviceHeight - TableContentsActivity.headerHeight + OnelittleAngelApplication.instance.getResources().getDimension(R.dimen.activity_horizontal_margin)))
            {
                height = (int) (deviceHeight - TableContentsActivity.headerHeight + OnelittleAngelApplication.instance.getResources().getDimension(R.dimen.activity_horizontal_margin));
            }

            if (height < deviceHeight - TableContentsActivity.headerHeight)
            {
                pagerParams.height = (int) (deviceHeight - TableContentsActivity.headerHeight + getResources().getDimension(R.dimen.activity_horizontal_margin));
            }
            else
            {
                pagerParams.height = height;
            }

            ((TableContentsActivity) getActivity()).viewPager.setLayoutParams(pagerParams);

            // The list view's params are cast to FrameLayout.LayoutParams, so its parent must lay
            // it out as a FrameLayout.
            FrameLayout.LayoutParams layoutParams_FL = (FrameLayout.LayoutParams) listView.getLayoutParams();

            if (height < deviceHeight - TableContentsActivity.headerHeight)
            {
                layoutParams_FL.height = (int) (deviceHeight - TableContentsActivity.headerHeight + getResources().getDimension(R.dimen.activity_horizontal_margin));
            }
            else
            {
                layoutParams_FL.height = (height);
            }

            listView.setLayoutParams(layoutParams_FL);

            // The content container gets a height recomputed below. The path cases add one extra
            // card height c, and the no-path case adds the margin to every card.
            layoutParams_FL = ((FrameLayout.LayoutParams) ((TableContentsActivity) getActivity()).contentContainer.getLayoutParams());

            // Get the height for on-screen tableContents item view pagers

            if (prefs.getString(getResources().getString(R.string.themes), "").equals("-1") || prefs.getString(getResources().getString(R.string.themes), "").equals("") || model.getItems().size() == 0)
            {
                // No path: each of the n + 1 cards counts as c + m. With c = 100, m = 16, n = 4, H
                // = 200 that is 116*5 + 200 + 16 = 796. That is below a 1920 px display, so the
                // container takes the full 1920.
                if ((int) (((prefs.getInt("mCardViewMeasuredHeight", 0) + (getResources().getDimension(R.dimen.activity_horizontal_margin))) * (model.getItems().size() + 1)) + TableContentsActivity.headerHeight + OnelittleAngelApplication.instance.getResources().getDimension(R.dimen.activity_horizontal_margin)) > deviceHeight)
                {
                    height = (int) (((prefs.getInt("mCardViewMeasuredHeight", 0) + (getResources().getDimension(R.dimen.activity_horizontal_margin))) * (model.getItems().size() + 1)) + TableContentsActivity.headerHeight + OnelittleAngelApplication.instance.getResources().getDimension(R.dimen.activity_horizontal_margin));
                }
                else
                {
                    height = deviceHeight;
                }
            }
            else
            {
                // The path cases use 2c instead of c next to the first-level children, and depth
                // one has no floor here. A path longer than three, or a depth-one entry with
                // neither list, keeps the pager height computed above.
                if (positionArray.length != 0 && positionArray.length == 1)
                {
                    if (model.getItems().get(Integer.parseInt(positionArray[0])).children != null)
                    {
                        height = (int) (prefs.getInt("mCardViewMeasuredHeight", 0) * (model.getItems().size() + 1) + TableContentsActivity.headerHeight + (prefs.getInt("mCardViewMeasuredHeight", 0) * 2 + (prefs.getInt("mCardViewMeasuredHeight", 0)) * model.getItems().get(Integer.parseInt(positionArray[0])).children.size()) + OnelittleAngelApplication.instance.getResources().getDimension(R.dimen.activity_horizontal_margin));
                    }

                    if (model.getItems().get(Integer.parseInt(positionArray[0])).contents != null)
                    {
                        height = (int) (prefs.getInt("mCardViewMeasuredHeight", 0) * (model.getItems().size() + 1) + TableContentsActivity.headerHeight + (prefs.getInt("mCardViewMeasuredHeight", 0) * 2 + (prefs.getInt("mContentCardViewMeasuredHeight", 0)) * model.getItems().get(Integer.parseInt(positionArray[0])).contents.size()) + OnelittleAngelApplication.instance.getResources().getDimension(R.dimen.activity_horizontal_margin));
                    }
                }
                else if (positionArray.length != 0 && positionArray.length == 2)
                {
                    if (model.getItems().get(Integer.parseInt(positionArray[0])).children.get(Integer.parseInt(positionArray[1])).children != null)
                    {
                        height = (int) (prefs.getInt("mCardViewMeasuredHeight", 0) * (model.getItems().size() + 1) + TableContentsActivity.headerHeight + (prefs.getInt("mCardViewMeasuredHeight", 0) * 2 + (prefs.getInt("mCardViewMeasuredHeight", 0)) * model.getItems().get(Integer.parseInt(positionArray[0])).children.size()) +

                                (prefs.getInt("mCardViewMeasuredHeight", 0) * (model.getItems().get(Integer.parseInt(positionArray[0])).children.get(Integer.parseInt(positionArray[1])).children.size())) + OnelittleAngelApplication.instance.getResources().getDimension(R.dimen.activity_horizontal_margin));

                        if (height < deviceHeight - TableContentsActivity.headerHeight)
                        {
                            height = deviceHeight - TableContentsActivity.headerHeight;
                        }
                    }

                    if (model.getItems().get(Integer.parseInt(positionArray[0])).children.get(Integer.parseInt(positionArray[1])).contents != null)
                    {
                        height = (int) (prefs.getInt("mCardViewMeasuredHeight", 0) * (model.getItems().size() + 1) + TableContentsActivity.headerHeight + (prefs.getInt("mCardViewMeasuredHeight", 0) * 2 + (prefs.getInt("mCardViewMeasuredHeight", 0)) * model.getItems().get(Integer.parseInt(positionArray[0])).children.size()) +

                                (prefs.getInt("mContentCardViewMeasuredHeight", 0) * (model.getItems().get(Integer.parseInt(positionArray[0])).children.get(Integer.parseInt(positionArray[1])).contents.size())) + OnelittleAngelApplication.instance.getResources().getDimension(R.dimen.activity_horizontal_margin));

                        if (height < deviceHeight - TableContentsActivity.headerHeight)
                        {
                            height = deviceHeight - TableContentsActivity.headerHeight;
                        }
                    }
                }
                else if (positionArray.length != 0 && positionArray.length == 3)
                {
                    if (model.getItems().get(Integer.parseInt(positionArray[0])).children.get(Integer.parseInt(positionArray[1])).children.get(Integer.parseInt(positionArray[2])).children != null)
                    {
                        height = (int) (prefs.getInt("mCardViewMeasuredHeight", 0) * (model.getItems().size() + 1) + TableContentsActivity.headerHeight + (prefs.getInt("mCardViewMeasuredHeight", 0) * 2 + (prefs.getInt("mCardViewMeasuredHeight", 0)) * model.getItems().get(Integer.parseInt(positionArray[0])).children.size()) + (prefs.getInt("mCardViewMeasuredHeight", 0) * (model.getItems().get(Integer.parseInt(positionArray[0])).children.get(Integer.parseInt(positionArray[1])).children.size())) + (prefs.getInt("mCardViewMeasuredHeight", 0) * (model.getItems().get(Integer.parseInt(positionArray[0])).children.get(Integer.parseInt(positionArray[1])).children.get(Integer.parseInt(positionArray[2])).children.size())) + OnelittleAngelApplication.instance.getResources().getDimension(R.dimen.activity_horizontal_margin));

                        if (height < deviceHeight - TableContentsActivity.headerHeight)
                        {
                            height = deviceHeight - TableContentsActivity.headerHeight;
                        }
                    }

                    if (model.getItems().get(Integer.parseInt(positionArray[0])).children.get(Integer.parseInt(positionArray[1])).children.get(Integer.parseInt(positionArray[2])).contents != null)
                    {
                        height = (int) (prefs.getInt("mCardViewMeasuredHeight", 0) * (model.getItems().size() + 1) + TableContentsActivity.headerHeight + (prefs.getInt("mCardViewMeasuredHeight", 0) * 2 + (prefs.getInt("mCardViewMeasuredHeight", 0)) * model.getItems().get(Integer.parseInt(positionArray[0])).children.size()) + (prefs.getInt("mCardViewMeasuredHeight", 0) * (model.getItems().get(Integer.parseInt(positionArray[0])).children.get(Integer.parseInt(positionArray[1])).children.size())) + (prefs.getInt("mContentCardViewMeasuredHeight", 0) * (model.getItems().get(Integer.parseInt(positionArray[0])).children.get(Integer.parseInt(positionArray[1])).children.get(Integer.parseInt(positionArray[2])).contents.size())) + OnelittleAngelApplication.instance.getResources().getDimension(R.dimen.activity_horizontal_margin));

                        if (height < deviceHeight - TableContentsActivity.headerHeight)
                        {
                            height = deviceHeight - TableContentsActivity.headerHeight;
                        }
                    }
                }
            }

            // The container is never shorter than the full display height. The pager, list and
            // border use deviceHeight - H + m as their minimum instead.
            layoutParams_FL.height = height < deviceHeight ? deviceHeight : height;

            ((TableContentsActivity) getActivity()).contentContainer.setLayoutParams(layoutParams_FL);

            // The border layout follows the same rule as the list view, but takes the container's
            // recomputed height.
            layoutParams_FL = (FrameLayout.LayoutParams) ((TableContentsActivity) getActivity()).borderLayout.getLayoutParams();

            if (height < deviceHeight - TableContentsActivity.headerHeight)
            {
                layoutParams_FL.height = (int) (deviceHeight - TableContentsActivity.headerHeight + getResources().getDimension(R.dimen.activity_horizontal_margin));
            }
            else
            {
                layoutParams_FL.height = height;
            }

            ((TableContentsActivity) getActivity()).borderLayout.setLayoutParams(layoutParams_FL);
        }

        // A restore, return or reload clears all three static flags, so the next call takes the
        // position-based branch. The animation flag is written with commit, which blocks until
        // stored, before the full list loads.
        if (TableContentsActivity.isRestoring || TableContentsActivity.isReturning || TableContentsActivity.isReloading)
        {
            TableContentsActivity.isRestoring = false;
            TableContentsActivity.isReturning = false;
            TableContentsActivity.isReloading = false;

            prefsEditor.putBoolean("is_animating_listview_enabled", true).commit();

            loadAllList();


        }
        else
        {
            prefsEditor.putBoolean("is_animating_listview_enabled", true).commit();

            // The saved position is compared with 3: above 3 loads the top list, below 3 the
            // recent list, equal to 3 the full list. A missing value reads as 0, so a first run
            // with items and no stored position calls loadRecentList.
            if (3 < prefs.getInt("table_contents_current_position", 0))
            {
                loadTopList();
            }
            else if (3 > prefs.getInt("table_contents_current_position", 0))
            {
                loadRecentList();
            }
            else if (3 == prefs.getInt("table_contents_current_position", 0))
            {
                loadAllList();
            }
        }

        // Marks this tab as current and resets the stored position to 3. A later call on this tab,
        // with no other write in between, therefore loads the full list.
        TableContentsActivity.currentTab = getResources().getString(R.string.themes);

        prefsEditor.putInt("table_contents_current_position", 3);

        prefsEditor.apply();
    }

    @Override
    protected void onContentCreated(View contentView)
    {
        super.onContentCreated(contentView);

        ((TableContentsActivity) getActivity()).scrollView.smoothScrollTo(0, 0);

        // With ThemeListModel as the presenter, the reloaded entries arrive as an ItemsLoadedEvent
        // while it is registered on EventBus. They reach this fragment through onDataChanged,
        // which also runs the deferred height adjustment.
        if (model.getItems().isEmpty())
        {
            isListEmpty = true;
            model.reload();
        }
        else
        {
            isListEmpty = false;
        }
    }


    @Override
    protected void onStubRemoved(LayoutInflater layoutInflater)
    {
        // Replaces the inflated content with a fresh R.layout.viewstub inside the same parent, so
        // a stub can be inflated again. The fragment's root view must be a ViewGroup.
        ViewGroup parentView = (ViewGroup) getView();

        parentView.removeAllViewsInLayout();
        View view = layoutInflater.inflate(R.layout.viewstub, parentView, false);
        parentView.addView(view);

        // isDataLoaded reports false until the next onStubInflated.
        viewAttached = false;
    }


    @Override
    public void onStart()
    {
        super.onStart();

        // model is passed in on this lifecycle call and again in onStop, so the presenter is
        // registered and released with the fragment.
        EventBus.getDefault().register(model);
    }


    @Override
    public void onStop()
    {
        super.onStop();

        // Pairs with the register in onStart, so the presenter receives events only while the
        // fragment is started. onDestroy drops the reference only after this has run.
        EventBus.getDefault().unregister(model);
    }


    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        if (getArguments() != null)
        {
            screenTitle = getArguments().getString("TYPE");
        }

        // Created once per instance. PresenterFactory receives this fragment, which as a
        // BookListView is the target of onDataChanged calls.
        if (model == null)
        {
            model = PresenterFactory.create(this);
        }
    }


    @Override
    public void onDestroy()
    {
        super.onDestroy();

        // Runs after onStop has unregistered the presenter, so dropping the reference here does
        // not leave it subscribed to EventBus through this fragment.
        model = null;

        items = null;
    }
}
