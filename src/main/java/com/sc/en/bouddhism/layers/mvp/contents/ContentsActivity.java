package com.sc.en.bouddhism.layers.mvp.contents;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sc.en.bouddhism.OnelittleAngelApplication;
import com.sc.en.bouddhism.R;
import com.sc.en.bouddhism.layers.mvp.biography.BiographyActivity;
import com.sc.en.bouddhism.layers.mvp.contents.listgridviews.CardGridView;

import app.biography.BiographyEntry;
import app.browse.BrowseCallback;
import app.browse.BrowsePresenter;
import app.carousel2.CarouselAdapter;
import app.contents.ContentsCallback;
import app.contents.ContentsPresenter;
import app.fragment.ContentSearchPresenter;
import app.fragment.ContentSearchView;
import app.pager.ContentPagerAdapter;
import app.pager.DataPagerAdapter;
import app.pager2.PageAdapter;
import base.ReaderActivity;
import catalog.Catalog;
import model.Subject;

/**
 * The contents screen: the pages of an author, book, theme or faith (all pages when the intent
 * names none), its photos, details and reading controls.
 */
public class ContentsActivity extends ReaderActivity implements BrowseCallback, ContentsCallback,
		ContentPagerAdapter.PageCallbacks, DataPagerAdapter.PageCallbacks, ContentSearchView {

	/** Extra: open on the photos. */
	public static final String PICTURES = "pictures";
	/** Extra: the page to open on (a book's chapter). */
	public static final String PAGE = "page";

	/** Read by the photo grid once the selected photo's card is made: open it on its comment. */
	public boolean showCommentOnLoad;
	/** Read by the photo grid once the selected photo's card is made: open it. */
	public boolean showImageOnLoad;

	private String from;
	private String category;
	private String name;
	private BrowsePresenter browse;
	private ContentsPresenter contents;
	private ContentSearchPresenter search;
	private CarouselAdapter carouselAdapter;
	private CardGridView grid;
	private ViewPager details;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contents);
		if (savedInstanceState != null) {
			// A turn keeps the reader's page: the chapter's page is for the first opening.
			getIntent().removeExtra(PAGE);
		}
		pager = findViewById(R.id.viewpager);
		grid = findViewById(R.id.gv_carrousel);
		details = findViewById(R.id.details_pager);
		from = getIntent().getStringExtra(getString(R.string.from));
		// The name is stored under the key that "from" holds. No from means no name, and the
		// all-pages mode below.
		name = from == null ? null : getIntent().getStringExtra(from);
		((TextView) findViewById(R.id.title_main)).setText(name);
		bindControls(findViewById(R.id.drawer_layout), R.id.iv_back, R.id.title_main, R.id.ic_ab_search, R.id.iv_home,
				R.id.arrow_previous, R.id.arrow_next, R.id.fab_txt_decrease, R.id.fab_txt_increase, R.id.fab_type_faces,
				R.id.add_to_favorites, R.id.remove_from_favorites, R.id.fab_social_networks, R.id.iv_pictures,
				R.id.txt_details, R.id.txt_biography_faiths, R.id.iv_lock_screen, R.id.iv_home_screen, R.id.iv_home_lock_screen);
		findViewById(R.id.wallpapers_add_circle).setOnClickListener(v -> findViewById(R.id.ll_wallpapers).setVisibility(View.VISIBLE));
		// ViewPager reports only changes of page, so the posted blocks below call showPage
		// themselves for the first page.
		pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showPage(position);
			}
		});
		browse = new BrowsePresenter(this);
		contents = new ContentsPresenter(this);
		search = new ContentSearchPresenter(this);
		if (name != null) {
			category = label(from);
			browse.loadCategory(category, name);
			if ("authors".equals(from)) {
				findViewById(R.id.txt_biography_faiths).setVisibility(View.VISIBLE);
			}
			if ("themes".equals(from)) {
				findViewById(R.id.ic_ab_search).setVisibility(View.GONE);
			}
		} else {
			findViewById(R.id.iv_pictures).setVisibility(View.GONE);
			findViewById(R.id.txt_details).setVisibility(View.GONE);
			findViewById(R.id.ic_ab_search).setVisibility(View.GONE);
			contents.loadPages();
		}
	}

	/** The category label the presenters take for a tab's key. */
	private String label(String key) {
		// Any other key counts as a faith. This is only reached with a non-null from.
		switch (key) {
			case "authors":
				return getString(R.string.authors);
			case "books":
				return getString(R.string.books);
			case "themes":
				return getString(R.string.themes);
			default:
				return getString(R.string.movements);
		}
	}

	private String entryKey() {
		// A faith wins; otherwise the first of author, book and subject that is set gives the key.
		if (browse.getMovement() != null) {
			return browse.getMovement().getKey();
		}
		Subject entry = browse.getAuthor() != null ? browse.getAuthor() : browse.getBook() != null ? browse.getBook() : browse.getSubject();
		return entry.getKey();
	}

	@Override
	protected BiographyEntry[] pages() {
		// A named entry's pages come from browse, the all-pages list from contents.
		return name != null ? browse.getPages() : contents.getEntries();
	}

	@Override
	public void onPagesReady() {
		ContentPagerAdapter adapter = new ContentPagerAdapter(this, browse.getPages(), browse);
		adapter.setListener(this);
		pager.setAdapter(adapter);
		// Posted so the page is set once the new adapter is attached. Without the PAGE extra it
		// stays on the current item.
		pager.post(() -> {
			pager.setCurrentItem(getIntent().getIntExtra(PAGE, pager.getCurrentItem()), false);
			// setCurrentItem to the page already shown fires no onPageSelected, hence this call.
			showPage(pager.getCurrentItem());
			// Opened on the photos (a search hit): the grid hides the pager once it has made its pages.
			if (getIntent().getBooleanExtra(PICTURES, false)) {
				showPictures();
			}
		});
	}

	@Override
	public void onItemsUpdated() {
		DataPagerAdapter adapter = new DataPagerAdapter(this, null, contents);
		adapter.setListener(this);
		pager.setAdapter(adapter);
		pager.post(() -> showPage(pager.getCurrentItem()));
	}

	@Override
	protected void rate(int id) {
		browse.rate(id);
	}

	@Override
	protected Bitmap selectedPicture() {
		// CarouselAdapter.selectedIndex is static, the photo last selected in any grid.
		return browse.getBitmaps().get(CarouselAdapter.selectedIndex);
	}

	/** The photos in a grid, and as pages in the header; again, back to the text. */
	@Override
	public void showPictures() {
		boolean shown = grid.getVisibility() == View.VISIBLE;
		// The photos, their page strip and the grid's adapter are built once, on the first
		// showing; later calls only toggle.
		if (!shown && carouselAdapter == null) {
			browse.searchCategory(category, entryKey());
			LinearLayout strip = findViewById(R.id.ll_photo_pages);
			int size = getResources().getDimensionPixelSize(R.dimen.photo_page_size);
			for (View page : browse.getPageViews()) {
				strip.addView(page, new LinearLayout.LayoutParams(size, size));
			}
			carouselAdapter = new CarouselAdapter(this, browse);
			carouselAdapter.bindGridView(grid);
			grid.setAdapter(carouselAdapter);
		}
		grid.setVisibility(shown ? View.GONE : View.VISIBLE);
		findViewById(R.id.scroll_view).setVisibility(shown ? View.VISIBLE : View.GONE);
		// Either way the details pager is hidden.
		details.setVisibility(View.GONE);
	}

	/** The entry's details pages; again, back to the text. */
	@Override
	public void showDetails() {
		// Built on the first call, then only shown or hidden.
		if (details.getAdapter() == null) {
			details.setAdapter(new PageAdapter(this, getSupportFragmentManager(), new Catalog(name, browse), entryKey()));
		}
		details.setVisibility(details.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
	}

	/** Asks for the name of an author, book or faith of this screen's kind and opens it on its photos. */
	@Override
	public void openSearch() {
		EditText field = new EditText(this);
		new AlertDialog.Builder(this).setTitle(R.string.search).setView(field)
				.setPositiveButton(R.string.search, (dialog, which) -> search(field.getText().toString().trim()))
				.show();
	}

	private void search(String term) {
		// The category label decides the search. Themes and all-pages screens match none, so
		// nothing happens there.
		if (getString(R.string.authors).equals(category)) {
			OnelittleAngelApplication.instance.getComponent().getItemRepository().findAuthor(term).then(a -> {
				if (a != null) {
					search.loadAuthors(a.getKey());
				}
				openFound(term);
			});
		} else if (getString(R.string.books).equals(category)) {
			OnelittleAngelApplication.instance.getComponent().getPageRepository().findBook(term).then(b -> {
				if (b != null) {
					search.loadBooks(b.getKey());
				}
				openFound(term);
			});
		} else if (getString(R.string.movements).equals(category)) {
			OnelittleAngelApplication.instance.getComponent().getAuthorTree().findMovement(term).then(m -> {
				if (m != null) {
					search.loadMovements(m.getKey());
				}
				openFound(term);
			});
		}
	}

	/** Opens the entry found, on its photos, the way a leaf card opens this screen. */
	private void openFound(String term) {
		// When nothing is found, a toast shows and this screen stays.
		if (search.getBitmaps().isEmpty()) {
			Toast.makeText(this, R.string.nothing_found, Toast.LENGTH_SHORT).show();
			return;
		}
		Intent intent = new Intent(this, ContentsActivity.class);
		intent.putExtra(getString(R.string.from), from);
		// A new screen of the same kind, named by the typed term and opened on its photos.
		intent.putExtra(from, term);
		intent.putExtra(PICTURES, true);
		startActivity(intent);
	}

	/** Back from a photo shown full screen goes to the grid; else to the table of contents, which a leaf card closed. */
	@Override
	public void onBackPressed() {
		// A photo shown full screen, or its open comment, is closed back to the grid.
		if (findViewById(R.id.expanded_image).getVisibility() == View.VISIBLE
				|| findViewById(R.id.fl_image_comment).getVisibility() == View.VISIBLE) {
			carouselAdapter.expandItem(null, false, false);
		} else {
			goHome();
		}
	}

	/** The author's biography. */
	@Override
	public void showBiography() {
		// The name goes under the "from" key itself.
		startActivity(new Intent(this, BiographyActivity.class).putExtra(getString(R.string.from), name).putExtra("isAuthor", true));
	}

	// Controls this screen does not show.

	@Override
	public void sendMails() {
	}

	@Override
	public void addEmail() {
	}

	@Override
	public void pauseTrack() {
	}

	@Override
	public void playTrack() {
	}

	@Override
	public void stopTrack() {
	}

	@Override
	public void nextTrack() {
	}

	@Override
	public void previousTrack() {
	}

	@Override
	public void toggleMicrophone() {
	}

}
