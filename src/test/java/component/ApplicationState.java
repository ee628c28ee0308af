package component;

import com.sc.en.bouddhism.OnelittleAngelApplication;

import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import api.ContentApi;

/**
 * Each test has its own application, but the ContentApi threads and the open database of the last
 * one go on: a request still queued when a test ends would read the next test's server address, and
 * the next test would read and write the last one's database. A test that starts requests lets them
 * finish and closes the database before its server stops.
 */
public final class ApplicationState {

	private ApplicationState() {
	}

	/**
	 * When no ContentApi was created, only the database is closed.
	 */
	public static void release() {
		ContentApi api = OnelittleAngelApplication.instance.getApi();
		if (api != null) {
			ExecutorService executor = ReflectionHelpers.getField(api, "executor");
			// shutdown() takes no new requests but runs the queued ones, which get up to 10 s to
			// finish.
			executor.shutdown();
			try {
				executor.awaitTermination(10, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
				// On interruption the flag is restored and the database is still closed.
				Thread.currentThread().interrupt();
			}
		}
		// Closed last, so no request still running meets a closed database.
		AppComponent.close();
	}
}
