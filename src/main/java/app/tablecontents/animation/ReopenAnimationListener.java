/*
 * Second stage of a panel swap: it reads the state a PanelSwitchListener collected and, 200 ms
 * after the pager resize ends, restyles both panels, rebuilds the closed panel's content, grows
 * the opened panel and the card around it, and records the choice in preferences. The last stage
 * is handed to ReopenEndListener when the opened panel's expansion ends.
 */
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
	 * closedPanel is the panel being closed and openedPanel the one being opened; both get swapped
	 * colours, and openedPanel plus the holder's nativeCardLayout and recycler grow by
	 * expandedHeight*itemCount.
	 */
	private void swapRowStyles(CardRecyclerAdapter.ContentPanel closedPanel, CardRecyclerAdapter.ContentPanel openedPanel, int duration, SharedPreferences.Editor editor, String prefKey, final CardListAdapter.CardHolder holder){
		// The closed panel takes the light scheme, a white header with darkerColor text and arrow,
		// the reverse of what the opened panel gets below.
		closedPanel.headerLayout.setBackgroundColor(Color.WHITE);
		closedPanel.titleView.setTextColor(AccordionAnimator.darkerColor);
		closedPanel.countView.setTextColor(AccordionAnimator.darkerColor);
		closedPanel.arrow.setColor(AccordionAnimator.darkerColor);
		closedPanel.recycler = null;
		closedPanel.stubView = null;

		LayoutInflater inflater = (LayoutInflater) (OnelittleAngelApplication.instance).getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final FrameLayout swapLayout = closedPanel.headerLayout;
		// The stub is inflated with contentLayout only as the source of layout parameters; passing
		// false keeps it detached so addView can place it at index 1.
		final View swapStubLayout = inflater.inflate(R.layout.viewstub_listview, closedPanel.contentLayout, false);
		// Re-adds the existing header at index 0 and a newly inflated stub at index 1, discarding
		// any other children of contentLayout.
		closedPanel.contentLayout.removeAllViewsInLayout();
		closedPanel.contentLayout.addView(swapLayout, 0);
		closedPanel.contentLayout.addView(swapStubLayout, 1);

		openedPanel.headerLayout.setBackgroundColor(AccordionAnimator.darkerColor);
		openedPanel.titleView.setTextColor(Color.WHITE);
		openedPanel.countView.setTextColor(Color.WHITE);
		openedPanel.arrow.setColor(Color.WHITE);
		// The opened panel takes the inverted scheme, and its arrow is turned by -180 degrees.
		AccordionAnimator.rotateView(openedPanel.arrow, -180, 200);

		// The target is one row plus the expanded area, e.g. 100 + 40*5 = 300 with cardViewHeight
		// 100, expandedHeight 40 and itemCount 5.
		Animation expandAnimation = new ViewHeightAnimation(openedPanel.contentLayout, AccordionAnimator.cardViewHeight+AccordionAnimator.expandedHeight*AccordionAnimator.itemCount);
		// ReopenEndListener gets this listener and both panels once this expansion finishes.
		expandAnimation.setAnimationListener(new ReopenEndListener(this, openedPanel, closedPanel));
		// The length scales with itemCount, so a zero duration makes the expansion instant.
		expandAnimation.setDuration(AccordionAnimator.itemCount*duration);
		openedPanel.contentLayout.startAnimation(expandAnimation);

		// Set as the expansion starts, so expanded is already true while the panel is still
		// growing.
		openedPanel.expanded = true;
		// A zero duration skips saving, so instant reopenings never overwrite the stored position
		// and panel index.
		if(duration!=0){
			// The stored value is the card position and the panel position joined by " - ", e.g.
			// "2 - 1"; commit writes it synchronously.
			editor.putString(prefKey, holder.position+" - "+openedPanel.position);
			editor.commit();
		}

		// The opened panel's list gets only the expanded area, without the row, e.g. 200.
		Animation sAnim = new ViewHeightAnimation(openedPanel.recycler, AccordionAnimator.expandedHeight*AccordionAnimator.itemCount);
		sAnim.setDuration(AccordionAnimator.itemCount*duration);
		openedPanel.recycler.startAnimation(sAnim);
		if(openedPanel.recycler.getMeasuredHeight() == 0){
			sAnim = new ViewHeightAnimation(openedPanel.recycler, AccordionAnimator.expandedHeight*AccordionAnimator.itemCount);
			sAnim.setDuration(AccordionAnimator.itemCount*duration);
			openedPanel.recycler.startAnimation(sAnim);
		}

		// Unlike PanelSwitchListener, the row count here comes from the recycler's attached child
		// views rather than item.children; 3 children give 100*4 + 200 = 600.
		sAnim = new ViewHeightAnimation(holder.nativeCardLayout, AccordionAnimator.cardViewHeight*(holder.recycler.getChildCount()+1) + AccordionAnimator.expandedHeight*AccordionAnimator.itemCount);
		sAnim.setDuration(AccordionAnimator.itemCount*duration);
		holder.nativeCardLayout.startAnimation(sAnim);

		// The recycler gets the same height minus one row, e.g. 500.
		sAnim = new ViewHeightAnimation(holder.recycler, AccordionAnimator.cardViewHeight*holder.recycler.getChildCount() + AccordionAnimator.expandedHeight*AccordionAnimator.itemCount);
		sAnim.setDuration(AccordionAnimator.itemCount*duration);
		holder.recycler.startAnimation(sAnim);
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// new Handler() binds to the calling thread's looper, and animation callbacks run on the
		// UI thread, so the delayed restyle runs there too.
		Handler h = new Handler();
		CardRecyclerAdapter.ContentPanel closedPanel = switchListener.closedPanel;
		CardRecyclerAdapter.ContentPanel openedPanel = switchListener.openedPanel;
		int duration = switchListener.duration;
		SharedPreferences.Editor editor = switchListener.editor;
		String prefKey = switchListener.prefKey;
		CardListAdapter.CardHolder holder = switchListener.holder;
		// The listener's values are read now and captured by the lambda that runs after the delay.
		Runnable r = ()-> swapRowStyles(closedPanel, openedPanel, duration, editor, prefKey, holder);
		h.postDelayed(r, 200);
	}

	@Override
	public void onAnimationRepeat(Animation animation) {

	}

}
