/*
 * Animation listener that, at the end of a panel's open, clears the panel's animating flag so it
 * takes taps again.
 */
package app.tablecontents.animation;

import android.view.animation.Animation;

import recycleradapters.CardRecyclerAdapter;

/**
 * End of a panel open started by DelayedSaveListener: the panel takes taps again.
 */
class DelayedSaveRunnable implements Animation.AnimationListener {

    final CardRecyclerAdapter.ContentPanel panel;

    /**
     * The first argument is not kept; SecondLvlDelayedSaveListener passes null.
     */
    DelayedSaveRunnable(DelayedSaveListener delayedSaveListener, CardRecyclerAdapter.ContentPanel panel) {
        this.panel = panel;
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        panel.animating = false;
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }
}
