/*
 * Text span that draws with a fixed typeface at the navigation drawer text size and also acts as a
 * touch listener that enlarges a pressed view. On press the view scales to 1.3 over 100 ms. Moving
 * outside the view's original bounds, lifting the finger, or any other action scales it back to 1.
 * updateDrawState and updateMeasureState apply the same typeface and size, so measured and drawn
 * text agree.
 */
package app.ui.span;

import android.annotation.SuppressLint;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.TypefaceSpan;
import android.view.MotionEvent;
import android.view.View;

import com.sc.en.bouddhism.OnelittleAngelApplication;
import com.sc.en.bouddhism.R;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.view.ViewPropertyAnimator;

@SuppressLint("ParcelCreator")
public class PressableTypefaceSpan extends TypefaceSpan implements View.OnTouchListener {

    private final Typeface typeface;

    public PressableTypefaceSpan(Typeface typeface) {
        super("");
        this.typeface = typeface;
    }

    private Rect bounds;

    @Override
    public boolean onTouch(final View view, final MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Saves the view's bounds in its parent's coordinates at press time, for the move
                // check below.
                bounds = new Rect(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
                ViewPropertyAnimator.animate(view).setDuration(100).scaleX(1.3f).scaleY(1.3f);
                return true;
            case MotionEvent.ACTION_MOVE:
                // Touch coordinates are relative to the view, so adding its left and top puts them
                // in the parent's coordinates; for example, left 100, top 50 and a touch at (20,
                // 10) give (120, 60).
                int x = view.getLeft() + (int) event.getX();
                int y = view.getTop() + (int) event.getY();
                // While the finger stays inside, the move is consumed and the enlarged scale is
                // kept.
                if (bounds.contains(x, y)) {
                    return true;
                }
                ViewPropertyAnimator.animate(view).setDuration(100).scaleX(1.f).scaleY(1.0f).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animator) {
                        super.onAnimationEnd(animator);
                    }
                });
                break;
            case MotionEvent.ACTION_UP:
                ViewPropertyAnimator.animate(view).setDuration(100).scaleX(1.f).scaleY(1.0f).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animator) {
                        super.onAnimationEnd(animator);
                    }

                });
                break;
            default:
                ViewPropertyAnimator.animate(view).setDuration(100).scaleX(1.f).scaleY(1.0f).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animator) {
                        super.onAnimationEnd(animator);
                    }
                });
        }
        // Every case except a press or a move inside the bounds reports the event as not consumed.
        return false;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        applyTypeface(ds, this.typeface);
    }

    @Override
    public void updateMeasureState(TextPaint paint) {
        applyTypeface(paint, this.typeface);
    }

    private static void applyTypeface(Paint paint, Typeface typeface) {
        long oldStyle;
        Typeface old = paint.getTypeface();
        if (old == null) {
            oldStyle = 0;
        } else {
            oldStyle = old.getStyle();
        }

        // Style bits the old typeface had but the new one lacks; for example, old BOLD and new
        // NORMAL give BOLD, so fake bold is turned off.
        long fake = oldStyle & ~typeface.getStyle();
        if ((fake & Typeface.BOLD) != 0) {
            paint.setFakeBoldText(false);
        }

        // Text size is set from a dimension resource, replacing whatever size the paint had.
        paint.setTextSize(OnelittleAngelApplication.instance.getResources().getDimension(R.dimen.navigation_drawer_text_size));
        paint.setTypeface(typeface);
    }

}
