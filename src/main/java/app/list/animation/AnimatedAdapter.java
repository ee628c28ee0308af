package app.list.animation;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.sc.en.bouddhism.OnelittleAngelApplication;

import com.nhaarman.listviewanimations.BaseAdapterDecorator;

import com.nhaarman.listviewanimations.util.AnimatorUtil;

import com.nhaarman.listviewanimations.util.ListViewWrapper;

import com.nineoldandroids.animation.Animator;

import com.nineoldandroids.animation.ObjectAnimator;

/**
 * This base adapter adds support for animating ListView items when they become visible
 * for the first time.
 */
public abstract class AnimatedAdapter extends BaseAdapterDecorator {
    private int lastPosition = -1;
    private StaggeredAnimator animationHelper;
    private boolean animating = true;
    private boolean animationEnabled = true;
    private SharedPreferences.Editor editor;
    private SharedPreferences prefs;

    /**
     * Creates a new adapter instance which can wrap another one.
     *
     * @param baseAdapter The base adapter which should be wrapped. Invoking createItemAnimators
     *                    will only be delegated to the nested adapter if it is also a subclass of this
     *                    class.
     */
    protected AnimatedAdapter(BaseAdapter baseAdapter) {
        super(baseAdapter);

        // A wrapped AnimatedAdapter stops animating on its own; only the outermost one runs
        // animations, and it pulls in the inner animators.
        if (baseAdapter instanceof AnimatedAdapter) {
            AnimatedAdapter animatedAdapter = (AnimatedAdapter) baseAdapter;
            animatedAdapter.disableAnimation();
        }
    }

    /**
     * Creates an array of animator instances which will be applied when the item gets visible
     * for the first time.
     * <p>
     * In case the {@link BaseAdapter} which was given in the constructor is also an
     * {@link AnimatedAdapter}
     * <code>createItemAnimators</code> will be delegated to this adapter.
     *
     * @param parent the parent view.
     * @param view   the view which was created for the parent.
     * @return an array of animators.
     */
    protected abstract Animator[] createItemAnimators(ViewGroup parent, View view);

    private void animateItem(int position, View view, ViewGroup parent) {
        // Animation stays on only while getView keeps asking for the same first position; once
        // another position arrives, it never restarts.
        animating &= lastPosition == -1 || lastPosition == position;
        if (animating) {
            lastPosition = position;
            // Resetting the animator's last position lets the first item be animated again when it
            // is asked for more than once.
            animationHelper.setLastPosition(-1);
        }

        Animator[] inheritedAnimators = new Animator[0];

        if (getDecoratedBaseAdapter() instanceof AnimatedAdapter) {
            AnimatedAdapter animatedAdapter = (AnimatedAdapter) getDecoratedBaseAdapter();
            inheritedAnimators = animatedAdapter.createItemAnimators(parent, view);
        }

        Animator[] localAnimators = createItemAnimators(parent, view);

        // Fade-in is always added last, after inherited and local animators, so every animated
        // item starts transparent.
        Animator fadeInAnimator = ObjectAnimator.ofFloat(view, "alpha", 0f, 1f);

        Animator[] animators = AnimatorUtil.concatAnimators(inheritedAnimators,
                localAnimators, fadeInAnimator);

        animationHelper.onItemShown(position, view, animators);
    }

    private void disableAnimation() {
        animationEnabled = false;
    }

    @Override
    public void setListViewWrapper(ListViewWrapper listViewAccessor) {
        super.setListViewWrapper(listViewAccessor);
        animationHelper = new StaggeredAnimator(listViewAccessor);
    }

    @Override
    public final View getView(int position, View view, ViewGroup parent) {
        if (animationEnabled) {
            ListViewWrapper listViewAccessor = getListViewWrapper();
            if (listViewAccessor == null) {
                throw new IllegalStateException("Call setAbsListView() on this AnimationAdapter first!");
            }

            // A recycled view may still run an animation from its old position; that one is
            // cancelled before the view is reused.
            if (view != null) {
                animationHelper.cancelItemAnimation(view);
            }
        }

        View v = super.getView(position, view, parent);

        if (prefs == null) {
            prefs = OnelittleAngelApplication.instance.getSharedPreferences("SharedPreferences",
                    Context.MODE_PRIVATE);
        }

        if (editor == null) {
            editor = prefs.edit();
        }

        // Stores the item count for StaggeredAnimator, which turns animation off after the last
        // position; it writes only when the count changes.
        if (prefs.getInt("table_contents_listview_count", -1) != getCount()) {
            editor.putInt("table_contents_listview_count",getCount()).commit();
        }

        if (animationEnabled) {
            animateItem(position, v, parent);
        }

        return v;
    }
}
