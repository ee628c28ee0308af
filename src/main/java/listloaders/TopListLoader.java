package listloaders;

import android.view.View;
import android.view.ViewGroup;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;

import app.contents.list.CardListAdapter;
import app.list.animation.AnimatedAdapter;

/**
 * Entry animation of a tab reached from a higher tab: the cards slide in from the right.
 */
public class TopListLoader extends AnimatedAdapter {

    public TopListLoader(CardListAdapter adapter) {
        super(adapter);
    }

    @Override
    protected Animator[] createItemAnimators(ViewGroup parent, View view) {
        // Starts one list width to the right. With a width of 1080 it moves from 1080 to 0; a list
        // not yet laid out (width 0) does not move.
        return new Animator[]{ObjectAnimator.ofFloat(view, "translationX", parent.getWidth(), 0)};
    }
}
