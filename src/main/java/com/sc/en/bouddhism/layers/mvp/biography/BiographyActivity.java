package com.sc.en.bouddhism.layers.mvp.biography;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.support.v4.util.ArrayMap;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sc.en.bouddhism.OnelittleAngelApplication;
import com.sc.en.bouddhism.R;
import com.sc.en.bouddhism.layers.mvp.biography.carousel.CarouselView;
import com.sc.en.bouddhism.layers.mvp.contents.listgridviews.CardGridView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.audio.SoundClip;
import app.biography.BiographyEntry;
import app.fragment.ContentSearchPresenter;
import app.fragment.ContentSearchView;
import app.pager.ContentPagerAdapter;
import base.ReaderActivity;
import carousel.CarouselAdapter;
import catalog.Catalog;
import component.AppComponent;
import di.DependencyModule;
import model.BiographyResult;
import model.BiographySource;

/**
 * The biography screen: a person's biography and quotes as pages, an author's photos in a grid, and
 * the page on screen read aloud sentence by sentence.
 */
public class BiographyActivity extends ReaderActivity implements ContentPagerAdapter.PageCallbacks, ContentSearchView {

    /** Read by the photo grid once the selected photo's card is made: open it on its comment. */
    public boolean pendingSwapEnter;
    /** Read by the photo grid once the selected photo's card is made: open it. */
    public boolean pendingEnter;
    /** The comments of the photos. */
    public Catalog catalog;

    // Read aloud: sentence n of the page becomes the clip audioDirectory + "wpta_<n>.mp3", and
    // UtteranceCompletedListener plays the clips in turn.
    static TextToSpeech textToSpeech;
    /**
     * The reading state is static, so it is shared by every instance of this screen.
     */
    static ArrayMap<String, SoundClip> soundClips;
    static String currentUtteranceId;
    static boolean isStopped;
    boolean isPlaying;
    boolean isPaused;
    List<String> sentences;
    String audioDirectory;
    List<String> utteranceIds = new ArrayList<>();

