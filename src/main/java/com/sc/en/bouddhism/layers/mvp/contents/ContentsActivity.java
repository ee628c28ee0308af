package com.sc.en.bouddhism.layers.mvp.contents;

import android.os.Bundle;

import com.sc.en.bouddhism.R;

import base.BaseActivity;

/**
 * The contents screen of a catalog entry; it reads which tab opened it and the entry's name.
 */
public class ContentsActivity extends BaseActivity {

	public String from;
	public String fromFragment;
	public String name;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		from = getIntent().getStringExtra(getString(R.string.from));
		fromFragment = getIntent().getStringExtra(getString(R.string.fromFragment));
		name = getIntent().getStringExtra(from);
	}
}
