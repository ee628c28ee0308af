package app.fragment2;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/**
 * Base of the settings pager's adapter; keeps the context its page titles are read from.
 */
public abstract class BasePagerAdapter extends FragmentPagerAdapter {

    /**
     * Not set by this constructor; a subclass must assign it before page titles are read.
     */
    protected Context context;

    public BasePagerAdapter(FragmentManager fm) {
        super(fm);
    }
}
