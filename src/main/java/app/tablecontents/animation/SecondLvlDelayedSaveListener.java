/*
 * After a delay, opens a second-level panel inside its first-level panel inside its card. It
 * recolours the panel's header and grows the panel, the first-level panel and the card together
 * over the same time, so the nested heights stay consistent. It then saves the path "card - panel
 * - sub-panel" under the given key. It is used directly as an animation listener and replayed by
 * OpenResetPanelListener.
 */
package app.tablecontents.animation;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;

import app.animation.ViewHeightAnimation;
import app.contents.list.CardListAdapter;
import recycleradapters.CardRecyclerAdapter;

/**
 * 200 ms after the page has grown, opens a second level panel inside its first level panel and
 * saves the path "card - panel - sub-panel".
 */
class SecondLvlDelayedSaveListener implements Animation.AnimationListener {

    final CardRecyclerAdapter.ContentPanel panel;
    final int duration;
    final SharedPreferences.Editor editor;
    final String key;
    final CardListAdapter.CardHolder holder;
    final CardRecyclerAdapter.ContentPanel firstLvlPanel;

    SecondLvlDelayedSaveListener(CardRecyclerAdapter.ContentPanel panel, int duration, SharedPreferences.Editor editor, String key, CardListAdapter.CardHolder holder, CardRecyclerAdapter.ContentPanel firstLvlPanel) {
        this.panel = panel;
        this.duration = duration;
        this.editor = editor;
        this.key = key;
        this.holder = holder;
        this.firstLvlPanel = firstLvlPanel;
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Handler() binds to the current thread's looper. Animation callbacks run on the UI
        // thread, so open() runs there 200 ms later.
        new Handler().postDelayed(this::open, 200);
    }

    private void open() {
        // For example, itemCount 4 and expandedHeight 50 give 200 px of rows; with a duration of
        // 60 ms the time is 4 × 60 = 240 ms.
        int rows = AccordionAnimator.itemCount * AccordionAnimator.expandedHeight;
        int time = AccordionAnimator.itemCount * duration;
        panel.headerLayout.setBackgroundColor(AccordionAnimator.darkerColor);
        panel.titleView.setTextColor(Color.WHITE);
        panel.countView.setTextColor(Color.WHITE);
        panel.arrow.setColor(Color.WHITE);
        AccordionAnimator.rotateView(panel.arrow, -180, duration);
        // The target is the header height plus the rows.
        Animation open = new ViewHeightAnimation(panel.contentLayout, AccordionAnimator.cardViewHeight + rows);
        open.setDuration(time);
        // The end of this open clears panel.animating.
        open.setAnimationListener(new DelayedSaveRunnable(null, panel));
        panel.contentLayout.startAnimation(open);
        panel.expanded = true;
        grow(panel.recycler, rows, time);
        // Each enclosing level adds its own items times the header height to the rows of the level
        // inside it. For example, 3 items × 40 + 200 = 320.
        int firstLvlRows = firstLvlPanel.recycler.getAdapter().items.size() * AccordionAnimator.cardViewHeight + rows;
        grow(firstLvlPanel.recycler, firstLvlRows, time);
        // The content layout also holds its own header, so it is one header height taller than its
        // recycler.
        grow(firstLvlPanel.contentLayout, firstLvlRows + AccordionAnimator.cardViewHeight, time);
        // The card level is computed in the same way on top of the first-level rows.
        int cardRows = holder.recycler.getAdapter().items.size() * AccordionAnimator.cardViewHeight + firstLvlRows;
        grow(holder.recycler, cardRows, time);
        grow(holder.nativeCardLayout, cardRows + AccordionAnimator.cardViewHeight, time);
        // A zero duration leaves the stored path as it is.
        if (duration != 0) {
            // Saved as, for example, "2 - 0 - 3". commit writes synchronously, unlike apply.
            editor.putString(key, holder.position + " - " + firstLvlPanel.position + " - " + panel.position);
            editor.commit();
        }
    }

    /**
     * Starts a height animation with no listener; only the panel's own open clears its animating
     * flag.
     */
    private static void grow(View view, int height, int time) {
        Animation animation = new ViewHeightAnimation(view, height);
        animation.setDuration(time);
        view.startAnimation(animation);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }
}
