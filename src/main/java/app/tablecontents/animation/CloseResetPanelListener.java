/*
 * Returns a card holder to its closed look when an animation ends. The header is painted white
 * with darker title, count and arrow, and the recycler and stub references are cleared.
 * nativeCardLayout is then rebuilt to hold only the existing header and a newly inflated
 * viewstub_listview layout. Only the holder argument is kept.
 */
package app.tablecontents.animation;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;

import com.sc.en.bouddhism.OnelittleAngelApplication;
import com.sc.en.bouddhism.R;

import app.contents.list.CardListAdapter;

class CloseResetPanelListener implements Animation.AnimationListener {

    final CardListAdapter.CardHolder holder;

    CloseResetPanelListener(CloseRestoreListener closeRestoreListener, CardListAdapter.CardHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        holder.headerLayout.setBackgroundColor(Color.WHITE);
        holder.titleView.setTextColor(AccordionAnimator.darkerColor);
        holder.countView.setTextColor(AccordionAnimator.darkerColor);
        holder.arrow.setColor(AccordionAnimator.darkerColor);

        // Clearing these marks the holder as closed; code that later reads holder.recycler, such
        // as item-count reads, needs it assigned again first.
        holder.recycler = null;
        holder.cardStub = null;
        LayoutInflater inflater = (LayoutInflater) OnelittleAngelApplication.instance.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        FrameLayout cardLayout = holder.headerLayout;
        // The parent is passed only so the inflated root gets matching layout params; with
        // attachToRoot false it is attached explicitly below.
        View view = inflater.inflate(R.layout.viewstub_listview, holder.nativeCardLayout, false);

        // removeAllViewsInLayout drops the children without requesting a layout pass. Re-adding
        // the header at index 0 and the stub at index 1 keeps the header first.
        holder.nativeCardLayout.removeAllViewsInLayout();
        holder.nativeCardLayout.addView(cardLayout, 0);
        holder.nativeCardLayout.addView(view, 1);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }
}
