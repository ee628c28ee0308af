/*
 * Shows the authors tab of a table-of-contents screen and sizes the host activity's scroll
 * containers so the card list fits. onCreate reads the TYPE argument into screenTitle and builds
 * the presenter through PresenterFactory. onStart and onStop register and unregister that
 * presenter with EventBus. When the stub layout is inflated, the header card, list view and a
 * CardListAdapter over authorGroups are bound. adjustLayoutHeights then turns the presenter's
 * items and a stored selection path into pixel heights and picks which list to load. State is
 * shared with TableContentsActivity through its static flags and fields and through the
 * "table_contents_current_position" preference.
 */
package app.book.list;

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
import org.greenrobot.eventbus.EventBus;
import entries.AuthorGroup;
import tabs.BookListView;
import tabs.ContentsPresenter;
import tabs.TabFragment;

import java.util.ArrayList;
import java.util.List;

public class AuthorsFragment extends TabFragment implements BookListView {
    /**
     * Backing list handed to the CardListAdapter in onStubInflated; onDestroy sets it to null.
     */
    private List<AuthorGroup> authorGroups = new ArrayList<>();
    /**
     * True from stub inflation until stub removal; isDataLoaded reports this flag, so it tracks
     * whether the inflated view exists rather than whether items arrived.
     */
    private boolean viewReady = false;
    /**
     * Set by onContentCreated when the presenter had no items; when true, onStubInflated leaves
     * sizing to onDataChanged.
     */
    private boolean listEmpty = false;
    /**
     * Only ever set to true in this class, so after the first sizing pass onDataChanged only
     * refreshes the adapter and never re-sizes.
     */
    private boolean layoutDone = false;
    /**
     * Null until onCreate and again after onDestroy; the methods below use it without a null
     * check, so they rely on running between those two callbacks.
     */
    private ContentsPresenter presenter = null;
    /**
     * Obtained lazily inside adjustLayoutHeights from the application's "SharedPreferences" file,
     * together with its editor.
     */
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;

    /**
     * The "authors" TYPE argument is read back in onCreate into screenTitle, which is passed on to
     * the adapter.
     */
    public static AuthorsFragment newInstance() {
        AuthorsFragment fragment = new AuthorsFragment();
        Bundle args = new Bundle();
        args.putString("TYPE", "authors");
        fragment.setArguments(args);
        return fragment;
    }

