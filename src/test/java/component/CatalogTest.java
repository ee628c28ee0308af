/*
 * Starts the book, category and content loaders and waits on EventBus for the three trees they
 * post, checking titles from the catalog shipped with the app. A second test checks that DAO
 * lookups for an absent id, name or key give null while a present key resolves.
 */
package component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sc.en.bouddhism.OnelittleAngelApplication;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import app.container.Component;
import di.DependencyModule;
import entries.AuthorEntry;
import events.BookListEvent;
import events.ItemsLoadedEvent;

@RunWith(RobolectricTestRunner.class)
public class CatalogTest {

	/**
	 * One count per event type; each subscriber counts down after storing its event, so a
	 * successful await also makes the stored fields visible to the test thread.
	 */
	private final CountDownLatch posted = new CountDownLatch(3);
	private BookListEvent authors;
	private ItemsLoadedEvent themes;
	/**
	 * A different class from ItemsLoadedEvent above despite the same simple name, so EventBus
	 * delivers it only to onBooks.
	 */
	private messages.ItemsLoadedEvent books;

	@Subscribe
	public void onAuthors(BookListEvent event) {
		authors = event;
		posted.countDown();
	}

	@Subscribe
	public void onThemes(ItemsLoadedEvent event) {
		themes = event;
		posted.countDown();
	}

	@Subscribe
	public void onBooks(messages.ItemsLoadedEvent event) {
		books = event;
		posted.countDown();
	}

	@After
	public void tearDown() {
		// Unregisters so this instance gets no events from later tests on the shared default bus,
		// then closes AppComponent, the same step ApplicationState.release ends with.
		EventBus.getDefault().unregister(this);
		AppComponent.close();
	}

	@Test
	public void eachLoaderPostsItsTreeFromTheShippedCatalog() throws Exception {
		// Registered before any loader starts, since EventBus does not replay ordinary events
		// posted before registration.
		EventBus.getDefault().register(this);
		Component component = OnelittleAngelApplication.instance.getComponent();
		component.getBookTree().startLoading();
		component.getCategoryTree().startLoading();
		component.getContentTree().onStart();
		// Fails after 10 seconds if any of the three events was not posted.
		assertTrue(posted.await(10, TimeUnit.SECONDS));

		assertEquals("Ancient teachers", authors.getEntries().get(0).title);
		assertEquals("Shakyamuni Buddha", authors.getEntries().get(0).contents.get(0).title);
		assertEquals(2, authors.getEntries().get(0).contents.get(0).count);
		AuthorEntry modern = authors.getEntries().get(1);
		assertEquals("Thich Nhat Hanh", modern.children.get(0).contents.get(0).title);
		assertEquals("Practice", themes.getItems().get(0).title);
		assertEquals("Meditation", themes.getItems().get(0).contents.get(0).title);
		assertEquals("Dhammapada", books.getItems().get(0).title);
		assertEquals("Pairs", books.getItems().get(0).children.get(1).title);
	}

	@Test
	public void lookupsThatMissReturnNull() {
		AppComponent data = DependencyModule.provideComponent();
		assertNull(data.quoteDao().findById(9999));
		assertNull(data.biographyResultDao().findByName("Nobody"));
		assertNull(data.themeDao().findByKey("buddha"));
		// The one hit, showing that the nulls above come from absent entries and not from a DAO
		// that never answers.
		assertEquals("Nagarjuna", data.authorDao().findByKey("nagarjuna").getName());
	}
}
