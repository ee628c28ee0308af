package app.pager;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

import tabs.TabFragment;

/**
 * Pager adapter of the table of contents: each page is a tab fragment made by getFragment.
 */
public abstract class FragmentTabsAdapter extends FragmentPagerAdapter {

	/**
	 * Subclasses set context and fragments; this class only reads pages through getFragment.
	 */
	protected Context context;
	protected List<TabFragment> fragments;

	public FragmentTabsAdapter(FragmentManager fm) {
		super(fm);
	}

	/**
	 * FragmentPagerAdapter calls this only for a position whose fragment it does not already hold.
	 */
	public abstract TabFragment getFragment(int position);

	@Override
	public Fragment getItem(int position) {
		return getFragment(position);
	}
}
