package app.list.animation;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.SystemClock;
import android.util.SparseArray;
import android.view.View;
import android.widget.GridView;

import com.sc.en.bouddhism.OnelittleAngelApplication;

import com.nhaarman.listviewanimations.util.ListViewWrapper;

import com.nineoldandroids.animation.Animator;

import com.nineoldandroids.animation.AnimatorSet;

import com.nineoldandroids.view.ViewHelper;

/**
 * This class is responsible for a staggered animation of list items.
 */
public class StaggeredAnimator {
    private final ListViewWrapper listView;
    private final SparseArray<Animator> runningAnimators = new SparseArray<>();
    private int firstPosition;
    private int lastPosition;
    private long startTime;
    private int initialDelay = 150;
    private int delayStep = 100;
    private int duration = 300;
    private boolean enabled = true;
    private SharedPreferences.Editor editor;
    private SharedPreferences prefs;

    /**
     * Creates a new StaggeredAnimator instance
     *
     * @param listViewAccessor the hosting ListView
     */
    public StaggeredAnimator(ListViewWrapper listViewAccessor) {
        listView = listViewAccessor;
        startTime = -1;
        firstPosition = -1;
        lastPosition = -1;
    }

    /**
     * Starts an item animation. The start and delay properties will be set accordingly to the
     * given position and the previously configured settings.
     *
     * @param position  the position of the item in the ListView
     * @param view      the item view
     * @param animators animators to be used on the view
     */
    private void startItemAnimation(int position, View view, Animator[] animators) {
        if (startTime == -1) {
            startTime = SystemClock.uptimeMillis();
        }

        ViewHelper.setAlpha(view, 0f);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(animators);
        animatorSet.setStartDelay(computeDelay(position));
        animatorSet.setDuration(duration);
        animatorSet.start();
        // Keyed by view hash, so a reused view replaces its earlier entry and cancelItemAnimation
        // can find it.
        runningAnimators.put(view.hashCode(), animatorSet);
    }

    @SuppressLint("NewApi")
    private int computeDelay(int position) {
        int delay;

        // The left side is the number of visible rows; positions within that distance of the first
        // animated one get staggered delays.
        if (listView.getLastVisiblePosition() - listView.getFirstVisiblePosition() + 1 >= position - 1 - firstPosition) {
            // delay grows with the distance from the first animated position
            delay = (position - firstPosition) * delayStep;
            // Time already spent since the first start is taken off, so with 150 initial and 100
            // per step, position first+2 shown 120 ms later waits 230 ms.
            delay = Math.max(0, (int) (-SystemClock.uptimeMillis() + startTime + initialDelay + delay));
        } else {
            // fixed delay, staggered by column in a grid
            delay = delayStep;

            if (listView.getListView() instanceof GridView) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    int columnCount = ((GridView) listView.getListView()).getNumColumns();
                    // In a grid, each column adds one step: with 3 columns, position 5 waits 100 +
                    // 2*100 = 300 ms.
                    delay += delayStep * (position % columnCount);
                }
            }
        }

        return delay;
    }

    /**
     * Call this method if the item at the given position is shown for the first time and its
     * previous animation was cancelled. Items are only animated while the
     * "is_animating_listview_enabled" preference is set; it is cleared after the last item.
     *
     * @param position  the position of the item in the ListView
     * @param view      the view instance of the item
     * @param animators the array of animators to be used
     */
    public void onItemShown(int position, View view, Animator[] animators) {
        if (prefs == null) {
            prefs = OnelittleAngelApplication.instance.getSharedPreferences("SharedPreferences",
                    Context.MODE_PRIVATE);
        }

        if (editor == null) {
            editor = prefs.edit();
        }

        if (!prefs.getBoolean("is_animating_listview_enabled", false) || !enabled) {
            return;
        }

        // Each position animates at most once, in ascending order; scrolling back never animates
        // again.
        if (position <= lastPosition) {
            return;
        }

        if (firstPosition == -1) {
            firstPosition = position;
        }

        startItemAnimation(position, view, animators);
        lastPosition = position;

        // After the item whose position is the stored count minus one, the preference is cleared
        // and no later list animates until it is set again.
        if (position + 1 == prefs.getInt("table_contents_listview_count", -1)) {
            editor.putBoolean("is_animating_listview_enabled", false).apply();
        }
    }

    /**
     * Cancels an item animation if it still exists for the given view
     *
     * @param view the view for which the animation is to be cancelled
     */
    void cancelItemAnimation(View view) {
        int hashCode = view.hashCode();
        Animator itemAnimator = runningAnimators.get(hashCode);
        if (itemAnimator != null) {
            itemAnimator.end();
            runningAnimators.remove(hashCode);
        }
    }

    /**
     * Sets the last position at which an animation was started. Can be used to reset the state of
     * this StaggeredAnimator instance.
     *
     * @param lastPosition the value to which the internal lastPosition field of this instance
     *                     should be set
     */
    void setLastPosition(int lastPosition) {
        this.lastPosition = lastPosition;
    }
}
