/*
 * Draws each spinner style into a 100 by 100 bitmap and checks its pixels as the clock moves. Each
 * spinner is created from the darkerRgb theme colour, given bounds and started. Frames then
 * advance only when advance steps the main looper, because the choreographer is paused before
 * every test. The tests compare frames taken at different times to prove the animators are
 * running.
 */
package app.spinner;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import com.sc.en.bouddhism.OnelittleAngelApplication;
import com.sc.en.bouddhism.layers.mvp.common.customs.spinkits.SpinnerStyle;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;

import tint.SpinnerAnimator;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SpinnerFactoryTest {

	/**
	 * An opaque theme colour, so a drawn pixel must match it exactly.
	 */
	private static final int THEME = 0xFF336699;

	@Before
	public void stepFramesByTheClock() {
		// With the choreographer paused, animation frames come only when the looper clock is
		// moved.
		ShadowChoreographer.setPaused(true);
	}

	/** Moves the clock frame by frame, so that the animators see the time pass. */
	private static void advance(int millis) {
		// Moves the clock in 15 ms steps so each step delivers a frame: advance(300) gives 20
		// frames.
		for (int time = 0; time < millis; time += 15) {
			shadowOf(getMainLooper()).idleFor(Duration.ofMillis(15));
		}
	}

	private static Bitmap frame(SpinnerAnimator spinner) {
		Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
		spinner.draw(new Canvas(bitmap));
		return bitmap;
	}

	private static SpinnerAnimator started(SpinnerStyle style) {
		// Written before createSpinner; the tests expect the spinner to draw in the colour stored
		// under this key.
		OnelittleAngelApplication.instance.getSharedPreferences("SharedPreferences", Context.MODE_PRIVATE)
				.edit().putInt("darkerRgb", THEME).commit();
		SpinnerAnimator spinner = SpinnerFactory.createSpinner(style);
		// Bounds match the 100 by 100 bitmap that frame draws into.
		spinner.setBounds(0, 0, 100, 100);
		spinner.start();
		return spinner;
	}

	@Test
	public void planeDrawsInTheThemeColourThenFlips() {
		SpinnerAnimator plane = started(SpinnerStyle.ROTATING_PLANE);
		// Pixel (50, 5) is near the top centre. It holds the theme colour at the start and is
		// transparent 300 ms later, after the flip.
		assertEquals(THEME, frame(plane).getPixel(50, 5));
		advance(300);
		assertEquals(Color.TRANSPARENT, frame(plane).getPixel(50, 5));
	}

	@Test
	public void everyStyleRunsAndChangesWhatItDraws() {
		for (SpinnerStyle style : SpinnerStyle.values()) {
			SpinnerAnimator spinner = started(style);
			assertTrue(style.name(), spinner.isRunning());
			// The first frame is taken 50 ms after start and compared with the frame at 300 ms;
			// they must differ for every style.
			advance(50);
			Bitmap before = frame(spinner);
			advance(250);
			assertFalse(style.name(), before.sameAs(frame(spinner)));
		}
	}
}
