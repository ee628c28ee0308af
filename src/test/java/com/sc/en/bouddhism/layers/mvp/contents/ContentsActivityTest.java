/*
 * Tests the contents screen against a ContentServer. Before every test, the screen is opened on
 * the Theravada movement and idled 500 ms, so each test starts from a filled pager. Helpers tap
 * views, read the current BiographyEntry from the pager adapter and join its paragraphs. The tests
 * cover paging, text size stored in preferences, the photo grid with its full-screen view and back
 * handling, search opening another entry on its photos, the account link, photo card reuse, and
 * the photo slot. authorsPhotos replaces the activity field with an author's screen, so the checks
 * that follow run on that screen. The last test checks that a page holding one very long unbroken
 * word keeps all its text.
 */
package com.sc.en.bouddhism.layers.mvp.contents;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.nineoldandroids.animation.ValueAnimator;
import com.sc.en.bouddhism.OnelittleAngelApplication;
import com.sc.en.bouddhism.R;
import com.sc.en.bouddhism.layers.mvp.tablecontents.TableContentsActivity;
import com.sc.en.bouddhism.layers.mvp.common.customs.textviews.ContentTextViewNativeBiography;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import app.biography.BiographyEntry;
import app.browse.BrowsePresenter;
import app.carousel.CarouselItemView;
import app.carousel2.CarouselAdapter;
import model.BiographySource;
import app.pager.ContentPagerAdapter;
import component.ApplicationState;
import stubs.ContentServer;

@RunWith(RobolectricTestRunner.class)
public class ContentsActivityTest {

	private ContentServer server;
	private ContentsActivity activity;

