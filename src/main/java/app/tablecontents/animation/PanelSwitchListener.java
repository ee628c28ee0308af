/*
 * Reflows the table-of-contents screen while one accordion panel in a card is swapped for another.
 * When the animation it listens to starts, the card layout and its recycler are resized to fit the
 * card's children. When that animation ends, the content container, view pager, border layout and
 * list view are each resized to a height built from the content total, or to a screen-based floor
 * when that total is small. The three containers jump at once, while the list animates over 500
 * ms. The pager's resize carries a ReopenAnimationListener that reads this listener's fields to
 * restyle and open the new panel, so those fields act as shared state for the next stage.
 */
package app.tablecontents.animation;

import android.app.Activity;
import android.content.SharedPreferences;
import android.view.animation.Animation;
import android.widget.FrameLayout;

import com.sc.en.bouddhism.OnelittleAngelApplication;
import com.sc.en.bouddhism.R;
import com.sc.en.bouddhism.layers.mvp.common.customs.viewpagers.ViewPagerNative;
import com.sc.en.bouddhism.layers.mvp.tablecontents.TableContentsActivity;
import com.sc.en.bouddhism.layers.mvp.tablecontents.models.base.views.listviews.BaseListView;

import app.animation.ViewHeightAnimation;
import app.contents.list.CardListAdapter;
import recycleradapters.CardRecyclerAdapter;

/**
 * Holds everything the reopening stage needs; the fields are final and package-visible so
 * ReopenAnimationListener can read them after the pager resize ends.
 */
class PanelSwitchListener implements Animation.AnimationListener {
		/**
		 * The activity must be a TableContentsActivity, since onAnimationEnd casts it to reach its
		 * containers and pager.
		 */
		PanelSwitchListener(CardListAdapter.CardHolder holder, int duration, final Activity activity, CardListAdapter adapter, int screenHeight, CardRecyclerAdapter.ContentPanel closedPanel, CardRecyclerAdapter.ContentPanel openedPanel, SharedPreferences.Editor editor, String prefKey){
			this.holder = holder;
			this.duration = duration;
			this.activity = activity;
			this.adapter = adapter;
			this.screenHeight = screenHeight;
			this.closedPanel = closedPanel;
			this.openedPanel = openedPanel;
			this.editor = editor;
			this.prefKey = prefKey;
		}

		final int screenHeight;
		final String prefKey;
		final CardListAdapter adapter;
		final SharedPreferences.Editor editor;
		final CardListAdapter.CardHolder holder;
		/**
		 * Per-item time unit: each phase multiplies it by subItemCount or itemCount, so a zero
		 * value makes those phases instant and also makes the reopening stage skip saving the
		 * preference.
		 */
		final int duration;
		final CardRecyclerAdapter.ContentPanel closedPanel;
		final CardRecyclerAdapter.ContentPanel openedPanel;
		final Activity activity;
		@Override
		public void onAnimationStart(Animation animation) {
			// The card gets one row per child plus one more row, e.g. 3 children at cardViewHeight
			// 100 gives 400, while the recycler below gets the same without the extra row, 300.
			Animation shrinkAnimation = new ViewHeightAnimation(holder.nativeCardLayout, AccordionAnimator.cardViewHeight*(holder.item.children.size()+1));
			// Both resizes share the length subItemCount*duration, so they end together.
			shrinkAnimation.setDuration(AccordionAnimator.subItemCount*duration);
			holder.nativeCardLayout.startAnimation(shrinkAnimation);

			shrinkAnimation = new ViewHeightAnimation(holder.recycler, AccordionAnimator.cardViewHeight*holder.item.children.size());
			shrinkAnimation.setDuration(AccordionAnimator.subItemCount*duration);
			holder.recycler.startAnimation(shrinkAnimation);
		}

