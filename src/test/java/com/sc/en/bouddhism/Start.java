package com.sc.en.bouddhism;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.PixelCopy;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sc.en.bouddhism.layers.mvp.tablecontents.TableContentsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import component.ApplicationState;
import stubs.ContentServer;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start command (README): points the app at the content server stand-in, runs the launcher
 * as a device would, prints the texts on the screen and saves a picture of it to target/start.png.
 * The plain test run skips this class.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		// The server address is written with commit(), which stores it at once, before the
		// launcher below is built.
		ContentServer server = ContentServer.start();
		OnelittleAngelApplication.instance.getPreferences().edit()
				.putString("content_server_url", server.url())
				.putString("photo_server_url", server.url() + "common/images/auteur/").commit();
		// setup() runs the launcher through create, start and resume, as a device launch would.
		TableContentsActivity activity = Robolectric.buildActivity(TableContentsActivity.class).setup().get();
		// The screen runs for three seconds, as on a device, while the day's content loads.
		for (int i = 0; i < 30; i++) {
			// idleFor moves only the main looper's clock, so the real sleep gives work on other
			// threads wall time to finish: 30 rounds of 100 ms make three seconds.
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
		}
		printTexts(activity.getWindow().getDecorView());
		View root = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		// The copy is delivered on the main looper, so the idle below lets it fill the bitmap
		// before it is saved.
		PixelCopy.request(activity.getWindow(), bitmap, result -> { }, new Handler(Looper.getMainLooper()));
		shadowOf(Looper.getMainLooper()).idle();
		File out = new File("target/start.png");
		try (FileOutputStream stream = new FileOutputStream(out)) {
			// PNG is lossless, so the quality argument of 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
		}
		System.out.println("picture: " + out.getAbsolutePath());
		ApplicationState.release();
		server.stop();
	}

	/**
	 * Walks the view tree depth first and prints each shown TextView that has text; hidden or
	 * empty ones are skipped.
	 */
	private static void printTexts(View view) {
		if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0)
			System.out.println("text: " + ((TextView) view).getText());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				printTexts(((ViewGroup) view).getChildAt(i));
	}
}
