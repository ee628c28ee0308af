/*
 * Shows the font list card on the settings screen. bindInflatedView wires a RecyclerView to a
 * FontAdapter, hides the card and registers a one-shot layout listener. That listener measures the
 * list layout, sizes the view pager with one of two top margins chosen by the hosting
 * SettingsActivity, fades the card in and brings the activity's container to the front. When
 * SettingsActivity.retainFragments is set, the adapter survives view recreation. Otherwise
 * onDestroyView releases the adapter's SoundPool and drops the adapter, as onFontsChanged always
 * does, so the next bind creates a new one.
 */
package app.typeface;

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
import com.nineoldandroids.view.ViewHelper;
import com.nineoldandroids.view.ViewPropertyAnimator;
import com.sc.en.bouddhism.layers.mvp.common.customs.viewpagers.ViewPagerNative;

import app.fragment2.LazyViewFragment;

import fonts.FontAdapter;

public class TypefacesFragment extends LazyViewFragment implements FontAdapter.FontListener {

    /**
     * True from bindInflatedView until unbindView; isContentLoaded returns it.
     */
    private boolean viewReady = false;
    private RecyclerView recyclerView;
    public LinearLayout typefacesLayout;
    /**
     * The adapter is kept across view recreation unless onDestroyView or onFontsChanged clears it.
     * bindInflatedView creates one only when this field is null.
     */
    private FontAdapter typefaceAdapter;
    private int widthMeasureSpec;
    private int heightMeasureSpec;

    public CardView cardView;

