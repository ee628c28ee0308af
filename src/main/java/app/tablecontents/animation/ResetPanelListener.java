/*
 * Resets a card holder to its closed state when an animation ends. The header goes white with
 * darker title, count and arrow, the recycler and stub references are cleared, and
 * nativeCardLayout is refilled with the header plus a fresh viewstub_listview layout. Only the
 * holder argument is kept.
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

class ResetPanelListener implements Animation.AnimationListener{

    final CardListAdapter.CardHolder holder;

    ResetPanelListener(ShowPanelAnimator showPanelAnimator, CardListAdapter.CardHolder holder) {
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

        // After this the holder reads as closed; holder.recycler must be reassigned before any
        // code reads its adapter items.
        holder.recycler = null;
        holder.cardStub = null;
        LayoutInflater inflater = (LayoutInflater) OnelittleAngelApplication.instance.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        FrameLayout cardLayout = holder.headerLayout;
        // Inflated with nativeCardLayout as parent only for layout params; attachToRoot false
        // leaves the adding to the calls below.
        View view = inflater.inflate(R.layout.viewstub_listview, holder.nativeCardLayout, false);

        // Children are removed without a layout request, then the header goes back at index 0 and
        // the stub at index 1.
        holder.nativeCardLayout.removeAllViewsInLayout();
        holder.nativeCardLayout.addView(cardLayout, 0);
        holder.nativeCardLayout.addView(view, 1);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }
}
