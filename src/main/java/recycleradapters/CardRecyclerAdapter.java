/*
 * Lists one level of a card's accordion. onBindViewHolder fills each row and wires a tap to either
 * expand the row or open its contents. It also re-expands a row, without animation, when the saved
 * path in preferences points at it. The first expansion of a row inflates a nested recycler whose
 * adapter is a CardRecyclerAdapter one level deeper, using card_layout for children and
 * content_layout for leaf contents. The row is then handed to AccordionAnimator. Rows share state
 * through panels and through the application preferences, which hold measured heights, the text
 * colour and the saved path.
 */
package recycleradapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sc.en.bouddhism.OnelittleAngelApplication;
import com.sc.en.bouddhism.R;
import com.sc.en.bouddhism.layers.mvp.common.graphics.Arrow;
import com.sc.en.bouddhism.layers.mvp.contents.ContentsActivity;
import com.sc.en.bouddhism.layers.mvp.tablecontents.models.base.views.recyclerviews.BaseRecyclerView;

import java.util.ArrayList;
import java.util.List;

import app.animation.ActivityTransitions;
import app.contents.list.CardListAdapter;
import app.tablecontents.animation.AccordionAnimator;
import base.BaseActivity;
import entries.AuthorEntry;
import touch.FontTouchHandler;

/**
 * The rows inside an open card (level 0) or inside an open panel (level 1): a tap opens or closes a
 * row that has rows of its own, a tap on a leaf opens its contents; the saved path reopens them.
 */
public class CardRecyclerAdapter extends RecyclerView.Adapter<CardRecyclerAdapter.ContentPanel> {

    /**
     * Every holder bound so far. toggle scans it to tell whether another row at this level is
     * open.
     */
    public final List<ContentPanel> panels = new ArrayList<>();
    public final List<? extends AuthorEntry> items;
    private final Context context;
    /**
     * 0 for rows inside a card and 1 for rows inside a panel; it indexes the saved path at level +
     * 1.
     */
    private final int level;
    private final int layoutResId;
    /**
     * Names the tab. It is both the preferences key of the saved path and the extra key for the
     * title of the opened entry.
     */
    private final String prefKey;
    private final CardListAdapter cardListAdapter;
    private final CardListAdapter.CardHolder cardHolder;
    /**
     * The row that opened this adapter, or null at the top level; its position is matched against
     * path[1].
     */
    private final ContentPanel parentPanel;

    public CardRecyclerAdapter(Context context, int level, int layoutResId, String prefKey, CardListAdapter cardListAdapter,
                               CardListAdapter.CardHolder cardHolder, List<? extends AuthorEntry> items) {
        this(context, level, layoutResId, prefKey, cardListAdapter, cardHolder, items, null);
    }

    public CardRecyclerAdapter(Context context, int level, int layoutResId, String prefKey, CardListAdapter cardListAdapter,
                               CardListAdapter.CardHolder cardHolder, List<? extends AuthorEntry> items, ContentPanel parentPanel) {
        this.context = context;
        this.level = level;
        this.layoutResId = layoutResId;
        this.prefKey = prefKey;
        this.cardListAdapter = cardListAdapter;
        this.cardHolder = cardHolder;
        this.items = items;
        this.parentPanel = parentPanel;
    }

