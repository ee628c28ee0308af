/*
 * Pager adapter for five fixed sections whose fragments are created once in the constructor and
 * then served by position. The position of each fragment in the list, the matching case in
 * getPageTitle and the constant in getCount must stay in step. Adding or reordering a section
 * means changing all three.
 */
package app.fragment2;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.sc.en.bouddhism.R;

import app.movements.MovementsFragment;

import app.typeface.TypefacesFragment;

import app.tips.TipsFragment;

import app.mail.MailFragment;

import notifications.NotificationsFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Адаптер пейджера разделов
 */
public class ContentsPagerAdapter extends BasePagerAdapter {

    private final List<LazyViewFragment> pages;

    public ContentsPagerAdapter(Context context, FragmentManager fm) {
        super(fm);
        // The context is kept only so that getPageTitle can resolve string resources.
        this.context = context;
        pages = new ArrayList<>();
        // Insertion order defines positions 0 to 4, and getPageTitle assumes this exact order.
        pages.add(MovementsFragment.newInstance());
        pages.add(TypefacesFragment.newInstance());
        pages.add(TipsFragment.newInstance());
        pages.add(MailFragment.newInstance());
        pages.add(NotificationsFragment.newInstance());
    }

    @Override
    public Fragment getItem(int position) {
        // The same fragment instance is returned each time for a position, because none are
        // created here after the constructor.
        return pages.get(position);
    }

    /**
     * Returns the field itself, so callers see and can change the adapter's own list.
     */
    public List<LazyViewFragment> getPages() {
        return pages;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        switch (position) {
            case 0:
                return context.getResources().getString(R.string.movements_nav_title);
            case 1:
                return context.getResources().getString(R.string.typefaces_nav_title);
            case 2:
                return context.getResources().getString(R.string.tips_nav_title);
            case 3:
                return context.getResources().getString(R.string.mail);
            case 4:
                return context.getResources().getString(R.string.notifications_nav_title);
            default:
                // Any position outside 0 to 4 has no title.
                return null;
        }
    }

    @Override
    public int getCount() {
        // This constant equals the number of pages added in the constructor.
        return 5;
    }
}
