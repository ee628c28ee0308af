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
import app.tablecontents.adapter.CardRecyclerAdapter;

/**
 * Runs when the view pager's zero-length resize from ExpandAnimationListener2 ends, then restyles
 * the two panels and expands the newly selected one.
 */
class ReopenAnimationListener implements Animation.AnimationListener {
	ReopenAnimationListener(ExpandAnimationListener2 expandListener){
		this.expandListener = expandListener;
	}

	@Override
	public void onAnimationStart(Animation animation) {

	}

	private final ExpandAnimationListener2 expandListener;

	/**
	 * d1Copy is the panel being closed and d2Copy the one being opened; both get swapped colours,
	 * and d2Copy plus the holder's parent and child grow by expandedHeight*itemCount.
	 */
	private void swapRowStyles(CardRecyclerAdapter.ContentPanel d1Copy, CardRecyclerAdapter.ContentPanel d2Copy, int duration, SharedPreferences.Editor editor, String prefKey, final CardListAdapter.CardHolder holder){
		d1Copy.topPart.setBackgroundColor(Color.WHITE);
		d1Copy.title.setTextColor(AccordionAnimator.darkerColor);
		d1Copy.description.setTextColor(AccordionAnimator.darkerColor);
		d1Copy.indicator.setColor(AccordionAnimator.darkerColor);
		// The old panel's fragment container and list are dropped so that only its header and a
		// fresh stub remain.
		d1Copy.fragmentLayout = null;
		d1Copy.listView = null;

		LayoutInflater inflater = (LayoutInflater) (OnelittleAngelApplication.instance).getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final FrameLayout swapLayout = d1Copy.topPart;
		final View swapStubLayout = inflater.inflate(R.layout.viewstub_listview, d1Copy.mainLayout, false);
		// Re-adds the existing header at index 0 and a newly inflated stub at index 1, discarding
		// any other children of mainLayout.
		d1Copy.mainLayout.removeAllViewsInLayout();
		d1Copy.mainLayout.addView(swapLayout, 0);
		d1Copy.mainLayout.addView(swapStubLayout, 1);

		d2Copy.topPart.setBackgroundColor(AccordionAnimator.darkerColor);
		d2Copy.title.setTextColor(Color.WHITE);
		d2Copy.description.setTextColor(Color.WHITE);
		d2Copy.indicator.setColor(Color.WHITE);
		AccordionAnimator.rotateView(d2Copy.indicator, -180, 200);

		Animation a2 = new ViewHeightAnimation(d2Copy.mainLayout, AccordionAnimator.cardViewHeight+AccordionAnimator.expandedHeight*AccordionAnimator.itemCount);
		a2.setAnimationListener(new ReopenEndListener(this, d2Copy, d1Copy));
		// Duration scales with itemCount, so a duration of 0 makes every resize here immediate.
		a2.setDuration(AccordionAnimator.itemCount*duration);
		d2Copy.mainLayout.startAnimation(a2);

		d2Copy.expanded = true;
		// A zero duration skips saving, so instant reopenings never overwrite the stored position
		// and panel name.
		if(duration!=0){
			editor.putString(prefKey, holder.position+" - "+d2Copy.name);
			editor.commit();
		}

		Animation sAnim = new ViewHeightAnimation(d2Copy.fragmentLayout, AccordionAnimator.expandedHeight*AccordionAnimator.itemCount);
		sAnim.setDuration(AccordionAnimator.itemCount*duration);
		d2Copy.fragmentLayout.startAnimation(sAnim);
		// If the fragment layout has not been measured yet, the same resize is started a second
		// time.
		if(d2Copy.fragmentLayout.getMeasuredHeight() == 0){
			sAnim = new ViewHeightAnimation(d2Copy.fragmentLayout, AccordionAnimator.expandedHeight*AccordionAnimator.itemCount);
			sAnim.setDuration(AccordionAnimator.itemCount*duration);
			d2Copy.fragmentLayout.startAnimation(sAnim);
		}

		// The extra cardViewHeight accounts for the header card above the child rows, e.g. 3
		// children give 4 card heights plus the expanded area.
		sAnim = new ViewHeightAnimation(holder.parent, AccordionAnimator.cardViewHeight*(holder.child.getChildCount()+1) + AccordionAnimator.expandedHeight*AccordionAnimator.itemCount);
		sAnim.setDuration(AccordionAnimator.itemCount*duration);
		holder.parent.startAnimation(sAnim);

		sAnim = new ViewHeightAnimation(holder.child, AccordionAnimator.cardViewHeight*holder.child.getChildCount() + AccordionAnimator.expandedHeight*AccordionAnimator.itemCount);
		sAnim.setDuration(AccordionAnimator.itemCount*duration);
		holder.child.startAnimation(sAnim);
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// The restyle is posted 200 ms later on a Handler for the calling thread, instead of
		// running inside the animation callback.
		Handler h = new Handler();
		CardRecyclerAdapter.ContentPanel d1Copy = expandListener.d1;
		CardRecyclerAdapter.ContentPanel d2Copy = expandListener.d2;
		int duration = expandListener.duration;
		SharedPreferences.Editor editor = expandListener.editor;
		String prefKey = expandListener.prefKey;
		CardListAdapter.CardHolder holder = expandListener.holder;
		Runnable r = ()-> swapRowStyles(d1Copy, d2Copy, duration, editor, prefKey, holder);
		h.postDelayed(r, 200);
	}

	@Override
	public void onAnimationRepeat(Animation animation) {

	}

}
