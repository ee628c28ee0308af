/*
 * Expands a content panel inside a card holder, 200 ms after an animation ends. The panel header
 * turns dark with white text and its arrow turns half a circle. Then the panel's content layout
 * and recycler, and the holder's recycler and nativeCardLayout, each animate to a taller height.
 * Durations are itemCount or subItemCount multiples of animate, so an animate of 0 makes every
 * resize instant. The content-layout animation hands control to DelayedSaveRunnable, and a nonzero
 * animate also writes the open positions under key.
 */
package app.tablecontents.animation;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Handler;
import android.view.animation.Animation;

import app.animation.ViewHeightAnimation;
import app.contents.list.CardListAdapter;
import recycleradapters.CardRecyclerAdapter;

class DelayedSaveListener implements Animation.AnimationListener {

    final CardRecyclerAdapter.ContentPanel panel;
    /**
     * Per-item duration in milliseconds, multiplied by itemCount or subItemCount for each
     * animation; 0 also turns off the preference write.
     */
    final int animate;
    final CardListAdapter.CardHolder holder;
    final SharedPreferences.Editor editor;
    final String key;

    DelayedSaveListener(CardRecyclerAdapter.ContentPanel panel, int animate, CardListAdapter.CardHolder holder, SharedPreferences.Editor editor, String key) {
        this.panel = panel;
        this.animate = animate;
        this.holder = holder;
        this.editor = editor;
        this.key = key;
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    private void expandPanel(final CardRecyclerAdapter.ContentPanel panel, final int animate, final CardListAdapter.CardHolder holder, final SharedPreferences.Editor editor, String key) {
        panel.headerLayout.setBackgroundColor(AccordionAnimator.darkerColor);
        panel.titleView.setTextColor(Color.WHITE);
        panel.countView.setTextColor(Color.WHITE);
        panel.arrow.setColor(Color.WHITE);

        AccordionAnimator.rotateView(panel.arrow, -180, animate);

        // One card height plus itemCount expanded rows: with cardViewHeight 100, itemCount 3 and
        // expandedHeight 60 the target is 280, reached over 3 * animate ms.
        ViewHeightAnimation nativeCardLayoutAnimation = new ViewHeightAnimation(panel.contentLayout, AccordionAnimator.cardViewHeight + AccordionAnimator.itemCount * AccordionAnimator.expandedHeight);
        nativeCardLayoutAnimation.setDuration(AccordionAnimator.itemCount * animate);
        nativeCardLayoutAnimation.setAnimationListener(new DelayedSaveRunnable(this, panel));
        panel.contentLayout.startAnimation(nativeCardLayoutAnimation);

        // Set as soon as the animation starts, not when it ends, so the flag is already true while
        // the panel is still growing.
        panel.expanded = true;

        // One expanded row more than itemCount: with expandedHeight 60 and itemCount 3 the target
        // is 240.
        ViewHeightAnimation recyclerAnimation = new ViewHeightAnimation(panel.recycler, AccordionAnimator.expandedHeight * (AccordionAnimator.itemCount + 1));
        recyclerAnimation.setDuration(AccordionAnimator.itemCount * animate);

        panel.recycler.startAnimation(recyclerAnimation);

        // Start a second animation when the recycler has not been measured yet
        if (panel.recycler.getMeasuredHeight() == 0) {
            ViewHeightAnimation viewHeightAnimation1 = new ViewHeightAnimation(panel.recycler, AccordionAnimator.expandedHeight * (AccordionAnimator.itemCount + 1));
            // With no sub-items, the duration falls back to the itemCount-based one used above.
            if (AccordionAnimator.subItemCount == 0) {
                viewHeightAnimation1.setDuration(AccordionAnimator.itemCount * animate);
            } else {
                viewHeightAnimation1.setDuration(AccordionAnimator.subItemCount * animate);
            }
            panel.recycler.startAnimation(viewHeightAnimation1);
        }

        // The holder's recycler must already be set and have an adapter, since its item count
        // sizes this target. For example, 5 items, cardViewHeight 100, itemCount 3 and
        // expandedHeight 60 give 500 + 180 + 60 = 740.
        ViewHeightAnimation holderRecyclerAnimation = new ViewHeightAnimation(holder.recycler, holder.recycler.getAdapter().items.size() * AccordionAnimator.cardViewHeight + AccordionAnimator.itemCount * AccordionAnimator.expandedHeight + AccordionAnimator.expandedHeight);
        holderRecyclerAnimation.setDuration((AccordionAnimator.itemCount + AccordionAnimator.subItemCount) * animate);
        holder.recycler.startAnimation(holderRecyclerAnimation);

        // One more card height than the holder has items, plus the expanded rows but no extra row:
        // with the numbers above, 600 + 180 = 780.
        Animation nativeCardLayoutHolderAnimation = new ViewHeightAnimation(holder.nativeCardLayout, (holder.recycler.getAdapter().items.size() + 1) * AccordionAnimator.cardViewHeight + AccordionAnimator.itemCount * AccordionAnimator.expandedHeight);
        nativeCardLayoutHolderAnimation.setDuration((AccordionAnimator.itemCount + AccordionAnimator.subItemCount) * animate);
        holder.nativeCardLayout.startAnimation(nativeCardLayoutHolderAnimation);
        // A zero animate value skips the save, so the stored entry changes only on an animated
        // open. The entry is the holder position and the panel position, written as "holder
        // position - panel position".
        if (animate != 0) {
            editor.putString(key, holder.position + " - " + panel.position);
            // commit writes the preference to storage synchronously on this thread before
            // expandPanel returns.
            editor.commit();
        }
    }

    @Override
    public void onAnimationEnd(final Animation animation) {
        // new Handler() binds to the Looper of the thread running this callback; the fields are
        // passed in because expandPanel takes them as parameters.
        new Handler().postDelayed(() -> expandPanel(panel, animate, holder, editor, key), 200);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }
}