    /**
     * onCreate reads the arguments with no null check, so instances should come from here, where
     * TYPE is always set.
     */
    public static TypefacesFragment newInstance() {
        TypefacesFragment fragment = new TypefacesFragment();
        Bundle args = new Bundle();
        args.putString("TYPE", "typefaces");
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public boolean isContentLoaded() {
        return viewReady;
    }

    @Override
    protected void bindInflatedView(final View mainView, Bundle savedInstanceState) {

        viewReady = true;
        // This is the container field inherited from LazyViewFragment. The local container
        // declared further down is a different view, taken from the activity.
        container.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);

         if (mainView != null) {
             typefacesLayout = mainView.findViewById(R.id.ll_type_faces_fragment);
             cardView = mainView.findViewById(R.id.typefaces_card_view);

                //Card reveal on view scenario
                ViewHelper.setAlpha(cardView, 0.0f);



             recyclerView = mainView.findViewById(R.id.typefaces_dialog_list_view);


                // With nested scrolling off, the RecyclerView does not take part in nested
                // scrolling with its parents.
                recyclerView.setNestedScrollingEnabled(false);
                // The layout manager gets the application instance as its context, not the
                // activity.
                recyclerView.setLayoutManager(new LinearLayoutManager(OnelittleAngelApplication.instance));
                if (typefaceAdapter == null)
                    typefaceAdapter = new FontAdapter(getActivity());
                // The listener is reset on every bind, including when the adapter is reused from
                // an earlier view.
                typefaceAdapter.setListener(this);
                recyclerView.setAdapter(typefaceAdapter);


             final DisplayMetrics displayMetrics = new DisplayMetrics();
             getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
             // The width is capped at the screen width and the height is left unbounded, so the
             // measure reports the layout's full content height.
             widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(displayMetrics.widthPixels, View.MeasureSpec.AT_MOST);
             heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);

                 final ViewPagerNative viewPager = getActivity().findViewById(R.id.viewpager);
                 // This local shadows the inherited container field. It holds the activity's
                 // container view, which is raised to the front once sizing is done.
                 final LinearLayout container = getActivity().findViewById(R.id.container);
             viewPager.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                 @Override
                 @SuppressWarnings("deprecation")
                 public void onGlobalLayout() {

                     // The whole typefaces layout is measured, not just the card, so the pager
                     // height covers everything in it.
                     typefacesLayout.measure(widthMeasureSpec, heightMeasureSpec);
                     LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) viewPager.getLayoutParams();
                     // The activity must be a SettingsActivity, or this cast throws
                     // ClassCastException. Its useAlternateMargin flag picks which static margin
                     // is added to the pager height and used as the card's top margin. For
                     // example, a 600px layout with alternateTopMargin 24 gives a 624px pager.
                     if (!((SettingsActivity) TypefacesFragment.this.getActivity()).useAlternateMargin) {
                         layoutParams.height = typefacesLayout.getMeasuredHeight() + SettingsActivity.topMargin;
                         LinearLayout.LayoutParams cardParams = (LinearLayout.LayoutParams) cardView.getLayoutParams();
                         cardParams.topMargin = SettingsActivity.topMargin;
                         cardView.setLayoutParams(cardParams);
                     } else {
                         layoutParams.height = typefacesLayout.getMeasuredHeight() + SettingsActivity.alternateTopMargin;
                         LinearLayout.LayoutParams cardParams = (LinearLayout.LayoutParams) cardView.getLayoutParams();
                         cardParams.topMargin = SettingsActivity.alternateTopMargin;
                         cardView.setLayoutParams(cardParams);
                     }
                     // The pager parameters are applied once, after whichever branch set the
                     // height.
                     viewPager.setLayoutParams(layoutParams);
                     cardView.setVisibility(View.VISIBLE);
                     ViewPropertyAnimator.animate(cardView).alpha(1.0f).setDuration(600L).start();
                     // bringToFront moves the container to the end of its parent's child order, so
                     // it draws above its siblings.
                     container.bringToFront();
                     // Removing the listener limits the sizing to one pass. The API level check
                     // picks the removal method that exists on the running release.
                     if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                         viewPager.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                     } else {
                         viewPager.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                     }
                 }
             });
        }

    }// end of "bindInflatedView" method

    /**
     * Swaps the content back to the plain viewstub layout and clears viewReady. Unlike
     * onDestroyView, it leaves the adapter and its SoundPool untouched.
     */
    @SuppressWarnings("deprecation")
    @Override protected void unbindView(LayoutInflater inflater) {
        ViewGroup container = (ViewGroup) getView();
        container.removeAllViewsInLayout();
        container.addView(inflater.inflate(R.layout.viewstub, container, false));
        viewReady = false;
        isContentLoaded();
    }

    /**
     * Reads the fragment type from the arguments.
     * @param savedInstanceState Bundle the saved state of the fragment
     */
    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        args.getString("TYPE");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // With retainFragments set, the views and adapter are kept, so the next bindInflatedView
        // reuses the same adapter. Otherwise the adapter's SoundPool is released and its context
        // cleared before the adapter is dropped.
        if (!SettingsActivity.retainFragments) {
            cardView = null;
            recyclerView = null;
            if (typefaceAdapter != null) {
                if (typefaceAdapter.soundPool != null) {
                    typefaceAdapter.soundPool.release();
                    // The pool is released first. The load-complete listener and the field are
                    // cleared afterwards, so nothing on the adapter still points at the released
                    // pool.
                    typefaceAdapter.soundPool.setOnLoadCompleteListener(null);
                    typefaceAdapter.soundPool = null;
                }
                // Any code still holding this adapter sees a null context from here on.
                typefaceAdapter.context = null;
                typefaceAdapter = null;

            }
        }

    }

    @Override
    protected int getLayoutResId() {
        return R.layout.base_fragment;
    }

    @Override
    protected int getStubLayoutResId() {
        return R.layout.typefaces_viewstub;
    }

    /**
     * This is the FontAdapter.FontListener callback. It tears the adapter down like onDestroyView,
     * but without checking retainFragments, so the next bindInflatedView builds a new FontAdapter.
     * Until then the RecyclerView keeps the adapter it was last given.
     */
    @Override
    public void onFontsChanged() {
        if (typefaceAdapter != null) {
            if (typefaceAdapter.soundPool != null) {
                typefaceAdapter.soundPool.release();
                typefaceAdapter.soundPool.setOnLoadCompleteListener(null);
                typefaceAdapter.soundPool = null;
            }
            typefaceAdapter.context = null;
            typefaceAdapter = null;

        }
    }
}
