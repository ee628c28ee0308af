/*
 * Gives a view a press animation and sends its click to a ViewActions callback chosen by the
 * view's resource id. On touch down the view grows to the given scale and its frame is recorded.
 * Moves and the lift test the pointer against that frame. The lift shrinks the view back, and only
 * when that 100 ms animation ends with the pointer inside does it call handleClick. Five ids also
 * play an unlock sound from a new SoundPool on each press, released after the lift. setActions
 * must be called before any press can complete.
 */
package touch;

import android.graphics.Rect;
import android.media.AudioManager;
import android.media.SoundPool;
import android.view.MotionEvent;
import android.view.View;

import com.sc.en.bouddhism.OnelittleAngelApplication;
import com.sc.en.bouddhism.R;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.view.ViewPropertyAnimator;

public class TouchFeedbackListener implements View.OnTouchListener {

    /**
     * Animated and hit-tested view; onTouch reads this field and never the v argument.
     */
    private final View view;
    /**
     * Scale reached while pressed: 1.3 with the String constructor, and 1 would give no visible
     * growth.
     */
    private final float scale;
    /**
     * The view's frame in its parent's coordinates, rebuilt on every ACTION_DOWN; the move and up
     * cases read it, so they need a prior down.
     */
    private Rect bounds;
    private ViewActions actions;
    /**
     * Sound pool of the current press, replaced on each sounding down and released once the lift's
     * animation ends.
     */
    private SoundPool soundPool;
    /**
     * Passed only to confirmGoToAccount.
     */
    private String actionArg;

    /**
     * Callbacks for the clickable ids; a completed press calls at most one of them, and none for
     * an id the switch does not list.
     */
    public interface ViewActions {
        void confirmFavorite();

        void confirmTypeface();

        void confirmGoToAccount(String link);

        void confirmGoToComments();

        void cancelFavorite();

        void cancelTypeface();

        void cancelGoToAccount();

        void cancelGoToComments();

        void toggleFavorite();

        void nextPage();

        void previousPage();

        void sendMails();

        void pauseTrack();

        void playTrack();

        void stopTrack();

        void nextTrack();

        void previousTrack();

        void addEmail();

        void increaseText();

        void decreaseText();

        void showBiography();

        void showTypefaces();

        void showSocialNetworks();

        void openTypefaceSettings();

        void toggleMicrophone();

        void openSearch();

        void showDetails();

        void showPictures();

        void selectBackground(int bgId);

        void goBack();

        void goHome();
    }

    /**
     * Leaves actionArg null, so confirmGoToAccount gets null from a listener built this way.
     */
    public TouchFeedbackListener(View view, float scale) {
        this.view = view;
        this.scale = scale;
    }

    /**
     * Fixes the press scale at 1.3 and keeps the argument for confirmGoToAccount.
     */
    public TouchFeedbackListener(View view, String actionArg) {
        this.view = view;
        this.scale = 1.3f;
        this.actionArg = actionArg;
    }

    /**
     * The parameters shadow the fields but receive the same values from onTouch. Several ids share
     * one callback; for example, both add_to_favorites and remove_from_favorites call
     * toggleFavorite.
     */
    private void handleClick(View view, String actionArg) {
        final int viewId = view.getId();
        switch (viewId) {
            case R.id.confirm_typeface_choice:
                actions.confirmTypeface();
                break;
            case R.id.confirm_add_to_favorites:
                actions.confirmFavorite();
                break;
            case R.id.confirm_go_to_account:
                actions.confirmGoToAccount(actionArg);
                break;
            case R.id.confirm_go_to_comments_playstore:
                actions.confirmGoToComments();
                break;
            case R.id.cancel_typeface_choice:
                actions.cancelTypeface();
                break;
            case R.id.cancel_add_to_favorites:
                actions.cancelFavorite();
                break;
            case R.id.cancel_go_to_account:
                actions.cancelGoToAccount();
                break;
            case R.id.cancel_go_to_comments_playstore:
                actions.cancelGoToComments();
                break;
            case R.id.add_to_favorites:
            case R.id.remove_from_favorites:
                actions.toggleFavorite();
                break;
            case R.id.arrow_next:
                actions.nextPage();
                break;
            case R.id.arrow_previous:
                actions.previousPage();
                break;
            case R.id.send_mails:
                actions.sendMails();
                break;
            case R.id.ic_microphone_play:
                actions.playTrack();
                break;
            case R.id.ic_microphone_pause:
                actions.pauseTrack();
                break;
            case R.id.ic_microphone_next:
                actions.nextTrack();
                break;
            case R.id.ic_microphone_previous:
                actions.previousTrack();
                break;
            case R.id.ic_microphone_stop:
                actions.stopTrack();
                break;
            case R.id.iv_add_email:
                actions.addEmail();
                break;
            case R.id.fab_txt_increase:
                actions.increaseText();
                break;
            case R.id.fab_txt_decrease:
                actions.decreaseText();
                break;
            case R.id.fab_social_networks:
                actions.showSocialNetworks();
                break;
            case R.id.go_to_typeface_settings:
            case R.id.txtn_go_to_type_face_settings:
                actions.openTypefaceSettings();
                break;
            case R.id.fab_microphone:
                actions.toggleMicrophone();
                break;
            case R.id.ic_ab_search:
                actions.openSearch();
                break;
            case R.id.txt_details:
            case R.id.txt_author_book_name:
                actions.showDetails();
                break;
            case R.id.iv_pictures:
                actions.showPictures();
                break;
            case R.id.fab_type_faces:
                actions.showTypefaces();
                break;
            case R.id.txt_biography_faiths:
                actions.showBiography();
                break;
            case R.id.iv_lock_screen:
            case R.id.iv_home_screen:
            case R.id.iv_home_lock_screen:
                // The id is forwarded, so a single callback can tell the three background views
                // apart.
                actions.selectBackground(viewId);
                break;
            case R.id.iv_back:
            case R.id.ic_ab_title:
            case R.id.title_main:
                actions.goBack();
                break;
            case R.id.iv_home:
                actions.goHome();
                break;
        }
        // The animator keeps its listener across later animate calls, so without this the next
        // press's scale-up would end by running this click again.
        ViewPropertyAnimator.animate(view).setListener(null);
    }

