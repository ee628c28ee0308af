/*
 * Final step of switching cards in the table of contents, reached through the close listener's
 * expand listener. It shrinks every other open card back to the header height and resets its arrow
 * and checked flag. It then re-enables taps on the tapped card and opens the other holder through
 * ShowPanelAnimator.
 */
package app.tablecontents.animation;

import android.view.animation.Animation;

import app.animation.ViewHeightAnimation;
import app.contents.list.CardListAdapter;

/**
 * Last step of a card switch: once the closed card's page is resized, opens the tapped card and
 * saves its position.
 */
class CloseRestoreListener implements Animation.AnimationListener {

    final CloseAnimationListener closeAnimationListener;

    CloseRestoreListener(CloseAnimationListener closeAnimationListener) {
        this.closeAnimationListener = closeAnimationListener;
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // The shared state of the switch (adapter, holders, duration, editor, key) is read from
        // the expand listener.
        ExpandAnimationListener step = closeAnimationListener.expandAnimationListener;
        for (Object o : step.adapter.cardHolders) {
            CardListAdapter.CardHolder c = (CardListAdapter.CardHolder) o;
            // Skips the card being opened and cards that are already closed.
            if (c != step.otherHolder && c.isChecked) {
                AccordionAnimator.rotateView(c.arrow, 0, 200);
                Animation close = new ViewHeightAnimation(c.nativeCardLayout, AccordionAnimator.cardViewHeight);
                // The duration scales with the row count: for example, 5 items × 60 ms gives 300
                // ms.
                close.setDuration(AccordionAnimator.itemCount * step.duration);
                close.setAnimationListener(new CloseResetPanelListener(this, c));
                c.nativeCardLayout.startAnimation(close);
                // Cleared at once, before the close animation ends, so a later pass does not close
                // the card again.
                c.isChecked = false;
            }
        }
        step.holder.clicked = false;
        // Opening comes after the close animations have started, so the two run in parallel.
        ShowPanelAnimator.openCard(step.otherHolder, step.duration, step.editor, step.key);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }
}
