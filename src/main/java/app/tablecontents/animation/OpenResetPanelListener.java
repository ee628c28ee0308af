package app.tablecontents.animation;

import android.view.animation.Animation;

/**
 * Last step of a sub-panel switch: once the page is resized, opens the tapped sub-panel the way
 * SecondLvlDelayedSaveListener does; the closed sub-panel takes taps again.
 */
class OpenResetPanelListener implements Animation.AnimationListener {

    final OpenAnimationListener openAnimationListener;

    OpenResetPanelListener(OpenAnimationListener openAnimationListener) {
        this.openAnimationListener = openAnimationListener;
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        OpenAnimationListener l = openAnimationListener;
        // The closed sub-panel is freed first; the tapped one stays busy until DelayedSaveRunnable
        // ends its own open.
        l.resetPanel.animating = false;
        // Called directly, so the 200 ms delay, the open and the save run as after a resize; that
        // listener ignores the animation passed.
        new SecondLvlDelayedSaveListener(l.otherPanel, l.duration, l.editor, l.key, l.openedHolder, l.openedPanel)
                .onAnimationEnd(animation);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }
}
