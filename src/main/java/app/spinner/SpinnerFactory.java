/*
 * Maps each SpinnerStyle value to a new instance of the matching spinner animator. Every call
 * builds a fresh object, so two views asking for the same style never share animator state.
 */
package app.spinner;

import com.sc.en.bouddhism.layers.mvp.common.customs.spinkits.SpinnerStyle;

import tint.SpinnerAnimator;

import spinners.ChasingDotsSpinner;
import spinners.CircleSpinner;
import spinners.CubeGridSpinner;
import spinners.DoubleBounceSpinner;
import spinners.FadingCircleSpinner;
import spinners.FoldingCubeSpinner;
import spinners.MultiplePulseRingSpinner;
import spinners.MultiplePulseSpinner;
import spinners.PulseRingSpinner;
import spinners.PulseSpinner;
import spinners.RotatingCircleSpinner;
import spinners.RotatingPlaneSpinner;
import spinners.ThreeBounceSpinner;
import spinners.WanderingCubesSpinner;
import spinners.WaveSpinner;

public class SpinnerFactory {

    /**
     * A style with no case below leaves drawable at its initial null, so the method returns null.
     * A null style throws NullPointerException when the switch reads it, as every Java switch on
     * an enum does.
     */
    public static SpinnerAnimator createSpinner(SpinnerStyle style) {
        SpinnerAnimator drawable = null;
        // Each case pairs one enum constant with one spinner class. A constant added to
        // SpinnerStyle without a matching case here falls through and yields null.
        switch (style) {
            case ROTATING_PLANE:
                drawable = new RotatingPlaneSpinner();
                break;
            case DOUBLE_BOUNCE:
                drawable = new DoubleBounceSpinner();
                break;
            case WAVE:
                drawable = new WaveSpinner();
                break;
            case WANDERING_CUBES:
                drawable = new WanderingCubesSpinner();
                break;
            case PULSE:
                drawable = new PulseSpinner();
                break;
            case CHASING_DOTS:
                drawable = new ChasingDotsSpinner();
                break;
            case THREE_BOUNCE:
                drawable = new ThreeBounceSpinner();
                break;
            case CIRCLE:
                drawable = new CircleSpinner();
                break;
            case CUBE_GRID:
                drawable = new CubeGridSpinner();
                break;
            case FADING_CIRCLE:
                drawable = new FadingCircleSpinner();
                break;
            case FOLDING_CUBE:
                drawable = new FoldingCubeSpinner();
                break;
            case ROTATING_CIRCLE:
                drawable = new RotatingCircleSpinner();
                break;
            case MULTIPLE_PULSE:
                drawable = new MultiplePulseSpinner();
                break;
            case PULSE_RING:
                drawable = new PulseRingSpinner();
                break;
            case MULTIPLE_PULSE_RING:
                drawable = new MultiplePulseRingSpinner();
                break;
        }
        // The result is typed as the SpinnerAnimator base, whatever concrete spinner was built.
        return drawable;
    }
}
