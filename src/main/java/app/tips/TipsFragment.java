/*
 * Shows a tips card inside the settings view pager and resizes the pager to fit it once layout has
 * run. bindInflatedView hides the card, colors five text lines from a stored preference and
 * registers a one-shot layout listener. That listener measures the card against the screen width,
 * sets the pager height and the card's top margin, then fades the card in. unbindView swaps the
 * content back to a placeholder and clears the flag that isContentLoaded reports.
 */
package app.tips;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sc.en.bouddhism.OnelittleAngelApplication;
import com.sc.en.bouddhism.R;
import com.sc.en.bouddhism.layers.mvp.settings.SettingsActivity;
import com.nineoldandroids.view.ViewHelper;
import com.nineoldandroids.view.ViewPropertyAnimator;
import com.sc.en.bouddhism.layers.mvp.common.customs.viewpagers.ViewPagerNative;

import app.fragment2.LazyViewFragment;

public class TipsFragment extends LazyViewFragment {

    /**
     * True from bindInflatedView until unbindView; isContentLoaded returns it.
     */
    private boolean viewReady = false;
    /**
     * The measure specs are computed in bindInflatedView but read later by the layout listener, so
     * they are kept in fields.
     */
    private int widthMeasureSpec;
    private int heightMeasureSpec;

    private CardView cardView;

    /**
     * onCreate reads the arguments with no null check, so instances should come from here, where
     * TYPE is always set.
     */
    public static TipsFragment newInstance() {
        TipsFragment fragment = new TipsFragment();
        Bundle args = new Bundle();
        args.putString("TYPE", "tips");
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
        // This is the container field inherited from LazyViewFragment. Blocking descendant focus
        // stops its child views from taking focus.
        container.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);

         if (mainView != null) {
            // The five text colors below all read the int stored under darkerRgb. When that key is
            // absent, each line gets 0.
            SharedPreferences sharedPreferences = OnelittleAngelApplication.instance.getSharedPreferences("SharedPreferences", Context.MODE_PRIVATE);

             // The card is kept in a field because the layout listener uses it after this method
             // returns. It starts at alpha 0 so it can fade in once the pager has been resized.
             cardView = mainView.findViewById(R.id.tips_card_view);

                //Card reveal on view scenario
             ViewHelper.setAlpha(cardView, 0.0f);
             ((TextView) mainView.findViewById(R.id.ic_presentation_1)).setTextColor(sharedPreferences.getInt("darkerRgb", 0));
             ((TextView) mainView.findViewById(R.id.ic_presentation_2)).setTextColor(sharedPreferences.getInt("darkerRgb", 0));
             ((TextView) mainView.findViewById(R.id.ic_presentation_3)).setTextColor(sharedPreferences.getInt("darkerRgb", 0));
             ((TextView) mainView.findViewById(R.id.ic_presentation_4)).setTextColor(sharedPreferences.getInt("darkerRgb", 0));
             ((TextView) mainView.findViewById(R.id.ic_presentation_5)).setTextColor(sharedPreferences.getInt("darkerRgb", 0));



             final DisplayMetrics displayMetrics = new DisplayMetrics();
             getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
             // AT_MOST with the screen width caps the measured width at the display width, and
             // UNSPECIFIED lets the height grow to the full content. For example, a 1080px-wide
             // display allows a width up to 1080px and any height.
             widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(displayMetrics.widthPixels, View.MeasureSpec.AT_MOST);
             heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);

                 // The pager is looked up in the hosting activity rather than in this fragment's
                 // view, since it is the pager's height that gets changed.
                 final ViewPagerNative viewPager = getActivity().findViewById(R.id.viewpager);
             // The listener waits for the pager's next global layout, so the card is in the
             // hierarchy before it is measured. It removes itself at the end, so the sizing runs
             // only once.
             viewPager.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                 @Override
                 @SuppressWarnings("deprecation")
                 public void onGlobalLayout() {

                     cardView.measure(widthMeasureSpec, heightMeasureSpec);

                     LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) viewPager.getLayoutParams();
                     // The pager height is the card height plus the shared top margin plus one
                     // activity margin. For example, a 400px card with topMargin 48 and a 16px
                     // margin gives a 464px pager.
                     layoutParams.height = cardView.getMeasuredHeight() + SettingsActivity.topMargin + (int) getResources().getDimension(R.dimen.activity_horizontal_margin);
                     viewPager.setLayoutParams(layoutParams);
                     LinearLayout.LayoutParams cardParams = (LinearLayout.LayoutParams) cardView.getLayoutParams();
                     // The card's top margin uses the same topMargin that was added to the pager
                     // height, so that space sits above the card.
                     cardParams.topMargin = SettingsActivity.topMargin;
                     cardView.setLayoutParams(cardParams);
                     cardView.setVisibility(View.VISIBLE);
                     // Fades from the alpha 0 set in bindInflatedView to fully opaque over 600 ms.
                     ViewPropertyAnimator.animate(cardView).alpha(1.0f).setDuration(600L).start();
                     // removeOnGlobalLayoutListener only exists from Jelly Bean onward, so older
                     // releases use the deprecated removeGlobalOnLayoutListener.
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
     * Replaces the fragment's content with the viewstub layout. removeAllViewsInLayout drops the
     * children without requesting a layout pass, and the stub is inflated unattached and then
     * added explicitly. Afterwards isContentLoaded reports false until the next bind.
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
        // Dropping the card reference stops the fragment from holding on to the destroyed view
        // tree.
        cardView = null;
    }

    @Override protected int getLayoutResId() {
        return R.layout.base_fragment;
    }

    @Override protected int getStubLayoutResId() {
        return R.layout.tips_viewstub;
    }
}
