package com.sc.en.bouddhism.layers.mvp.common.customs.spinkits;

/** The loading spinner styles that app.spinner.SpinnerFactory makes. */
public enum SpinnerStyle {
	/**
	 * FADING_CIRCLE is the style the launcher's progress dialog uses.
	 */
	ROTATING_PLANE, DOUBLE_BOUNCE, WAVE, WANDERING_CUBES, PULSE, CHASING_DOTS, THREE_BOUNCE, CIRCLE, CUBE_GRID,
	FADING_CIRCLE, FOLDING_CUBE, ROTATING_CIRCLE, MULTIPLE_PULSE, PULSE_RING, MULTIPLE_PULSE_RING
}
