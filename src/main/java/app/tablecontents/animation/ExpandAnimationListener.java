/*
 * Closes holder and then shrinks four views of TableContentsActivity when an animation ends. The
 * view pager, content container, border layout and card list view are sized for the card list
 * alone, over duration. Each height starts from adapter.getCount() * cardViewHeight +
 * headerHeight, with targetHeight setting lower bounds for all but the border. The list view's
 * animation attaches CloseAnimationListener(this), which reads this object's adapter, activity and
 * targetHeight to apply the expanded heights once the shrink ends.
 */
package app.tablecontents.animation;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;

import com.sc.en.bouddhism.OnelittleAngelApplication;
import com.sc.en.bouddhism.R;
import com.sc.en.bouddhism.layers.mvp.tablecontents.TableContentsActivity;

import app.animation.ViewHeightAnimation;
import app.contents.list.CardListAdapter;

class ExpandAnimationListener implements Animation.AnimationListener{

    final CardListAdapter.CardHolder holder;
    final Activity activity;
    final CardListAdapter adapter;
    /**
     * Lower bound, in pixels, used for three of the four container heights.
     */
    final int targetHeight;
    /**
     * Length in milliseconds of each of the four resize animations started here.
     */
    final int duration;
    final CardListAdapter.CardHolder otherHolder;
    final SharedPreferences.Editor editor;
    final String key;

    ExpandAnimationListener(CardListAdapter.CardHolder holder, Activity activity, CardListAdapter adapter, int targetHeight, int duration, CardListAdapter.CardHolder otherHolder, SharedPreferences.Editor editor, String key) {
        this.holder = holder;
        this.activity = activity;
        this.adapter = adapter;
        this.targetHeight = targetHeight;
        this.duration = duration;
        this.otherHolder = otherHolder;
        this.editor = editor;
        this.key = key;
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        holder.headerLayout.setBackgroundColor(Color.WHITE);
        holder.titleView.setTextColor(AccordionAnimator.darkerColor);
        holder.countView.setTextColor(AccordionAnimator.darkerColor);
        holder.arrow.setColor(AccordionAnimator.darkerColor);

        // The holder counts as closed from here on; holder.recycler must be set again before
        // anything reads its items.
        holder.recycler = null;
        holder.cardStub = null;
        LayoutInflater inflater = (LayoutInflater) OnelittleAngelApplication.instance.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        FrameLayout cardLayout = holder.headerLayout;
        // Inflated against nativeCardLayout only for layout params; it is added by hand below as
        // the second child.
        View view = inflater.inflate(R.layout.viewstub_listview, this.holder.nativeCardLayout, false);

        // Clears the old children without a layout request and rebuilds them with the header first
        // and the fresh stub second.
        holder.nativeCardLayout.removeAllViewsInLayout();
        holder.nativeCardLayout.addView(cardLayout, 0);
        holder.nativeCardLayout.addView(view, 1);

        int viewPagerDimension;

        // The test includes the margin, but the assigned values leave it out, because the margin
        // is added once when the animation is built. For example, 5 cards give 5 * cardViewHeight
        // + tab, plus the margin added below.
        if ((viewPagerDimension = (int)(adapter.getCount() * AccordionAnimator.cardViewHeight + TableContentsActivity.headerHeight + OnelittleAngelApplication.instance.getResources().getDimension(R.dimen.activity_horizontal_margin))) < targetHeight - TableContentsActivity.headerHeight){
            // Bound case: 5 cards, cardViewHeight 100, headerHeight 50 and margin 16 test 566
            // against targetHeight 1200 - 50 = 1150. The value becomes 1150, and the animation
            // then targets 1166.
            viewPagerDimension = targetHeight - TableContentsActivity.headerHeight;
        } else {
            viewPagerDimension = adapter.getCount() * AccordionAnimator.cardViewHeight + TableContentsActivity.headerHeight;
        }
        Animation pagerAnimation = new ViewHeightAnimation(((TableContentsActivity) activity).viewPager, (int) (viewPagerDimension + OnelittleAngelApplication.instance.getResources().getDimension(R.dimen.activity_horizontal_margin)));

        pagerAnimation.setDuration(duration);

        ((TableContentsActivity) activity).viewPager.startAnimation(pagerAnimation);

        int contentLayoutDimension;
        // No else branch: when the tested value reaches targetHeight it is kept as is, margin
        // included, truncated to int by the cast.
        if ((contentLayoutDimension = (int)(adapter.getCount() * AccordionAnimator.cardViewHeight + TableContentsActivity.headerHeight + OnelittleAngelApplication.instance.getResources().getDimension(R.dimen.activity_horizontal_margin))) < targetHeight){
            contentLayoutDimension = targetHeight;
        }
        Animation containerAnimation = new ViewHeightAnimation(((TableContentsActivity)activity).contentContainer, contentLayoutDimension);
        containerAnimation.setDuration(duration);
        ((TableContentsActivity)activity).contentContainer.startAnimation(containerAnimation);

        // The border layout has no lower bound; it always targets cards + headerHeight + margin.
        Animation borderAnimation = new ViewHeightAnimation(((TableContentsActivity)activity).borderLayout, (int)(adapter.getCount() * AccordionAnimator.cardViewHeight + TableContentsActivity.headerHeight + OnelittleAngelApplication.instance.getResources().getDimension(R.dimen.activity_horizontal_margin)));
        borderAnimation.setDuration(duration);
        ((TableContentsActivity)activity).borderLayout.startAnimation(borderAnimation);

        int listViewDimension;
        if ((listViewDimension = (int)(adapter.getCount() * AccordionAnimator.cardViewHeight + TableContentsActivity.headerHeight + OnelittleAngelApplication.instance.getResources().getDimension(R.dimen.activity_horizontal_margin))) < targetHeight - TableContentsActivity.headerHeight){
            listViewDimension = targetHeight - TableContentsActivity.headerHeight;
        } else {
            listViewDimension = adapter.getCount() * AccordionAnimator.cardViewHeight + TableContentsActivity.headerHeight;
        }
        Animation listViewAnimation = new ViewHeightAnimation(adapter.getListView(), (int) (listViewDimension + OnelittleAngelApplication.instance.getResources().getDimension(R.dimen.activity_horizontal_margin)));
        listViewAnimation.setDuration(duration);
        // Only the list view animation chains on. CloseAnimationListener therefore starts when
        // this resize ends, whatever the state of the other three.
        listViewAnimation.setAnimationListener(new CloseAnimationListener(this));
        adapter.getListView().startAnimation(listViewAnimation);

    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }
}
