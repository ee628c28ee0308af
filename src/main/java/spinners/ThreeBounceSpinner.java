package spinners;

import android.graphics.Rect;

import tint.CircleShape;
import tint.SpinnerAnimator;
import tint.SpinnerGroup;

/** Three dots in a row that grow and shrink from left to right. */
public class ThreeBounceSpinner extends SpinnerGroup {

    public ThreeBounceSpinner() {
        super(dot(320), dot(160), dot(0));
    }

    private static SpinnerAnimator dot(long phase) {
        return new CircleShape().play(1400, phase, frames("scale", new float[]{0, 0.4f, 0.8f, 1}, 0, 1, 0, 0));
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        int size = bounds.width() / 3, top = bounds.centerY() - size / 2;
        for (int i = 0; i < children.length; i++) {
            int left = bounds.left + i * size;
            children[i].setBounds(left + size / 8, top + size / 8, left + size - size / 8, top + size - size / 8);
        }
    }
}
