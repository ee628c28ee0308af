/*
 * Finishes opening a card once an earlier animation ends: onAnimationEnd shrinks every other
 * checked card in the adapter back to its header height, then openCard grows this one. Heights,
 * the darker colour and the item count are read from AccordionAnimator's static fields, so they
 * must be set before the listener fires. The opened card's position is written to the preferences
 * under key.
 */
package app.tablecontents.animation;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.animation.Animation;

import app.animation.ViewHeightAnimation;
import app.contents.list.CardListAdapter;

/**
 * Last step of a card open once the page has grown: closes any other open card, opens the holder
 * and saves its position.
 */
class ShowPanelAnimator implements Animation.AnimationListener {

    final CardListAdapter adapter;
    final int duration;
    final CardListAdapter.CardHolder holder;
    final SharedPreferences.Editor editor;
    final String key;

    ShowPanelAnimator(CardListAdapter adapter, int duration, CardListAdapter.CardHolder holder, SharedPreferences.Editor editor, String key) {
        this.adapter = adapter;
        this.duration = duration;
        this.holder = holder;
        this.editor = editor;
        this.key = key;
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // holder is skipped by reference even when checked; only other cards still marked checked
        // are closed, and each mark is cleared as soon as its close starts.
        for (Object o : adapter.cardHolders) {
            CardListAdapter.CardHolder c = (CardListAdapter.CardHolder) o;
            if (c != holder && c.isChecked) {
                AccordionAnimator.rotateView(c.arrow, 0, 200);
                Animation close = new ViewHeightAnimation(c.nativeCardLayout, AccordionAnimator.cardViewHeight);
                // Closing takes as long as opening, itemCount times duration, e.g. 3 rows at 100
                // ms give 300 ms.
                close.setDuration(AccordionAnimator.itemCount * duration);
                close.setAnimationListener(new ResetPanelListener(this, c));
                c.nativeCardLayout.startAnimation(close);
                c.isChecked = false;
            }
        }
        // startAnimation does not block, so the closes and this open play at the same time.
        openCard(holder, duration, editor, key);
    }

    /** Opens a card: inverted header, arrow turned, grown by one row per child, position saved. */
    static void openCard(CardListAdapter.CardHolder holder, int duration, SharedPreferences.Editor editor, String key) {
        holder.headerLayout.setBackgroundColor(AccordionAnimator.darkerColor);
        holder.titleView.setTextColor(Color.WHITE);
        holder.countView.setTextColor(Color.WHITE);
        holder.arrow.setColor(Color.WHITE);
        AccordionAnimator.rotateView(holder.arrow, -180, duration);
        // Target height is the header plus one row per child, e.g. cardViewHeight 100,
        // expandedHeight 50 and itemCount 3 give 250.
        Animation open = new ViewHeightAnimation(holder.nativeCardLayout,
                AccordionAnimator.cardViewHeight + AccordionAnimator.expandedHeight * AccordionAnimator.itemCount);
        open.setDuration(AccordionAnimator.itemCount * duration);
        holder.nativeCardLayout.startAnimation(open);
        holder.isChecked = true;
        // The list is grown only while it has no measured height yet; once laid out it keeps its
        // size.
        if (holder.recycler != null && holder.recycler.getMeasuredHeight() == 0) {
            Animation grow = new ViewHeightAnimation(holder.recycler, AccordionAnimator.expandedHeight * AccordionAnimator.itemCount);
            grow.setDuration(AccordionAnimator.itemCount * duration);
            holder.recycler.startAnimation(grow);
        }
        // commit writes synchronously; its result is ignored. The position is stored as a decimal
        // string, e.g. 4 becomes "4".
        editor.putString(key, String.valueOf(holder.position)).commit();
        holder.clicked = false;
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }
}