    @Override
    public ContentPanel onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(layoutResId, parent, false);
        ContentPanel panel = new ContentPanel(view);
        // Leaf rows measure their header each time a holder is created and store the height.
        // onBindViewHolder reads that height back as the height of content_layout rows.
        if (layoutResId == R.layout.content_layout) {
            panel.headerLayout.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            prefs().edit().putInt("mContentCardViewMeasuredHeight", panel.headerLayout.getMeasuredHeight()).apply();
        }
        return panel;
    }

    @Override
    public void onBindViewHolder(final ContentPanel panel, int position) {
        SharedPreferences prefs = prefs();
        panel.position = position;
        panel.entry = items.get(position);
        panel.titleView.setText(panel.entry.title);
        if (panel.entry.count != 0) {
            panel.countView.setText(String.valueOf(panel.entry.count));
        }
        panel.headerLayout.setBackgroundColor(Color.WHITE);
        panel.titleView.setTextColor(prefs.getInt("darkerRgb", 0));
        panel.countView.setTextColor(prefs.getInt("darkerRgb", 0));
        // Row height comes from preferences: mContentCardViewMeasuredHeight for leaf rows and
        // mCardViewMeasuredHeight for the others, or 0 when nothing is stored.
        panel.contentLayout.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT,
                prefs.getInt(layoutResId == R.layout.content_layout ? "mContentCardViewMeasuredHeight" : "mCardViewMeasuredHeight", 0)));
        // The check stops a holder from being listed twice when it is rebound to another position.
        if (!panels.contains(panel)) {
            panels.add(panel);
        }
        // A row with children or contents opens in place; a leaf row opens the contents screen
        // instead.
        final boolean expandable = panel.entry.children != null || panel.entry.contents != null;
        panel.arrow.setVisibility(expandable ? View.VISIBLE : View.INVISIBLE);
        panel.headerLayout.setOnTouchListener(new FontTouchHandler(context) {
            @Override
            public void onTap() {
                if (expandable) {
                    toggle(panel, 200);
                } else {
                    openContents(panel);
                }
            }
        });

        // The saved path is "card - panel - sub-panel"; this adapter's row is the part at level + 1.
        String[] path = prefs.getString(prefKey, "").split(" - ");
        // For the path "2 - 1 - 3", the level-0 adapter of card 2 expands row 1, and the level-1
        // adapter under row 1 then expands its row 3. The length check keeps path[level + 1], and
        // path[1] for nested adapters, in range. An empty saved path splits into one element and
        // matches nothing. The !expanded test stops a rebind from toggling an open row again.
        if (expandable && !panel.expanded && path.length > level + 1 && path[0].equals(String.valueOf(cardHolder.position))
                && (parentPanel == null || path[1].equals(String.valueOf(parentPanel.position)))
                && path[level + 1].equals(String.valueOf(position))) {
            // Duration 0 restores the row instantly, and toggle then leaves animating false.
            toggle(panel, 0);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    private void toggle(ContentPanel panel, int duration) {
        // Taps are ignored while an animated toggle is marked as running.
        if (panel.animating) {
            return;
        }
        // Records whether any other bound row at this level is open, for AccordionAnimator to use.
        panel.siblingExpanded = false;
        for (ContentPanel other : panels) {
            if (other != panel && other.expanded) {
                panel.siblingExpanded = true;
            }
        }
        // The nested list is built only on the first expansion; later toggles reuse it. Children
        // take precedence over contents when a row has both.
        if (!panel.expanded && panel.recycler == null) {
            panel.stubView = panel.contentLayout.findViewById(R.id.cardViewStub);
            panel.recycler = (BaseRecyclerView) panel.stubView.inflate();
            panel.recycler.setLayoutManager(new LinearLayoutManager(context));
            panel.recycler.setAdapter(new CardRecyclerAdapter(context, level + 1,
                    panel.entry.children != null ? R.layout.card_layout : R.layout.content_layout, prefKey,
                    cardListAdapter, cardHolder, panel.entry.children != null ? panel.entry.children : panel.entry.contents, panel));
        }
        // Only animated toggles set animating; an instant restore never blocks taps.
        panel.animating = duration != 0;
        // level + 1 is the depth of the rows being shown or hidden.
        AccordionAnimator.toggleAnimation((Activity) context, level + 1, prefKey, cardListAdapter, cardHolder,
                parentPanel, panel, duration);
    }

    private void openContents(ContentPanel panel) {
        // Starts ContentsActivity from the application context, which needs
        // FLAG_ACTIVITY_NEW_TASK. The hosting activity then fades out and finishes.
        Intent intent = new Intent(OnelittleAngelApplication.instance.getBaseContext(), ContentsActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(context.getResources().getString(R.string.from), prefKey);
        intent.putExtra(context.getResources().getString(R.string.fromFragment), prefKey);
        // A book's chapters open the book: the cards of the books tab are the books.
        intent.putExtra(prefKey, "books".equals(prefKey) ? cardHolder.item.title : panel.entry.title);
        // Passes the tapped row's page under ContentsActivity.PAGE.
        intent.putExtra(ContentsActivity.PAGE, panel.entry.page);
        OnelittleAngelApplication.instance.startActivity(intent);
        new ActivityTransitions().applyFadeTransition(context);
        ((BaseActivity) context).finish();
    }

    /**
     * Every adapter reads and writes the application's shared preferences, so the heights and
     * saved paths are common to all levels.
     */
    private SharedPreferences prefs() {
        return OnelittleAngelApplication.instance.getPreferences();
    }

    /**
     * A row: its header (title, count, arrow) and, once opened, its own rows in recycler.
     */
    public static class ContentPanel extends RecyclerView.ViewHolder {
        public final FrameLayout headerLayout;
        public final TextView titleView;
        public final TextView countView;
        public final Arrow arrow;
        public final LinearLayout contentLayout;
        public BaseRecyclerView recycler;
        public ViewStub stubView;
        public AuthorEntry entry;
        /**
         * The row's adapter position. It is compared with the saved path and, through parentPanel,
         * read by the nested adapter.
         */
        public int position;
        /**
         * Read when restoring the saved path and when toggle checks whether another row at this
         * level is open.
         */
        public boolean expanded;
        public boolean siblingExpanded;
        public boolean animating;

        ContentPanel(View view) {
            super(view);
            contentLayout = view.findViewById(R.id.native_card_xml);
            headerLayout = view.findViewById(R.id.header_layout);
            titleView = view.findViewById(R.id.faith);
            countView = view.findViewById(R.id.count);
            arrow = view.findViewById(R.id.bolt);
        }
    }
}
