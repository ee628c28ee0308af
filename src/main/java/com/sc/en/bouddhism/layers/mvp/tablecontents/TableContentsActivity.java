package com.sc.en.bouddhism.layers.mvp.tablecontents;

import android.os.Bundle;
import base.BaseActivity;
import android.widget.ScrollView;

import com.sc.en.bouddhism.R;
import com.sc.en.bouddhism.layers.mvp.common.customs.viewpagers.ViewPagerNative;

/**
 * The launcher: the table of contents, a pager of five tabs in a scroll view.
 */
public class TableContentsActivity extends BaseActivity {

	public ScrollView scrollView;
	public ViewPagerNative viewPager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_table_contents);
		scrollView = findViewById(R.id.scroll_view);
		viewPager = findViewById(R.id.viewpager);
	}
}