    // Sizes the scroll containers and the list to fit the stored author selection, then starts the list animation.
    private void adjustLayoutHeights() {
        // Reloaded from TableContentsActivity.headerHeight before each comparison, so every floor
        // below uses the activity's current header height.
        int headerHeight;

        int currentapiVersion;
        int realHeight;
        DisplayMetrics metrics = new DisplayMetrics();
        // Fills the metrics with the usable display size first; on API 17 and above getRealMetrics
        // overwrites them with the full physical size, system bars included.
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        currentapiVersion = Build.VERSION.SDK_INT;
        // realHeight is the display height in pixels. The branch depends on which API the device
        // offers for reading it.
        if (currentapiVersion >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            getActivity().getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
            realHeight = metrics.heightPixels;
        } else if (currentapiVersion >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            try {
                // The raw size getters are hidden on these API levels, so they are called by reflection.
                Display display = getActivity().getWindowManager().getDefaultDisplay();
                realHeight = (Integer) Display.class.getMethod("getRawHeight").invoke(display);
                ((Integer) Display.class.getMethod("getRawWidth").invoke(display)).intValue();
            } catch (Exception e) {
                // Fallback when the reflective calls throw: the display's reported height is used
                // instead.
                getActivity().getWindowManager().getDefaultDisplay().getWidth();
                realHeight = getActivity().getWindowManager().getDefaultDisplay().getHeight();
            }
        } else {
            // Below API 14 only the reported display height is available.
            getActivity().getWindowManager().getDefaultDisplay().getWidth();
            realHeight = getActivity().getWindowManager().getDefaultDisplay().getHeight();
        }
        // Requires the host to be TableContentsActivity and the view pager's parent to be a
        // LinearLayout; otherwise these casts throw ClassCastException.
        LinearLayout.LayoutParams paramsMainScroll = (LinearLayout.LayoutParams) ((TableContentsActivity) getActivity()).viewPager.getLayoutParams();
        if (this.prefs == null) {
            this.prefs = OnelittleAngelApplication.instance.getSharedPreferences("SharedPreferences", Context.MODE_PRIVATE);
        }
        if (this.prefsEditor == null) {
            this.prefsEditor = this.prefs.edit();
        }
        // With no items, the "no contents" card is shown and the stored position is set to 1, so
        // the load step at the end runs loadAllList.
        if (this.presenter.getItems() == null || this.presenter.getItems().size() == 0) {
            this.headerCard.setVisibility(View.VISIBLE);
            prefsEditor.putInt("table_contents_current_position", 1).apply();
        } else {
            this.headerCard.setVisibility(View.GONE);
        }
        // The selection is stored under the authors string key as indices joined by " - ". For
        // example, "2 - 0" splits into ["2", "0"], meaning child 0 of item 2. The indices must
        // parse as integers and be in range for the current items, or parseInt or get throws.
        String[] groupTextArray = this.prefs.getString(getResources().getString(R.string.authors), "").split(" - ");
        int mainDimHeight;
        // Uses the selection only when it is neither empty nor "-1" and items exist; otherwise the
        // plain list height in the else branch applies.
        if (!prefs.getString(getResources().getString(R.string.authors), "").equals("-1") && !prefs.getString(getResources().getString(R.string.authors), "").equals("") && this.presenter.getItems().size() != 0) {
            // The array length is the depth of the selected node; each case adds one row of cards
            // per level opened along the path.
            switch(groupTextArray.length) {
                case 0:
                    mainDimHeight = 0;
                    break;
                case 1:
                    if (this.presenter.getItems().get(Integer.parseInt(groupTextArray[0])).children != null) {
                        // Depth 1 height is (items + 1) × card height + header + (card height +
                        // card height × child count) + margin. With 4 items, card 100, header 200,
                        // 3 children and margin 16, that gives 500 + 200 + 400 + 16 = 1116. On a
                        // 1920 px display this is raised to 1920 − 200 = 1720.
                        mainDimHeight = (int) ((this.presenter.getItems().size() + 1) * prefs.getInt("mCardViewMeasuredHeight", 0) + TableContentsActivity.headerHeight + (prefs.getInt("mCardViewMeasuredHeight", 0) + prefs.getInt("mCardViewMeasuredHeight", 0) * this.presenter.getItems().get(Integer.parseInt(groupTextArray[0])).children.size()) + OnelittleAngelApplication.instance.getResources().getDimension(R.dimen.activity_horizontal_margin));
                        headerHeight = TableContentsActivity.headerHeight;
                        if (mainDimHeight < realHeight - headerHeight) {
                            mainDimHeight = realHeight - headerHeight;
                        }
                    } else {
                        mainDimHeight = 0;
                    }
                    // When the selected item also has contents, this result replaces the children
                    // result and counts each content entry at the content card height.
                    if (this.presenter.getItems().get(Integer.parseInt(groupTextArray[0])).contents != null) {
                        mainDimHeight = (int) ((this.presenter.getItems().size() + 1) * prefs.getInt("mCardViewMeasuredHeight", 0) + TableContentsActivity.headerHeight + (prefs.getInt("mCardViewMeasuredHeight", 0) + prefs.getInt("mContentCardViewMeasuredHeight", 0) * this.presenter.getItems().get(Integer.parseInt(groupTextArray[0])).contents.size()) + OnelittleAngelApplication.instance.getResources().getDimension(R.dimen.activity_horizontal_margin));
                        headerHeight = TableContentsActivity.headerHeight;
                        if (mainDimHeight < realHeight - headerHeight) {
                            mainDimHeight = realHeight - headerHeight;
                        }
                    }
                    break;
                case 2:

                    if (this.presenter.getItems().get(Integer.parseInt(groupTextArray[0])).children.get(Integer.parseInt(groupTextArray[1])).children != null) {
                        // Depth 2 adds the selected child's own children, at one card height each,
                        // to the depth 1 sum.
                        mainDimHeight = (int) ((this.presenter.getItems().size() + 1) * prefs.getInt("mCardViewMeasuredHeight", 0) + TableContentsActivity.headerHeight + (prefs.getInt("mCardViewMeasuredHeight", 0) + prefs.getInt("mCardViewMeasuredHeight", 0) * this.presenter.getItems().get(Integer.parseInt(groupTextArray[0])).children.size()) + (this.presenter.getItems().get(Integer.parseInt(groupTextArray[0])).children.get(Integer.parseInt(groupTextArray[1])).children.size() * prefs.getInt("mCardViewMeasuredHeight", 0) + OnelittleAngelApplication.instance.getResources().getDimension(R.dimen.activity_horizontal_margin)));
                        headerHeight = TableContentsActivity.headerHeight;
                        if (mainDimHeight < realHeight - headerHeight) {
                            mainDimHeight = realHeight - headerHeight;
                        }
                    } else {
                        mainDimHeight = 0;
                    }
                    if (this.presenter.getItems().get(Integer.parseInt(groupTextArray[0])).children.get(Integer.parseInt(groupTextArray[1])).contents != null) {
                        // Same depth 2 sum, but the second level counts contents at the content
                        // card height and replaces the children result.
                        mainDimHeight = (int) ((this.presenter.getItems().size() + 1) * prefs.getInt("mCardViewMeasuredHeight", 0) + TableContentsActivity.headerHeight + (prefs.getInt("mCardViewMeasuredHeight", 0) + prefs.getInt("mCardViewMeasuredHeight", 0) * this.presenter.getItems().get(Integer.parseInt(groupTextArray[0])).children.size()) + (this.presenter.getItems().get(Integer.parseInt(groupTextArray[0])).children.get(Integer.parseInt(groupTextArray[1])).contents.size() * prefs.getInt("mContentCardViewMeasuredHeight", 0) + OnelittleAngelApplication.instance.getResources().getDimension(R.dimen.activity_horizontal_margin)));
                        headerHeight = TableContentsActivity.headerHeight;
                        if (mainDimHeight < realHeight - headerHeight) {
                            mainDimHeight = realHeight - headerHeight;
                        }
                    }
                    break;
                case 3:

                    if (this.presenter.getItems().get(Integer.parseInt(groupTextArray[0])).children.get(Integer.parseInt(groupTextArray[1])).children.get(Integer.parseInt(groupTextArray[2])).children != null) {
                        // Depth 3 adds a third term: the grandchild's children, at one card height
                        // each.
                        mainDimHeight = (int) ((this.presenter.getItems().size() + 1) * prefs.getInt("mCardViewMeasuredHeight", 0) + TableContentsActivity.headerHeight + (prefs.getInt("mCardViewMeasuredHeight", 0) + prefs.getInt("mCardViewMeasuredHeight", 0) * this.presenter.getItems().get(Integer.parseInt(groupTextArray[0])).children.size()) + (this.presenter.getItems().get(Integer.parseInt(groupTextArray[0])).children.get(Integer.parseInt(groupTextArray[1])).children.size() * prefs.getInt("mCardViewMeasuredHeight", 0) + this.presenter.getItems().get(Integer.parseInt(groupTextArray[0])).children.get(Integer.parseInt(groupTextArray[1])).children.get(Integer.parseInt(groupTextArray[2])).children.size() * prefs.getInt("mCardViewMeasuredHeight", 0) + OnelittleAngelApplication.instance.getResources().getDimension(R.dimen.activity_horizontal_margin)));
                        headerHeight = TableContentsActivity.headerHeight;
                        if (mainDimHeight < realHeight - headerHeight) {
                            mainDimHeight = realHeight - headerHeight;
                        }
                    } else {
                        mainDimHeight = 0;
                    }
                    if (this.presenter.getItems().get(Integer.parseInt(groupTextArray[0])).children.get(Integer.parseInt(groupTextArray[1])).children.get(Integer.parseInt(groupTextArray[2])).contents != null) {
                        // Depth 3 with contents: the last term uses the grandchild's content count
                        // times the content card height.
                        mainDimHeight = (int) ((this.presenter.getItems().size() + 1) * prefs.getInt("mCardViewMeasuredHeight", 0) + TableContentsActivity.headerHeight + (prefs.getInt("mCardViewMeasuredHeight", 0) + prefs.getInt("mCardViewMeasuredHeight", 0) * this.presenter.getItems().get(Integer.parseInt(groupTextArray[0])).children.size()) + (this.presenter.getItems().get(Integer.parseInt(groupTextArray[0])).children.get(Integer.parseInt(groupTextArray[1])).children.size() * prefs.getInt("mCardViewMeasuredHeight", 0) + this.presenter.getItems().get(Integer.parseInt(groupTextArray[0])).children.get(Integer.parseInt(groupTextArray[1])).children.get(Integer.parseInt(groupTextArray[2])).contents.size() * prefs.getInt("mContentCardViewMeasuredHeight", 0) + OnelittleAngelApplication.instance.getResources().getDimension(R.dimen.activity_horizontal_margin)));
                        headerHeight = TableContentsActivity.headerHeight;
                        if (mainDimHeight < realHeight - headerHeight) {
                            mainDimHeight = realHeight - headerHeight;
                        }
                    }
                    break;
                default:
                    mainDimHeight = 0;
            }
            // The inner floors set exactly realHeight − headerHeight, which does not pass this
            // check. So the extra margin is added only when a case produced 0, as in depth 0, the
            // default case or both lists null.
            headerHeight = TableContentsActivity.headerHeight;
            if (mainDimHeight < realHeight - headerHeight) {
                mainDimHeight = (int) (realHeight - headerHeight + OnelittleAngelApplication.instance.getResources().getDimension(R.dimen.activity_horizontal_margin));
            }
        } else {
            // No selection: every item plus one more card, plus the header. With 4 items, card 100
            // and header 200, that gives 700; adding the margin of 16 gives 716. On a 1920 px
            // display this is raised to 1720 + 16 = 1736.
            int cardsHeight = prefs.getInt("mCardViewMeasuredHeight", 0) * (this.presenter.getItems().size() + 1) + TableContentsActivity.headerHeight;

            mainDimHeight = (int) (cardsHeight + OnelittleAngelApplication.instance.getResources().getDimension(R.dimen.activity_horizontal_margin));
            if (mainDimHeight < realHeight - TableContentsActivity.headerHeight) {
                mainDimHeight = (int) (realHeight - TableContentsActivity.headerHeight + OnelittleAngelApplication.instance.getResources().getDimension(R.dimen.activity_horizontal_margin));
            }
            // A single item is sized as if it were selected. The children formula counts items ×
            // card height here, while the contents formula counts (items + 1).
            if (this.presenter.getItems().size() == 1) {
                if (this.presenter.getItems().get(0).children != null) {
                    mainDimHeight = (int) (this.presenter.getItems().size() * prefs.getInt("mCardViewMeasuredHeight", 0) + TableContentsActivity.headerHeight + (prefs.getInt("mCardViewMeasuredHeight", 0) + prefs.getInt("mCardViewMeasuredHeight", 0) * this.presenter.getItems().get(0).children.size()) + OnelittleAngelApplication.instance.getResources().getDimension(R.dimen.activity_horizontal_margin));

                    headerHeight = TableContentsActivity.headerHeight;

                    if (mainDimHeight < realHeight - headerHeight) {
                        mainDimHeight = realHeight - headerHeight;
                    }
                }
                if (this.presenter.getItems().get(0).contents != null) {
                    mainDimHeight = (int) ((this.presenter.getItems().size() + 1) * prefs.getInt("mCardViewMeasuredHeight", 0) + TableContentsActivity.headerHeight + (prefs.getInt("mCardViewMeasuredHeight", 0) + prefs.getInt("mContentCardViewMeasuredHeight", 0) * this.presenter.getItems().get(0).contents.size()) + OnelittleAngelApplication.instance.getResources().getDimension(R.dimen.activity_horizontal_margin));
                    headerHeight = TableContentsActivity.headerHeight;

                    if (mainDimHeight < realHeight - headerHeight) {
                        mainDimHeight = realHeight - headerHeight;
                    }
                }
            }
        }
        // Layout params are rewritten only when the pager's measured height differs from the
        // computed value, which is compared before the margin floor below. Either way the load
        // step further down still runs.
        if (((TableContentsActivity) getActivity()).viewPager.getMeasuredHeight() != mainDimHeight) {
            headerHeight = TableContentsActivity.headerHeight;
            if (mainDimHeight < realHeight - headerHeight) {
                mainDimHeight = (int) (realHeight - headerHeight + OnelittleAngelApplication.instance.getResources().getDimension(R.dimen.activity_horizontal_margin));
            }

            headerHeight = TableContentsActivity.headerHeight;
            // The pager and the list view get the same height, never below realHeight −
            // headerHeight + margin.
            paramsMainScroll.height = mainDimHeight < realHeight - headerHeight ? (int) (realHeight - headerHeight + getResources().getDimension(R.dimen.activity_horizontal_margin)) : mainDimHeight;
            ((TableContentsActivity) getActivity()).viewPager.setLayoutParams(paramsMainScroll);
            FrameLayout.LayoutParams paramsListView = (FrameLayout.LayoutParams) this.listView.getLayoutParams();
            headerHeight = TableContentsActivity.headerHeight;
            paramsListView.height = mainDimHeight < realHeight - headerHeight ? (int) (realHeight - headerHeight + getResources().getDimension(R.dimen.activity_horizontal_margin)) : mainDimHeight;
            this.listView.setLayoutParams(paramsListView);
            // Requires the content container's parent to be a FrameLayout.
            FrameLayout.LayoutParams paramsBaseFragment = (FrameLayout.LayoutParams) ((TableContentsActivity) getActivity()).contentContainer.getLayoutParams();

            // Recomputes the height for the content container. The selected item's own row counts
            // as two card heights here, so with children the container comes out one card taller
            // than the pager, before flooring. Depth 0 and any depth without a case keep the value
            // from above.
            if (!this.prefs.getString(getResources().getString(R.string.authors), "").equals("-1") && !prefs.getString(getResources().getString(R.string.authors), "").equals("") && this.presenter.getItems().size() != 0) {
                switch(groupTextArray.length) {
                    case 0:

                        break;
                    case 1:
                        if (this.presenter.getItems().get(Integer.parseInt(groupTextArray[0])).children != null) {
                            mainDimHeight = (int) (prefs.getInt("mCardViewMeasuredHeight", 0) * (this.presenter.getItems().size() + 1) + TableContentsActivity.headerHeight + (prefs.getInt("mCardViewMeasuredHeight", 0) * 2 + prefs.getInt("mCardViewMeasuredHeight", 0) * this.presenter.getItems().get(Integer.parseInt(groupTextArray[0])).children.size()) + OnelittleAngelApplication.instance.getResources().getDimension(R.dimen.activity_horizontal_margin));
                        }
                        if (this.presenter.getItems().get(Integer.parseInt(groupTextArray[0])).contents != null) {
                            mainDimHeight = (int) (prefs.getInt("mCardViewMeasuredHeight", 0) * (this.presenter.getItems().size() + 1) + TableContentsActivity.headerHeight + (prefs.getInt("mCardViewMeasuredHeight", 0) * 2 + prefs.getInt("mContentCardViewMeasuredHeight", 0) * this.presenter.getItems().get(Integer.parseInt(groupTextArray[0])).contents.size()) + OnelittleAngelApplication.instance.getResources().getDimension(R.dimen.activity_horizontal_margin));
                            // This break matches the one after the block: the contents result is
                            // kept and the case ends.
                            break;
                        }
                        break;
                    case 2:

                        if (this.presenter.getItems().get(Integer.parseInt(groupTextArray[0])).children.get(Integer.parseInt(groupTextArray[1])).children != null) {
                            mainDimHeight = (int) ((this.presenter.getItems().size() + 1) * prefs.getInt("mCardViewMeasuredHeight", 0) + TableContentsActivity.headerHeight + (prefs.getInt("mCardViewMeasuredHeight", 0) * 2 + prefs.getInt("mCardViewMeasuredHeight", 0) * this.presenter.getItems().get(Integer.parseInt(groupTextArray[0])).children.size()) + (this.presenter.getItems().get(Integer.parseInt(groupTextArray[0])).children.get(Integer.parseInt(groupTextArray[1])).children.size() * prefs.getInt("mCardViewMeasuredHeight", 0) + OnelittleAngelApplication.instance.getResources().getDimension(R.dimen.activity_horizontal_margin)));
                            headerHeight = TableContentsActivity.headerHeight;
                            if (mainDimHeight < realHeight - headerHeight) {
                                mainDimHeight = realHeight - headerHeight;
                            }
                        }
                        if (this.presenter.getItems().get(Integer.parseInt(groupTextArray[0])).children.get(Integer.parseInt(groupTextArray[1])).contents != null) {
                            mainDimHeight = (int) ((this.presenter.getItems().size() + 1) * prefs.getInt("mCardViewMeasuredHeight", 0) + TableContentsActivity.headerHeight + (prefs.getInt("mCardViewMeasuredHeight", 0) * 2 + prefs.getInt("mCardViewMeasuredHeight", 0) * this.presenter.getItems().get(Integer.parseInt(groupTextArray[0])).children.size()) + (this.presenter.getItems().get(Integer.parseInt(groupTextArray[0])).children.get(Integer.parseInt(groupTextArray[1])).contents.size() * prefs.getInt("mContentCardViewMeasuredHeight", 0) + OnelittleAngelApplication.instance.getResources().getDimension(R.dimen.activity_horizontal_margin)));
                            headerHeight = TableContentsActivity.headerHeight;
                            if (mainDimHeight < realHeight - headerHeight) {
                                mainDimHeight = realHeight - headerHeight;
                            }
                        }
                        break;
                    case 3:

                        if (this.presenter.getItems().get(Integer.parseInt(groupTextArray[0])).children.get(Integer.parseInt(groupTextArray[1])).children.get(Integer.parseInt(groupTextArray[2])).children != null) {
                            mainDimHeight = (int) ((this.presenter.getItems().size() + 1) * prefs.getInt("mCardViewMeasuredHeight", 0) + TableContentsActivity.headerHeight + (prefs.getInt("mCardViewMeasuredHeight", 0) * 2 + prefs.getInt("mCardViewMeasuredHeight", 0) * this.presenter.getItems().get(Integer.parseInt(groupTextArray[0])).children.size()) + (this.presenter.getItems().get(Integer.parseInt(groupTextArray[0])).children.get(Integer.parseInt(groupTextArray[1])).children.size() * prefs.getInt("mCardViewMeasuredHeight", 0) + this.presenter.getItems().get(Integer.parseInt(groupTextArray[0])).children.get(Integer.parseInt(groupTextArray[1])).children.get(Integer.parseInt(groupTextArray[2])).children.size() * prefs.getInt("mCardViewMeasuredHeight", 0) + OnelittleAngelApplication.instance.getResources().getDimension(R.dimen.activity_horizontal_margin)));
                            headerHeight = TableContentsActivity.headerHeight;
                            if (mainDimHeight < realHeight - headerHeight) {
                                mainDimHeight = realHeight - headerHeight;
                            }
                        }
                        if (this.presenter.getItems().get(Integer.parseInt(groupTextArray[0])).children.get(Integer.parseInt(groupTextArray[1])).children.get(Integer.parseInt(groupTextArray[2])).contents != null) {
                            mainDimHeight = (int) ((this.presenter.getItems().size() + 1) * prefs.getInt("mCardViewMeasuredHeight", 0) + TableContentsActivity.headerHeight + (prefs.getInt("mCardViewMeasuredHeight", 0) * 2 + prefs.getInt("mCardViewMeasuredHeight", 0) * this.presenter.getItems().get(Integer.parseInt(groupTextArray[0])).children.size()) + (this.presenter.getItems().get(Integer.parseInt(groupTextArray[0])).children.get(Integer.parseInt(groupTextArray[1])).children.size() * prefs.getInt("mCardViewMeasuredHeight", 0) + this.presenter.getItems().get(Integer.parseInt(groupTextArray[0])).children.get(Integer.parseInt(groupTextArray[1])).children.get(Integer.parseInt(groupTextArray[2])).contents.size() * prefs.getInt("mContentCardViewMeasuredHeight", 0) + OnelittleAngelApplication.instance.getResources().getDimension(R.dimen.activity_horizontal_margin)));
                            headerHeight = TableContentsActivity.headerHeight;
                            if (mainDimHeight < realHeight - headerHeight) {
                                mainDimHeight = realHeight - headerHeight;
                            }
                        }
                        break;
                }
            } else {
                int fullHeight;
                // Here each card's height includes the margin: (card + margin) × (items + 1) +
                // header + margin. With card 100, margin 16, 4 items and header 200, that is 116 ×
                // 5 + 216 = 796. This is not above a 1920 px display, so fullHeight becomes 1920.
                if ((int) ((prefs.getInt("mCardViewMeasuredHeight", 0) + getResources().getDimension(R.dimen.activity_horizontal_margin)) * (this.presenter.getItems().size() + 1) + TableContentsActivity.headerHeight + OnelittleAngelApplication.instance.getResources().getDimension(R.dimen.activity_horizontal_margin)) > realHeight) {
                    fullHeight = (int) ((prefs.getInt("mCardViewMeasuredHeight", 0) + getResources().getDimension(R.dimen.activity_horizontal_margin)) * (this.presenter.getItems().size() + 1) + TableContentsActivity.headerHeight + OnelittleAngelApplication.instance.getResources().getDimension(R.dimen.activity_horizontal_margin));
                } else {
                    fullHeight = realHeight;
                }
                headerHeight = TableContentsActivity.headerHeight;
                // fullHeight is either above realHeight or equal to it, so this floor only applies
                // when headerHeight is negative.
                mainDimHeight = fullHeight < realHeight - headerHeight ? (int) (realHeight - headerHeight + OnelittleAngelApplication.instance.getResources().getDimension(R.dimen.activity_horizontal_margin)) : fullHeight;
                // A single item again replaces the result with its expanded height; when the item
                // also has contents, that value wins.
                if (this.presenter.getItems().size() == 1) {
                    if (this.presenter.getItems().get(0).children != null) {
                        int groupHeight = (int) ((this.presenter.getItems().size() + 1) * prefs.getInt("mCardViewMeasuredHeight", 0) + TableContentsActivity.headerHeight + (prefs.getInt("mCardViewMeasuredHeight", 0) + prefs.getInt("mCardViewMeasuredHeight", 0) * this.presenter.getItems().get(0).children.size()) + OnelittleAngelApplication.instance.getResources().getDimension(R.dimen.activity_horizontal_margin));
                        headerHeight = TableContentsActivity.headerHeight;
                        mainDimHeight = groupHeight < realHeight - headerHeight ? realHeight - headerHeight : groupHeight;
                    }
                    if (this.presenter.getItems().get(0).contents != null) {
                        mainDimHeight = (int) ((this.presenter.getItems().size() + 1) * prefs.getInt("mCardViewMeasuredHeight", 0) + TableContentsActivity.headerHeight + (prefs.getInt("mCardViewMeasuredHeight", 0) + prefs.getInt("mContentCardViewMeasuredHeight", 0) * this.presenter.getItems().get(0).contents.size()) + OnelittleAngelApplication.instance.getResources().getDimension(R.dimen.activity_horizontal_margin));
                        headerHeight = TableContentsActivity.headerHeight;
                        if (mainDimHeight < realHeight - headerHeight) {
                            mainDimHeight = realHeight - headerHeight;
                        }
                    }
                }
            }
            // The content container is floored at the full display height, not height minus
            // header, so it always at least fills the screen.
            paramsBaseFragment.height = mainDimHeight < realHeight ? realHeight : mainDimHeight;
            ((TableContentsActivity) getActivity()).contentContainer.setLayoutParams(paramsBaseFragment);

            FrameLayout.LayoutParams paramsInnerScroll = (FrameLayout.LayoutParams) ((TableContentsActivity) getActivity()).borderLayout.getLayoutParams();
            headerHeight = TableContentsActivity.headerHeight;

            // The border layout uses the same floor as the pager and the list view.
            paramsInnerScroll.height = mainDimHeight < realHeight - headerHeight ? (int) (realHeight - headerHeight + getResources().getDimension(R.dimen.activity_horizontal_margin)) : mainDimHeight;
            ((TableContentsActivity) getActivity()).borderLayout.setLayoutParams(paramsInnerScroll);
        }
        // Normal entry, when none of the activity's restore, return or reload flags is set: the
        // stored position selects the list. A position above 1 loads top, below 1 loads recent,
        // and exactly 1 loads all. The animation flag is written with commit, so it is on disk
        // before the load starts.
        if (!TableContentsActivity.isRestoring && !TableContentsActivity.isReturning && !TableContentsActivity.isReloading) {
            this.prefsEditor.putBoolean("is_animating_listview_enabled", true).commit();
            if (1 < this.prefs.getInt("table_contents_current_position", 0)) {
                loadTopList();
            } else if (1 > this.prefs.getInt("table_contents_current_position", 0)) {
                loadRecentList();
            } else {
                loadAllList();
            }
        } else {
            // The activity's flags are consumed here, so the next pass takes the normal path;
            // these entries always load the full list.
            TableContentsActivity.isRestoring = false;
            TableContentsActivity.isReturning = false;
            TableContentsActivity.isReloading = false;
            this.prefsEditor.putBoolean("is_animating_listview_enabled", true).commit();
            loadAllList();
        }
        TableContentsActivity.currentTab = getResources().getString(R.string.authors);
        // Resets the position to 1, so unless other code changes it, the next pass loads the full
        // list.
        this.prefsEditor.putInt("table_contents_current_position", 1);
        this.prefsEditor.apply();
    }