	@Before
	public void openFaithFromItsLeafCard() {
		ValueAnimator.clearAllAnimations();
		server = ContentServer.start();
		OnelittleAngelApplication app = OnelittleAngelApplication.instance;
		app.getPreferences().edit().putString("content_server_url", server.url())
				.putString("photo_server_url", server.url() + "common/images/auteur/").commit();
		// FLAG_ACTIVITY_NEW_TASK lets the application context start the activity.
		Intent intent = new Intent(app, ContentsActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
				.putExtra(app.getString(R.string.from), "movements")
				.putExtra("movements", "Theravada");
		activity = Robolectric.buildActivity(ContentsActivity.class, intent).setup().get();
		idle();
	}

	@After
	public void stopServer() {
		ApplicationState.release();
		server.stop();
	}

	private static void idle() {
		// 500 ms of looper time is enough here for fetches and animations to settle before the
		// asserts.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
	}

	private static void tap(View view) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 1, 1, 0));
		idle();
	}

	private BiographyEntry page() {
		ViewPager pager = activity.findViewById(R.id.viewpager);
		// Reads the entry behind the current pager item from the adapter's item array.
		return ((ContentPagerAdapter) pager.getAdapter()).getItems()[pager.getCurrentItem()];
	}

	private static String text(BiographyEntry page) {
		StringBuilder text = new StringBuilder();
		for (ContentTextViewNativeBiography paragraph : page.paragraphs) {
			text.append(paragraph.getText());
		}
		return text.toString();
	}

	@Test
	public void showsTheFirstTextPageAndTurnsToTheNext() {
		// The Theravada text splits into six pages.
		assertEquals(6, ((ViewPager) activity.findViewById(R.id.viewpager)).getAdapter().getCount());
		assertTrue(text(page()).contains("The school of the elders keeps the oldest collection"));
		assertEquals("source : Introduction", page().source.getText().toString());
		// Full alpha means the page has finished fading in, both on the first page and after
		// turning.
		assertEquals(1f, page().container.getAlpha(), 0f);

		tap(activity.findViewById(R.id.arrow_next));

		assertEquals(1, ((ViewPager) activity.findViewById(R.id.viewpager)).getCurrentItem());
		assertTrue(text(page()).contains("Its monks walk for alms each morning"));
		assertEquals(1f, page().container.getAlpha(), 0f);
	}

	@Test
	public void largerTextIsStoredAndApplied() {
		float size = OnelittleAngelApplication.instance.getPreferences().getFloat("text_size", 0);
		assertEquals(page().paragraphs.get(0).getTextSize(), size, 0.01f);

		// Each tap multiplies the stored size by 1.1, for example 20 to 22, and applies it to the
		// paragraphs while keeping their text.
		tap(activity.findViewById(R.id.fab_txt_increase));

		float larger = OnelittleAngelApplication.instance.getPreferences().getFloat("text_size", 0);
		assertEquals(size * 1.1f, larger, 0.01f);
		assertEquals(larger, page().paragraphs.get(0).getTextSize(), 0.01f);
		assertTrue(text(page()).contains("The school of the elders"));
	}

	@Test
	public void aPhotoOpensFullScreenWithItsCommentAndBackClosesItThenTheScreen() {
		tap(activity.findViewById(R.id.iv_pictures));
		GridView grid = activity.findViewById(R.id.gv_carrousel);
		assertEquals(View.VISIBLE, grid.getVisibility());
		// The movement has a single photo.
		assertEquals(1, grid.getAdapter().getCount());

		tap(grid.getChildAt(0));

		ImageView expanded = activity.findViewById(R.id.expanded_image);
		assertEquals(View.VISIBLE, expanded.getVisibility());
		assertNotNull(expanded.getDrawable());
		assertEquals("A morning alms round ", ((TextView) activity.findViewById(R.id.txtn_expanded_image_comment)).getText().toString());

		// The first back closes only the full-screen photo. The second back leaves the screen for
		// the table of contents, with its fade-in animation, and finishes.
		activity.onBackPressed();
		idle();
		assertEquals(View.VISIBLE, grid.getVisibility());
		assertEquals(View.GONE, expanded.getVisibility());

		activity.onBackPressed();
		assertEquals(TableContentsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertEquals(R.anim.fade_in_to_tablecontents, shadowOf(activity).getPendingTransitionEnterAnimationResourceId());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void aSearchHitOpensTheFoundEntryOnItsPhotosAndPhotosBringsBackItsPages() {
		tap(activity.findViewById(R.id.ic_ab_search));
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) ((ViewGroup) dialog.findViewById(R.id.custom)).getChildAt(0)).setText("Zen");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();

		Intent found = shadowOf(activity).getNextStartedActivity();
		// The search result arrives as an intent for another ContentsActivity, which is built here
		// to see where it opens.
		activity = Robolectric.buildActivity(ContentsActivity.class, found).setup().get();
		idle();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.gv_carrousel).getVisibility());
		// A search hit opens on the photos, with the text pages hidden.
		assertEquals(View.GONE, activity.findViewById(R.id.scroll_view).getVisibility());
		assertEquals(1, ((GridView) activity.findViewById(R.id.gv_carrousel)).getAdapter().getCount());

		tap(activity.findViewById(R.id.iv_pictures));
		// Tapping pictures from the photos view brings back the found entry's pages, fully faded
		// in.
		assertEquals(View.VISIBLE, activity.findViewById(R.id.scroll_view).getVisibility());
		assertTrue(text(page()).contains("Zen points directly at the mind"));
		assertEquals(1f, page().container.getAlpha(), 0f);
	}

	@Test
	public void anAccountLinkStartsItsPage() {
		tap(activity.findViewById(R.id.fab_social_networks));
		Dialog dialog = ShadowDialog.getLatestDialog();

		tap(dialog.findViewById(R.id.confirm_go_to_account));

		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, started.getAction());
		// The link opens the account URL resource with ACTION_VIEW.
		assertEquals(Uri.parse(activity.getString(R.string.account_facebook_url)), started.getData());
	}

	/** Opens an author's contents screen on its photos. */
	private GridView authorsPhotos() {
		Intent intent = new Intent(activity, ContentsActivity.class).putExtra(activity.getString(R.string.from), "authors")
				.putExtra("authors", "Shakyamuni Buddha");
		// Replaces the activity field, so the tests that call this helper check the author's
		// screen from here on.
		activity = Robolectric.buildActivity(ContentsActivity.class, intent).setup().get();
		idle();
		tap(activity.findViewById(R.id.iv_pictures));
		return activity.findViewById(R.id.gv_carrousel);
	}

	@Test
	public void aReusedPhotoCardShowsAndOpensItsOwnPhotoAtItsShape() {
		GridView grid = authorsPhotos();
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
	public void aPhotoAskedForOnLoadOpensWithItsCardThoughTheLastIsNotMade() {
		GridView grid = authorsPhotos();
		activity.showImageOnLoad = true;
		// Both values are set before getView. With showImageOnLoad on, making the card at
		// selectedIndex must open the full-screen photo, without waiting for the grid's last card.
		CarouselAdapter.selectedIndex = 0;
		// A grid longer than the screen makes only its first cards on load.
		grid.getAdapter().getView(0, null, grid);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.expanded_image).getVisibility());
	}

	@Test
	public void aPhotoSlotKeepsOneImageAndASecondSearchOneViewPerPhoto() {
		String faiths = activity.getString(R.string.movements);
		BrowsePresenter browse = new BrowsePresenter(activity);
		browse.searchCategory(faiths, "theravada");
		// Searching the same category twice must not add extra views: one page view per bitmap.
		browse.searchCategory(faiths, "theravada");
		assertEquals(browse.getBitmaps().size(), browse.getPageViews().size());

		Bitmap photo = browse.getBitmaps().get(0);
		CarouselItemView slot = new CarouselItemView(activity);
		slot.setImageBitmap(photo);
		// Setting the same bitmap twice must leave the slot with one child.
		slot.setImageBitmap(photo);
		assertEquals(1, slot.getChildCount());

		CarouselItemView empty = new CarouselItemView(activity);
		empty.setImageResId(R.mipmap.ic_launcher);
		// A slot with no bitmap yet still shows a drawable set by resource id.
		assertNotNull(((ImageView) empty.getChildAt(0)).getDrawable());
	}

	@Test
	public void aPageWithALongUnbrokenLinkIsSplitOnBothPagers() {
		BiographySource quote = new BiographySource();
		// The link runs over 5000 characters with no space, so it cannot break at a word and has
		// to be split.
		quote.text = "See https://example.org/" + "x".repeat(5000) + " for more.";
		// Runs on the Theravada screen and on a screen started with no intent, checking both
		// pagers.
		for (ContentsActivity screen : new ContentsActivity[] {activity, Robolectric.buildActivity(ContentsActivity.class).setup().get()}) {
			idle();
			ViewPager pager = screen.findViewById(R.id.viewpager);
			BiographyEntry entry = screen.pages()[0];
			entry.update(0, quote);
			pager.getAdapter().instantiateItem(pager, 0);
			// The page must keep every character, ending with the whole quote text.
			assertTrue(text(entry).endsWith(quote.text));
		}
	}
}
