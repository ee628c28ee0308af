/*
 * Robolectric tests of the table of contents screen, using a ContentServer stub whose URL is
 * stored before the activity is built, and torn down after each test. Tests select tabs through
 * the SmartTabLayout. Tabs 1 to 4 show authors, movements, themes and books, and tab 0 is also
 * selectable. show waits, with a real-time limit, until a tab's BaseListView has cards, then the
 * tests tap card headers and nested panels. The open path of each tab is stored in preferences
 * under its own key: "0" is the first card, "1 - 0" is card 1 then panel 0, and "-1" means nothing
 * is open. Tests then check that a rebuilt view restores that path. Some tests change the database
 * through reflection before showing a tab. One test counts load events on the EventBus through
 * four subscriber methods.
 */
package com.sc.en.bouddhism.layers.mvp.tablecontents;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.nineoldandroids.animation.ValueAnimator;
import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.sc.en.bouddhism.OnelittleAngelApplication;
import com.sc.en.bouddhism.R;
import com.sc.en.bouddhism.layers.mvp.contents.ContentsActivity;
import com.sc.en.bouddhism.layers.mvp.tablecontents.models.base.views.listviews.BaseListView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import component.ApplicationState;
import stubs.ContentServer;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.biography.BiographyEntry;
import app.contents.list.CardListAdapter;
import app.pager.ContentPagerAdapter;
import app.pager.TabsPagerAdapter;
import di.DependencyModule;
import entries.AuthorEntry;
import listloaders.RecentListLoader;
import listloaders.TopListLoader;
import recycleradapters.CardRecyclerAdapter;
import tabs.ContentsPresenter;

/** The table of contents as a user drives it: tabs, their card lists, the accordion, a leaf. */
@RunWith(RobolectricTestRunner.class)
public class TableOfContentsTest {

	/**
	 * Kept so stop() can take the activity through pause, stop and destroy.
	 */
	private ActivityController<TableContentsActivity> controller;
	private TableContentsActivity activity;
	private ContentServer server;
	/**
	 * Incremented by the four subscribers on the main thread, which is the thread waitFor idles.
	 */
	private int loads;

	@Before
	public void start() {
		// Clears any animations left in the animation library's shared state before a new screen
		// is built.
		ValueAnimator.clearAllAnimations();
		server = ContentServer.start();
		// Stored before the activity is built, since setup runs the screen's first loads.
		OnelittleAngelApplication.instance.getPreferences().edit().putString("content_server_url", server.url()).commit();
		controller = Robolectric.buildActivity(TableContentsActivity.class).setup();
		activity = controller.get();
	}

	@After
	public void stop() {
		// The activity is destroyed first. The shared state is released and the server stopped
		// only after that.
		controller.pause().stop().destroy();
		ApplicationState.release();
		server.stop();
	}

	@Test
	public void eachCatalogTabShowsItsCardsAnimatedFromThePreviousTab() {
		// Tab 2 is filled by a RecentListLoader and tab 1 by a TopListLoader. Calling show again
		// on the current tab returns the same list.
		assertEquals(Arrays.asList("Theravada", "Zen"), titles(show(2)));
		assertTrue(show(2).getAdapter() instanceof RecentListLoader);
		assertEquals(Arrays.asList("Ancient teachers", "Modern teachers"), titles(show(1)));
		assertTrue(show(1).getAdapter() instanceof TopListLoader);
		assertEquals(Arrays.asList("Practice", "Wisdom"), titles(show(3)));
		assertEquals(Arrays.asList("Dhammapada", "Heart Sutra"), titles(show(4)));
		// Showing the cards also records a measured card height and a darkerRgb value in
		// preferences.
		assertTrue(prefs().getInt("mCardViewMeasuredHeight", 0) > 0);
		assertTrue(prefs().contains("darkerRgb"));
	}

	@Test
	public void aHiddenTabDropsItsListAndInflatesItAgainWhenShown() {
		show(2);
		show(3);
		// Once tab 3 is shown, tab 2's view no longer holds the list. Showing tab 2 again must
		// inflate it anew with the same titles.
		assertNull(tab(2).findViewById(R.id.base_list_view));
		assertEquals(Arrays.asList("Theravada", "Zen"), titles(show(2)));
	}

