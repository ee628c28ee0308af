/*
 * Supplies five tab fragments, created once in the constructor in the order home, authors,
 * movements, themes and books, with titles from string resources. context and fragments are
 * inherited fields filled here.
 */
package app.pager;

import android.content.Context;
import android.support.v4.app.FragmentManager;

import com.sc.en.bouddhism.R;

import app.dailycontent.HomePageFragment;
import app.book.list.AuthorsFragment;
import app.tablecontents.movements.MovementsFragment;
import app.theme.ThemeFragment;
import app.events.BooksFragment;
import tabs.TabFragment;

import java.util.ArrayList;

public class TabsPagerAdapter extends FragmentTabsAdapter {

    public TabsPagerAdapter(Context context, FragmentManager supportFragmentManager) {
        super(supportFragmentManager);

        this.context = context;

        fragments = new ArrayList<>();

        // List order is the tab order; getFragment indexes this list directly.
        fragments.add(HomePageFragment.newInstance());
        fragments.add(AuthorsFragment.newInstance());
        fragments.add(MovementsFragment.newInstance());
        fragments.add(ThemeFragment.newInstance());
        fragments.add(BooksFragment.newInstance());
    }

    @Override
    public CharSequence getPageTitle(int position) {
        switch (position) {
            case 0:
                return context.getResources().getString(R.string.homepage_title);
            case 1:
                return context.getResources().getString(R.string.authors_title);
            case 2:
                // Position 2 pairs MovementsFragment with the faiths_title string.
                return context.getResources().getString(R.string.faiths_title);
            case 3:
                return context.getResources().getString(R.string.themes_title);
            case 4:
                return context.getResources().getString(R.string.books_title);
        }
        // Any position outside 0 to 4 has no title.
        return null;
    }

    @Override
    public TabFragment getFragment(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        // Fixed at five, matching the number of fragments added in the constructor.
        return 5;
    }
}
