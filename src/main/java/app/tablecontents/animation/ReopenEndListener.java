/*
 * Animation listener that, at the end of a panel switch, clears the animating flag on both the
 * opened and the closed panel so each takes taps again.
 */
package app.tablecontents.animation;

import android.view.animation.Animation;

import recycleradapters.CardRecyclerAdapter;

/**
 * End of a panel switch: the closed and the opened panel take taps again.
 */
class ReopenEndListener implements Animation.AnimationListener {

    final CardRecyclerAdapter.ContentPanel opened;
    final CardRecyclerAdapter.ContentPanel closed;

    /**
     * The first argument is not kept; only the two panels are.
     */
    ReopenEndListener(ReopenAnimationListener reopenAnimationListener, CardRecyclerAdapter.ContentPanel opened, CardRecyclerAdapter.ContentPanel closed) {
        this.opened = opened;
        this.closed = closed;
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Both flags are cleared together, so neither panel takes taps before the whole switch
        // ends.
        opened.animating = false;
        closed.animating = false;
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }
}
