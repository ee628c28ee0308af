/*
 * A fragment page that shows a title and a text, both passed in its arguments bundle. It can also
 * build that text from a catalog's author, book and faith names.
 */
package app.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sc.en.bouddhism.R;

import catalog.Catalog;
import model.Subject;

/**
 * A details page: a title and a text.
 */
public class PageEntry extends Fragment {

    public static PageEntry create(String title, String text) {
        PageEntry page = new PageEntry();
        // Arguments survive the platform recreating the fragment through its no-argument
        // constructor; fields set directly would not.
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("text", text);
        page.setArguments(args);
        return page;
    }

    /** The authors, books and faiths the pages of the entry come from. */
    public static PageEntry createFromCatalog(Catalog catalog, String key) {
        StringBuilder text = new StringBuilder();
        // Authors come first, then books, then faiths, one name per line. The trim removes the
        // last newline, and an empty catalog gives "".
        for (Catalog.Details details : new Catalog.Details[]{catalog.getAuthorDetails(), catalog.getBookDetails(), catalog.getMovementDetails()}) {
            for (Subject entry : details.getEntries()) {
                text.append(entry.getName()).append("\n");
            }
        }
        return create(key, text.toString().trim());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view itself.
        View view = inflater.inflate(R.layout.page_entry, container, false);
        ((TextView) view.findViewById(R.id.page_title)).setText(getArguments().getString("title"));
        ((TextView) view.findViewById(R.id.page_text)).setText(getArguments().getString("text"));
        return view;
    }
}