    @Override
    protected void onContentCreated(View v) {
        // Scrolls the activity's scroll view back to the top before checking for items.
        super.onContentCreated(v);
        ((TableContentsActivity) getActivity()).scrollView.smoothScrollTo(0, 0);
        // An empty presenter triggers a reload. The marked listEmpty keeps onStubInflated from
        // sizing with no items; sizing then happens in onDataChanged once data arrives.
        if (this.presenter.getItems().isEmpty()) {
            this.listEmpty = true;
            this.presenter.reload();
            return;
        }
        this.listEmpty = false;
    }

    @Override
    public boolean isDataLoaded() {
        // Reports whether the stub view is currently inflated, not whether the presenter holds
        // items.
        return this.viewReady;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.base_fragment;
    }

    @Override
    protected int getStubLayoutId() {
        return R.layout.viewstub_fragment;
    }

    @Override
    protected void onStubInflated(View inflatedView, Bundle savedInstanceState) {
        // Marks the view ready before binding, so isDataLoaded is already true during the rest of
        // this method.
        this.viewReady = true;
        isDataLoaded();
        if (inflatedView != null) {
            this.headerCard = inflatedView.findViewById(R.id.cv_no_contents);
            this.listView = inflatedView.findViewById(R.id.base_list_view);
            // The adapter reads from both the presenter and authorGroups, so both must be set
            // (after onCreate) before inflation.
            this.dataSource = new CardListAdapter<>(getActivity(), this.presenter, this.screenTitle, this.authorGroups);
            // On a restore, return or reload, only the pager padding is cleared and sizing is
            // skipped. The flags stay set, so the next adjustLayoutHeights takes its restore
            // branch and loads the full list.
            if (TableContentsActivity.isRestoring || TableContentsActivity.isReturning || TableContentsActivity.isReloading) {
                ViewPagerNative pager = getActivity().findViewById(R.id.viewpager);
                if (pager != null) {
                    pager.setPadding(0, 0, 0, 0);
                    return;
                }
                return;
            }
            // Sizes at once when items exist and marks layoutDone, so the following onDataChanged
            // only refreshes the adapter.
            if (!this.listEmpty) {
                adjustLayoutHeights();
                this.layoutDone = true;
            }
        }
    }

