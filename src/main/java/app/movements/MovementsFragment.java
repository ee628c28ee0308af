/*
 * Builds the movements screen as a lazily bound fragment: bindInflatedView sets up content when
 * the inflated view is bound, and unbindView swaps it back for a placeholder layout. Binding first
 * seeds a semicolon-joined catalog into shared preferences if none is stored. It then attaches a
 * MovementListAdapter to a RecyclerView and waits for one layout pass of the activity's pager,
 * which it resizes to fit the measured content before fading the card in. The adapter's sound pool
 * and context are released when a selection changes, or when the view is destroyed unless
 * SettingsActivity.retainFragments is true.
 */
package app.movements;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

import com.sc.en.bouddhism.OnelittleAngelApplication;
import com.sc.en.bouddhism.R;
import com.sc.en.bouddhism.layers.mvp.settings.SettingsActivity;
import com.sc.en.bouddhism.layers.mvp.common.customs.viewpagers.ViewPagerNative;

import com.nineoldandroids.view.ViewHelper;
import com.nineoldandroids.view.ViewPropertyAnimator;

import app.fragment2.LazyViewFragment;
import movements.MovementListAdapter;

public class MovementsFragment extends LazyViewFragment implements MovementListAdapter.SelectionListener {
    /**
     * Puts TYPE "movements" into the arguments bundle, which onCreate reads back, so instances are
     * expected to come from this factory rather than the bare constructor.
     */
    public static MovementsFragment newInstance() {
        Bundle args = new Bundle();
        args.putString("TYPE", "movements");
        MovementsFragment fragment = new MovementsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public LinearLayout movementsLayout;
    private CardView movementsContainer;

    @Override
    protected void onViewInflated(View view) {
        super.onViewInflated(view);

    }

    public MovementsFragment() {
        // Required empty public constructor
        super();
    }

    private SharedPreferences preferences;
    private SharedPreferences.Editor preferencesEditor;
    private RecyclerView movementsList;
    private MovementListAdapter adapter;
    /**
     * True between bindInflatedView and unbindView; isContentLoaded reports this flag.
     */
    private boolean inflated = false;

    @Override
    public boolean isContentLoaded() {
        return inflated;
    }

    @Override
    protected void bindInflatedView(View view, Bundle savedInstanceState) {
        // Set before any setup so isContentLoaded already reports true for this bind.
        inflated = true;
        preferences = OnelittleAngelApplication.instance.getSharedPreferences("SharedPreferences", Context.MODE_PRIVATE);
        preferencesEditor = preferences.edit();
        // The catalog is stored as one string with each entry followed by ";", e.g. entries A and
        // B give "A;B;". It is written only when the key is missing or empty, so an existing
        // stored list is never overwritten here.
        String list = preferences.getString("movements_list", "");
        if (list == null || list.equals("")) {
            String[] movementsList = MovementListAdapter.catalogMovements();
            for (int i = 0; i<movementsList.length; i++) {
                list += movementsList[i] + ";";
            }
            preferencesEditor.putString("movements_list", list);
            preferencesEditor.apply();
        }

        // Descendants of the base class's container cannot take focus.
        container.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);

        if (view != null) {
            movementsLayout = view.findViewById(R.id.ll_movements_fragment);
            movementsContainer = view.findViewById(R.id.movements_container);
            // The card starts fully transparent and is faded to alpha 1 over 600 ms once the
            // pager's layout listener runs.
            ViewHelper.setAlpha(movementsContainer, 0);
            movementsList = view.findViewById(R.id.movements_dialog_list_view);
            movementsList.setNestedScrollingEnabled(false);
            LinearLayoutManager movementsLinearLayoutManager = new LinearLayoutManager(OnelittleAngelApplication.instance);
            movementsList.setLayoutManager(movementsLinearLayoutManager);
            adapter = new MovementListAdapter(OnelittleAngelApplication.instance);
            // The adapter calls back into onSelectionChanged on this fragment.
            adapter.setListener(this);

            movementsList.setAdapter(adapter);
            DisplayMetrics displaymetrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
            screenHeight = displaymetrics.heightPixels;
            // Width may be at most the screen width while height is UNSPECIFIED, so the measure
            // call in the layout listener yields the content's full natural height, which can
            // exceed the screen.
            measuredWidthSpec = View.MeasureSpec.makeMeasureSpec(displaymetrics.widthPixels, View.MeasureSpec.AT_MOST);
            unspecifiedHeightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);

            final ViewPagerNative viewPager = getActivity().findViewById(R.id.viewpager);
            final LinearLayout containerLayout = getActivity().findViewById(R.id.container);
            // The listener removes itself at its end, so the resize and fade-in run once per bind,
            // after the pager has been laid out.
            viewPager.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    movementsLayout.measure(measuredWidthSpec, unspecifiedHeightSpec);
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) viewPager.getLayoutParams();
                    // The pager is sized to the content plus the SettingsActivity.topMargin offset
                    // when that total exceeds the screen, otherwise to the full screen height. For
                    // example, with a 1920 px screen, an offset of 200 and content 1800 px high,
                    // the pager becomes 2000 px; with content 1500 px high it stays at 1920.
                    if (movementsLayout.getMeasuredHeight() > screenHeight - SettingsActivity.topMargin) {
                        layoutParams.height = movementsLayout.getMeasuredHeight() + SettingsActivity.topMargin;
                    } else {
                        layoutParams.height = screenHeight;
                    }
                    viewPager.setLayoutParams(layoutParams);
                    LinearLayout.LayoutParams cardParams = (LinearLayout.LayoutParams) movementsContainer.getLayoutParams();
                    // The card is pushed down by the same topMargin offset that is added to the
                    // pager height above.
                    cardParams.topMargin = SettingsActivity.topMargin;
                    movementsContainer.setLayoutParams(cardParams);
                    movementsContainer.setVisibility(View.VISIBLE);
                    ViewPropertyAnimator.animate(movementsContainer)
                            .alpha(1)
                            .setDuration(600).start();
                    containerLayout.bringToFront();

