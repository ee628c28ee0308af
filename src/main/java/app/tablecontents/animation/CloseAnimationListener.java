/*
 * Resizes four views of TableContentsActivity when a list-view height animation ends: the content
 * container, the view pager, the border layout and the card list view. ExpandAnimationListener
 * attaches it to its list view animation, and its fields supply the adapter, the activity and
 * targetHeight read here. Each new height is the card count plus one, times cardViewHeight, plus
 * headerHeight, plus a block of one or two card heights, itemCount expanded rows and the
 * horizontal margin. If that height falls below a bound taken from targetHeight, the bound-based
 * value is used instead. Every resize has zero duration, and only the list view's animation passes
 * control on, to CloseRestoreListener.
 */
package app.tablecontents.animation;

import android.view.animation.Animation;

import com.sc.en.bouddhism.OnelittleAngelApplication;
import com.sc.en.bouddhism.R;
import com.sc.en.bouddhism.layers.mvp.tablecontents.TableContentsActivity;
import com.sc.en.bouddhism.layers.mvp.tablecontents.models.base.views.listviews.BaseListView;

import app.animation.ViewHeightAnimation;

class CloseAnimationListener implements Animation.AnimationListener {

    /**
     * The listener that created this one; its adapter, activity and targetHeight feed every height
     * computed below.
     */
    final ExpandAnimationListener expandAnimationListener;