    /**
     * Plays the loaded sample at full left and right volume, priority 1, no loop, normal rate;
     * sampleId and status are not read.
     */
    private static void playSound(int unlockSound, SoundPool sp, int sampleId, int status) {
        sp.play(unlockSound, 1, 1, 1, 0, 1f);
    }

    /**
     * Must be set before a press lifts on the view, as handleClick calls actions without a null
     * check.
     */
    public void setActions(ViewActions actions) {
        this.actions = actions;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // For a view at left 100 and top 50 that is 80 by 40, bounds is (100, 50, 180,
                // 90); Rect.contains excludes the right and bottom edges, so a point at x 180
                // counts as outside.
                bounds = new Rect(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
                ViewPropertyAnimator.animate(view).setDuration(100).scaleX(scale).scaleY(scale);
                // Only these five ids make a sound; the others just animate.
                if (view.getId() == R.id.txt_details || view.getId() == R.id.txt_author_book_name || view.getId() == R.id.txt_biography_faiths || view.getId() == R.id.iv_pictures || view.getId() == R.id.iv_home) {
                    // The previous press's pool is released first, in case that press ended in a
                    // cancel.
                    if (null != soundPool) {
                        soundPool.release();
                    }
                    // Up to 10 simultaneous streams on the music stream, source quality 0.
                    soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
                    int unlockSound = soundPool.load(OnelittleAngelApplication.instance.getBaseContext(), R.raw.unlock, 1);
                    // Loading is asynchronous, so playback waits for the load-complete callback
                    // instead of starting here.
                    soundPool.setOnLoadCompleteListener((sp, sampleId, status) -> playSound(unlockSound, sp, sampleId, status));
                }
                // Say that I handle the touch event
                return true;
            case MotionEvent.ACTION_MOVE:
                // Event coordinates are relative to the view, so adding getLeft and getTop moves
                // them into the parent coordinates of bounds; a touch at x 30 on the view above
                // gives 130, which is inside.
                if (!bounds.contains(view.getLeft() + (int) event.getX(),
                        view.getTop() + (int) event.getY())) {
                    // Leaving the frame shrinks the view back at once, with a listener that does
                    // nothing, so a stale click listener is replaced.
                    ViewPropertyAnimator.animate(view).setDuration(100).scaleX(1f).scaleY(1f).setListener(
                            new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator itemAnimator) {
                                    super.onAnimationEnd(itemAnimator);
                                }
                            });
                    // The later events still arrive; ACTION_UP dispatches no click when the finger
                    // is lifted outside the view.
                    return false;
                } else {
                    // The finger is still on target
                    return true;
                }
            case MotionEvent.ACTION_UP:
                // Computed now, because the event is only read during this dispatch and the test
                // is needed when the animation ends.
                final boolean upOnView = bounds.contains(view.getLeft() + (int) event.getX(),
                        view.getTop() + (int) event.getY());
                ViewPropertyAnimator.animate(view).setDuration(100).scaleX(1f).scaleY(1f).setListener(
                        new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator itemAnimator) {
                                super.onAnimationEnd(itemAnimator);
                                // The click runs after the 100 ms shrink, so the press feedback is
                                // visible before the action starts.
                                // A press lifted off the view was abandoned and clicks nothing.
                                if (upOnView) {
                                    handleClick(view, actionArg);
                                }
                                // Released only after the click, so a sound still loading or
                                // playing is stopped at this point.
                                if (null != soundPool) {
                                    soundPool.release();
                                    soundPool.setOnLoadCompleteListener(null);
                                }
                            }
                        });
                // Returns false even after a hit; the click comes from the animation listener and
                // not from the return value.
                return false;
            default:
                // Any other action, such as ACTION_CANCEL, shrinks the view without a click and
                // leaves the sound pool for the next down to release.
                ViewPropertyAnimator.animate(view).setDuration(100).scaleX(1f).scaleY(1f).setListener(
                        new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator itemAnimator) {
                                super.onAnimationEnd(itemAnimator);
                            }
                        });
                return false;
        }
    }
}
