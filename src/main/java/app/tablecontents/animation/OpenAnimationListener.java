/*
 * Switches which panel is open. When the animation it listens to starts, it grows openedPanel and
 * openedHolder to fit their recycler items over subItemCount * duration. When that animation ends,
 * resetPanel returns to its closed look. The content container, view pager, border layout and list
 * view are then sized for the list plus both opened recyclers' items and itemCount expanded rows.
 * Each height is kept above a bound from targetHeight. The view pager's animation hands control to
 * OpenResetPanelListener with this listener.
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
import com.sc.en.bouddhism.layers.mvp.tablecontents.models.base.views.listviews.BaseListView;

import app.animation.ViewHeightAnimation;
import app.contents.list.CardListAdapter;
import recycleradapters.CardRecyclerAdapter;

class OpenAnimationListener implements Animation.AnimationListener{

    /**
     * Panel being opened; its recycler and adapter must be set, since its item count enters every
     * height below.
     */
    final CardRecyclerAdapter.ContentPanel openedPanel;
    final int duration;
    final CardListAdapter.CardHolder openedHolder;
    /**
     * Panel returned to the closed look on end; its recycler and stub are cleared.
     */
    final CardRecyclerAdapter.ContentPanel resetPanel;
    final Activity activity;
    final CardListAdapter adapter;
    /**
     * Lower bound, in pixels, for the container heights set on end.
     */
    final int targetHeight;
    final CardRecyclerAdapter.ContentPanel otherPanel;
    final SharedPreferences.Editor editor;
    final String key;

    OpenAnimationListener(CardRecyclerAdapter.ContentPanel openedPanel, int duration, CardListAdapter.CardHolder openedHolder, CardRecyclerAdapter.ContentPanel resetPanel, Activity activity, CardListAdapter adapter, int targetHeight, CardRecyclerAdapter.ContentPanel otherPanel, SharedPreferences.Editor editor, String key) {
        this.openedPanel = openedPanel;
        this.duration = duration;
        this.openedHolder = openedHolder;
        this.resetPanel = resetPanel;
        this.activity = activity;
        this.adapter = adapter;
        this.targetHeight = targetHeight;
        this.otherPanel = otherPanel;
        this.editor = editor;
        this.key = key;
    }

    @Override
    public void onAnimationStart(Animation animation) {
        // One card height per item plus one extra: 4 items with cardViewHeight 100 give 500.
        ViewHeightAnimation nativeCardLayoutAnimation = new ViewHeightAnimation(openedPanel.contentLayout, AccordionAnimator.cardViewHeight * (openedPanel.recycler.getAdapter().items.size() + 1));
        // A subItemCount of 0 makes each of these four resizes instant.
        nativeCardLayoutAnimation.setDuration(AccordionAnimator.subItemCount * duration);
        openedPanel.contentLayout.startAnimation(nativeCardLayoutAnimation);

        ViewHeightAnimation recyclerAnimation = new ViewHeightAnimation(openedPanel.recycler, AccordionAnimator.cardViewHeight * openedPanel.recycler.getAdapter().items.size());
        recyclerAnimation.setDuration(AccordionAnimator.subItemCount * duration);
        openedPanel.recycler.startAnimation(recyclerAnimation);

        // Sized for both recyclers' items plus one card: with 5 holder items and 4 panel items,
        // 100 * (4 + 5 + 1) = 1000.
        ViewHeightAnimation nativeCardHolderLayoutAnimation = new ViewHeightAnimation(openedHolder.nativeCardLayout, AccordionAnimator.cardViewHeight * (openedPanel.recycler.getAdapter().items.size() + openedHolder.recycler.getAdapter().items.size() + 1));
        nativeCardHolderLayoutAnimation.setDuration(AccordionAnimator.subItemCount * duration);
        openedHolder.nativeCardLayout.startAnimation(nativeCardHolderLayoutAnimation);

        // Same sum without the extra card, so 900 with the numbers above. All four animations
        // start together when the observed animation begins.
        ViewHeightAnimation recyclerHolderAnimation = new ViewHeightAnimation(openedHolder.recycler, AccordionAnimator.cardViewHeight * (openedPanel.recycler.getAdapter().items.size() + openedHolder.recycler.getAdapter().items.size()));
        recyclerHolderAnimation.setDuration(AccordionAnimator.subItemCount * duration);
        openedHolder.recycler.startAnimation(recyclerHolderAnimation);
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        resetPanel.headerLayout.setBackgroundColor(Color.WHITE);
        resetPanel.titleView.setTextColor(AccordionAnimator.darkerColor);
        resetPanel.countView.setTextColor(AccordionAnimator.darkerColor);
        resetPanel.arrow.setColor(AccordionAnimator.darkerColor);

        // Everything after this reads openedPanel.recycler and openedHolder.recycler. For that to
        // work, resetPanel must be a different panel from openedPanel, or the reads below would
        // hit the cleared recycler.
        resetPanel.recycler = null;
        resetPanel.stubView = null;
        LayoutInflater inflater = (LayoutInflater)OnelittleAngelApplication.instance.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        FrameLayout cardLayout = resetPanel.headerLayout;
        View view = inflater.inflate(R.layout.viewstub_listview, this.resetPanel.contentLayout, false);

        // Rebuilds the children without a layout request, with the header kept first and the fresh
        // stub second.
        resetPanel.contentLayout.removeAllViewsInLayout();
        resetPanel.contentLayout.addView(cardLayout, 0);
        resetPanel.contentLayout.addView(view, 1);

        float contentLayoutDimension;
        // With list count 4, cardViewHeight 100, headerHeight 50, 5 holder items, 4 panel items,
        // itemCount 3, expandedHeight 60 and margin 16 the value is 500 + 50 + (200 + (500 + 400 +
        // 180) + 16) = 1846. Without an else branch, any value at or above targetHeight is kept.
        if ((contentLayoutDimension = (adapter.getListView().getCount() + 1) * AccordionAnimator.cardViewHeight + TableContentsActivity.headerHeight + (2* AccordionAnimator.cardViewHeight + (openedHolder.recycler.getAdapter().items.size() * AccordionAnimator.cardViewHeight +
                openedPanel.recycler.getAdapter().items.size() * AccordionAnimator.cardViewHeight +
                AccordionAnimator.itemCount * AccordionAnimator.expandedHeight) +
                OnelittleAngelApplication.instance.getResources().getDimension(R.dimen.activity_horizontal_margin))) < targetHeight){
            contentLayoutDimension = targetHeight;
        }
        Animation containerAnimation = new ViewHeightAnimation(((TableContentsActivity)activity).contentContainer, (int)contentLayoutDimension);
        containerAnimation.setDuration(0);
        ((TableContentsActivity)activity).contentContainer.startAnimation(containerAnimation);


        float viewPagerDimension;
        // One card height in the block instead of two, so 1746 with the numbers above. It is
        // tested against targetHeight - headerHeight, and a value below that bound is replaced by
        // the bound plus the margin.
        if ((viewPagerDimension = (adapter.getListView().getCount() + 1) * AccordionAnimator.cardViewHeight + TableContentsActivity.headerHeight + (AccordionAnimator.cardViewHeight + (openedHolder.recycler.getAdapter().items.size() * AccordionAnimator.cardViewHeight +
                openedPanel.recycler.getAdapter().items.size() * AccordionAnimator.cardViewHeight +
                AccordionAnimator.itemCount * AccordionAnimator.expandedHeight) + OnelittleAngelApplication.instance.getResources().getDimension(R.dimen.activity_horizontal_margin))) < targetHeight - TableContentsActivity.headerHeight){
            viewPagerDimension = targetHeight - TableContentsActivity.headerHeight + OnelittleAngelApplication.instance.getResources().getDimension(R.dimen.activity_horizontal_margin);
        } else {
            viewPagerDimension = (adapter.getListView().getCount() + 1) * AccordionAnimator.cardViewHeight + TableContentsActivity.headerHeight +
                    (AccordionAnimator.cardViewHeight + (openedHolder.recycler.getAdapter().items.size() * AccordionAnimator.cardViewHeight +
                    openedPanel.recycler.getAdapter().items.size() * AccordionAnimator.cardViewHeight +
                    AccordionAnimator.itemCount * AccordionAnimator.expandedHeight) + OnelittleAngelApplication.instance.getResources().getDimension(R.dimen.activity_horizontal_margin));
        }
        Animation pagerAnimation = new ViewHeightAnimation(((TableContentsActivity)activity).viewPager, (int)viewPagerDimension);
        pagerAnimation.setDuration(0);

        // The pager's animation is the only one whose end starts a further step. The border and
        // list view animations started after it in this method are not awaited.
        pagerAnimation.setAnimationListener(new OpenResetPanelListener(this));
        ((TableContentsActivity)activity).viewPager.startAnimation(pagerAnimation);


        float footerLayoutDimension;
        // The content container's two-card block is used here with the pager's bound rule: 1846
        // with the numbers above.
        if ((footerLayoutDimension = (adapter.getListView().getCount() + 1) * AccordionAnimator.cardViewHeight + TableContentsActivity.headerHeight + (2 * AccordionAnimator.cardViewHeight + (openedHolder.recycler.getAdapter().items.size() * AccordionAnimator.cardViewHeight +
                openedPanel.recycler.getAdapter().items.size() * AccordionAnimator.cardViewHeight +
                AccordionAnimator.itemCount * AccordionAnimator.expandedHeight) + OnelittleAngelApplication.instance.getResources().getDimension(R.dimen.activity_horizontal_margin))) < targetHeight - TableContentsActivity.headerHeight){
            footerLayoutDimension = targetHeight - TableContentsActivity.headerHeight + OnelittleAngelApplication.instance.getResources().getDimension(R.dimen.activity_horizontal_margin);
        } else {

            footerLayoutDimension = (adapter.getListView().getCount() + 1) * AccordionAnimator.cardViewHeight + TableContentsActivity.headerHeight + (2 * AccordionAnimator.cardViewHeight +
                    (openedHolder.recycler.getAdapter().items.size() * AccordionAnimator.cardViewHeight +
                            openedPanel.recycler.getAdapter().items.size() * AccordionAnimator.cardViewHeight +
                            AccordionAnimator.itemCount * AccordionAnimator.expandedHeight) + OnelittleAngelApplication.instance.getResources().getDimension(R.dimen.activity_horizontal_margin));
        }
        Animation borderAnimation = new ViewHeightAnimation(((TableContentsActivity)activity).borderLayout, (int)footerLayoutDimension);
        borderAnimation.setDuration(0);
        ((TableContentsActivity)activity).borderLayout.startAnimation(borderAnimation);

        BaseListView listView = adapter.getListView();

        // The list view height is compared without the tab height
        float listViewDimension;
        // The list view formula leaves out headerHeight, unlike the other three containers.
        if ((listViewDimension = (adapter.getListView().getCount() + 1) * AccordionAnimator.cardViewHeight + (2 * AccordionAnimator.cardViewHeight + (openedHolder.recycler.getAdapter().items.size() * AccordionAnimator.cardViewHeight +
                openedPanel.recycler.getAdapter().items.size() * AccordionAnimator.cardViewHeight +
                AccordionAnimator.itemCount * AccordionAnimator.expandedHeight) + OnelittleAngelApplication.instance.getResources().getDimension(R.dimen.activity_horizontal_margin))) < targetHeight - TableContentsActivity.headerHeight){
            listViewDimension = targetHeight - TableContentsActivity.headerHeight + OnelittleAngelApplication.instance.getResources().getDimension(R.dimen.activity_horizontal_margin);
        } else {
            listViewDimension = (adapter.getListView().getCount() + 1) * AccordionAnimator.cardViewHeight + (2 * AccordionAnimator.cardViewHeight +
                    (openedHolder.recycler.getAdapter().items.size() * AccordionAnimator.cardViewHeight +
                            openedPanel.recycler.getAdapter().items.size() * AccordionAnimator.cardViewHeight +
                            AccordionAnimator.itemCount * AccordionAnimator.expandedHeight) + OnelittleAngelApplication.instance.getResources().getDimension(R.dimen.activity_horizontal_margin));
        }
        // No listener is attached to this animation, so its end starts nothing further.
        Animation listViewAnimation = new ViewHeightAnimation(listView, (int)listViewDimension);
        // Started like the other containers' animations.
        listViewAnimation.setDuration(500);
        listView.startAnimation(listViewAnimation);

  }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }
}
