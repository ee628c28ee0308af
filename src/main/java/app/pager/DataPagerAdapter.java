/*
 * Pages the entries of a ContentCollection, building one card per position and splitting each
 * entry's indented text into chunk views of about three lines that end on whitespace. Preferences
 * give the font, text size and colour. A one-character measurement sets the characters per line,
 * and each chunk is trimmed to the length its measured view reports. Each built entry is also
 * stored by position in an array sized at construction. Text-size and gesture events are forwarded
 * to one PageCallbacks listener.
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
import app.contents.ContentCollection;

import java.util.ArrayList;

public class DataPagerAdapter extends PagerAdapter implements ContentTextViewNativeBiography.ContentCallbacks, PersonalLinearLayout.GestureCallbacks {

    /**
     * onScrolled receives the raw size and position from onTextSizeChanged, onScrollEnd follows
     * onTextSizeFinished, onExpand follows a long press or confirmed tap, and onCollapse follows a
     * double tap.
     */
    public interface PageCallbacks {
        void onScrolled(float size, int position);

        void onScrollEnd();

        void onExpand();

        void onCollapse();
    }

    /**
     * Dereferenced without a check by every forwarding callback, so setListener must run before
     * pages raise events.
     */
    private PageCallbacks listener;

    /**
     * Holds the entry built at each position; positions must stay below the entry count taken at
     * construction.
     */
    private final BiographyEntry[] itemCache;

    private final ContentCollection contents;

    private boolean wrapped = false;

    /**
     * Text size preference at the last split; a different stored value forces a rebuild on the
     * next page.
     */
    private float lastTextSize = 0.00f;

    private int charsPerLine = 0;

    private int widthSpec;

    private int heightSpec;

    private final Activity activity;

    /**
     * The page count and all entries come from contents; the cache length is fixed here from its
     * current entry count.
     */
    public DataPagerAdapter(Activity activity, BiographyEntry[] items, ContentCollection contents) {
        this.activity = activity;

        this.itemCache = new BiographyEntry[contents.getEntries().length];

        this.contents = contents;
    }

    @Override
    public void onTextSizeChanged(float size, int position) {
        // The size is forwarded as given, with no fallback to the stored preference.
        listener.onScrolled(size, position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    public void setListener (PageCallbacks listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        // Reads the collection on each call, so the count follows its current entries.
        return contents.getEntries().length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void onTextSizeFinished(float size, int position) {
        listener.onScrollEnd();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position)
    {
        LayoutInflater inflater =
                (LayoutInflater) OnelittleAngelApplication.instance.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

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

        // The entry's view fields are overwritten on each instantiate, pointing at the newest card
        // for that position.
        BiographyEntry thisEntry = contents.getEntries()[position];
        thisEntry.container = viewContainer;
        thisEntry.source = sourceView;

        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);

        widthSpec =
                View.MeasureSpec.makeMeasureSpec(dm.widthPixels, View.MeasureSpec.EXACTLY);

        heightSpec =
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);

        SharedPreferences prefs =
                OnelittleAngelApplication.instance.getSharedPreferences("SharedPreferences", Context.MODE_PRIVATE);

        String typeFaceString;

        Typeface tf;

        // A non-blank "type_face" preference is trimmed and loaded as fonts/<name>.ttf from
        // assets; blank or missing uses the default font file.
        if (!prefs.getString("type_face", "").trim().equals("")) {
            typeFaceString = prefs.getString("type_face", "");

            tf = Typeface.createFromAsset(OnelittleAngelApplication.instance.getAssets(), "fonts/" + typeFaceString.trim() + ".ttf");
        } else {
            tf = Typeface.createFromAsset(OnelittleAngelApplication.instance.getAssets(), "fonts/mtcorsva.ttf");
        }

        thisEntry.source.setTypeface(tf);

        // Zero means no stored size; otherwise the source label gets it divided by 1.5 in pixels,
        // so 27 gives 18 px.
        if (prefs.getFloat("text_size", 0.00f) != 0) {
            thisEntry.source.setTextSize(TypedValue.COMPLEX_UNIT_PX, prefs.getFloat("text_size", 0.00f) / 1.5f);
        }

        thisEntry.source.setTextColor(prefs.getInt("darkerRgb", 0));

        thisEntry.card = card;
        thisEntry.personalLayout = personalLayout;

        thisEntry.personalLayout.setActivity(activity);

        /*
         * Here we break up our stored biography into a list of textviews
         *
         * First we measure a single character to estimate how many fit on a line,
         * then we cut the text into chunks that end on whitespace
         */
        if (viewContainer.getChildCount() <= 1 || lastTextSize != prefs.getFloat("text_size", 0.00f))
        {
            // Records the size used so later pages with the same size and a filled container skip
            // the rebuild.
            lastTextSize = prefs.getFloat("text_size", 0.00f);

            if (thisEntry.paragraphs != null && thisEntry.paragraphs.size() != 0) {
                for (int i = 0; i < thisEntry.paragraphs.size(); i++) {
                    viewContainer.removeView(thisEntry.paragraphs.get(i));
                }
            }

            thisEntry.paragraphs =
                    new ArrayList<>();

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

            // Measured at exact screen width, its measured width minus two horizontal margins,
            // divided by the glyph width, gives charsPerLine.
            viewContainer.measure(widthSpec, heightSpec);

            charsPerLine =
                    (int) ((viewContainer.getMeasuredWidth() - (activity.getResources().getDimension(R.dimen.activity_horizontal_margin) * 2))
                            / dataViewSizing.getMeasuredWidth());

            dataViewSizing.getMeasuredHeight();

            ContentTextViewNativeBiography dataView = new ContentTextViewNativeBiography(activity);

            // finalSize starts at three lines' worth and is replaced by each chunk's consumed
            // length.
            int finalSize = charsPerLine * 3;
            int currentSize = 0;
            int iteration = -1;

            String maxSizeString;

            String indent = "  ";

            // Each pass consumes one chunk; the loop ends only because finalSize stays positive.
            while (currentSize < thisEntry.getIndentedSubText().length()) {
                final String checkString;

                final boolean finalize;

                // More than three lines left gives a non-final window of charsPerLine * 3
                // characters; otherwise the remainder is final. With 41 per line, 123 characters
                // are taken.
                if (thisEntry.getIndentedSubText().length() > charsPerLine * 3 + currentSize) {
                    checkString = indent + thisEntry.getIndentedSubText().substring(currentSize, charsPerLine * 3 + currentSize);

                    finalize = false;

                } else {
                    checkString = indent + thisEntry.getIndentedSubText().substring(currentSize, thisEntry.getIndentedSubText().length());
                    finalize = true;
                }

                wrapped = false;

                maxSizeString = checkString;

                while (!wrapped) {
                    // shorten the string by one character per pass until it ends on whitespace
                    if (maxSizeString.length() != 0 && !(Character.isWhitespace(maxSizeString.charAt(maxSizeString.length() - 1)))) {
                        maxSizeString = maxSizeString.substring(0, maxSizeString.length() - 1);
                    }

                    // When the string ends on whitespace it is attached and the card layout
                    // measured, so the view can report visibleLength.
                    if (maxSizeString.length() != 0 && Character.isWhitespace(maxSizeString.charAt(maxSizeString.length() - 1))) {
                        viewContainer.removeView(dataView);

                        dataView = new ContentTextViewNativeBiography(activity);
                        dataView.setIncludeFontPadding(false);
                        dataView.setText(maxSizeString);
                        viewContainer.addView(dataView);
                        thisEntry.personalLayout.measure(widthSpec, heightSpec);

                        // Only non-final chunks are cut to a non-zero visibleLength.
                        if (!finalize) {
                            if (dataView.visibleLength != 0) {
                                maxSizeString = maxSizeString.substring(0, dataView.visibleLength);
                            }
                        }

                        // A trailing newline is hidden but counted, so "end\n" shows "end" and
                        // advances 4.
                        if (maxSizeString.length() != 0 && maxSizeString.charAt(maxSizeString.length() - 1) == '\n') {
                            maxSizeString = maxSizeString.substring(0, maxSizeString.length() - 1);
                            finalSize = maxSizeString.length() + 1;
                        } else {
                            finalSize = maxSizeString.length();
                        }

                        // the first chunk carries the two-space indent, which is not part of the text
                        if (iteration == -1) {
                            finalSize -= 2;
                        }

                        // The measuring view is detached, and a fresh copy with callbacks is
                        // stored detached for later attachment.
                        viewContainer.removeView(dataView);

                        dataView = new ContentTextViewNativeBiography(activity);
                        dataView.setIncludeFontPadding(false);
                        dataView.setText(maxSizeString);
                        dataView.setCallbacks(this);
                        thisEntry.paragraphs.add(dataView);

                        wrapped = true;
                    } else {
                        // Reached only when no whitespace remains. The final remainder is taken
                        // whole, without the indent, and so is all the rest once a non-final
                        // chunk has shrunk to nothing.
                        if (finalize || maxSizeString.length() == 0) {
                            maxSizeString = thisEntry.getIndentedSubText().substring(currentSize, thisEntry.getIndentedSubText().length());
                            finalSize = maxSizeString.length();

                            dataView = new ContentTextViewNativeBiography(activity);
                            dataView.setIncludeFontPadding(false);
                            dataView.setText(maxSizeString);
                            dataView.setCallbacks(this);
                            viewContainer.addView(dataView);
                            thisEntry.personalLayout.measure(widthSpec, heightSpec);
                            viewContainer.removeView(dataView);
                            thisEntry.paragraphs.add(dataView);

                            wrapped = true;
                        }
                    }
                }

                // iteration leaves -1 after the first chunk; only that test uses it.
                if (currentSize == 0) {
                    iteration = 0;
                } else {
                    iteration++;
                }

                currentSize += finalSize;

                indent = "";
            }
        }

        // Stored chunks are attached in order when the container holds at most one child.
        if (viewContainer.getChildCount() <= 1) {
            for (int thisChild = 0; thisChild < thisEntry.paragraphs.size(); thisChild++) {
                viewContainer.addView(thisEntry.paragraphs.get(thisChild));
            }
        }

        sourceView.setText(thisEntry.getSourceLabel());

        // Pages other than position 1 start fully transparent unless the collection has one entry.
        if (position != 1 && contents.getEntries().length != 1) {
            ViewHelper.setAlpha(viewContainer, 0.0F);
            ViewHelper.setAlpha(card, 0.0F);
        }

        // Caches the finished entry under its position.
        itemCache[position] = thisEntry;

        thisEntry.source.setCallbacks(this);
        thisEntry.personalLayout.setCallbacks(this);

        container.addView(view);

        return view;
    }

    @Override
    public void onLongPress() {
        // Long press and confirmed single tap both expand; double tap collapses.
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
        // Forces every page to be re-created on notifyDataSetChanged.
        return POSITION_NONE;
    }
}
