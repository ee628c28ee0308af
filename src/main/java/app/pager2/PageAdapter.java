/*
 * Supplies the fragments of a view pager built from a catalog: one page per catalog section,
 * followed by up to three detail pages when the application's details setting is on. The list is
 * built once in the constructor and then only read by position through getCount, getItem and
 * getEntry. Every page title is an empty string.
 */
package app.pager2;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.sc.en.bouddhism.OnelittleAngelApplication;

import app.fragment.PageEntry;

import catalog.Catalog;

import java.util.ArrayList;
import java.util.List;

public class PageAdapter extends FragmentPagerAdapter {
    /**
     * Order is page order: section pages first, in the catalog's section order, then detail pages.
     */
    public List<PageEntry> entries;

    public PageAdapter(Context context, FragmentManager fm, Catalog catalog, String key) {
        super(fm);

        if (entries == null) {
            entries = new ArrayList<PageEntry>();
            for (int i = 0; i < catalog.getSections().size(); i++) {
                // Each section page uses only the first key and the first value of that section,
                // so every section must hold at least one entry.
                entries.add(PageEntry.create(catalog.getSections().valueAt(i).keyAt(0), catalog.getSections().valueAt(i).valueAt(0)));
            }

            // Settings are refreshed before isDetailsEnabled is read, so the adapter uses the
            // value current at construction; a later change does not alter an existing adapter.
            OnelittleAngelApplication.instance.refreshSettings();
            if(OnelittleAngelApplication.instance.isDetailsEnabled()) {
                // Each detail kind adds a page only when present with at least one entry, and all
                // three use the same createFromCatalog call; for example, four sections with
                // author and book details but empty movement details give six pages.
                if (catalog.getAuthorDetails() != null && catalog.getAuthorDetails().getEntries().size() != 0) {
                    entries.add(PageEntry.createFromCatalog(catalog, key));
                }
                if (catalog.getBookDetails() != null && catalog.getBookDetails().getEntries().size() != 0) {
                    entries.add(PageEntry.createFromCatalog(catalog, key));
                }
                if (catalog.getMovementDetails() != null && catalog.getMovementDetails().getEntries().size() != 0) {
                    entries.add(PageEntry.createFromCatalog(catalog, key));
                }
            }
        }
    }

    public PageEntry getEntry(int i) {
        return entries.get(i);
    }

    @Override
    public int getCount() {
        return entries.size();
    }

    @Override
    public PageEntry getItem(int i) {
        return entries.get(i);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return "";
    }
}
