/*
 * Pages an array of biography entries in a ViewPager, inflating one card per position and cutting
 * each entry's indented text into separate text views of about three lines each. instantiateItem
 * reads font, text size and colour from shared preferences. It measures one "a" to estimate
 * characters per line, then slices the text into chunks that end on whitespace, each trimmed to
 * the length the measured view reports. Text-size and gesture callbacks from the chunk views and
 * the card layout go to one PageCallbacks listener. The split state fields are shared by all pages
 * and are rewritten on every instantiateItem call.
 */
package app.pager;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.CardView;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.sc.en.bouddhism.OnelittleAngelApplication;
import com.sc.en.bouddhism.R;
import com.sc.en.bouddhism.layers.mvp.common.customs.textviews.ContentTextViewNativeBiography;
import com.sc.en.bouddhism.layers.mvp.common.layouts.linearlayouts.PersonalLinearLayout;

import com.nineoldandroids.view.ViewHelper;
import app.biography.BiographyEntry;
import app.browse.BrowseView;

import java.util.ArrayList;

public class ContentPagerAdapter extends PagerAdapter implements ContentTextViewNativeBiography.ContentCallbacks, PersonalLinearLayout.GestureCallbacks {

    /**
     * Outward events of the adapter: onScrolled carries the size and position from
     * onTextSizeChanged, onScrollEnd follows onTextSizeFinished, onExpand follows a long press or
     * confirmed single tap, and onCollapse follows a double tap.
     */
    public interface PageCallbacks {
        void onScrolled(float size, int position);

        void onScrollEnd();

        void onExpand();

        void onCollapse();
    }

    /**
     * Set through setListener; every forwarding callback dereferences it without a check, so it
     * must be set before any page can raise an event.
     */
    private PageCallbacks listener;

    /**
     * Kept as passed in; its length is the page count and each index is a page position.
     */
    private final BiographyEntry[] items;

    /**
     * Entry of the latest instantiateItem call, so after several pages are built it refers to the
     * last one created, not necessarily the visible one.
     */
    private BiographyEntry currentItem;

    /**
     * Exit flag of the inner chunk loop, reset to false before each chunk.
     */
    private boolean wrapped = false;

    /**
     * Text size preference seen at the last split; a different stored value forces the next
     * instantiateItem to split again.
     */
    private float lastTextSize = 0.00f;

    private int charsPerLine = 0;

    /**
     * Exact screen width spec, rebuilt on each instantiateItem and used for every measuring pass.
     */
    private int widthSpec;

    /**
     * Unspecified height, so measured views grow to fit all their text.
     */
    private int heightSpec;

    /**
     * Assigned in instantiateItem; onTextSizeChanged reads it for a zero size, so that path needs
     * at least one page built first.
     */
    private SharedPreferences prefs;

    private Typeface typeface;

    private final Activity activity;

    /**
     * Stores only the activity and the items array; no listener is set here.
     */
    public ContentPagerAdapter(
            Activity activity,
            BiographyEntry[] items,
            BrowseView parent)
    {
        this.activity = activity;

        this.items = items;
    }

