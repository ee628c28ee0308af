/*
 * Opens the table of contents against a ContentServer and checks the home list's three cards: the
 * day's quote and two names chosen by the day of the year. open builds the activity and cards
 * waits for the list. Each test builds its own controller, and tearDown destroys it, releases the
 * application state and stops the server, in that order. Across several opens in one test, the
 * stored day's content must refill the cards without new requests, and a lost picture or an
 * unknown picture name must not stop the list from filling.
 */
package app.dailycontent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nineoldandroids.animation.ValueAnimator;
import com.sc.en.bouddhism.OnelittleAngelApplication;
import com.sc.en.bouddhism.R;
import com.sc.en.bouddhism.layers.mvp.tablecontents.TableContentsActivity;
import com.sc.en.bouddhism.layers.mvp.tablecontents.fragments.homepage.views.cardviews.HomePageCardView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.time.Duration;
import java.time.LocalDate;

import component.ApplicationState;
import di.DependencyModule;
import loaders.HomeListLoader;
import stubs.ContentServer;
import tint.SpinnerAnimator;

/** The home tab against the content server stand-in: the day's quote, picture and biography. */
@RunWith(RobolectricTestRunner.class)
public class HomePageTest {

	/**
	 * Indexed by the day of the year: card 1 shows NAMES[(day + 1) % 4] and card 2 NAMES[day % 4].
	 * On day 100 that gives "Nagarjuna" and "Shakyamuni Buddha".
	 */
	private static final String[] NAMES = {"Shakyamuni Buddha", "Nagarjuna", "Thich Nhat Hanh", "Bodhi Tree"};

	private ContentServer server;
	private ActivityController<TableContentsActivity> controller;

	@Before
	public void setUp() {
		// Clears any animations still registered in nineoldandroids from an earlier test before a
		// new activity starts.
		ValueAnimator.clearAllAnimations();
		server = ContentServer.start();
		OnelittleAngelApplication.instance.getPreferences().edit().putString("content_server_url", server.url())
				.putString("photo_server_url", server.url() + "common/images/auteur/").commit();
	}

	@After
	public void tearDown() {
		// Every test assigns controller before it ends; tearDown depends on that.
		controller.pause().stop().destroy();
		ApplicationState.release();
		server.stop();
	}

	/** Starts the table of contents and waits until the home list has its three cards filled. */
	private ListView open() throws InterruptedException {
		controller = Robolectric.buildActivity(TableContentsActivity.class).setup();
		return cards();
	}

	private ListView cards() throws InterruptedException {
		ListView list = controller.get().findViewById(R.id.homepage_list_view);
		// Up to 100 rounds. The real sleep lets background work finish, and idleFor moves the
		// looper clock 100 ms so delayed posts run. The loop stops once the adapter is set and
		// card 1 has a name.
		for (int i = 0; i < 100 && (list.getAdapter() == null || text(list, 1, R.id.name).isEmpty()); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
		// Three cards: the quote at 0, then the two named cards at 1 and 2.
		assertEquals(3, list.getAdapter().getCount());
		return list;
	}

	private static String text(ListView list, int card, int id) {
		// Asks the adapter for a new view (null convertView), so the text comes from the adapter's
		// data rather than a recycled view.
		return ((TextView) list.getAdapter().getView(card, null, list).findViewById(id)).getText().toString();
	}

	@Test
	public void aNewDayFetchesTheDaysContentUnderASpinnerAndFillsTheCards() throws Exception {
		controller = Robolectric.buildActivity(TableContentsActivity.class).setup();
		// The progress dialog is already showing right after setup, before the day's content has
		// arrived.
		assertTrue(TableContentsActivity.progressDialog.isShowing());
		ImageView spinner = (ImageView) ((ViewGroup) TableContentsActivity.progressDialog.findViewById(android.R.id.content)).getChildAt(0);
		// The spinner's stored colour must equal the darkerRgb preference. getInt falls back to 0
		// when the key is unset.
		assertEquals(OnelittleAngelApplication.instance.getPreferences().getInt("darkerRgb", 0), ((SpinnerAnimator) spinner.getDrawable()).getStoredColor());

		ListView list = cards();
		assertTrue(list.getAdapter() instanceof HomeListLoader);
		int day = LocalDate.now().getDayOfYear();
		// The quote id is day % 6 + 1, always 1 to 6. On day 100 that is quote 5.
		assertEquals(DependencyModule.provideComponent().quoteDao().findById(day % 6 + 1).getText(), text(list, 0, R.id.quote_of_day));
		assertEquals(NAMES[(day + 1) % 4], text(list, 1, R.id.name));
		assertEquals(NAMES[day % 4], text(list, 2, R.id.name));
		// Once the cards are filled, the dialog is gone.
		assertFalse(TableContentsActivity.progressDialog.isShowing());
	}

	@Test
	public void theSameDayShowsTheStoredContentWithoutARequestAndScrollingMovesTheHeader() throws Exception {
		String quote = text(open(), 0, R.id.quote_of_day);
		controller.pause().stop().destroy();
		// Requests counted after the first open. The second open on the same day must add none and
		// still show the same quote.
		int requests = server.requests();

		ListView list = open();
		assertEquals(quote, text(list, 0, R.id.quote_of_day));
		assertEquals(requests, server.requests());

		// Scrolling half of the first card's height must move the tab header up, which shows as a
		// negative translationY.
		list.scrollListBy(list.getChildAt(0).getHeight() / 2);
		assertTrue(controller.get().findViewById(R.id.view_pager_tab).getTranslationY() < 0);
	}

	@Test
	public void theSameDayFillsTheCardsWhenThePictureIsUnknownOrItsFileIsGone() throws Exception {
		open();
		controller.pause().stop().destroy();
		// Marks the picture as an author's under an unknown name. The next open must still reach
		// three filled cards, which cards asserts.
		OnelittleAngelApplication.instance.getPreferences().edit().putBoolean("picture_is_author", true)
				.putString("picture_of_day_name", "Unknown").commit();
		open();
		controller.pause().stop().destroy();
		// delete returning true shows the first open saved the file. The third open then has to
		// cope with the file being gone.
		assertTrue(new File(OnelittleAngelApplication.instance.getFilesDir(), "pictureofday.jpg").delete());
		open();
	}

	@Test
	public void leavingRightAfterComingBackToTheHomeTabDoesNotCrash() throws Exception {
		open();
		// Going to tab 1 and back, then destroying at once, leaves work posted on the looper.
		// Idling 1 s runs it after destroy, and a new activity is built afterwards. The test
		// passes if nothing throws.
		controller.get().viewPager.setCurrentItem(1, false);
		controller.get().viewPager.setCurrentItem(0, false);
		controller.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		controller = Robolectric.buildActivity(TableContentsActivity.class).setup();
	}

	@Test
	public void settingACardsPositionKeepsOneCopyOfItsLayout() {
		controller = Robolectric.buildActivity(TableContentsActivity.class).setup();
		HomePageCardView card = (HomePageCardView) LayoutInflater.from(controller.get()).inflate(R.layout.homepage_card, null);
		int children = card.getChildCount();
		// setPosition must not add a second copy of the card's layout, so the child count stays
		// the same.
		card.setPosition(1);
		assertEquals(children, card.getChildCount());
	}
}
