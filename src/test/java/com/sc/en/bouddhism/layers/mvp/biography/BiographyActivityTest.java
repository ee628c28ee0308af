/*
 * Tests the biography screen against a ContentServer. The screen is opened either with the intent
 * the biography notification sends, or from an author's contents screen. Shared helpers build that
 * intent and wait for the pager. tap sends a touch down and up, then idles, and pageText joins the
 * current page's paragraphs. The tests cover fetching and showing a biography, the photo ring and
 * grid with the full-screen photo, reading aloud through TextToSpeech and per-sentence sound
 * clips, and a SoundClip's timing across pauses. setUp clears stray animations and points both URL
 * preferences at the server; tearDown releases state before stopping it.
 */
package com.sc.en.bouddhism.layers.mvp.biography;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.speech.tts.TextToSpeech;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.nineoldandroids.animation.ValueAnimator;
import com.sc.en.bouddhism.OnelittleAngelApplication;
import com.sc.en.bouddhism.R;
import com.sc.en.bouddhism.layers.mvp.common.customs.textviews.ContentTextViewNativeBiography;
import com.sc.en.bouddhism.layers.mvp.contents.ContentsActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;

import app.audio.SoundClip;
import app.biography.BiographyEntry;
import app.pager.ContentPagerAdapter;
import component.ApplicationState;
import stubs.ContentServer;

@RunWith(RobolectricTestRunner.class)
public class BiographyActivityTest {

	private ContentServer server;
	private OnelittleAngelApplication app;

	@Before
	public void pointAtTheServer() {
		ValueAnimator.clearAllAnimations();
		server = ContentServer.start();
		app = OnelittleAngelApplication.instance;
		app.getPreferences().edit().putString("content_server_url", server.url())
				.putString("photo_server_url", server.url() + "common/images/auteur/").commit();
	}

	@After
	public void stopServer() {
		ApplicationState.release();
		server.stop();
	}

	/** Opens the screen as the biography notification does. */
	private BiographyActivity openFromNotification(String name, boolean isAuthor) throws InterruptedException {
		// The name goes in with a trailing space, yet the title check in the notification test
		// expects it without one.
		Intent intent = new Intent(app, BiographyActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
				.putExtra(app.getString(R.string.from), name + " ").putExtra("fromNotification", true)
				.putExtra("type", app.getString(R.string.homepage)).putExtra("fromActivity", "TableContentsActivity")
				.putExtra("isAuthor", isAuthor);
		BiographyActivity activity = Robolectric.buildActivity(BiographyActivity.class, intent).setup().get();
		ViewPager pager = activity.findViewById(R.id.viewpager);
		// Waits up to 200 times 25 ms for the pager's adapter, which appears once the biography
		// has been fetched. The extra 500 ms idle then lets the opening animations run.
		for (int i = 0; i < 200 && pager.getAdapter() == null; i++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idle();
		}
		idle(500);
		return activity;
	}

	private static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	private static void tap(View view) {
		long t = SystemClock.uptimeMillis();
		// Down and up at (1, 1), 20 ms apart, count as a click. The 500 ms idle runs the click
		// handler and any animation it starts.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 1, 1, 0));
		idle(500);
	}

	private static String pageText(BiographyActivity activity) {
		ViewPager pager = activity.findViewById(R.id.viewpager);
		// Reads the page behind the current pager item from the adapter's item array.
		BiographyEntry page = ((ContentPagerAdapter) pager.getAdapter()).getItems()[pager.getCurrentItem()];
		StringBuilder text = new StringBuilder();
		for (ContentTextViewNativeBiography paragraph : page.paragraphs) {
			text.append(paragraph.getText());
		}
		return text.toString();
	}

	@Test
	public void theNotificationOpensABiographyFetchedFromTheServer() throws Exception {
		BiographyActivity activity = openFromNotification("Bodhi Tree", false);

		assertEquals("Bodhi Tree", ((TextView) activity.findViewById(R.id.title_main)).getText().toString());
		assertTrue(pageText(activity).contains("the sacred fig at Bodh Gaya"));
		// The Bodhi Tree biography must split into two pages.
		assertEquals(2, ((ViewPager) activity.findViewById(R.id.viewpager)).getAdapter().getCount());
		// The pictures button is hidden, because this notification was opened with isAuthor false.
		assertEquals(View.GONE, activity.findViewById(R.id.iv_pictures).getVisibility());
		// Opening from the notification must record that fact in preferences.
		assertTrue(app.getPreferences().getBoolean("is_open_from_biography_notification", false));
	}

	@Test
	public void anAuthorsContentsOpenTheStoredBiographyWithItsPhotos() throws Exception {
		Intent contents = new Intent(app, ContentsActivity.class).putExtra(app.getString(R.string.from), "authors")
				.putExtra("authors", "Shakyamuni Buddha");
		ContentsActivity author = Robolectric.buildActivity(ContentsActivity.class, contents).setup().get();
		idle(500);
		tap(author.findViewById(R.id.txt_biography_faiths));
		// The biography link starts BiographyActivity through an intent; that intent is rebuilt
		// here as a real activity.
		Intent started = shadowOf(author).getNextStartedActivity();
		BiographyActivity activity = Robolectric.buildActivity(BiographyActivity.class, started).setup().get();
		idle(500);

		assertTrue(pageText(activity).contains("Siddhartha Gautama was born a prince"));
		tap(activity.findViewById(R.id.iv_pictures));
		ViewGroup ring = activity.findViewById(R.id.carousel_view);
		assertEquals(View.VISIBLE, ring.getVisibility());
		// The ring and the grid both hold the author's two photos.
		assertEquals(2, ring.getChildCount());
		GridView grid = activity.findViewById(R.id.gv_carrousel);
		assertEquals(2, grid.getAdapter().getCount());

		tap(grid.getChildAt(1));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.expanded_image).getVisibility());
		// Tapping the second photo opens it full screen with its comment. The expected text keeps
		// a trailing space.
		assertEquals("The Bodhi tree ", ((TextView) activity.findViewById(R.id.txtn_expanded_image_comment)).getText().toString());

