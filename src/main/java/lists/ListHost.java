/*
 * Adapts the home list to the day's content. Once a quote exists, getCount exposes three cards.
 * getView fills card 0 with the quote, card 1 with the picture and its entry's name, and card 2
 * with the biography. Holders are created on demand, one per position, and kept in holders; the
 * list's convertView is ignored. attachListView turns the first visible card's offset into a
 * fraction of the list and reports it, with the item count, to a ScrollCallback that may be
 * replaced or null.
 */
package lists;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.media.SoundPool;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sc.en.bouddhism.R;
import com.sc.en.bouddhism.layers.mvp.common.customs.textviews.ContentTextViewNativeBiography;
import com.sc.en.bouddhism.layers.mvp.tablecontents.fragments.homepage.views.listviews.HomePageListView;

import java.util.ArrayList;
import java.util.List;

import app.dailycontent.DailyContent;
import model.BiographyResult;
import model.BiographySource;

/**
 * The home list's adapter: three cards, the quote, the picture and the biography of the day, and
 * the list's scroll reported to a ScrollCallback.
 */
public class ListHost extends BaseAdapter {

    /**
     * One title per card, by position; its length sets the number of cards.
     */
    private static final int[] TITLES = {R.string.quote_of_day_title, R.string.picture_of_day_title, R.string.biography_of_day_title};

    /**
     * Index i holds the card for position i. Nothing here removes an entry, so each card is
     * inflated once and reused.
     */
    public final List<Holder> holders = new ArrayList<>();
    public Context context;
    public SoundPool soundPool;
    private final DailyContent content;
    private ScrollCallback scrollCallback;
    /**
     * Used only when a new holder is inflated, so setCardLayoutId does not change cards that
     * already exist.
     */
    private int cardLayoutId = R.layout.homepage_card;

    public ListHost(Context context, ScrollCallback scrollCallback, DailyContent content) {
        this.context = context;
        this.scrollCallback = scrollCallback;
        this.content = content;
    }

    public void setScrollCallback(ScrollCallback scrollCallback) {
        this.scrollCallback = scrollCallback;
    }

    public void setCardLayoutId(int cardLayoutId) {
        this.cardLayoutId = cardLayoutId;
    }

    /** Reports the list's scroll: the share of the list scrolled past and the number of cards. */
    public void attachListView(HomePageListView listView) {
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int first, int visible, int total) {
                // Skips the report while there is no child or the first child has no height yet,
                // which would make the division meaningless.
                if (scrollCallback != null && view.getChildCount() > 0 && view.getChildAt(0).getHeight() > 0) {
                    View top = view.getChildAt(0);
                    // The fractional first row is first minus the top card's getTop divided by its
                    // height; getTop is zero or negative once the card starts scrolling off. That
                    // value is then divided by the item count. Example: first 1, top at -150 of
                    // height 600, total 3 gives (1 + 0.25) / 3 ≈ 0.417.
                    scrollCallback.onScroll((first - top.getTop() / (float) top.getHeight()) / total, total);
                }
            }
        });
    }

    @Override
    public int getCount() {
        // No cards until the quote has loaded, because getView reads the quote for card 0 without
        // a null check.
        return content.getQuote() == null ? 0 : TITLES.length;
    }

    @Override
    public Object getItem(int position) {
        // Null for a position whose holder getView has not yet created.
        return position < holders.size() ? holders.get(position).content : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Fills holders up to this position, so a first request for position 2 also inflates the
        // cards for positions 0 and 1.
        while (holders.size() <= position) {
            holders.add(new Holder(LayoutInflater.from(context).inflate(cardLayoutId, parent, false)));
        }
        Holder holder = holders.get(position);
        ((TextView) holder.rootLayout.findViewById(R.id.homepage_card_title)).setText(TITLES[position]);
        BiographySource quote = content.getQuote();
        // Card 1 uses the picture item, or the picture author when the item has no name; the other
        // cards use the biography or its author in the same way.
        BiographyResult entry = position == 1 ? named(content.getPictureItem(), content.getPictureAuthor())
                : named(content.getBiography(), content.getBiographyAuthor());
        // Card 0 puts the quote's text in the title and its source in the name. The other cards
        // have no title text and show the entry's name, or nothing when the entry is null.
        holder.content = position == 0 ? quote : entry;
        holder.titleData = position == 0 ? quote.getText() : null;
        // Only card 2 gets body text, and only when both its entry and the entry's biography
        // exist.
        holder.bodyData = position == 2 && entry != null && entry.getBiography() != null ? entry.getBiography().getText() : null;
        ((TextView) holder.rootLayout.findViewById(R.id.name)).setText(position == 0 ? quote.getSource() : entry == null ? null : entry.getName());
        show(holder.titleText, (CharSequence) holder.titleData);
        show(holder.bodyText, (CharSequence) holder.bodyData);
        // The picture shows only on card 1 and only once a bitmap has loaded; otherwise the view
        // is GONE.
        holder.pictureView.setVisibility(position == 1 && content.getPicture() != null ? View.VISIBLE : View.GONE);
        if (position == 1 && content.getPicture() != null) {
            holder.pictureView.setBackground(new BitmapDrawable(context.getResources(), content.getPicture()));
        }
        return holder.rootLayout;
    }

    /** The one of the two results that has a name (a lookup leaves the other empty or null). */
    private static BiographyResult named(BiographyResult first, BiographyResult second) {
        // Returns first when it has a name, otherwise second, even if second is null. For example,
        // a picture item with no name falls back to the picture author.
        return first != null && first.getName() != null ? first : second;
    }

    private static void show(TextView view, CharSequence text) {
        view.setText(text);
        // Null text hides the view so it takes no space; any non-null text, even empty, shows it.
        view.setVisibility(text == null ? View.GONE : View.VISIBLE);
    }

    /** The views of one card and the data they show. */
    public static class Holder {
        public View rootLayout;
        public Object content;
        public ContentTextViewNativeBiography titleText;
        public ContentTextViewNativeBiography bodyText;
        public Object titleData;
        public Object bodyData;
        public View pictureView;

        Holder(View rootLayout) {
            this.rootLayout = rootLayout;
            titleText = rootLayout.findViewById(R.id.quote_of_day);
            bodyText = rootLayout.findViewById(R.id.biography_of_day);
            pictureView = rootLayout.findViewById(R.id.picture_of_day);
        }
    }

    /** Told how far the list has scrolled. */
    public interface ScrollCallback {
        void onScroll(float percent, int count);
    }
}
