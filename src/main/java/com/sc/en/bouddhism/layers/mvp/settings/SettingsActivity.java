package com.sc.en.bouddhism.layers.mvp.settings;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.sc.en.bouddhism.OnelittleAngelApplication;
import com.sc.en.bouddhism.R;
import com.sc.en.bouddhism.layers.mvp.common.customs.viewpagers.ViewPagerNative;

import android.content.Intent;
import android.support.v4.app.Fragment;

import app.fragment2.ContentsPagerAdapter;
import app.mail.MailFragment;
import com.sc.en.bouddhism.layers.mvp.tablecontents.TableContentsActivity;
import touch.TouchFeedbackListener;
import base.BaseActivity;
import settings.AppColorSettings;
import settings.ColorSettingsPresenter;
import settings.SettingsView;

/**
 * The settings screen: movements, typefaces, tips, mail and notifications as pages under a tab
 * strip, and the theme colour in its menu.
 */
public class SettingsActivity extends BaseActivity implements SettingsView, TouchFeedbackListener.ViewActions {

	/** Intent extra: the page to open, 1 for the typefaces. */
	public static final String PAGE = "page";

	/** Top margin of each page's card: the height of the tab strip drawn over the pages. */
	public static int topMargin;
	/** The typefaces card's top margin when useAlternateMargin is set. */
	public static int alternateTopMargin;
	/** True keeps the pages' views and adapters when their views are destroyed. */
	public static boolean retainFragments;
	/** Makes the typefaces page use alternateTopMargin. */
	public boolean useAlternateMargin;

	private ColorSettingsPresenter colorSettings;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);
		// Set before the adapter, so pages made after it read this screen's value.
		topMargin = getResources().getDimensionPixelSize(R.dimen.settings_tabs_height);
		colorSettings = new AppColorSettings(this);
		ViewPagerNative viewPager = findViewById(R.id.viewpager);
		viewPager.setAdapter(new ContentsPagerAdapter(this, getSupportFragmentManager()));
		SmartTabLayout tabs = findViewById(R.id.view_pager_tab);
		// 0 when no colour is saved, which gives a transparent indicator.
		tabs.setSelectedIndicatorColors(OnelittleAngelApplication.instance.getPreferences().getInt("darkerRgb", 0));
		tabs.setViewPager(viewPager);
		// Without the extra, the first page opens.
		viewPager.setCurrentItem(getIntent().getIntExtra(PAGE, 0));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(Menu.NONE, R.id.theme_colour, Menu.NONE, R.string.theme_colour);
		return true;
	}

	/**
	 * The theme colour item lists the colours; the one chosen is saved and the screen redrawn in
	 * it.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() != R.id.theme_colour) {
			return super.onOptionsItemSelected(item);
		}
		// Colours and names are matched by index, so the two arrays must stay in the same order.
		final int[] colours = getResources().getIntArray(R.array.theme_colours);
		new AlertDialog.Builder(this)
				.setTitle(R.string.theme_colour)
				.setItems(R.array.theme_colour_names, (dialog, which) -> {
					colorSettings.saveColor(colours[which]);
					// recreate rebuilds the screen and its pages after the colour is saved.
					recreate();
				})
				.show();
		return true;
	}

	/** The mail page's add control. */
	@Override
	public void addEmail() {
		// mailPage() is null while no MailFragment is attached.
		mailPage().addEmail();
	}

	/** The mail page's send control: choose the recipients, then send. */
	@Override
	public void sendMails() {
		mailPage().chooseRecipients();
	}

	/**
	 * Page 1 is the typefaces page, as PAGE says.
	 */
	@Override
	public void openTypefaceSettings() {
		((ViewPagerNative) findViewById(R.id.viewpager)).setCurrentItem(1);
	}

	@Override
	public void goBack() {
		onBackPressed();
	}

	@Override
	public void goHome() {
		// CLEAR_TOP closes the screens above a running launcher; in its standard launch mode the
		// launcher itself is finished and made again.
		startActivity(new Intent(this, TableContentsActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
	}

	private MailFragment mailPage() {
		// The first attached MailFragment; null when there is none.
		for (Fragment page : getSupportFragmentManager().getFragments()) {
			if (page instanceof MailFragment) {
				return (MailFragment) page;
			}
		}
		return null;
	}

	/** The settings screen shows none of the reading screens' controls. */
	@Override
	public void confirmGoToAccount(String link) {
	}

	@Override
	public void selectBackground(int bgId) {
	}

	@Override
	public void confirmFavorite() {
	}

	@Override
	public void confirmTypeface() {
	}

	@Override
	public void confirmGoToComments() {
	}

	@Override
	public void cancelFavorite() {
	}

	@Override
	public void cancelTypeface() {
	}

	@Override
	public void cancelGoToAccount() {
	}

	@Override
	public void cancelGoToComments() {
	}

	@Override
	public void toggleFavorite() {
	}

	@Override
	public void nextPage() {
	}

	@Override
	public void previousPage() {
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
	public void increaseText() {
	}

	@Override
	public void decreaseText() {
	}

	@Override
	public void showBiography() {
	}

	@Override
	public void showTypefaces() {
	}

	@Override
	public void showSocialNetworks() {
	}

	@Override
	public void toggleMicrophone() {
	}

	@Override
	public void openSearch() {
	}

	@Override
	public void showDetails() {
	}

	@Override
	public void showPictures() {
	}
}
