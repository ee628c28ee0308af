/*
 * Starts the launcher against a ContentServer and checks that it stays open with its view pager
 * shown. It then releases the application state and stops the server.
 */
package com.sc.en.bouddhism;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.sc.en.bouddhism.layers.mvp.tablecontents.TableContentsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import component.ApplicationState;
import stubs.ContentServer;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void launcherResumesWithItsPagerShown() {
		ContentServer server = ContentServer.start();
		// Only the content URL is set here; this test does not load photos.
		OnelittleAngelApplication.instance.getPreferences().edit().putString("content_server_url", server.url()).commit();
		ActivityController<TableContentsActivity> controller =
				Robolectric.buildActivity(TableContentsActivity.class).setup();
		TableContentsActivity activity = controller.get();
		assertTrue(!activity.isFinishing());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.viewpager).getVisibility());
		// isShown also requires every ancestor to be visible, which getVisibility alone does not
		// check.
		assertTrue(activity.findViewById(R.id.viewpager).isShown());
		ApplicationState.release();
		server.stop();
	}
}