	@Test
	public void aCardOpensClosesSwitchesAndComesBackWithItsTab() {
		CardListAdapter.CardHolder ancient = card(show(1), 0);
		// Opening the first card stores "0" and fills its nested recycler with two entries.
		tap(ancient.headerLayout);
		assertTrue(ancient.isChecked);
		assertEquals("0", prefs().getString("authors", ""));
		assertEquals(2, ancient.recycler.getAdapter().getItemCount());

		// A second tap closes the card, drops the nested recycler to null and stores "-1".
		tap(ancient.headerLayout);
		assertFalse(ancient.isChecked);
		assertNull(ancient.recycler);
		assertEquals("-1", prefs().getString("authors", ""));

		// Reopens the first card, then opens the second. Only one card stays open, and the stored
		// index becomes "1".
		tap(ancient.headerLayout);
		CardListAdapter.CardHolder modern = card(show(1), 1);
		tap(modern.headerLayout);
		assertFalse(ancient.isChecked);
		assertTrue(modern.isChecked);
		assertEquals("1", prefs().getString("authors", ""));

		// A trip to tab 2 rebuilds tab 1 with new holders. The holder for card 1 is open again
		// because of the stored "1".
		show(2);
		CardListAdapter.CardHolder restored = card(show(1), 1);
		assertTrue(restored != modern && restored.isChecked);
		assertFalse(card(show(1), 0).isChecked);
	}

	@Test
	public void aPanelInsideAnOpenCardOpensComesBackAndItsLeafOpensItsContents() {
		CardListAdapter.CardHolder modern = card(show(1), 1);
		tap(modern.headerLayout);
		CardRecyclerAdapter.ContentPanel vietnam = panel(modern.recycler.getAdapter(), 0);
		assertEquals("Vietnam", vietnam.titleView.getText().toString());
		tap(vietnam.headerLayout);
		assertTrue(vietnam.expanded);
		// The path joins the card index and the panel index with " - ".
		assertEquals("1 - 0", prefs().getString("authors", ""));
		assertEquals("Thich Nhat Hanh", panel(vietnam.recycler.getAdapter(), 0).titleView.getText().toString());

		show(3);
		CardRecyclerAdapter.ContentPanel restored = panel(card(show(1), 1).recycler.getAdapter(), 0);
		// After tab 3 and back, the panel is a new object but is expanded from the stored path.
		assertTrue(restored != vietnam && restored.expanded);

		tap(panel(restored.recycler.getAdapter(), 0).headerLayout);
		// The leaf's start request is read from the application's shadow. The extras name the tab
		// key under R.string.from and the entry under that key.
		Intent intent = shadowOf(OnelittleAngelApplication.instance).getNextStartedActivity();
		assertEquals("authors", intent.getStringExtra(activity.getString(R.string.from)));
		assertEquals("Thich Nhat Hanh", intent.getStringExtra("authors"));
	}