		@Override
		public void onAnimationEnd(Animation animation) {

			Animation heightAnimation;

			// Content total: one row per list entry plus one, the header height, two more rows,
			// one row per item in the card's recycler adapter, the expanded area
			// expandedHeight*itemCount and the horizontal margin. Example: count 3, cardViewHeight
			// 100, headerHeight 50, 2 items, expandedHeight 40, itemCount 5 and margin 16 give 400
			// + 50 + 200 + 200 + 200 + 16 = 1066.
			int h0 = (int) ((adapter.getListView().getCount()+1)*AccordionAnimator.cardViewHeight + TableContentsActivity.headerHeight + (AccordionAnimator.cardViewHeight*2 + (AccordionAnimator.cardViewHeight*holder.recycler.getAdapter().items.size()+AccordionAnimator.expandedHeight*AccordionAnimator.itemCount)+OnelittleAngelApplication.instance.getResources().getDimension(R.dimen.activity_horizontal_margin)));
			// The linear layout is never shorter than screenHeight.
			int h = h0 < screenHeight ? screenHeight : (int) ((adapter.getListView().getCount()+1)*AccordionAnimator.cardViewHeight + TableContentsActivity.headerHeight + (AccordionAnimator.cardViewHeight*2 + (AccordionAnimator.cardViewHeight*holder.recycler.getAdapter().items.size()+AccordionAnimator.expandedHeight*AccordionAnimator.itemCount)+OnelittleAngelApplication.instance.getResources().getDimension(R.dimen.activity_horizontal_margin)));
			// The else branch repeats h0's own expression, so h is the larger of h0 and
			// screenHeight; with screenHeight 1920 the example's 1066 becomes 1920.
			heightAnimation = new ViewHeightAnimation(((TableContentsActivity) activity).contentContainer, h);
			// A zero duration applies the new height at once instead of animating it.
			heightAnimation.setDuration(0);
			((TableContentsActivity) activity).contentContainer.startAnimation(heightAnimation);

			ViewPagerNative vp = ((TableContentsActivity) activity).viewPager;
			float one, two;
			// Same total but with one extra row instead of two, compared with the space below the
			// header; short content gives the pager screenHeight - headerHeight + margin,
			// otherwise the total itself. The (int) cast truncates the float sum before the
			// comparison.
			if((int) ((adapter.getListView().getCount()+1)*AccordionAnimator.cardViewHeight + TableContentsActivity.headerHeight + (AccordionAnimator.cardViewHeight + (AccordionAnimator.cardViewHeight*holder.recycler.getAdapter().items.size()+AccordionAnimator.expandedHeight*AccordionAnimator.itemCount)+OnelittleAngelApplication.instance.getResources().getDimension(R.dimen.activity_horizontal_margin))) < (screenHeight-TableContentsActivity.headerHeight)){
				one = screenHeight-TableContentsActivity.headerHeight;
				two = OnelittleAngelApplication.instance.getResources().getDimension(R.dimen.activity_horizontal_margin);
			} else {
				one = (adapter.getListView().getCount()+1)*AccordionAnimator.cardViewHeight + TableContentsActivity.headerHeight;
				two = AccordionAnimator.cardViewHeight + (AccordionAnimator.cardViewHeight*holder.recycler.getAdapter().items.size()+AccordionAnimator.expandedHeight*AccordionAnimator.itemCount)+OnelittleAngelApplication.instance.getResources().getDimension(R.dimen.activity_horizontal_margin);
			}
			heightAnimation = new ViewHeightAnimation(vp, (int) (one+two));
			heightAnimation.setDuration(0);
			// The end of this instant resize is what starts the reopening stage, so the panel swap
			// only begins once the pager has its new height.
			heightAnimation.setAnimationListener(new ReopenAnimationListener(this));
			((TableContentsActivity) activity).viewPager.startAnimation(heightAnimation);

			FrameLayout fl=((TableContentsActivity) activity).borderLayout;
			// Uses the two-row total like the content container, but its floor is screenHeight -
			// headerHeight plus the margin, not screenHeight.
			if((int) ((adapter.getListView().getCount()+1)*AccordionAnimator.cardViewHeight + TableContentsActivity.headerHeight + (AccordionAnimator.cardViewHeight*2 + (AccordionAnimator.cardViewHeight*holder.recycler.getAdapter().items.size()+AccordionAnimator.expandedHeight*AccordionAnimator.itemCount)+OnelittleAngelApplication.instance.getResources().getDimension(R.dimen.activity_horizontal_margin))) < (screenHeight-TableContentsActivity.headerHeight)){
				one = screenHeight-TableContentsActivity.headerHeight;
				two = OnelittleAngelApplication.instance.getResources().getDimension(R.dimen.activity_horizontal_margin);
			} else {
				one = (adapter.getListView().getCount()+1)*AccordionAnimator.cardViewHeight + TableContentsActivity.headerHeight;
				two = AccordionAnimator.cardViewHeight*2 + (AccordionAnimator.cardViewHeight*holder.recycler.getAdapter().items.size()+AccordionAnimator.expandedHeight*AccordionAnimator.itemCount)+OnelittleAngelApplication.instance.getResources().getDimension(R.dimen.activity_horizontal_margin);
			}
			heightAnimation = new ViewHeightAnimation(fl, (int) (one+two));
			heightAnimation.setDuration(0);
			((TableContentsActivity) activity).borderLayout.startAnimation(heightAnimation);

			BaseListView mListView = adapter.getListView();
			// The action bar is left out of the list's total but still subtracted from screenHeight
			// in the comparison.
			if((int) ((adapter.getListView().getCount()+1)*AccordionAnimator.cardViewHeight + (AccordionAnimator.cardViewHeight*2 + (AccordionAnimator.cardViewHeight*holder.recycler.getAdapter().items.size()+AccordionAnimator.expandedHeight*AccordionAnimator.itemCount)+OnelittleAngelApplication.instance.getResources().getDimension(R.dimen.activity_horizontal_margin))) < (screenHeight-TableContentsActivity.headerHeight)){
				// Example: with the figures above the total without the header is 1016, below 1920
				// - 50, so the list gets 1870 + 16 = 1886.
				one = screenHeight-TableContentsActivity.headerHeight;
				two = OnelittleAngelApplication.instance.getResources().getDimension(R.dimen.activity_horizontal_margin);
			} else {
				one = (adapter.getListView().getCount()+1)*AccordionAnimator.cardViewHeight;
				two = AccordionAnimator.cardViewHeight*2 + (AccordionAnimator.cardViewHeight*holder.recycler.getAdapter().items.size()+AccordionAnimator.expandedHeight*AccordionAnimator.itemCount)+OnelittleAngelApplication.instance.getResources().getDimension(R.dimen.activity_horizontal_margin);
			}
			// The list's height animation is started like those of the other containers.
			heightAnimation = new ViewHeightAnimation(mListView, (int) (one+two));
			// This is the only resize here with a fixed, non-zero length that does not depend on
			// duration.
			heightAnimation.setDuration(500);
			mListView.startAnimation(heightAnimation);
		}

		@Override
		public void onAnimationRepeat(Animation animation) {

		}
	}
