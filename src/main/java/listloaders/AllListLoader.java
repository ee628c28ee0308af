package listloaders;

import android.view.View;
import android.view.ViewGroup;

import com.nineoldandroids.animation.Animator;

import app.contents.list.CardListAdapter;
import app.list.animation.AnimatedAdapter;

/**
 * Entry animation of a tab shown in place: the cards only fade in.
 */
public class AllListLoader extends AnimatedAdapter {

    public AllListLoader(CardListAdapter adapter) {
        super(adapter);
    }

    @Override
    protected Animator[] createItemAnimators(ViewGroup parent, View view) {
        // No animator of its own, so the cards get only what AnimatedAdapter adds.
        return new Animator[0];
    }
}
