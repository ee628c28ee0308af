/*
 * Shows the home tab's daily content and decides, each time its content is created, whether the
 * stored quote of the day can be loaded at once or needs a non-cancellable progress dialog and a
 * presenter load one second later. onCreate must run first, because it creates the presenter and
 * opens the preferences that onContentCreated reads. When the stub view is inflated, a ListHost
 * adapter is built, the current pager position is saved, and a deferred load may start the list
 * animation. The presenter's reload callback dismisses the dialog, refreshes the adapter and binds
 * the animator. The preference keys quote_of_day_id, day_of_month, picture_is_null and
 * is_animating_listview_enabled carry state between these steps and across launches, and onDetach
 * clears the adapter's holders and releases its sound pool.
 */
package app.dailycontent;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.nhaarman.listviewanimations.BaseAdapterDecorator;
import com.sc.en.bouddhism.OnelittleAngelApplication;
import com.sc.en.bouddhism.R;
import com.sc.en.bouddhism.layers.mvp.tablecontents.TableContentsActivity;
import com.sc.en.bouddhism.layers.mvp.tablecontents.fragments.homepage.views.listviews.HomePageListView;

import di.PresenterFactory;
import lists.ListHost;
import loaders.HomeListLoader;
import tabs.TabFragment;

import java.util.Calendar;

/**
 * Acts both as the presenter's listener and as the adapter's scroll callback, and passes scroll
 * events on to the host activity.
 */
public class HomePageFragment extends TabFragment implements DailyContentListener, ListHost.ScrollCallback {
    private ListHost adapter;
    /**
     * Computed once in onCreate from the screen width and used by resizeListView to measure each
     * row.
     */
    private int widthMeasureSpec, heightMeasureSpec;
    /**
     * True from stub inflation until onStubRemoved, and returned as-is by isDataLoaded.
     */
    private boolean viewReady = false;
    public DailyContent presenter = null;
    private SharedPreferences preferences;
    private SharedPreferences.Editor preferencesEditor;
    private HomePageListView homePageListView;
    /**
     * Set only when the presenter had no state in onContentCreated; onStubInflated reads it to
     * decide whether to bind the animation.
     */
    private boolean pendingAnimation = false;
    private ScrollListener scrollListener;

    /**
     * Creates the presenter on first use, since the delayed callback can run before onCreate has set it.
     */
    private void reloadPresenterDelayed(){
        if (presenter == null)
            presenter = PresenterFactory.create(this);
        presenter.load();
    }
    /**
     * Does the same as reloadPresenterDelayed, but is posted from the branch where the presenter
     * already holds state.
     */
    private void reloadPresenterOnResume(){
        if (presenter == null)
            presenter = PresenterFactory.create(this);
        presenter.load();
    }
    public static HomePageFragment newInstance() {
        HomePageFragment fr = new HomePageFragment();
        Bundle args = new Bundle();
        args.putString("title", "");
        fr.setArguments(args);
        return fr;
    }

    @Override
    protected void onContentCreated(View view) {
        super.onContentCreated(view);
        ((TableContentsActivity) getActivity()).scrollView.smoothScrollTo(0, 0);
        // Locks the current orientation while content loads; bindAnimator paths (onStubInflated,
        // resizeListView, reload) later unlock it with SCREEN_ORIENTATION_FULL_SENSOR.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            getActivity().setRequestedOrientation(
                    ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        // Only the day of the month is compared with the stored day_of_month, so a quote stored on
        // the 12th still matches on the 12th of a later month.
        int dayOfMonth = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
        OnelittleAngelApplication.instance.refreshDate();
        // A null state means the presenter has not loaded yet, so the animation is marked as
        // pending.
        if (presenter.getState() == null) {
            pendingAnimation = true;
            // the stored quote can be reused when it is from today or the device is offline
            if (preferences.getInt("quote_of_day_id", -1) != -1
                    && (preferences.getInt("day_of_month", -1) == dayOfMonth || !OnelittleAngelApplication.instance.isNetworkAvailable())
                    && (!preferences.getBoolean("picture_is_null", false) || !OnelittleAngelApplication.instance.isNetworkAvailable())) {
                // Example: quote_of_day_id 42, stored day 12, today 12, picture_is_null false
                // gives an immediate load; the same values with picture_is_null true while online
                // fall through to the delayed load below.
                presenter.load();
            } else {
                // The dialog is made non-cancellable, so it stays up until reload dismisses it
                // after the delayed load completes.
                Dialog progressDialog = TableContentsActivity.progressDialog;
                if (progressDialog != null && !progressDialog.isShowing()) {
                    TableContentsActivity.progressDialog.show();
                    TableContentsActivity.progressDialog.setCancelable(false);
                }
                Handler handler = new Handler();
                handler.postDelayed(this::reloadPresenterDelayed, 1000);

            }
        } else {
            // Unlike the first-load branch, picture_is_null is not checked here, so a stored quote
            // from today or while offline is reused and the list is only resized.
            if (preferences.getInt("quote_of_day_id", -1) != -1 && (preferences.getInt("day_of_month", -1) == dayOfMonth || !OnelittleAngelApplication.instance.isNetworkAvailable())) {
                pendingAnimation = false;
                resizeListView();
            } else {
                Dialog progressDialog = TableContentsActivity.progressDialog;
                if (progressDialog != null && !progressDialog.isShowing()) {
                    TableContentsActivity.progressDialog.show();
                    TableContentsActivity.progressDialog.setCancelable(false);
                }
                Handler handler = new Handler();
                handler.postDelayed(this::reloadPresenterOnResume, 1000);



            }
        }
    }

