package base;

import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.nineoldandroids.view.ViewPropertyAnimator;
import com.sc.en.bouddhism.OnelittleAngelApplication;
import com.sc.en.bouddhism.R;
import com.sc.en.bouddhism.layers.mvp.common.customs.textviews.ContentTextViewNativeBiography;
import com.sc.en.bouddhism.layers.mvp.settings.SettingsActivity;
import com.sc.en.bouddhism.layers.mvp.tablecontents.TableContentsActivity;

import java.io.IOException;
import java.util.HashSet;

import app.biography.BiographyEntry;
import app.dialogs.TypefaceAdapter;
import app.animation.ActivityTransitions;
import touch.TouchFeedbackListener;

/**
 * A reading screen (contents, biography): its pages and the controls both show, each done with the
 * platform's means; the screen gives its pages, how a quote is rated and the photo chosen.
 */
public abstract class ReaderActivity extends BaseActivity implements TouchFeedbackListener.ViewActions {

    protected SharedPreferences prefs;
    protected ViewPager pager;
    /**
     * Only the last dialog shown is kept; every confirm and cancel dismisses it.
     */
    private Dialog dialog;
    /**
     * Null until a typeface is picked; confirm then stores nothing.
     */
    private String chosenTypeface;

    /** Marks or unmarks a quote as a favourite. */
    protected abstract void rate(int id);

    /** The photo shown full screen. */
    protected abstract Bitmap selectedPicture();