    CloseAnimationListener(ExpandAnimationListener expandAnimationListener) {
        this.expandAnimationListener = expandAnimationListener;
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        float contentLayoutDimension;
        // The content container uses a block of two card heights and is bounded below by
        // targetHeight itself. For example, 4 cards, cardViewHeight 100, headerHeight 50,
        // itemCount 3, expandedHeight 60 and margin 16 give 500 + 50 + (200 + 180 + 16) = 946.
        // With a targetHeight of 1200, 946 < 1200, so 1200 is used.
        if ((contentLayoutDimension = (expandAnimationListener.adapter.getListView().getCount() + 1) * AccordionAnimator.cardViewHeight + TableContentsActivity.headerHeight + (2* AccordionAnimator.cardViewHeight + AccordionAnimator.itemCount * AccordionAnimator.expandedHeight + OnelittleAngelApplication.instance.getResources().getDimension(R.dimen.activity_horizontal_margin))) < expandAnimationListener.targetHeight){
            contentLayoutDimension = expandAnimationListener.targetHeight;
        } else {
            // Same expression as the one tested above, so this branch keeps the value already
            // assigned in the condition.
            contentLayoutDimension = (expandAnimationListener.adapter.getListView().getCount() + 1) * AccordionAnimator.cardViewHeight + TableContentsActivity.headerHeight +
                    (2 * AccordionAnimator.cardViewHeight + AccordionAnimator.itemCount * AccordionAnimator.expandedHeight +
                            OnelittleAngelApplication.instance.getResources().getDimension(R.dimen.activity_horizontal_margin));
        }
        Animation containerAnimation = new ViewHeightAnimation(((TableContentsActivity)expandAnimationListener.activity).contentContainer, (int)contentLayoutDimension);
        // A zero duration makes the animation end as soon as it runs, so the new height is applied
        // without a visible transition.
        containerAnimation.setDuration(0);
        ((TableContentsActivity)expandAnimationListener.activity).contentContainer.startAnimation(containerAnimation);


        float viewPagerDimension;
        // The view pager block has only one card height, so it is one card shorter than the
        // content container. It is tested against targetHeight - headerHeight but, when too small,
        // set to that bound plus the margin. With the numbers above: 500 + 50 + (100 + 180 + 16) =
        // 846. With a bound of 1200 - 50 = 1150, 846 < 1150, so the result is 1150 + 16 = 1166.
        if ((viewPagerDimension = (expandAnimationListener.adapter.getListView().getCount() + 1) * AccordionAnimator.cardViewHeight + TableContentsActivity.headerHeight + (AccordionAnimator.cardViewHeight + AccordionAnimator.itemCount * AccordionAnimator.expandedHeight + OnelittleAngelApplication.instance.getResources().getDimension(R.dimen.activity_horizontal_margin))) < expandAnimationListener.targetHeight - TableContentsActivity.headerHeight){
            viewPagerDimension = expandAnimationListener.targetHeight - TableContentsActivity.headerHeight + OnelittleAngelApplication.instance.getResources().getDimension(R.dimen.activity_horizontal_margin);
        } else {

            viewPagerDimension = (expandAnimationListener.adapter.getListView().getCount() + 1) * AccordionAnimator.cardViewHeight + TableContentsActivity.headerHeight + (AccordionAnimator.cardViewHeight + AccordionAnimator.itemCount * AccordionAnimator.expandedHeight + OnelittleAngelApplication.instance.getResources().getDimension(R.dimen.activity_horizontal_margin));
        }
        final Animation pagerAnimation = new ViewHeightAnimation(((TableContentsActivity)expandAnimationListener.activity).viewPager, (int)viewPagerDimension);
        pagerAnimation.setDuration(0);
        ((TableContentsActivity)expandAnimationListener.activity).viewPager.startAnimation(pagerAnimation);


        float footerLayoutDimension;
        // The border layout takes the content container's two-card block together with the view
        // pager's bound and margin rule. With the numbers above it gets 946 < 1150, so 1166.
        if ((footerLayoutDimension = (expandAnimationListener.adapter.getListView().getCount() + 1) * AccordionAnimator.cardViewHeight + TableContentsActivity.headerHeight + (2 * AccordionAnimator.cardViewHeight + AccordionAnimator.itemCount * AccordionAnimator.expandedHeight + OnelittleAngelApplication.instance.getResources().getDimension(R.dimen.activity_horizontal_margin))) < expandAnimationListener.targetHeight - TableContentsActivity.headerHeight){
            footerLayoutDimension = expandAnimationListener.targetHeight - TableContentsActivity.headerHeight + OnelittleAngelApplication.instance.getResources().getDimension(R.dimen.activity_horizontal_margin);
        } else {

            footerLayoutDimension = (expandAnimationListener.adapter.getListView().getCount() + 1) * AccordionAnimator.cardViewHeight + TableContentsActivity.headerHeight + (2 * AccordionAnimator.cardViewHeight + AccordionAnimator.itemCount * AccordionAnimator.expandedHeight + OnelittleAngelApplication.instance.getResources().getDimension(R.dimen.activity_horizontal_margin));
        }
        Animation borderAnimation = new ViewHeightAnimation(((TableContentsActivity)expandAnimationListener.activity).borderLayout, (int)footerLayoutDimension);
        borderAnimation.setDuration(0);
        ((TableContentsActivity)expandAnimationListener.activity).borderLayout.startAnimation(borderAnimation);

        BaseListView listView = expandAnimationListener.adapter.getListView();

        float listViewDimension;
        // Unlike the list view in OpenAnimationListener, this one includes headerHeight.
        if ((listViewDimension = (expandAnimationListener.adapter.getListView().getCount() + 1) * AccordionAnimator.cardViewHeight + TableContentsActivity.headerHeight + (2 * AccordionAnimator.cardViewHeight + AccordionAnimator.itemCount * AccordionAnimator.expandedHeight + OnelittleAngelApplication.instance.getResources().getDimension(R.dimen.activity_horizontal_margin))) < expandAnimationListener.targetHeight - TableContentsActivity.headerHeight){
            listViewDimension = expandAnimationListener.targetHeight - TableContentsActivity.headerHeight + OnelittleAngelApplication.instance.getResources().getDimension(R.dimen.activity_horizontal_margin);
        } else {
            listViewDimension = (expandAnimationListener.adapter.getListView().getCount() + 1) * AccordionAnimator.cardViewHeight + TableContentsActivity.headerHeight + (2 * AccordionAnimator.cardViewHeight + AccordionAnimator.itemCount * AccordionAnimator.expandedHeight + OnelittleAngelApplication.instance.getResources().getDimension(R.dimen.activity_horizontal_margin));
        }
        Animation listViewAnimation = new ViewHeightAnimation(listView, (int)listViewDimension);
        listViewAnimation.setDuration(0);
        // Only this last animation carries a listener, so CloseRestoreListener runs after the list
        // view resize ends. The three resizes started before it are not awaited.
        listViewAnimation.setAnimationListener(new CloseRestoreListener(this));
        expandAnimationListener.adapter.getListView().startAnimation(listViewAnimation);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }
}