    @Override
    public boolean isDataLoaded() {
        return this.viewReady;

    }

    @Override
    protected void onStubInflated(View view, Bundle savedInstanceState) {
        // Set before the view checks so isDataLoaded reports true for the rest of this setup.
        viewReady = true;
        isDataLoaded();
        if (view != null) {
            // Re-read on every inflation, because onDetach sets both preferences and the editor to
            // null.
            preferences = OnelittleAngelApplication.instance.getSharedPreferences("SharedPreferences", Context.MODE_PRIVATE);
            preferencesEditor = preferences.edit();
            homePageListView = view.findViewById(R.id.homepage_list_view);

            // Kept across re-inflation; onDetach sets it to null, so a new one is built after teardown.
            if (adapter == null) {
                adapter = new ListHost(getActivity(), this, presenter);
            }
            adapter.notifyDataSetChanged();
            adapter.setScrollCallback(this);
            // The cast requires the host activity to be a TableContentsActivity, which also
            // receives the forwarded scroll events.
            setScrollListener((TableContentsActivity) getActivity());
            // Only animates when a load was deferred in onContentCreated and the stored picture
            // is not marked null.
            if (pendingAnimation && !preferences.getBoolean("picture_is_null", false)) {
                if (preferences == null)
                    preferences = OnelittleAngelApplication.instance.getSharedPreferences("SharedPreferences", Context.MODE_PRIVATE);
                if (preferencesEditor == null)
                    preferencesEditor = preferences.edit();
                int dayOfMonth = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
                OnelittleAngelApplication.instance.refreshDate();
                // Animates when no quote id is stored yet or the stored day equals today; a stale
                // day leaves the animation flag unset here.
                if (preferences.getInt("quote_of_day_id", -1) == -1 || preferences.getInt("day_of_month", -1) == dayOfMonth) {
                    // commit writes synchronously, so the flag is stored before bindAnimator runs.
                    preferencesEditor.putBoolean("is_animating_listview_enabled", true).commit();
                    getActivity().setRequestedOrientation(
                            ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
                    bindAnimator();
                }
            }
            // Records which pager page is showing; apply writes it in the background together with
            // the edits above.
            preferencesEditor.putInt("table_contents_current_position", ((TableContentsActivity) getActivity()).viewPager.getCurrentItem());
            preferencesEditor.apply();
            // The is_reopened flag is cleared when no tab is recorded, the recorded tab is the
            // home page, or the activity was not reopened from a tab.
            if (TableContentsActivity.currentTab == null || TableContentsActivity.currentTab.equals(getResources().getString(R.string.homepage)) || !TableContentsActivity.reopenedFromTab) {
                if (preferences.getBoolean("is_reopened", false)) {
                    preferencesEditor.putBoolean("is_reopened", false);
                    preferencesEditor.commit();
                }
            }
            if (TableContentsActivity.currentTab != null && TableContentsActivity.currentTab.equals(getResources().getString(R.string.homepage)))
                TableContentsActivity.reopenedFromTab = false;
            if (TableContentsActivity.homePageRequested == true)
                TableContentsActivity.homePageRequested = false;

        }
    }

    /**
     * Replaces the inflated content with the viewstub_homepage layout and marks the data as not
     * ready, so isDataLoaded returns false until the next inflation.
     */
    @Override
    protected void onStubRemoved(LayoutInflater inflater) {
        ViewGroup layout = (ViewGroup) getView();
        layout.removeAllViewsInLayout();
        layout.addView(inflater.inflate(R.layout.viewstub_homepage, layout, false));
        viewReady = false;
    }

    /**
     * Sums each holder's measured height plus the horizontal margin dimension; for example, rows
     * of 300 and 200 px with a 16 px margin give 532. With no holders the total stays 0 and
     * nothing changes.
     */
    public void resizeListView() {
        int totalHeight = 0;
        for (int i = 0; i < adapter.holders.size(); i++) {
            adapter.holders.get(i).rootLayout.measure(
                    widthMeasureSpec,
                    heightMeasureSpec);
            totalHeight = (int) (totalHeight + (adapter.holders.get(i).rootLayout.getMeasuredHeight() + getResources().getDimension(R.dimen.activity_horizontal_margin)));
        }
        if (totalHeight != 0) {
            LinearLayout.LayoutParams params =
                    (LinearLayout.LayoutParams) ((TableContentsActivity) getActivity()).viewPager.getLayoutParams();
            // The activity's ViewPager is given the summed height of the rows.
            params.height = totalHeight;
            ((TableContentsActivity) getActivity()).viewPager.setLayoutParams(params);
            if (preferences == null)
                preferences = OnelittleAngelApplication.instance.getSharedPreferences("SharedPreferences", Context.MODE_PRIVATE);
            if (preferencesEditor == null)
                preferencesEditor = preferences.edit();
            preferencesEditor.putBoolean("is_animating_listview_enabled", true).commit();
            // After 500 ms the orientation is unlocked and the animation bound, unless the
            // fragment has been detached in the meantime.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {

                    // The page may have been left or its view torn down by now.
                    if (getActivity() == null || homePageListView == null) return;
                    getActivity().setRequestedOrientation(
                            ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
                    bindAnimator();

                }
            }, 500);

        }

    }

    /**
     * Wraps the adapter in a HomeListLoader decorator tied to the list view, then hands both the
     * decorator and the plain adapter to the list; both fields must be non-null.
     */
    public void bindAnimator() {

        BaseAdapterDecorator animationAdapter = new HomeListLoader(adapter);

        animationAdapter.setAbsListView(homePageListView);
        homePageListView.bindAdapter(animationAdapter, this.adapter);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (presenter == null)
            presenter = PresenterFactory.create(this);
        preferences = OnelittleAngelApplication.instance.getSharedPreferences("SharedPreferences", Context.MODE_PRIVATE);
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Width is capped at the screen width (AT_MOST) and height is UNSPECIFIED, so each row
        // reports its natural height when measured.
        widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(metrics.widthPixels, View.MeasureSpec.AT_MOST);
        heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
    }

    /**
     * Every holder except index 1 has its text views and data cleared. Index 1 is cleared,
     * including its picture background, only when picture_is_null is false. Preferences are read
     * here before being nulled below. Setting adapter to null makes the next inflation build a
     * fresh ListHost.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        if (adapter != null) {
            for (int i = 0; i < adapter.holders.size(); i++) {
                if (i != 1) {
                    adapter.holders.get(i).content = null;

                    adapter.holders.get(i).titleText.setText(null);
                    adapter.holders.get(i).titleText.setCallbacks(null);
                    adapter.holders.get(i).titleText = null;
                    adapter.holders.get(i).bodyText.setText(null);
                    adapter.holders.get(i).bodyText.setCallbacks(null);
                    adapter.holders.get(i).bodyText = null;
                    adapter.holders.get(i).titleData = null;
                    adapter.holders.get(i).bodyData = null;
                } else if (!preferences.getBoolean("picture_is_null", false)) {
                    if (adapter.holders.get(i) != null) {
                        adapter.holders.get(i).content = null;

                        adapter.holders.get(i).titleText.setText(null);
                        adapter.holders.get(i).titleText.setCallbacks(null);
                        adapter.holders.get(i).titleText = null;
                        adapter.holders.get(i).bodyText.setText(null);
                        adapter.holders.get(i).bodyText.setCallbacks(null);
                        adapter.holders.get(i).bodyText = null;
                        adapter.holders.get(i).titleData = null;
                        adapter.holders.get(i).bodyData = null;
                        // setBackground needs API 16; older devices use setBackgroundDrawable.
                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN)
                            adapter.holders.get(i).pictureView.setBackground(null);
                        else
                            adapter.holders.get(i).pictureView.setBackgroundDrawable(null);
                        adapter.holders.get(i).pictureView = null;
                    }
                }
            }
            adapter.context = null;
            adapter.setScrollCallback(null);
            if (adapter.soundPool != null) {
                adapter.soundPool.release();
                adapter.soundPool.setOnLoadCompleteListener(null);
            }
            adapter = null;
        }
        homePageListView = null;

        preferences = null;
        preferencesEditor = null;

    }

    public void onTableContentsAttached(TableContentsActivity c) {

    }

    /**
     * Receives scroll progress from the list; the activity set in onStubInflated implements it.
     */
    public interface ScrollListener {
        void onScroll(float percent, int count);
    }



    public void setScrollListener(ScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    @Override
    public void onScroll(float percent, int count) {
        scrollListener.onScroll(percent, count);
    }

    /**
     * Does nothing before the stub is inflated or after onDetach, since the adapter is null then.
     */
    @Override
    public void reload() {
        if (adapter != null) {
            Dialog progressDialog = TableContentsActivity.progressDialog;
            if (progressDialog != null && progressDialog.isShowing()) {
                TableContentsActivity.progressDialog.dismiss();
            }

            adapter.notifyDataSetChanged();
            getActivity().setRequestedOrientation(
                    ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
            if (preferences == null)
                preferences = OnelittleAngelApplication.instance.getSharedPreferences("SharedPreferences", Context.MODE_PRIVATE);
            if (preferencesEditor == null)
                preferencesEditor = preferences.edit();
            preferencesEditor.putBoolean("is_animating_listview_enabled", true).commit();
            bindAnimator();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.home_page_fragment;
    }

    @Override
    protected int getStubLayoutId() {
        return R.layout.homepage_viewstub_fragment;
    }
}
