package spinners;

import android.graphics.Rect;

import tint.RectShape;
import tint.SpinnerAnimator;
import tint.SpinnerGroup;

/** A three by three grid of cubes that shrink and come back in a diagonal wave. */
public class CubeGridSpinner extends SpinnerGroup {

    /**
     * The phases run row by row from the top. The bottom-left cell is 0 and the top-right is 400,
     * and each step right or up adds 100.
     */
    private static final int[] PHASES = {200, 300, 400, 100, 200, 300, 0, 100, 200};

    public CubeGridSpinner() {
        super(cubes());
    }

    private static SpinnerAnimator[] cubes() {
        SpinnerAnimator[] cubes = new SpinnerAnimator[PHASES.length];
        for (int i = 0; i < cubes.length; i++) {
            cubes[i] = new RectShape().play(1300, PHASES[i],
                    frames("scale", new float[]{0, 0.35f, 0.7f, 1}, 1, 0, 1, 1));
        }
        return cubes;
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        int size = Math.min(bounds.width(), bounds.height()) / 3;
        for (int i = 0; i < children.length; i++) {
            // Cell i sits in column i % 3 and row i / 3. With 90 px bounds each cube is 30 px.
            int left = bounds.left + i % 3 * size, top = bounds.top + i / 3 * size;
            children[i].setBounds(left, top, left + size, top + size);
        }
    }
}