		// Back closes only the full-screen photo and its details circle; the grid stays visible.
		// The 1 s idle lets the closing animation finish.
		activity.onBackPressed();
		idle(1000);
		assertEquals(View.VISIBLE, grid.getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.expanded_image).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.iv_details_circle).getVisibility());
	}

	@Test
	public void readAloudPlaysTheSentencesInTurnAndCleansUp() throws Exception {
		BiographyActivity activity = openFromNotification("Shakyamuni Buddha", true);
		tap(activity.findViewById(R.id.fab_microphone));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_microphone).getVisibility());

		tap(activity.findViewById(R.id.ic_microphone_play));
		TextToSpeech tts = BiographyActivity.textToSpeech;
		// The synthesis result is set before onInit is fired, so every file the activity asks for
		// after init reports SUCCESS.
		shadowOf(tts).simulateSynthesizeToFileResult(TextToSpeech.SUCCESS);
		shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);

		// One sound clip per sentence: four, keyed wpta_0 to wpta_3.
		assertEquals(4, BiographyActivity.soundClips.size());
		for (int i = 0; i < 4; i++) {
			File clip = new File(activity.getFilesDir(), "wpta_" + i + ".mp3");
			assertEquals("wpta_" + i, BiographyActivity.currentUtteranceId);
			// Clips play one at a time. Each clip's path is marked loaded, which must start its
			// playback. A 2 s idle lets it end, and its mp3 must then be deleted before the next
			// one becomes current.
			ShadowSoundPool pool = shadowOf(BiographyActivity.soundClips.get("wpta_" + i));
			pool.notifyPathLoaded(clip.getPath(), true);
			assertTrue(pool.wasPathPlayed(clip.getPath()));
			idle(2000);
			assertFalse(clip.exists());
		}

		// After the last clip, the speech engine is shut down and dropped, the clip map is empty,
		// playing is off, and no mp3 is left in the files directory.
		assertNull(BiographyActivity.textToSpeech);
		assertTrue(shadowOf(tts).isShutdown());
		assertTrue(BiographyActivity.soundClips.isEmpty());
		assertFalse(activity.isPlaying);
		assertEquals(0, activity.getFilesDir().listFiles((dir, name) -> name.endsWith(".mp3")).length);
	}

	@Test
	public void aReusedPhotoCardShowsAndOpensItsOwnPhotoAtItsShape() throws Exception {
		BiographyActivity activity = openFromNotification("Shakyamuni Buddha", true);
		tap(activity.findViewById(R.id.iv_pictures));
		GridView grid = activity.findViewById(R.id.gv_carrousel);
		View card = grid.getChildAt(0);
		// The grid hands the first card back for the second photo, as it does when it scrolls.
		assertSame(card, grid.getAdapter().getView(1, card, grid));
		ImageView picture = card.findViewById(R.id.iv_picture);
		assertSame(grid.getAdapter().getItem(1), ((BitmapDrawable) picture.getDrawable()).getBitmap());

		tap(card);
		assertEquals("The Bodhi tree ", ((TextView) activity.findViewById(R.id.txtn_expanded_image_comment)).getText().toString());
		// The photo is square, and so is its full-screen copy.
		Drawable shown = ((ImageView) activity.findViewById(R.id.expanded_image)).getDrawable();
		assertEquals(shown.getIntrinsicWidth(), shown.getIntrinsicHeight());
	}

	@Test
	public void aClipPausedTwiceEndsOnTimeAndPlaysAgainFromItsStart() throws Exception {
		String path = new File(app.getFilesDir(), "clip.mp3").getPath();
		// Registers a 2000 ms clip for the file URI so the shadow media player knows its length.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.parse("file://" + path)), new ShadowMediaPlayer.MediaInfo(2000, 0));
		SoundClip clip = SoundClip.create(app, path);
		// A one-element array, because the lambda can only capture an effectively final variable.
		int[] ends = {0};
		clip.setOnCompletionListener(player -> ends[0]++);
		// resumePlayback is called before the path loads; playback starts only after
		// notifyPathLoaded.
		clip.resumePlayback();
		shadowOf(clip).notifyPathLoaded(path, true);
		// The clip times its play by the wall clock: 500 ms played, 1500 ms left.
		Thread.sleep(500);
		clip.pausePlayback();
		// The second pause must not take the elapsed time off again. Otherwise the clip would end
		// early and the 1250 ms check would fail.
		clip.pausePlayback();
		clip.resumePlayback();
		// 1250 ms is less than the 1500 ms left, so there is no end yet. After 750 ms more (2000
		// in all), exactly one end has been reported.
		idle(1250);
		assertEquals(0, ends[0]);
		idle(750);
		assertEquals(1, ends[0]);

		// Clears the played record so the next check sees only the replay, which must start again
		// from the clip's beginning.
		shadowOf(clip).clearPlayed();
		clip.resumePlayback();
		assertTrue(shadowOf(clip).wasPathPlayed(path));
		clip.release();
	}
}