                    // Before Jelly Bean only removeGlobalOnLayoutListener exists; later versions
                    // use removeOnGlobalLayoutListener.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
                        viewPager.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    else {
                        viewPager.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                }
            });
        }
    }

    /**
     * Filled in by bindInflatedView from the display metrics and read later by the layout
     * listener.
     */
    private int screenHeight;
    private int measuredWidthSpec;
    private int unspecifiedHeightSpec;

    @Override
    protected int getLayoutResId() {
        return R.layout.base_fragment;
    }

    @Override
    protected int getStubLayoutResId() {
        return R.layout.movements_viewstub;
    }

    @Override
    protected void unbindView(LayoutInflater inflater) {
        // Replaces every child of the fragment's root view with the R.layout.viewstub placeholder
        // and clears inflated, so the next bind rebuilds the whole screen.
        ViewGroup parent = (ViewGroup)getView();
        parent.removeAllViewsInLayout();
        parent.addView(inflater.inflate(R.layout.viewstub, parent, false));
        inflated = false;
        isContentLoaded();
    }

    @Override
    public void onSelectionChanged() {
        // Releases the sound pool, detaches its load listener and drops the adapter's context,
        // then nulls the adapter field; later calls here and in onDestroyView then skip this block
        // because adapter is null.
        if (adapter != null) {
            if (adapter.soundPool != null) {
                adapter.soundPool.release();
                adapter.soundPool.setOnLoadCompleteListener(null);
                adapter.soundPool = null;
            }
            adapter.context = null;
            adapter = null;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String type = getArguments().getString("TYPE");
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // References are cleared only when SettingsActivity.retainFragments is false; otherwise
        // they are kept.
        if (!SettingsActivity.retainFragments) {
            // Drops the list, card and preference references, then repeats the same sound pool and
            // context teardown as onSelectionChanged for an adapter that is still set.
            movementsList = null;
            movementsContainer = null;
            preferences = null;
            preferencesEditor = null;
            if (adapter != null) {
                if (adapter.soundPool != null) {
                    adapter.soundPool.release();
                    adapter.soundPool.setOnLoadCompleteListener(null);
                    adapter.soundPool = null;
                }
                adapter.context = null;
                adapter = null;
            }
        }
    }
}
