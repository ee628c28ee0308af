/*
 * Checks how long the application Component keeps its services, and how the image loader caches
 * photos. The first test shows that a getter returns the same instance until release. Release
 * clears the content tree loader's private tree field, read here by reflection, and makes the next
 * getter build a new loader. The second test counts server requests to show that loading one
 * entry's photos drops the photos cached for another entry.
 */
package app.container;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.sc.en.bouddhism.OnelittleAngelApplication;
import com.sc.en.bouddhism.R;

import org.junit.Test;

import java.lang.reflect.Field;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.biography.tree.ContentTreeLoader;
import component.ApplicationState;
import image.ImageLoader;
import stubs.ContentServer;

@RunWith(RobolectricTestRunner.class)
public class ServiceContainerTest {

	@Test
	public void eachServiceIsCreatedOnceAndReleaseDisposesIt() throws Exception {
		Component component = OnelittleAngelApplication.instance.getComponent();
		ContentTreeLoader tree = (ContentTreeLoader) component.getContentTree();
		assertSame(tree, component.getContentTree());
		assertSame(component.getImageLoader(), component.getImageLoader());

		component.release();

		// The field is private, so reflection is the only way to see that release emptied it.
		Field treeField = ContentTreeLoader.class.getDeclaredField("tree");
		treeField.setAccessible(true);
		assertNull(treeField.get(tree));
		// After release the getter must build a new loader rather than hand back the released one.
		assertNotSame(tree, component.getContentTree());
	}

	@Test
	public void loadingAnotherEntrysPhotosDropsTheCachedOnes() {
		ContentServer server = ContentServer.start();
		OnelittleAngelApplication app = OnelittleAngelApplication.instance;
		app.getPreferences().edit().putString("photo_server_url", server.url() + "common/images/auteur/").commit();
		ImageLoader loader = app.getComponent().getImageLoader();
		try {
			loader.loadImages(app.getString(R.string.authors), "buddha");
			// Two photos for "buddha" means two requests. The count is read straight after the
			// call with no wait.
			assertEquals(2, server.requests());
			loader.loadImages(app.getString(R.string.authors), "nagarjuna");
			loader.loadImages(app.getString(R.string.authors), "buddha");
			// If "buddha" were still cached, the count would stop after the "nagarjuna" requests.
			// Reaching 5 shows its photos were fetched again, so loading the other entry dropped
			// them.
			assertEquals(5, server.requests());
		} finally {
			// Runs in finally so the state is released and the server stopped even when an
			// assertion fails.
			ApplicationState.release();
			server.stop();
		}
	}
}