    /** The pages the pager shows. */
    protected abstract BiographyEntry[] pages();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefs = OnelittleAngelApplication.instance.getPreferences();
        // A pinch scales the stored size, so there must be one to start from.
        if (prefs.getFloat("text_size", 0) == 0) {
            // getDimension gives pixels, the unit onScrolled sets with COMPLEX_UNIT_PX.
            prefs.edit().putFloat("text_size", getResources().getDimension(R.dimen.reader_text_size)).apply();
        }
    }

    /** Fades in the page the pager made at alpha 0, and shows whether its quote is a favourite. */
    protected void showPage(int position) {
        // A turned screen's pager selects its page before making it; the post after setAdapter shows it once made.
        if (pages()[position].container == null) {
            return;
        }
        ViewPropertyAnimator.animate(pages()[position].container).alpha(1f).setDuration(300).start();
        ViewPropertyAnimator.animate(pages()[position].card).alpha(1f).setDuration(300).start();
        showFavorite();
    }

    /** Lays out the pages again in the stored typeface and size. */
    protected void refreshPages() {
        // The pages are made again; the post waits until they exist before fading in the one on
        // screen.
        pager.getAdapter().notifyDataSetChanged();
        pager.post(() -> showPage(pager.getCurrentItem()));
    }

    /** The id of the quote on screen. */
    protected int currentQuoteId() {
        // pages() must hold an entry at the pager's current index.
        return pages()[pager.getCurrentItem()].getData().getId();
    }

    /** A pinch step: the page on screen takes the new size at once. */
    public void onScrolled(float size, int position) {
        // Only the page on screen follows the pinch; the others take the size in onScrollEnd.
        for (ContentTextViewNativeBiography paragraph : pages()[pager.getCurrentItem()].paragraphs) {
            paragraph.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        }
    }

    /** The pinch ended: the pages are cut again for the stored size. */
    public void onScrollEnd() {
        refreshPages();
    }

    /** Reads on the whole screen. */
    public void onExpand() {
        findViewById(R.id.fl_header).setVisibility(View.GONE);
        findViewById(R.id.rl_number).setVisibility(View.GONE);
    }

    public void onCollapse() {
        findViewById(R.id.fl_header).setVisibility(View.VISIBLE);
        findViewById(R.id.rl_number).setVisibility(View.VISIBLE);
    }

    /** Gives every view under view with one of these ids its press feedback and its action; a String tag is its link. */
    protected void bindControls(View view, int... ids) {
        for (int id : ids) {
            if (view.getId() == id) {
                // Views without a String tag use the 1.3f form.
                TouchFeedbackListener listener = view.getTag() instanceof String
                        ? new TouchFeedbackListener(view, (String) view.getTag()) : new TouchFeedbackListener(view, 1.3f);
                listener.setActions(this);
                view.setOnTouchListener(listener);
            }
        }
        // The whole tree is searched, so a control can sit at any depth; a matching group's
        // children are still searched.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                bindControls(((ViewGroup) view).getChildAt(i), ids);
            }
        }
    }

    /**
     * root is the dialog's content frame, so bindControls reaches every control of layoutId.
     */
    private View showDialog(int layoutId, int... controls) {
        dialog = new Dialog(this);
        dialog.setContentView(layoutId);
        View root = dialog.findViewById(android.R.id.content);
        bindControls(root, controls);
        dialog.show();
        return root;
    }

    @Override
    public void nextPage() {
        // ViewPager clamps the index, so at the last page this stays put.
        pager.setCurrentItem(pager.getCurrentItem() + 1, true);
    }

    @Override
    public void previousPage() {
        pager.setCurrentItem(pager.getCurrentItem() - 1, true);
    }

    @Override
    public void increaseText() {
        // Each step multiplies by 1.1, e.g. 40 px becomes 44, then 48.4; decrease divides, so one
        // up and one down return the size up to float rounding. A stored 0 stays 0.
        prefs.edit().putFloat("text_size", prefs.getFloat("text_size", 0) * 1.1f).apply();
        refreshPages();
    }

    @Override
    public void decreaseText() {
        prefs.edit().putFloat("text_size", prefs.getFloat("text_size", 0) / 1.1f).apply();
        refreshPages();
    }

    /** The typefaces chosen in the settings, the stored one highlighted. */
    @Override
    public void showTypefaces() {
        View root = showDialog(R.layout.dialog_typefaces, R.id.confirm_typeface_choice, R.id.cancel_typeface_choice, R.id.txtn_go_to_type_face_settings);
        // Names are joined by ";"; an empty string gives no entries instead of one blank name.
        String typefaces = prefs.getString("typefaces_list", "");
        TypefaceAdapter adapter = new TypefaceAdapter(this, typefaces.isEmpty() ? new String[0] : typefaces.split(";"));
        adapter.setListener(typeFace -> chosenTypeface = typeFace);
        RecyclerView list = root.findViewById(R.id.typefaces_dialog_list_view);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(adapter);
    }

    @Override
    public void confirmTypeface() {
        dialog.dismiss();
        // Without a pick, confirm only closes the dialog.
        if (chosenTypeface != null) {
            prefs.edit().putString("type_face", chosenTypeface).apply();
            refreshPages();
        }
    }

    @Override
    public void cancelTypeface() {
        dialog.dismiss();
    }

    @Override
    public void openTypefaceSettings() {
        startActivity(new Intent(this, SettingsActivity.class).putExtra(SettingsActivity.PAGE, 1));
    }

    protected boolean isFavorite() {
        // Ids are stored as strings; a missing set means no favourites.
        return prefs.getStringSet("favorite_quotes", new HashSet<>()).contains(String.valueOf(currentQuoteId()));
    }

    /** Shows the control that adds the quote on screen to the favourites, or the one that removes it. */
    protected void showFavorite() {
        findViewById(R.id.add_to_favorites).setVisibility(isFavorite() ? View.GONE : View.VISIBLE);
        findViewById(R.id.remove_from_favorites).setVisibility(isFavorite() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void toggleFavorite() {
        View root = showDialog(R.layout.dialog_favorites, R.id.confirm_add_to_favorites, R.id.cancel_add_to_favorites);
        ((TextView) root.findViewById(R.id.txt_favorite_question)).setText(isFavorite() ? R.string.remove_favorite_question : R.string.add_favorite_question);
    }

    @Override
    public void confirmFavorite() {
        dialog.dismiss();
        // rate decides between adding and removing; showFavorite then reads the stored set again.
        rate(currentQuoteId());
        showFavorite();
    }

    @Override
    public void cancelFavorite() {
        dialog.dismiss();
    }

    /** The app's accounts on the social networks and its page in the store. */
    @Override
    public void showSocialNetworks() {
        showDialog(R.layout.dialog_links, R.id.confirm_go_to_account, R.id.confirm_go_to_comments_playstore, R.id.cancel_go_to_account);
    }

    @Override
    public void confirmGoToAccount(String link) {
        dialog.dismiss();
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
    }

    @Override
    public void confirmGoToComments() {
        dialog.dismiss();
        // The market scheme opens the store app; with none installed, startActivity throws
        // ActivityNotFoundException.
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
    }

    @Override
    public void cancelGoToAccount() {
        dialog.dismiss();
    }

    @Override
    public void cancelGoToComments() {
        dialog.dismiss();
    }

    /** Makes the photo shown the wallpaper of the lock screen, the home screen or both. */
    @Override
    public void selectBackground(int bgId) {
        // Any id other than the two screen views sets both wallpapers.
        int which = bgId == R.id.iv_lock_screen ? WallpaperManager.FLAG_LOCK
                : bgId == R.id.iv_home_screen ? WallpaperManager.FLAG_SYSTEM : WallpaperManager.FLAG_LOCK | WallpaperManager.FLAG_SYSTEM;
        try {
            // A null crop keeps the whole bitmap and true allows backup; on failure only a toast
            // is shown.
            WallpaperManager.getInstance(this).setBitmap(selectedPicture(), null, true, which);
            Toast.makeText(this, R.string.wallpaper_set, Toast.LENGTH_SHORT).show();
        } catch (IOException e) {
            Toast.makeText(this, R.string.wallpaper_failed, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void goBack() {
        onBackPressed();
    }

    @Override
    public void goHome() {
        // CLEAR_TOP returns to an existing table of contents and finishes the screens above it
        // instead of stacking a new one.
        startActivity(new Intent(this, TableContentsActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        new ActivityTransitions().applyTableContentsTransition(this);
        finish();
    }
}
