package loaders;

import android.view.View;
import android.view.ViewGroup;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;

import app.list.animation.AnimatedAdapter;
import lists.ListHost;

/**
 * Entry animation of the home list: the cards of the day rise from the bottom.
 */
public class HomeListLoader extends AnimatedAdapter {

    public HomeListLoader(ListHost adapter) {
        super(adapter);
    }

    @Override
    protected Animator[] createItemAnimators(ViewGroup parent, View view) {
        // Each card starts one parent height below its place, so it rises in from under the list's
        // bottom edge and stops at 0.
        return new Animator[]{ObjectAnimator.ofFloat(view, "translationY", parent.getHeight(), 0)};
    }
}
