/*
 * Runs the day's content service and the image loader against a ContentServer started for each
 * test, going through the application's own Api and component objects. setUp writes the server's
 * address into the content and photo URL preferences before any request is made. tearDown releases
 * the application state before it stops the server. Each test starts a request, then waits in
 * await for the result to reach the main looper. It then checks what the fetch left behind: the
 * quote's id in preferences and its text in the quote DAO, the picture file and its preference
 * name, and an error callback once the server is gone.
 */
package api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Looper;

import com.sc.en.bouddhism.OnelittleAngelApplication;
import com.sc.en.bouddhism.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import callback.RequestCallback;
import component.ApplicationState;
import di.DependencyModule;
import error.RequestError;
import model.BiographySource;
import stubs.ContentServer;

@RunWith(RobolectricTestRunner.class)
public class ContentApiTest {

	private ContentServer server;
	private SharedPreferences prefs;

	@Before
	public void setUp() {
		server = ContentServer.start();
		prefs = OnelittleAngelApplication.instance.getPreferences();
		// The photo URL is the same server with the image path appended, so quote, picture and
		// photo requests all reach this one server.
		prefs.edit().putString("content_server_url", server.url())
				.putString("photo_server_url", server.url() + "common/images/auteur/").commit();
	}

	@After
	public void tearDown() {
		// Released before the server stops, so no service or cache built in this test carries over
		// into the next one.
		ApplicationState.release();
		server.stop();
	}

	/**
	 * Polls up to 200 times, 25 ms apart (about 5 s). Each pass idles the main looper so callbacks
	 * posted there run. The final assertTrue fails the test if done never becomes true.
	 */
	static void await(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.getAsBoolean());
	}

	@Test
	public void theDaysQuoteIsStoredWithItsKey() throws Exception {
		AtomicReference<BiographySource> quote = new AtomicReference<>();
		OnelittleAngelApplication.instance.getApi().getDailyContentService().fetchQuoteOfDay(false).then(quote::set);
		await(() -> quote.get() != null);

		// -1 is returned when the key is absent, so a quote that was never stored fails the
		// comparison with the quote's id.
		int id = prefs.getInt("quote_of_day_id", -1);
		assertEquals(quote.get().getId(), id);
		// The id from preferences must also find the same text in the quote DAO, so the quote is
		// stored both in preferences and in the database.
		assertEquals(quote.get().getText(), DependencyModule.provideComponent().quoteDao().findById(id).getText());
	}

	@Test
	public void thePictureIsSavedAndAFailedRequestReachesOnError() throws Exception {
		AtomicReference<Bitmap> picture = new AtomicReference<>();
		AtomicReference<RequestError> error = new AtomicReference<>();
		RequestCallback<Bitmap> callback = new RequestCallback<Bitmap>() {
			@Override public void onSuccess(Bitmap response) { picture.set(response); }
			@Override public void onError(RequestError e) { error.set(e); }
			@Override public void onComplete() { }
		};
		OnelittleAngelApplication.instance.getApi().getDailyContentService().fetchPictureOfDay(false).enqueue(callback);
		await(() -> picture.get() != null);
		assertTrue(new File(OnelittleAngelApplication.instance.getFilesDir(), "pictureofday.jpg").exists());
		// The picture's name must be recorded in preferences next to the saved file.
		assertNotNull(prefs.getString("picture_of_day_name", null));

		// The same callback is reused. picture already holds the first result, so only error can
		// show the outcome of the second request, which must fail now that the server is down.
		server.stop();
		OnelittleAngelApplication.instance.getApi().getDailyContentService().fetchPictureOfDay(false).enqueue(callback);
		await(() -> error.get() != null);
	}

	@Test
	public void anEntrysPhotosLoadAsBitmapsFromThePhotoServer() throws Exception {
		AtomicReference<List<Bitmap>> photos = new AtomicReference<>();
		OnelittleAngelApplication.instance.getComponent().getImageLoader()
				.loadImages(OnelittleAngelApplication.instance.getString(R.string.authors), "buddha").then(photos::set);
		await(() -> photos.get() != null);
		// The "buddha" entry must yield two photos from the photo server, the first one 64 pixels
		// wide.
		assertEquals(2, photos.get().size());
		assertEquals(64, photos.get().get(0).getWidth());
	}
}