    @Override
    public void onTextSizeChanged(float size, int position) {
        // A zero size falls back to the stored "text_size" preference, which itself defaults to 0.
        if (size == 0) {
            listener.onScrolled(prefs.getFloat("text_size", 0.00f), position);
        } else {
            listener.onScrolled(size, position);
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The object is the page view returned by instantiateItem, matching the identity test in
        // isViewFromObject.
        container.removeView((View) object);
    }

    /**
     * Returns the array held by the adapter, not a copy.
     */
    public BiographyEntry[] getItems() {
        return items;
    }

    public void setListener (PageCallbacks listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return items.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void onTextSizeFinished(float size, int position) {
        // Size and position are ignored; only the end of the change is signalled.
        listener.onScrollEnd();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position)
    {
        LayoutInflater inflater =
                (LayoutInflater) OnelittleAngelApplication.instance.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Inflated without a parent; it is attached to the pager container just before returning.
        View view =
                inflater.inflate(R.layout.contents_card, null, false);

        LinearLayout viewContainer = view
                .findViewById(R.id.ll_txt_view);

        ContentTextViewNativeBiography sourceView = view
                .findViewById(R.id.source);

        CardView card = view
                .findViewById(R.id.card_contents);

        PersonalLinearLayout personalLayout = view
                .findViewById(R.id.contents_card_layout);

        // The entry's view fields are overwritten on every instantiate, so they point at the
        // newest card built for that position.
        currentItem = items[position];
        currentItem.container = viewContainer;
        currentItem.source = sourceView;

        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);

        widthSpec =
                View.MeasureSpec.makeMeasureSpec(dm.widthPixels, View.MeasureSpec.EXACTLY);

        heightSpec =
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);

        prefs =
                OnelittleAngelApplication.instance.getSharedPreferences("SharedPreferences", Context.MODE_PRIVATE);

        String typeFaceString;

        // A non-blank "type_face" preference is trimmed and loaded as fonts/<name>.ttf from
        // assets, for example " abc " gives "fonts/abc.ttf"; blank or missing uses the bundled
        // default font.
        if (!prefs.getString("type_face", "").trim().equals("")) {
            typeFaceString = prefs.getString("type_face", "");

            typeface = Typeface.createFromAsset(OnelittleAngelApplication.instance.getAssets(), "fonts/" + typeFaceString.trim() + ".ttf");
        } else {
            typeface = Typeface.createFromAsset(OnelittleAngelApplication.instance.getAssets(), "fonts/mtcorsva.ttf");
        }

        currentItem.source.setTypeface(typeface);

        // Zero means no stored size, leaving the view's default; otherwise the source label gets
        // the stored size divided by 1.5 in pixels, so 30 gives 20 px.
        if (prefs.getFloat("text_size", 0.00f) != 0) {
            currentItem.source.setTextSize(TypedValue.COMPLEX_UNIT_PX, prefs.getFloat("text_size", 0.00f) / 1.5f);
        }

        // With no stored "darkerRgb", colour int 0 is used, which is fully transparent.
        currentItem.source.setTextColor(prefs.getInt("darkerRgb", 0));

        currentItem.card = card;
        currentItem.personalLayout = personalLayout;

        personalLayout.bringToFront();
        currentItem.personalLayout.setActivity(activity);

        /*
         * Here we break up our stored biography into a list of textviews
         *
         * First we measure a single character to estimate how many fit on a line,
         * then we cut the text into chunks that end on whitespace
         */
        if (viewContainer.getChildCount() <= 1 || lastTextSize != prefs.getFloat("text_size", 0.00f))
        {
            // Records the size used by this split so later pages with the same size and a filled
            // container skip the rebuild.
            lastTextSize = prefs.getFloat("text_size", 0.00f);

            // Views from an earlier split are detached before the list is replaced.
            if (currentItem.paragraphs != null && currentItem.paragraphs.size() != 0) {
                for (int i = 0; i < currentItem.paragraphs.size(); i++) {
                    viewContainer.removeView(currentItem.paragraphs.get(i));
                }
            }

            currentItem.paragraphs =
                    new ArrayList<>();

            // Measuring probe: one "a" with font padding off, measured unconstrained, gives the
            // glyph width used below.
            ContentTextViewNativeBiography dataViewSizing =
                    new ContentTextViewNativeBiography(activity);

            dataViewSizing.setLayoutParams(
                    new ViewGroup.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT));

            dataViewSizing.setIncludeFontPadding(false);

            dataViewSizing.setText("a");

            dataViewSizing.measure(
                    View.MeasureSpec.UNSPECIFIED,
                    View.MeasureSpec.UNSPECIFIED);

            // The container is measured at screen width so its measured width can be read below.
            viewContainer.measure(widthSpec, heightSpec);

            // This is characters per line: usable width divided by the width of one "a".
            // For example, 1080 px minus two 48 px margins, divided by a 24 px glyph, gives 41. A
            // chunk is then sized at three such lines.
            charsPerLine =
                    (int) ((viewContainer.getMeasuredWidth() - (activity.getResources().getDimension(R.dimen.activity_horizontal_margin) * 2))
                            / dataViewSizing.getMeasuredWidth());

            dataViewSizing.getMeasuredHeight();

            // Placeholder that the first whitespace-ending chunk removes and replaces.
            ContentTextViewNativeBiography dataView = new ContentTextViewNativeBiography(activity);

            // Offset into the indented text and the length consumed by each chunk; iteration stays
            // -1 only until the first chunk is done.
            int finalSize = charsPerLine * 3;
            int currentSize = 0;
            int iteration = -1;

            String maxSizeString;

            // Prepended to the first chunk only and cleared at the end of each pass.
            String indent = "  ";

            // Each pass consumes finalSize characters of the indented text. The loop relies on
            // finalSize being positive, so a chunk with no whitespace in it is consumed together
            // with the rest of the text.
            while (currentSize < currentItem.getIndentedSubText().length()) {
                final String checkString;

                final boolean finalize;

                // If more than three lines of text remain, the window is the next charsPerLine * 3
                // characters and is not final; otherwise it is the whole remainder and is final.
                // With charsPerLine 41 and 500 characters at offset 0, the window is characters 0
                // to 123 plus the indent, 125 in all.
                if (currentItem.getIndentedSubText().length() > charsPerLine * 3 + currentSize) {
                    checkString = indent + currentItem.getIndentedSubText().substring(currentSize, charsPerLine * 3 + currentSize);

                    finalize = false;

                } else {
                    checkString = indent + currentItem.getIndentedSubText().substring(currentSize, currentItem.getIndentedSubText().length());
                    finalize = true;
                }

                wrapped = false;

                maxSizeString = checkString;

                while (!wrapped) {
                    // shorten the string by one character per pass until it ends on whitespace
                    if (maxSizeString.length() != 0 && !(Character.isWhitespace(maxSizeString.charAt(maxSizeString.length() - 1)))) {
                        maxSizeString = maxSizeString.substring(0, maxSizeString.length() - 1);
                    }

                    // Once the string ends on whitespace, it is attached and the whole card layout
                    // is measured, so the chunk view can report its visibleLength.
                    if (maxSizeString.length() != 0 && Character.isWhitespace(maxSizeString.charAt(maxSizeString.length() - 1))) {
                        viewContainer.removeView(dataView);

                        dataView = new ContentTextViewNativeBiography(activity);
                        dataView.setIncludeFontPadding(false);
                        dataView.setText(maxSizeString);
                        viewContainer.addView(dataView);
                        currentItem.personalLayout.measure(widthSpec, heightSpec);

                        // A non-final chunk is cut to the view's visibleLength when that is
                        // non-zero; the final chunk keeps all its text.
                        if (finalize == false) {
                            if (dataView.visibleLength != 0) {
                                maxSizeString = maxSizeString.substring(0, dataView.visibleLength);
                            }
                        }

                        // A trailing newline is dropped from the displayed text but still counted
                        // in finalSize, so the next chunk starts after it: "word\n" shows "word"
                        // and advances 5.
                        if (maxSizeString.length() != 0 && maxSizeString.charAt(maxSizeString.length() - 1) == '\n') {
                            maxSizeString = maxSizeString.substring(0, maxSizeString.length() - 1);
                            finalSize = maxSizeString.length() + 1;
                        } else {
                            finalSize = maxSizeString.length();
                        }

                        // the first chunk carries the two-space indent, which is not part of the text
                        if (iteration == -1) {
                            // For example "  Once upon " is 12 characters long but consumes only
                            // 10 of the text.
                            finalSize -= 2;
                        }

                        // The measuring view is detached, and a fresh view with the same text is
                        // stored detached and wired to this adapter's callbacks.
                        viewContainer.removeView(dataView);

                        dataView = new ContentTextViewNativeBiography(activity);
                        dataView.setIncludeFontPadding(false);
                        dataView.setText(maxSizeString);
                        dataView.setCallbacks(this);
                        // Chunk views are collected here and attached to the container in order
                        // after the split.
                        currentItem.paragraphs.add(dataView);

                        wrapped = true;
                    } else {
                        // This branch is reached only when the text has no whitespace left. A
                        // non-final chunk keeps shrinking until a whitespace is found. The final
                        // remainder is stored whole, without the indent, and so is all the rest
                        // once a non-final chunk has shrunk to nothing.
                        if (finalize || maxSizeString.length() == 0) {
                            maxSizeString = currentItem.getIndentedSubText().substring(currentSize, currentItem.getIndentedSubText().length());
                            finalSize = maxSizeString.length();

                            dataView = new ContentTextViewNativeBiography(activity);
                            dataView.setIncludeFontPadding(false);
                            dataView.setText(maxSizeString);
                            dataView.setCallbacks(this);
                            // Attached only for the measuring pass, then detached before storing,
                            // like the whitespace-ending chunks.
                            viewContainer.addView(dataView);
                            currentItem.personalLayout.measure(widthSpec, heightSpec);
                            viewContainer.removeView(dataView);
                            currentItem.paragraphs.add(dataView);

                            wrapped = true;
                        }
                    }
                }

                // After the first chunk iteration becomes 0 and then counts up; only its -1 test
                // affects the result.
                if (currentSize == 0) {
                    iteration = 0;
                } else {
                    iteration++;
                }

                // Advances the offset by what the chunk consumed, including any dropped newline or
                // excluding the indent.
                currentSize += finalSize;

                indent = "";
            }
        }

