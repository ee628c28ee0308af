package spinners;

import android.graphics.Rect;

import tint.RectShape;
import tint.SpinnerAnimator;
import tint.SpinnerGroup;

/** Five bars that stretch in a wave from left to right. */
public class WaveSpinner extends SpinnerGroup {

    public WaveSpinner() {
        super(bars());
    }

    private static SpinnerAnimator[] bars() {
        SpinnerAnimator[] bars = new SpinnerAnimator[5];
        for (int i = 0; i < bars.length; i++) {
            bars[i] = new RectShape().play(1200, 400 - i * 100,
                    frames("scaleY", new float[]{0, 0.2f, 0.4f, 1}, 0.4f, 1, 0.4f, 0.4f));
        }
        return bars;
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        int width = bounds.width() / children.length;
        for (int i = 0; i < children.length; i++) {
            int left = bounds.left + i * width;
            children[i].setBounds(left + width / 8, bounds.top, left + width - width / 8, bounds.bottom);
        }
    }
}
