package app.tablecontents.animation;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;

import com.sc.en.bouddhism.OnelittleAngelApplication;
import com.sc.en.bouddhism.R;

import app.animation.ViewHeightAnimation;
import app.contents.list.CardListAdapter;
import recycleradapters.CardRecyclerAdapter;

/**
 * Runs when the view pager's zero-length resize from PanelSwitchListener ends, then restyles
 * the two panels and expands the newly selected one.
 */
class ReopenAnimationListener implements Animation.AnimationListener {
	ReopenAnimationListener(PanelSwitchListener switchListener){
		this.switchListener = switchListener;
	}

	@Override
	public void onAnimationStart(Animation animation) {

	}

	private final PanelSwitchListener switchListener;

	/**
	 * d1Copy is the panel being closed and d2Copy the one being opened; both get swapped colours,
	 * and d2Copy plus the holder's parent and child grow by expandedHeight*itemCount.
	 */
	private void swapRowStyles(CardRecyclerAdapter.ContentPanel d1Copy, CardRecyclerAdapter.ContentPanel d2Copy, int duration, SharedPreferences.Editor editor, String prefKey, final CardListAdapter.CardHolder holder){
		d1Copy.headerLayout.setBackgroundColor(Color.WHITE);
		d1Copy.titleView.setTextColor(AccordionAnimator.darkerColor);
		d1Copy.countView.setTextColor(AccordionAnimator.darkerColor);
		d1Copy.arrow.setColor(AccordionAnimator.darkerColor);
		// The old panel's fragment container and list are dropped so that only its header and a
		// fresh stub remain.
		d1Copy.recycler = null;
		d1Copy.stubView = null;

		LayoutInflater inflater = (LayoutInflater) (OnelittleAngelApplication.instance).getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final FrameLayout swapLayout = d1Copy.headerLayout;
		final View swapStubLayout = inflater.inflate(R.layout.viewstub_listview, d1Copy.contentLayout, false);
		// Re-adds the existing header at index 0 and a newly inflated stub at index 1, discarding
		// any other children of mainLayout.
		d1Copy.contentLayout.removeAllViewsInLayout();
		d1Copy.contentLayout.addView(swapLayout, 0);
		d1Copy.contentLayout.addView(swapStubLayout, 1);

		d2Copy.headerLayout.setBackgroundColor(AccordionAnimator.darkerColor);
		d2Copy.titleView.setTextColor(Color.WHITE);
		d2Copy.countView.setTextColor(Color.WHITE);
		d2Copy.arrow.setColor(Color.WHITE);
		AccordionAnimator.rotateView(d2Copy.arrow, -180, 200);

		Animation a2 = new ViewHeightAnimation(d2Copy.contentLayout, AccordionAnimator.cardViewHeight+AccordionAnimator.expandedHeight*AccordionAnimator.itemCount);
		a2.setAnimationListener(new ReopenEndListener(this, d2Copy, d1Copy));
		// Duration scales with itemCount, so a duration of 0 makes every resize here immediate.
		a2.setDuration(AccordionAnimator.itemCount*duration);
		d2Copy.contentLayout.startAnimation(a2);

		d2Copy.expanded = true;
		// A zero duration skips saving, so instant reopenings never overwrite the stored position
		// and panel index.
		if(duration!=0){
			editor.putString(prefKey, holder.position+" - "+d2Copy.position);
			editor.commit();
		}

		Animation sAnim = new ViewHeightAnimation(d2Copy.recycler, AccordionAnimator.expandedHeight*AccordionAnimator.itemCount);
		sAnim.setDuration(AccordionAnimator.itemCount*duration);
		d2Copy.recycler.startAnimation(sAnim);
		// If the fragment layout has not been measured yet, the same resize is started a second
		// time.
		if(d2Copy.recycler.getMeasuredHeight() == 0){
			sAnim = new ViewHeightAnimation(d2Copy.recycler, AccordionAnimator.expandedHeight*AccordionAnimator.itemCount);
			sAnim.setDuration(AccordionAnimator.itemCount*duration);
			d2Copy.recycler.startAnimation(sAnim);
		}

		// The extra cardViewHeight accounts for the header card above the child rows, e.g. 3
		// children give 4 card heights plus the expanded area.
		sAnim = new ViewHeightAnimation(holder.nativeCardLayout, AccordionAnimator.cardViewHeight*(holder.recycler.getChildCount()+1) + AccordionAnimator.expandedHeight*AccordionAnimator.itemCount);
		sAnim.setDuration(AccordionAnimator.itemCount*duration);
		holder.nativeCardLayout.startAnimation(sAnim);

		sAnim = new ViewHeightAnimation(holder.recycler, AccordionAnimator.cardViewHeight*holder.recycler.getChildCount() + AccordionAnimator.expandedHeight*AccordionAnimator.itemCount);
		sAnim.setDuration(AccordionAnimator.itemCount*duration);
		holder.recycler.startAnimation(sAnim);
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// The restyle is posted 200 ms later on a Handler for the calling thread, instead of
		// running inside the animation callback.
		Handler h = new Handler();
		CardRecyclerAdapter.ContentPanel d1Copy = switchListener.d1;
		CardRecyclerAdapter.ContentPanel d2Copy = switchListener.d2;
		int duration = switchListener.duration;
		SharedPreferences.Editor editor = switchListener.editor;
		String prefKey = switchListener.prefKey;
		CardListAdapter.CardHolder holder = switchListener.holder;
		Runnable r = ()-> swapRowStyles(d1Copy, d2Copy, duration, editor, prefKey, holder);
		h.postDelayed(r, 200);
	}

	@Override
	public void onAnimationRepeat(Animation animation) {

	}

}
