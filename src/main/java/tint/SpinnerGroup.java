package tint;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/** A spinner made of child spinners that it lays out, draws, tints and animates together. */
public abstract class SpinnerGroup extends SpinnerAnimator implements Drawable.Callback {

    protected final SpinnerAnimator[] children;

    protected SpinnerGroup(SpinnerAnimator... children) {
        this.children = children;
        for (SpinnerAnimator child : children) {
            child.setCallback(this);
        }
    }

    /** The angle by which child i is turned about the centre; none by default. */
    protected float childAngle(int i) {
        return 0;
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        for (SpinnerAnimator child : children) {
            child.setBounds(bounds);
        }
    }

    @Override
    protected void drawContent(Canvas canvas) {
        Rect bounds = getBounds();
        for (int i = 0; i < children.length; i++) {
            int count = canvas.save();
            canvas.rotate(childAngle(i), bounds.exactCenterX(), bounds.exactCenterY());
            children[i].draw(canvas);
            canvas.restoreToCount(count);
        }
    }

    @Override
    public int getStoredColor() {
        return children[0].getStoredColor();
    }

    @Override
    public void setBaseColor(int color) {
        for (SpinnerAnimator child : children) {
            child.setBaseColor(color);
        }
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        for (SpinnerAnimator child : children) {
            child.setColorFilter(colorFilter);
        }
    }

    @Override
    public void start() {
        super.start();
        for (SpinnerAnimator child : children) {
            child.start();
        }
    }

    @Override
    public void stop() {
        super.stop();
        for (SpinnerAnimator child : children) {
            child.stop();
        }
    }

    @Override
    public boolean isRunning() {
        return super.isRunning() || children[0].isRunning();
    }

    @Override
    public void invalidateDrawable(Drawable who) {
        invalidateSelf();
    }

    @Override
    public void scheduleDrawable(Drawable who, Runnable what, long when) {
        scheduleSelf(what, when);
    }

    @Override
    public void unscheduleDrawable(Drawable who, Runnable what) {
        unscheduleSelf(what);
    }
}