        // Attaches the stored chunk views in order when the container holds at most one child,
        // which is the case right after a rebuild.
        if (viewContainer.getChildCount() <= 1) {
            for (int thisChild = 0; thisChild < currentItem.paragraphs.size(); thisChild++) {
                viewContainer.addView(currentItem.paragraphs.get(thisChild));
            }
        }

        sourceView.setText(currentItem.getSourceLabel());

        // Every page except position 1 starts fully transparent, unless there is only one item.
        if (position != 1 && items.length != 1) {
            ViewHelper.setAlpha(viewContainer, 0.0F);
            ViewHelper.setAlpha(card, 0.0F);
        }

        currentItem.source.setCallbacks(this);
        currentItem.personalLayout.setCallbacks(this);

        // The returned view is the page key that isViewFromObject and destroyItem compare against.
        container.addView(view);

        return view;
    }

    @Override
    public void onLongPress() {
        // Long press and confirmed single tap both expand; fling and single tap up do nothing.
        listener.onExpand();
    }

    @Override
    public void onSingleTapConfirmed() {
        listener.onExpand();
    }

    @Override
    public void onDoubleTap() {
        listener.onCollapse();
    }

    @Override
    public void onFling() {

    }

    @Override
    public void onSingleTapUp() {

    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager drop and re-create every page on notifyDataSetChanged,
        // which runs the split check again.
        return POSITION_NONE;
    }
}
