package com.sc.en.bouddhism.layers.mvp.tablecontents;

import android.app.Dialog;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import base.BaseActivity;
import android.widget.ScrollView;

import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.sc.en.bouddhism.OnelittleAngelApplication;
import com.sc.en.bouddhism.R;
import com.sc.en.bouddhism.layers.mvp.common.customs.spinkits.SpinnerStyle;
import com.sc.en.bouddhism.layers.mvp.common.customs.viewpagers.ViewPagerNative;

import app.dailycontent.HomePageFragment;
import app.pager.TabsPagerAdapter;
import app.spinner.SpinnerFactory;
import tint.SpinnerAnimator;

/**
 * The launcher: the table of contents, a pager of five tabs in a scroll view. The tabs size the
 * pager (viewPager), the container of tab strip and pager (contentContainer) and the frame behind
 * it (borderLayout) to fit their lists. The home list's scroll moves the tab strip.
 */
public class TableContentsActivity extends BaseActivity implements HomePageFragment.ScrollListener {

	/** Shown by the home tab while the content of the day loads. */
	public static Dialog progressDialog;
	public static boolean reopenedFromTab;
	public static boolean homePageRequested;
	/** Height of the tab strip above the pager, in pixels. */
	public static int headerHeight;
	/** Set when the screen is restored, returned to or reloaded: the next tab shown skips its first sizing. */
	public static boolean isRestoring;
	public static boolean isReturning;
	public static boolean isReloading;
	/** Key of the tab shown last. */
	public static String currentTab;

	public ScrollView scrollView;
	public ViewPagerNative viewPager;
	public LinearLayout contentContainer;
	public FrameLayout borderLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_table_contents);
		// True only when the activity is rebuilt from saved state.
		isRestoring = savedInstanceState != null;
		headerHeight = getResources().getDimensionPixelSize(R.dimen.tab_strip_height);
		// Replaced on each creation; onDestroy dismisses it.
		progressDialog = createProgressDialog();
		scrollView = findViewById(R.id.scroll_view);
		contentContainer = findViewById(R.id.content_layout);
		borderLayout = findViewById(R.id.border_layout);
		viewPager = findViewById(R.id.viewpager);
		// All five tabs stay alive, so no tab has its view destroyed and rebuilt.
		viewPager.setOffscreenPageLimit(4);
		viewPager.setAdapter(new TabsPagerAdapter(this, getSupportFragmentManager()));
		SmartTabLayout tabs = findViewById(R.id.view_pager_tab);
		// 0 when no colour is saved, which gives a transparent indicator.
		tabs.setSelectedIndicatorColors(OnelittleAngelApplication.instance.getPreferences().getInt("darkerRgb", 0));
		tabs.setViewPager(viewPager);
	}

	/** A dialog showing a spinner in the theme colour, turning while it shows. */
	private Dialog createProgressDialog() {
		SpinnerAnimator spinner = SpinnerFactory.createSpinner(SpinnerStyle.FADING_CIRCLE);
		ImageView view = new ImageView(this);
		view.setImageDrawable(spinner);
		int size = getResources().getDimensionPixelSize(R.dimen.progress_spinner_size);
		Dialog dialog = new Dialog(this);
		dialog.setContentView(view, new ViewGroup.LayoutParams(size, size));
		// The spinner turns only while the dialog shows.
		dialog.setOnShowListener(d -> spinner.start());
		dialog.setOnDismissListener(d -> spinner.stop());
		return dialog;
	}

	/** Moves the tab strip up with the home list, out of sight once one card has scrolled past. */
	@Override
	public void onScroll(float percent, int count) {
		// percent × count is clamped to 1: at 0.5 the strip moves up half of headerHeight, at 1 or
		// more all of it.
		findViewById(R.id.view_pager_tab).setTranslationY(-Math.min(percent * count, 1f) * headerHeight);
	}

	@Override
	protected void onDestroy() {
		// Dismissed before the activity goes, so its window does not outlive it.
		progressDialog.dismiss();
		super.onDestroy();
	}
}