    @Override
    protected void onStubRemoved(LayoutInflater inflater) {
        // Replaces every child of the fragment's root with a fresh viewstub layout; the root view
        // must be a ViewGroup.
        ViewGroup vg = (ViewGroup) getView();
        vg.removeAllViewsInLayout();
        vg.addView(inflater.inflate(R.layout.viewstub, vg, false));
        // After removal isDataLoaded reports false until the stub is inflated again.
        this.viewReady = false;
        isDataLoaded();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The presenter receives EventBus events only while the fragment is started; this register
        // and the unregister in onStop must stay paired.
        EventBus.getDefault().register(this.presenter);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this.presenter);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (this.getArguments() != null) {
            // screenTitle is set only when arguments exist, as they do for instances made by
            // newInstance.
            this.screenTitle = this.getArguments().getString("TYPE");
        }

        // The presenter is created only once, in onCreate. onDestroy clears it, so it is kept
        // when only the view is rebuilt.
        if (this.presenter == null) {
            this.presenter = PresenterFactory.create(this);
        }
    }

    @Override
    public void onDataChanged() {
        // Refreshes the list from the adapter's sources. The first call after an empty start also
        // runs the deferred sizing pass.
        this.dataSource.notifyDataSetChanged();
        if (!this.layoutDone) {
            adjustLayoutHeights();
            this.layoutDone = true;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dropping the presenter ends this instance's use: the view callbacks above dereference
        // it, so the fragment must not be reused after destruction.
        this.presenter = null;
        this.authorGroups = null;
    }
}
