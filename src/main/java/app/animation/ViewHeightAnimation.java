/*
 * Animates a view's layout height from its height at start to a fixed target, setting the layout
 * params and requesting a layout on each frame.
 */
package app.animation;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Animates a view's layout height from its current height to a target height.
 */
public class ViewHeightAnimation extends Animation {

    private final View view;
    private final int targetHeight;
    private int startHeight;

    public ViewHeightAnimation(View view, int targetHeight) {
        this.view = view;
        this.targetHeight = targetHeight;
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // A non-negative params.height is an explicit pixel size. MATCH_PARENT (-1) and
        // WRAP_CONTENT (-2) fall back to the measured height.
        startHeight = params.height >= 0 ? params.height : view.getHeight();
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // Linear in the interpolated time: start 100, target 300 and time 0.5 give 100 + 200 × 0.5
        // = 200.
        view.getLayoutParams().height = (int) (startHeight + (targetHeight - startHeight) * interpolatedTime);
        view.requestLayout();
    }

    @Override
    public boolean willChangeBounds() {
        // Tells the framework that the bounds change, since the layout height changes on each
        // frame.
        return true;
    }
}