	@Test
	public void aFaithStartsTheContentsScreenWithItsEntry() {
		// Tapping a movement card starts ContentsActivity directly, with a fade_in transition, and
		// finishes the table screen.
		tap(card(show(2), 0).headerLayout);
		Intent intent = shadowOf(OnelittleAngelApplication.instance).getNextStartedActivity();
		assertEquals(ContentsActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(R.anim.fade_in, shadowOf(activity).getPendingTransitionEnterAnimationResourceId());
		assertTrue(activity.isFinishing());
		assertEquals("movements", intent.getStringExtra(activity.getString(R.string.from)));
		assertEquals("Theravada", intent.getStringExtra("movements"));
	}

	@Test
	public void aBookOpensAndItsChapterStartsTheContentsScreenWithTheBooksPages() {
		CardListAdapter.CardHolder dhammapada = card(show(4), 0);
		// countView shows the book's chapter count.
		assertEquals("2", dhammapada.countView.getText().toString());
		tap(dhammapada.headerLayout);
		assertTrue(dhammapada.isChecked);
		assertEquals("0", prefs().getString("books", ""));
		// Panel 2 of the open book is the "Mind" chapter.
		CardRecyclerAdapter.ContentPanel mind = panel(dhammapada.recycler.getAdapter(), 2);
		assertEquals("Mind", mind.titleView.getText().toString());

		tap(mind.headerLayout);
		Intent intent = shadowOf(OnelittleAngelApplication.instance).getNextStartedActivity();
		// Builds the contents screen from the captured intent, then advances 500 ms so its pager
		// settles.
		ActivityController<ContentsActivity> contents = Robolectric.buildActivity(ContentsActivity.class, intent).setup();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		ViewPager pager = contents.get().findViewById(R.id.viewpager);
		BiographyEntry[] pages = ((ContentPagerAdapter) pager.getAdapter()).getItems();
		assertTrue(pages[0].paragraphs.get(0).getText().toString().contains("All that we are is the result"));
		// Mind opens on its own page, after the book's first.
		assertTrue(pageText(pager).contains("As a fletcher straightens an arrow"));

		// A turn on a later page keeps that page, not the chapter's.
		contents.get().nextPage();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		String later = pageText(pager);
		contents.recreate();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		pager = contents.get().findViewById(R.id.viewpager);
		assertEquals(2, pager.getCurrentItem());
		assertEquals(later, pageText(pager));
		assertEquals(1f, ((ContentPagerAdapter) pager.getAdapter()).getItems()[2].container.getAlpha(), 0);
		contents.pause().stop().destroy();
	}

	/** On a short screen, which the themes tab with its first card open outgrows. */
	@Test
	@Config(qualifiers = "h320dp")
	public void anEmptyTabWithAPathStoredEarlierIsOneScreenHigh() {
		// Empties the author, movement and book tabs, leaving only themes. The stored paths of "0"
		// make each tab try to open its first card.
		SQLiteDatabase db = ReflectionHelpers.getField(DependencyModule.provideComponent(), "db");
		db.execSQL("DELETE FROM entry WHERE kind IN ('author', 'movement')");
		db.execSQL("DELETE FROM chapter");
		prefs().edit().putString("themes", "0").putString("authors", "0").putString("movements", "0").putString("books", "0").commit();
		// Once the themes tab has measured its open card, each showing of it makes the page taller.
		show(3);
		((SmartTabLayout) activity.findViewById(R.id.view_pager_tab)).getTabAt(0).performClick();
		for (int position : new int[] {1, 2, 4}) {
			// Each empty tab is checked right after the themes tab, with its open card, has made
			// the page taller.
			assertEmptyAfterTallerIsOneScreenHigh(3, position);
		}
	}

	/** The themes tab, empty, after the authors tab with its first card open. */
	@Test
	@Config(qualifiers = "h320dp")
	public void anEmptyThemesTabWithAPathStoredEarlierIsOneScreenHigh() {
		SQLiteDatabase db = ReflectionHelpers.getField(DependencyModule.provideComponent(), "db");
		// Only themes are emptied. The authors tab, with its first card open from the stored "0",
		// is the taller tab.
		db.execSQL("DELETE FROM entry WHERE kind = 'theme'");
		prefs().edit().putString("themes", "0").putString("authors", "0").commit();
		show(1);
		((SmartTabLayout) activity.findViewById(R.id.view_pager_tab)).getTabAt(0).performClick();
		assertEmptyAfterTallerIsOneScreenHigh(1, 3);
	}

	/** Shows the taller tab, then the empty one, whose page is sized to the screen. */
	private void assertEmptyAfterTallerIsOneScreenHigh(int taller, int position) {
		show(taller);
		((SmartTabLayout) activity.findViewById(R.id.view_pager_tab)).getTabAt(position).performClick();
		waitFor(() -> {
			View empty = tab(position).findViewById(R.id.cv_no_contents);
			return empty != null && empty.getVisibility() == View.VISIBLE;
		});
		// The content container's height must equal the display height in pixels, not the taller
		// tab's height.
		assertEquals(activity.getResources().getDisplayMetrics().heightPixels, activity.contentContainer.getLayoutParams().height);
	}

	@Test
	public void aTabWhoseViewIsRebuiltShowsItsCardsAgain() {
		for (int position : new int[] {1, 2, 3, 4}) {
			show(position);
			Fragment fragment = ((TabsPagerAdapter) activity.viewPager.getAdapter()).getFragment(position);
			// A detach and attach committed with commitNow destroy and rebuild the fragment's view
			// at once, before the next tab is shown.
			activity.getSupportFragmentManager().beginTransaction().detach(fragment).commitNow();
			activity.getSupportFragmentManager().beginTransaction().attach(fragment).commitNow();
		}
		assertEquals(Arrays.asList("Ancient teachers", "Modern teachers"), titles(show(1)));
		assertEquals(Arrays.asList("Theravada", "Zen"), titles(show(2)));
		assertEquals(Arrays.asList("Practice", "Wisdom"), titles(show(3)));
		assertEquals(Arrays.asList("Dhammapada", "Heart Sutra"), titles(show(4)));
	}

	/**
	 * Counts one load. Each of the four subscribers takes a different event class, two of them
	 * both named ItemsLoadedEvent.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onAuthors(events.BookListEvent event) {
		loads++;
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onFaiths(events.MovementListEvent event) {
		loads++;
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onThemes(events.ItemsLoadedEvent event) {
		loads++;
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onBooks(messages.ItemsLoadedEvent event) {
		loads++;
	}

	@Test
	public void aSecondLoadOfEachTabShowsEachEntryOnce() {
		// Every tab is shown before the bus registration, so only the second round of loads is
		// counted.
		BaseListView[] lists = {show(1), show(2), show(3), show(4)};
		EventBus.getDefault().register(this);
		app.container.Component component = OnelittleAngelApplication.instance.getComponent();
		component.getBookTree().startLoading();
		component.getAuthorTree().startLoading();
		component.getCategoryTree().startLoading();
		component.getContentTree().onStart();
		// Four events mean all four reloads finished. Each list must still hold exactly two
		// entries, not four.
		waitFor(() -> loads == 4);
		EventBus.getDefault().unregister(this);
		for (BaseListView list : lists) {
			assertEquals(2, list.getAdapter().getCount());
		}
	}

	/** On a short screen, where the heights are not floored to it. */
	@Test
	@Config(qualifiers = "h320dp")
	public void anOpenedPanelSizesTheListWithItsBorder() {
		SQLiteDatabase db = ReflectionHelpers.getField(DependencyModule.provideComponent(), "db");
		// Adds a Hue section under section 3 and moves thich_nhat_hanh into it. Also adds a Japan
		// section under section 2 with three authors and one source line each.
		db.execSQL("INSERT INTO section (id, parent_id, tree, title) VALUES (4, 3, 'authors', 'Hue')");
		db.execSQL("UPDATE entry SET section_id = 4 WHERE key = 'thich_nhat_hanh'");
		db.execSQL("INSERT INTO section (id, parent_id, tree, title) VALUES (5, 2, 'authors', 'Japan')");
		db.execSQL("INSERT INTO entry (kind, name, section_id) VALUES ('author', 'Dogen', 5), ('author', 'Hakuin', 5), ('author', 'Ryokan', 5)");
		db.execSQL("INSERT INTO source (entry_id, position, text) SELECT id, 0, name FROM entry WHERE section_id = 5");
		BaseListView list = show(1);
		CardListAdapter.CardHolder modern = card(list, 1);
		tap(modern.headerLayout);
		CardRecyclerAdapter.ContentPanel vietnam = panel(modern.recycler.getAdapter(), 0);
		tap(vietnam.headerLayout);
		// With a panel open, the list height is the border layout's height minus the header
		// height.
		assertEquals(activity.borderLayout.getLayoutParams().height - TableContentsActivity.headerHeight, list.getLayoutParams().height);

		CardRecyclerAdapter.ContentPanel hue = panel(vietnam.recycler.getAdapter(), 0);
		assertEquals("Hue", hue.titleView.getText().toString());
		tap(hue.headerLayout);
		assertEquals(activity.borderLayout.getLayoutParams().height - TableContentsActivity.headerHeight, list.getLayoutParams().height);

		// Japan, opened while Vietnam is open, closes it first.
		tap(panel(modern.recycler.getAdapter(), 1).headerLayout);
		assertEquals(activity.borderLayout.getLayoutParams().height - TableContentsActivity.headerHeight, list.getLayoutParams().height);
	}

	@Test
	public void cardsAskedForOutOfOrderOrOverAnotherRowKeepTheirOwnEntry() {
		// Two stand-alone entries served by a presenter that only returns them. The list key is
		// "movements".
		List<AuthorEntry> entries = new ArrayList<>();
		for (String title : new String[] {"Theravada", "Zen"}) {
			AuthorEntry entry = new AuthorEntry();
			entry.title = title;
			entries.add(entry);
		}
		CardListAdapter<AuthorEntry> adapter = new CardListAdapter<>(activity, new ContentsPresenter() {
			@Override
			public List<AuthorEntry> getItems() {
				return entries;
			}

			@Override
			public void reload() {
			}
		}, "movements", new ArrayList<>());
		// Zen is asked for first, then Theravada over Zen's row, then Zen with no row and, once
		// chosen, over Theravada's: Zen's own row comes back each time.
		FrameLayout parent = new FrameLayout(activity);
		// Zen is built first. Theravada is then asked for with Zen's view as convertView, yet each
		// view keeps its own title.
		View zen = adapter.getView(1, null, parent);
		View theravada = adapter.getView(0, zen, parent);
		assertEquals("Zen", ((TextView) zen.findViewById(R.id.faith)).getText().toString());
		assertEquals("Theravada", ((TextView) theravada.findViewById(R.id.faith)).getText().toString());
		// Asking for Zen again returns the same view object, not a new one.
		assertSame(zen, adapter.getView(1, null, parent));

		prefs().edit().putString("movements", "1").commit();
		// With Zen stored as chosen, passing Theravada's view as convertView still returns Zen's
		// own view.
		assertSame(zen, adapter.getView(1, theravada, parent));
		// Theravada's holder kept its own entry, so tapping it stores "0".
		tap(((CardListAdapter.CardHolder) theravada.getTag()).headerLayout);
		assertEquals("0", prefs().getString("movements", ""));
	}

	private static String pageText(ViewPager pager) {
		// Reads the first paragraph of the page the pager currently shows.
		return ((ContentPagerAdapter) pager.getAdapter()).getItems()[pager.getCurrentItem()].paragraphs.get(0).getText().toString();
	}

	private View tab(int position) {
		// Returns the fragment's current view, which changes whenever the tab's view is rebuilt.
		return ((TabsPagerAdapter) activity.viewPager.getAdapter()).getFragment(position).getView();
	}

	/** Taps the tab in the tab strip and waits until its list shows cards. */
	private BaseListView show(int position) {
		((SmartTabLayout) activity.findViewById(R.id.view_pager_tab)).getTabAt(position).performClick();
		// The tab click only selects the page, and the cards arrive later. The list is looked up
		// again afterwards because the view may have been replaced.
		waitFor(() -> {
			BaseListView list = tab(position).findViewById(R.id.base_list_view);
			return list != null && list.getChildCount() > 0;
		});
		return tab(position).findViewById(R.id.base_list_view);
	}

	private static List<String> titles(BaseListView list) {
		// Reads only cards that are laid out as children, not the adapter's count.
		List<String> titles = new ArrayList<>();
		for (int i = 0; i < list.getChildCount(); i++) {
			titles.add(((TextView) list.getChildAt(i).findViewById(R.id.faith)).getText().toString());
		}
		return titles;
	}

	private static CardListAdapter.CardHolder card(BaseListView list, int position) {
		// cardHolders is indexed by card position.
		return (CardListAdapter.CardHolder) list.adapterHolder.cardHolders.get(position);
	}

	private CardRecyclerAdapter.ContentPanel panel(CardRecyclerAdapter adapter, int position) {
		// Panels are added as the nested recycler binds them, so this waits until the requested
		// index exists.
		waitFor(() -> adapter.panels.size() > position);
		return adapter.panels.get(position);
	}

	private void tap(View view) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
		// The down and up are 10 ms apart. Ten steps of 300 ms then advance 3 s of looper time, so
		// expand and collapse work finishes.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, 1, 1, 0));
		for (int i = 0; i < 10; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		}
	}

	private static SharedPreferences prefs() {
		return OnelittleAngelApplication.instance.getPreferences();
	}

	/** The catalog loaders post from a background executor: idles the main looper until done. */
	private static void waitFor(BooleanSupplier condition) {
		// The deadline uses the real clock, because the background executor runs in real time.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			// Each round advances the looper by 100 ms and then checks. The 20 ms sleep lets
			// background threads post their results.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			if (condition.getAsBoolean()) {
				return;
			}
			assertTrue("timed out", System.currentTimeMillis() < end);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				// An interrupt fails the test instead of being swallowed.
				throw new AssertionError(e);
			}
		}
	}
}
