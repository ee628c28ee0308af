package tint;

import android.animation.Keyframe;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.view.animation.LinearInterpolator;

/** A spinner drawable: draws its content scaled, turned and moved, and plays its keyframes forever. */
public abstract class SpinnerAnimator extends Drawable implements Animatable, ValueAnimator.AnimatorUpdateListener {

    private int alpha = 255;
    private float scale = 1, scaleX = 1, scaleY = 1, rotate, translateX, translateY;
    private ValueAnimator animator;
    private long phase;

    /** Keyframes of a property (alpha 0..255, the others floats) at the given fractions of a cycle. */
    public static PropertyValuesHolder frames(String property, float[] fractions, float... values) {
        Keyframe[] keyframes = new Keyframe[values.length];
        for (int i = 0; i < values.length; i++) {
            keyframes[i] = property.equals("alpha") ? Keyframe.ofInt(fractions[i], (int) values[i])
                    : Keyframe.ofFloat(fractions[i], values[i]);
        }
        return PropertyValuesHolder.ofKeyframe(property, keyframes);
    }

    /** Sets the keyframes to play in cycles of duration ms, starting phase ms into the cycle. */
    public SpinnerAnimator play(long duration, long phase, PropertyValuesHolder... frames) {
        animator = ObjectAnimator.ofPropertyValuesHolder(this, frames).setDuration(duration);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(this);
        this.phase = phase;
        return this;
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        float x = bounds.exactCenterX(), y = bounds.exactCenterY();
        int count = canvas.save();
        canvas.translate(translateX * bounds.width(), translateY * bounds.height());
        canvas.rotate(rotate, x, y);
        canvas.scale(scale * scaleX, scale * scaleY, x, y);
        drawContent(canvas);
        canvas.restoreToCount(count);
    }

    protected abstract void drawContent(Canvas canvas);

    public abstract int getStoredColor();

    public abstract void setBaseColor(int color);

    @Override
    public void start() {
        if (animator != null && !animator.isStarted()) {
            animator.start();
            animator.setCurrentPlayTime(phase);
        }
    }

    @Override
    public void stop() {
        if (animator != null) {
            animator.end();
        }
    }

    @Override
    public boolean isRunning() {
        return animator != null && animator.isRunning();
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        invalidateSelf();
    }

    @Override
    public void setAlpha(int alpha) {
        this.alpha = alpha;
    }

    @Override
    public int getAlpha() {
        return alpha;
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public void setScaleX(float scaleX) {
        this.scaleX = scaleX;
    }

    public void setScaleY(float scaleY) {
        this.scaleY = scaleY;
    }

    public void setRotate(float rotate) {
        this.rotate = rotate;
    }

    /** Moves the drawing by this fraction of its width. */
    public void setTranslateX(float translateX) {
        this.translateX = translateX;
    }

    /** Moves the drawing by this fraction of its height. */
    public void setTranslateY(float translateY) {
        this.translateY = translateY;
    }
}