    private BiographyEntry[] pages;
    private ContentSearchPresenter photos;
    /** The photo grid's adapter over photos.getBitmaps(), made with the pages of an author. */
    CarouselAdapter carouselAdapter;
    private CardGridView grid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_biography);
        pager = findViewById(R.id.viewpager);
        grid = findViewById(R.id.gv_carrousel);
        audioDirectory = getFilesDir().getPath() + File.separator;
        // Each onCreate replaces the shared map with an empty one.
        soundClips = new ArrayMap<>();
        // The notification sends the name followed by a space.
        String name = getIntent().getStringExtra(getString(R.string.from)).trim();
        boolean isAuthor = getIntent().getBooleanExtra("isAuthor", false);
        if (getIntent().getBooleanExtra("fromNotification", false)) {
            // Written with apply, so the mark stays after the screen closes.
            prefs.edit().putBoolean("is_open_from_biography_notification", true).apply();
        }
        ((TextView) findViewById(R.id.title_main)).setText(name);
        bindControls(findViewById(R.id.drawer_layout), R.id.iv_back, R.id.title_main, R.id.iv_home,
                R.id.arrow_previous, R.id.arrow_next, R.id.fab_txt_decrease, R.id.fab_txt_increase, R.id.fab_type_faces,
                R.id.add_to_favorites, R.id.remove_from_favorites, R.id.fab_social_networks, R.id.iv_pictures,
                R.id.txt_biography_faiths, R.id.fab_microphone, R.id.ic_microphone_previous, R.id.ic_microphone_play,
                R.id.ic_microphone_pause, R.id.ic_microphone_stop, R.id.ic_microphone_next,
                R.id.iv_lock_screen, R.id.iv_home_screen, R.id.iv_home_lock_screen);
        findViewById(R.id.wallpapers_add_circle).setOnClickListener(v -> findViewById(R.id.ll_wallpapers).setVisibility(View.VISIBLE));
        findViewById(R.id.iv_pictures).setVisibility(isAuthor ? View.VISIBLE : View.GONE);
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showPage(position);
            }
        });
        photos = new ContentSearchPresenter(this);
        AppComponent component = DependencyModule.provideComponent();
        // A stored copy, from the author or the fetch table, is shown at once. Only when none is
        // stored is it fetched by name.
        BiographyResult stored = isAuthor ? component.biographyResultDao().findByName(name)
                : component.biographyFetchResultDao().findByName(name);
        if (stored != null) {
            show(stored);
        } else {
            (isAuthor ? OnelittleAngelApplication.instance.getApi().getBiographyResultService()
                    : OnelittleAngelApplication.instance.getApi().getBiographyFetchResultService()).fetchByName(name).then(this::show);
        }
    }

    /** The biography text then its quotes as pages; an author's photos in the grid. */
    private void show(BiographyResult biography) {
        List<BiographySource> texts = new ArrayList<>();
        texts.add(biography.getBiography());
        texts.addAll(biography.getSources());
        // Page 0 is the biography text, then one page per source. Three sources give four pages.
        pages = new BiographyEntry[texts.size()];
        for (int i = 0; i < pages.length; i++) {
            pages[i] = new BiographyEntry(i, texts.get(i));
        }
        ContentPagerAdapter adapter = new ContentPagerAdapter(this, pages, null);
        adapter.setListener(this);
        pager.setAdapter(adapter);
        // Posted, so showPage runs after setAdapter is handled, on the item the pager then shows.
        pager.post(() -> showPage(pager.getCurrentItem()));
        if (getIntent().getBooleanExtra("isAuthor", false)) {
            catalog = new Catalog(biography);
            // Comes first because the adapter and the ring read photos.getBitmaps() right after.
            photos.loadAuthors(biography.getKey());
            carouselAdapter = new CarouselAdapter(this, photos, catalog);
            grid.setAdapter(carouselAdapter);
            showRing(photos.getBitmaps());
        }
    }

    /** The photos on the 3-D ring, shown above the grid; pressing the front one brings its grid card into view. */
    private void showRing(List<Bitmap> bitmaps) {
        CarouselView ring = findViewById(R.id.carousel_view);
        // Each ring photo is a square of this many pixels, cropped to fill it.
        int size = getResources().getDimensionPixelSize(R.dimen.ring_photo_size);
        for (Bitmap bitmap : bitmaps) {
            ImageView photo = new ImageView(this);
            photo.setLayoutParams(new ViewGroup.LayoutParams(size, size));
            photo.setScaleType(ImageView.ScaleType.CENTER_CROP);
            photo.setImageBitmap(bitmap);
            ring.addView(photo);
        }
        // Called once, after every photo view has been added.
        ring.updateAdapter();
        ring.setCarouselScrollListener(new CarouselView.ScrollListener() {
            @Override
            public void onItemPressed(int position) {
                // Ring and grid positions match, since both follow the order of
                // photos.getBitmaps().
                grid.smoothScrollToPosition(position);
            }

            @Override
            public void onItemSettled(int position) {
            }
        });
    }

    @Override
    protected BiographyEntry[] pages() {
        return pages;
    }

    @Override
    protected void rate(int id) {
        OnelittleAngelApplication.instance.getComponent().getQuoteProvider().rate(id);
    }

    @Override
    protected Bitmap selectedPicture() {
        // CarouselAdapter.selectedIndex is static and indexes the same bitmap list.
        return photos.getBitmaps().get(CarouselAdapter.selectedIndex);
    }

    /** The photos in a grid; again, back to the text. */
    @Override
    public void showPictures() {
        // Toggles between the grid and the text. The ring shows with the grid only when there are
        // photos.
        boolean shown = grid.getVisibility() == View.VISIBLE;
        grid.setVisibility(shown ? View.GONE : View.VISIBLE);
        findViewById(R.id.scroll_view).setVisibility(shown ? View.VISIBLE : View.GONE);
        findViewById(R.id.carousel_view).setVisibility(shown || photos.getBitmaps().isEmpty() ? View.GONE : View.VISIBLE);
    }

    /** Back to the first page, the biography text. */
    @Override
    public void showBiography() {
        grid.setVisibility(View.GONE);
        findViewById(R.id.carousel_view).setVisibility(View.GONE);
        findViewById(R.id.scroll_view).setVisibility(View.VISIBLE);
        pager.setCurrentItem(0, true);
    }

    /** Shows or hides the read-aloud panel. */
    @Override
    public void toggleMicrophone() {
        View panel = findViewById(R.id.ll_microphone);
        panel.setVisibility(panel.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
    }

    /** Reads the page on screen aloud from its first sentence, or goes on after a pause. */
    @Override
    public void playTrack() {
        // A paused reading resumes its current clip. A new reading starts only when no engine
        // exists, so play during a reading does nothing.
        if (isPaused) {
            soundClips.get(currentUtteranceId).resumePlayback();
            isPaused = false;
            isPlaying = true;
        } else if (textToSpeech == null) {
            // Taken now, so the page read is the one on screen when play is pressed, even if the
            // engine starts later.
            String text = pages[pager.getCurrentItem()].getData().getText();
            textToSpeech = new TextToSpeech(this, status -> {
                if (status == TextToSpeech.SUCCESS) {
                    textToSpeech.setOnUtteranceCompletedListener(new UtteranceCompletedListener(this));
                    // Splits after '.', '!' or '?' plus whitespace, keeping each mark with its
                    // sentence. "Be kind. Sit still!" gives "Be kind." and "Sit still!".
                    sentences = Arrays.asList(text.trim().split("(?<=[.!?])\\s+"));
                    readFrom(0);
                } else {
                    // An engine that fails to start ends the reading as stop does.
                    stopTrack();
                }
            });
        }
    }

    /** Makes the clips of the sentences from first on; the first clip made starts playing. */
    private void readFrom(int first) {
        // Clips from the previous position go before new files are made.
        releaseClips();
        textToSpeech.stop();
        isPlaying = false;
        isPaused = false;
        // Names the clip to play first; starting from sentence 3 sets "wpta_3".
        currentUtteranceId = "wpta_" + first;
        for (int i = first; i < sentences.size(); i++) {
            // Each utterance id is its file name without ".mp3", as sentence() and stopTrack rely
            // on.
            textToSpeech.synthesizeToFile(sentences.get(i), null, new File(audioDirectory + "wpta_" + i + ".mp3"), "wpta_" + i);
        }
    }

    private void releaseClips() {
        for (SoundClip clip : soundClips.values()) {
            clip.stopPlayback();
            clip.setOnCompletionListener(null);
            clip.release();
        }
        soundClips.clear();
    }

    /** The index of the sentence playing. */
    private int sentence() {
        // Takes n from "wpta_<n>"; "wpta_4" gives 4.
        return Integer.parseInt(currentUtteranceId.split("_")[1]);
    }

    @Override
    public void pauseTrack() {
        // Pausing applies only while a clip plays.
        if (isPlaying) {
            soundClips.get(currentUtteranceId).pausePlayback();
            isPlaying = false;
            isPaused = true;
        }
    }

    /** Ends the reading: the clips and their files go, and text to speech shuts down. */
    @Override
    public void stopTrack() {
        releaseClips();
        if (textToSpeech != null) {
            textToSpeech.stop();
            textToSpeech.shutdown();
            textToSpeech = null;
        }
        for (String id : utteranceIds) {
            // Files are found by id; "wpta_2" is audioDirectory + "wpta_2.mp3".
            new File(audioDirectory + id + ".mp3").delete();
        }
        sentences = null;
        isPlaying = false;
        isPaused = false;
        // Set on every stop, including from onDestroy and a failed engine start.
        isStopped = true;
    }

    @Override
    public void nextTrack() {
        // Does nothing before a reading starts, when sentences is null, or past the last sentence.
        if (sentences != null && sentence() < sentences.size() - 1) {
            readFrom(sentence() + 1);
        }
    }

    @Override
    public void previousTrack() {
        // Does nothing before a reading starts or at the first sentence.
        if (sentences != null && sentence() > 0) {
            readFrom(sentence() - 1);
        }
    }

    /**
     * Back from a photo shown full screen goes to the grid; when the notification opened the
     * screen, to the home page it names.
     */
    @Override
    public void onBackPressed() {
        // A full-screen photo or its comment closes first, leaving the grid in place.
        if (findViewById(R.id.expanded_image).getVisibility() == View.VISIBLE
                || findViewById(R.id.fl_image_comment).getVisibility() == View.VISIBLE) {
            carouselAdapter.transition(null, false, false);
        } else if (getIntent().getBooleanExtra("fromNotification", false)) {
            // Opened from the notification, back goes to the home page instead of the previous
            // screen.
            goHome();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // Ends any reading, so the engine, clips and files don't outlive the screen.
        stopTrack();
        super.onDestroy();
    }

    // Controls this screen does not show.

    @Override
    public void sendMails() {
    }

    @Override
    public void addEmail() {
    }

    @Override
    public void openSearch() {
    }

    @Override
    public void showDetails() {
    }
}
