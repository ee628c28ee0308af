/*
 * Expands and collapses a three-level table-of-contents accordion: cards (type 0), first-level
 * panels inside a card (type 1) and second-level panels inside those (type 2). Each call reloads
 * the row height and highlight colour from shared preferences and counts the rows of the toggled
 * entry. It then animates view heights, recolours headers, rotates arrows and records which card
 * or panel is open under the caller's preference key. Click paths also refit the activity's
 * content container, view pager, border layout and card list, mostly with the screen as a floor.
 * Some paths only close what is open and pass the remaining work to a listener object.
 */
package app.tablecontents.animation;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.nineoldandroids.view.ViewPropertyAnimator;
import com.sc.en.bouddhism.OnelittleAngelApplication;
import com.sc.en.bouddhism.R;
import com.sc.en.bouddhism.layers.mvp.common.customs.viewpagers.ViewPagerNative;
import com.sc.en.bouddhism.layers.mvp.tablecontents.TableContentsActivity;
import com.sc.en.bouddhism.layers.mvp.tablecontents.models.base.views.listviews.BaseListView;

import app.animation.ViewHeightAnimation;
import app.contents.list.CardListAdapter;
import app.contents.list.CardListAdapter.CardHolder;
import recycleradapters.CardRecyclerAdapter;

/**
 * Every member is static, so the five fields are scratch state shared by all calls. The anonymous
 * listeners below read cardViewHeight and darkerColor when their animation ends, not when they are
 * created, so a later call that reloads these values changes what a pending listener sees.
 */
public class AccordionAnimator {

    /**
     * Set only where an open sibling panel is closed (types 1 and 2), from that sibling entry's
     * children count, or its contents count when it has no children, or left as it was when the
     * entry has neither list; elsewhere it adds nothing to durations such as (subItemCount +
     * itemCount) * duration.
     */
    static int subItemCount;
    /**
     * Number of rows of the entry being toggled, taken from its children list or else its contents
     * list. For a card with neither list it stays 0, so its open height is just one header row and
     * its timed animations get a duration of 0.
     */
    static int itemCount;
    /**
     * Height in pixels of one row, reloaded on every call. Every target height below is a multiple
     * of it, so if the key was never written it is 0 and those targets shrink to 0 or to header
     * and margin sizes.
     */
    static int cardViewHeight;
    /**
     * Height of one row of open content. Each branch that assigns it uses cardViewHeight, so a
     * target like cardViewHeight + expandedHeight * itemCount amounts to itemCount + 1 rows.
     */
    static int expandedHeight;
    /**
     * Colour for a closed header's title, count and arrow, and the background of an open header;
     * read from preferences on each call with 0 as the default.
     */
    static int darkerColor;

    /**
     * Turns the view to an absolute angle, not by an amount, so repeating a call with the same
     * value leaves the view still. Callers pass 0 to bring an arrow back and -180 to flip it on
     * open; with a duration of 0 the change shows at once.
     */
    static void rotateView(final View arrow, final int degrees, final int duration) {
        ViewPropertyAnimator.animate(arrow).rotation(degrees).setDuration(duration);
    }

    /**
     * Type 0 for cardHolder,
     * Type 1 for a first level panel,
     * Type 2 for a second level panel inside firstLvlPanel.
     * Duration is 0 when the panel is not toggled by a click.
     */
    public static void toggleAnimation(
            final Activity activity,
            final int type,
            final String activePanelPref,
            final CardListAdapter adapter,
            final CardHolder holder,
            final CardRecyclerAdapter.ContentPanel firstLvlPanel, final CardRecyclerAdapter.ContentPanel panel,
            final int duration) {

        // Heights and colour come from the "SharedPreferences" file. The editor created next is
        // also handed to the listener objects built below, which receive it together with the
        // preference key.
        final SharedPreferences sharedPref = OnelittleAngelApplication.instance.getSharedPreferences("SharedPreferences",
                Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = sharedPref.edit();

        // Measured card height saved earlier under this key. With no stored value, every height
        // computed in this call starts from 0.
        cardViewHeight = sharedPref.getInt("mCardViewMeasuredHeight", 0);
        int takenHeight = sharedPref.getInt("mContentCardViewMeasuredHeight", 0);

        darkerColor = sharedPref.getInt("darkerRgb", 0);
        // The counters are cleared before any type-specific code runs, so nothing from the
        // previous call leaks into durations. itemCount is filled next; subItemCount stays 0
        // unless an open sibling panel is found.
        subItemCount = 0;
        itemCount = 0;

        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Screen height in pixels is the lower bound the resize formulas below compare against, so
        // short content still fills the visible area.
        final int height = metrics.heightPixels;

        int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(metrics.widthPixels,
                View.MeasureSpec.AT_MOST);
        int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);

        // Card toggle. A type other than 0, 1 or 2 matches none of the three blocks, so such a
        // call only reads preferences and resets the counters.
        if (type == 0) {
            // Rows come from children when present, else from contents; either way each row is one
            // card height tall.
            if (holder.item.children != null) {
                if (holder.item.children != null) {
                    itemCount = holder.item.children.size();
                }

                expandedHeight = cardViewHeight;
            } else {
                if (holder.item.contents != null) {
                    itemCount = holder.item.contents.size();
                }

                expandedHeight = cardViewHeight;
            }

            // A checked card is closed. Open nested panels get their resting colours now, the card
            // shrinks back to its header row, and the activity layouts are fitted to the list once
            // the shrink ends.
            if (holder.isChecked) {
                // The arrow turns back over a fixed 200 ms, whatever duration is passed.
                rotateView(holder.arrow, 0, 200);
                CardRecyclerAdapter contentList = holder.recycler.getAdapter();
                int h = 0;
                // After the loop, h holds the child count of the last expanded panel's recycler,
                // or 0 when none is open; that count lengthens the closing animation.
                for (int i = 0; i < contentList.panels.size(); i++) {
                    CardRecyclerAdapter.ContentPanel contentPanel = contentList.panels.get(i);
                    if (contentPanel.expanded) {
                        h = contentPanel.recycler.getChildCount();
                        contentPanel.headerLayout.setBackgroundColor(Color.WHITE);
                        contentPanel.titleView.setTextColor(darkerColor);
                        contentPanel.countView.setTextColor(darkerColor);
                        contentPanel.arrow.setColor(darkerColor);
                    }
                }
                Animation contentCardAnim = new ViewHeightAnimation(holder.nativeCardLayout, cardViewHeight);
                // Duration grows with the rows folded away. For example, 4 card rows plus 3 open
                // panel rows at 50 ms each give (4 + 3) * 50 = 350 ms; with duration 0 the card
                // snaps shut.
                contentCardAnim.setDuration((itemCount + h) * duration);
                contentCardAnim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // The header returns to its closed look: white background with darker text
                        // and arrow.
                        holder.headerLayout.setBackgroundColor(Color.WHITE);
                        holder.titleView.setTextColor(darkerColor);
                        holder.countView.setTextColor(darkerColor);
                        holder.arrow.setColor(darkerColor);
                        // Dropping recycler and cardStub and clearing clicked leaves the card
                        // holding only its header and a freshly inflated viewstub_listview, as
                        // rebuilt just below.
                        holder.recycler = null;
                        holder.cardStub = null;
                        holder.clicked = false;
                        // The stub is inflated with attachToRoot false so it is added only by the
                        // addView call. removeAllViewsInLayout then clears the old children, and
                        // the kept header view goes back at index 0 with the stub at index 1.
                        LayoutInflater inflater = (LayoutInflater)
                                OnelittleAngelApplication.instance.getSystemService(
                                        Context.LAYOUT_INFLATER_SERVICE);
                        FrameLayout headerView = holder.headerLayout;
                        final View rootViewStub =
                                inflater.inflate(
                                        R.layout.viewstub_listview,
                                        holder.nativeCardLayout, false);
                        holder.nativeCardLayout.removeAllViewsInLayout();
                        holder.nativeCardLayout.addView(headerView, 0);
                        holder.nativeCardLayout.addView(rootViewStub, 1);

                        // This cast throws ClassCastException unless the activity is a
                        // TableContentsActivity, so the close path requires one.
                        TableContentsActivity tableContentsActivity = (TableContentsActivity) (activity);
                        // Height of the list with every card closed: one row per adapter item plus
                        // one, plus the activity header. For example, 5 items, 100 px rows and a
                        // 200 px header give 6 * 100 + 200 = 800.
                        int listHeight = (adapter.getCount() + 1) * cardViewHeight
                                + TableContentsActivity.headerHeight;
                        float margin = OnelittleAngelApplication.instance.getResources()
                                .getDimension(R.dimen.activity_horizontal_margin);

                        // The view pager never gets shorter than the screen below the header
                        Animation animVP = new ViewHeightAnimation(
                                tableContentsActivity.viewPager,
                                (int) (((int) (listHeight + margin) < height - TableContentsActivity.headerHeight
                                        ? (float) (height - TableContentsActivity.headerHeight)
                                        : listHeight) + margin));
                        // Duration 0 makes this resize, and the three after it, take effect
                        // without a visible transition. With the numbers above, a 16 px margin and
                        // a 1920 px screen, 816 is less than 1920 - 200 = 1720, so the pager gets
                        // 1720 + 16 = 1736.
                        animVP.setDuration(0);
                        tableContentsActivity.viewPager.startAnimation(animVP);

                        // Here the margin is added once per row and once more at the end: (5 + 1)
                        // * (100 + 16) + 200 + 16 = 912. The container gets the larger of this and
                        // the screen height, 1920, while the border below takes 912 with no such
                        // floor.
                        int containerHeight = (int) ((adapter.getCount() + 1) * (cardViewHeight + margin)
                                + TableContentsActivity.headerHeight + margin);
                        Animation containerAnim = new ViewHeightAnimation(
                                tableContentsActivity.contentContainer,
                                containerHeight > height ? containerHeight : height);
                        containerAnim.setDuration(0);
                        tableContentsActivity.contentContainer.startAnimation(containerAnim);

                        Animation borderAnim = new ViewHeightAnimation(
                                tableContentsActivity.borderLayout, containerHeight);
                        borderAnim.setDuration(0);
                        tableContentsActivity.borderLayout.startAnimation(borderAnim);

                        // The list itself is fitted to its closed content, 800 + 16 = 816 in the
                        // example, with no screen floor.
                        Animation listAnim = new ViewHeightAnimation(adapter.getListView(),
                                (int) (listHeight + margin));
                        listAnim.setDuration(0);
                        adapter.getListView().startAnimation(listAnim);
                    }

                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                // The listener is attached before the shrink starts. isChecked is cleared right
                // away, not at the end, so a toggle that arrives during the shrink takes the open
                // branch.
                holder.nativeCardLayout.startAnimation(contentCardAnim);
                holder.isChecked = false;

                // "-1" records that no card is open. apply() writes asynchronously, while the
                // commit() calls elsewhere in this method write synchronously.
                editor.putString(activePanelPref, String.valueOf(-1));
                editor.apply();
            } else if (!holder.isChecked) {
                // The first branch handles a click on a closed card; the else branch restores an
                // open card with zero animation time.
                if (duration != 0) {
                    // An unlocked card: this branch only grows the activity layouts. It neither
                    // opens holder's card nor writes the preference itself; adapter, duration,
                    // holder, editor and key go to ShowPanelAnimator on the list resize.
                    if (!holder.locked) {

                        int h;
                        LinearLayout containerView = ((TableContentsActivity) (activity)).contentContainer;
                        // Container target is (listCount + 2) rows, the header, two more rows,
                        // itemCount content rows and the margin. With 5 items, 100 px rows, a 200
                        // px header, 4 content rows and a 16 px margin: 700 + 200 + (200 + 400 +
                        // 16) = 1516, below a 1920 px screen, so the container gets 1920.
                        h = (int) (cardViewHeight * (adapter.getListView().getCount() + 1
                                + 1) +
                                TableContentsActivity.headerHeight + (cardViewHeight * 2
                                + expandedHeight * itemCount
                                + OnelittleAngelApplication.instance.getResources()
                                .getDimension(
                                        R.dimen.activity_horizontal_margin)));

                        Animation anim = new ViewHeightAnimation(containerView,
                                h < height ? height : h);
                        anim.setDuration(0);
                        ((TableContentsActivity) (activity)).contentContainer.startAnimation(anim);

                        ViewPagerNative viewPager = ((TableContentsActivity) (activity)).viewPager;
                        // The pager sum counts one extra row instead of two: 700 + 200 + (100 +
                        // 400 + 16) = 1416 in the example. h3 is the same sum, used once h1
                        // reaches the screen space below the header.
                        float h1 = cardViewHeight * (adapter.getListView().getCount() + 1
                                + 1) +
                                TableContentsActivity.headerHeight +
                                (cardViewHeight
                                        + expandedHeight * itemCount
                                        + OnelittleAngelApplication.instance.getResources()
                                        .getDimension(
                                                R.dimen.activity_horizontal_margin));

                        float h2 = height;
                        float h3 = (cardViewHeight * (adapter.getListView().getCount() + 1
                                + 1)
                                + TableContentsActivity.headerHeight
                                + (cardViewHeight
                                + expandedHeight * itemCount
                                + OnelittleAngelApplication.instance.getResources()
                                .getDimension(
                                        R.dimen.activity_horizontal_margin)));
                        float h4 = TableContentsActivity.headerHeight;

                        // Below h2 - h4 (1720 px for a 1920 px screen and a 200 px header), the
                        // pager gets the space below the header plus the margin, 1736. From that
                        // point on it gets its content height h3.
                        Animation animVP = new ViewHeightAnimation(
                                viewPager,
                                (int) (h1 < h2 - h4 ? h2 - h4 + OnelittleAngelApplication.instance.getResources()
                                        .getDimension(
                                                R.dimen.activity_horizontal_margin)
                                        : h3));
                        animVP.setDuration(0);
                        ((TableContentsActivity) (activity)).viewPager.startAnimation(animVP);

                        FrameLayout borderView =
                                ((TableContentsActivity) (activity)).borderLayout;

                        // The border uses the container sum, 1516 in the example, but compares it
                        // with the space below the header instead of the whole screen, giving 1736
                        // here.
                        float bh1 = cardViewHeight * (adapter.getListView().getCount() + 1
                                + 1) +
                                TableContentsActivity.headerHeight + (cardViewHeight * 2
                                + expandedHeight * itemCount
                                + OnelittleAngelApplication.instance.getResources()
                                .getDimension(
                                        R.dimen.activity_horizontal_margin));

                        float bh2 = height;
                        float bh3 = (cardViewHeight * (adapter.getListView().getCount() + 1
                                + 1)
                                +
                                TableContentsActivity.headerHeight + (cardViewHeight * 2
                                + expandedHeight * itemCount
                                + OnelittleAngelApplication.instance.getResources()
                                .getDimension(
                                        R.dimen.activity_horizontal_margin)));
                        float bh4 = TableContentsActivity.headerHeight;

                        Animation borderAnim = new ViewHeightAnimation(
                                borderView,
                                (int) (bh1 < bh2 - bh4 ? bh2 - bh4 + OnelittleAngelApplication.instance.getResources()
                                        .getDimension(
                                                R.dimen.activity_horizontal_margin)
                                        : bh3));
                        borderAnim.setDuration(0);
                        ((TableContentsActivity) (activity)).borderLayout.startAnimation(borderAnim);

                        BaseListView listView = adapter.getListView();
                        // The list target repeats the border formula, header included, so in the
                        // example the list also gets 1736.
                        float bthh1 = cardViewHeight * (adapter.getListView().getCount() + 1
                                + 1)
                                + TableContentsActivity.headerHeight + (cardViewHeight * 2
                                + expandedHeight * itemCount
                                + OnelittleAngelApplication.instance.getResources()
                                .getDimension(
                                        R.dimen.activity_horizontal_margin));

                        float bthh2 = height;
                        float bthh3 =
                                cardViewHeight * (adapter.getListView().getCount() + 1
                                        + 1)
                                        + TableContentsActivity.headerHeight + (cardViewHeight * 2
                                        + expandedHeight * itemCount
                                        + OnelittleAngelApplication.instance.getResources()
                                        .getDimension(
                                                R.dimen.activity_horizontal_margin));

                        float bthh4 = TableContentsActivity.headerHeight;

                        Animation listAnimation = new ViewHeightAnimation(listView,
                                (int) (bthh1 < bthh2 - bthh4 ? bthh2 - bthh4 + OnelittleAngelApplication.instance.getResources()
                                        .getDimension(
                                                R.dimen.activity_horizontal_margin)
                                        : bthh3));
                        listAnimation.setDuration(0);
                        // Of the four zero-length resizes, only this one, started last, carries a
                        // listener.
                        listAnimation.setAnimationListener(
                                new ShowPanelAnimator(
                                        adapter,
                                        duration,
                                        holder,
                                        editor,
                                        activePanelPref));
                        adapter.getListView().startAnimation(listAnimation);
                    } else if (adapter.cardHolders.size() != 0) {
                        for (int i = 0; i < adapter.cardHolders.size(); i++) {
                            final CardHolder c =
                                    ((CardHolder) adapter.cardHolders.get(i));
                            if (c.isChecked) {
                                rotateView(c.arrow, 0, 200);
                                // clicked is set on each card closed here; the unlocked close
                                // handler at the top sets it back to false.
                                c.clicked = true;
                                // A checked card may have no recycler on this path, so nested
                                // panels are recoloured only when one exists.
                                if (c.recycler != null) {
                                    CardRecyclerAdapter contents = c.recycler.getAdapter();
                                    for (int j = 0; j < contents.panels.size(); j++) {
                                        CardRecyclerAdapter.ContentPanel cp = contents.panels.get(j);
                                        if (cp.expanded) {
                                            int h = cp.recycler.getChildCount();
                                            cp.headerLayout.setBackgroundColor(Color.WHITE);
                                            cp.titleView.setTextColor(darkerColor);
                                            cp.countView.setTextColor(darkerColor);
                                            cp.arrow.setColor(darkerColor);
                                        }
                                    }
                                }
                                Animation contentCardAnim = new ViewHeightAnimation(c.nativeCardLayout,
                                        cardViewHeight);
                                // subItemCount is still 0 here because type 0 never assigns it, so
                                // the shrink lasts itemCount * duration.
                                contentCardAnim.setDuration((subItemCount + itemCount) * duration);

                                // The listener gets the closed card c, the clicked holder, the
                                // screen height, duration, editor and key. This branch itself
                                // never opens holder.
                                contentCardAnim.setAnimationListener(
                                        new ExpandAnimationListener(
                                                c,
                                                activity,
                                                adapter,
                                                height,
                                                duration,
                                                holder,
                                                editor,
                                                activePanelPref));
                                c.nativeCardLayout.startAnimation(contentCardAnim);
                                c.isChecked = false;
                            }
                        }
                    }
                } else {
                    // Restore path: any card still checked is closed first, in zero time since
                    // duration is 0 here, so holder is the only card this block opens.
                    if (adapter.cardHolders.size() != 0) {
                        for (int i = 0; i < adapter.cardHolders.size(); i++) {
                            final CardHolder c =
                                    ((CardHolder) adapter.cardHolders.get(i));
                            if (c.isChecked) {
                                rotateView(c.arrow, 0, 200);
                                // Unlike the click path, recycler is used without a null check, so
                                // every checked card must have a recycler when this runs.
                                CardRecyclerAdapter contents = c.recycler.getAdapter();
                                int h = c.recycler.getChildCount();
                                for (int j = 0; j < contents.panels.size(); j++) {
                                    CardRecyclerAdapter.ContentPanel cp = contents.panels.get(j);
                                    if (cp.expanded) {
                                        h = cp.recycler.getChildCount();
                                        cp.headerLayout.setBackgroundColor(Color.WHITE);
                                        cp.titleView.setTextColor(darkerColor);
                                        cp.countView.setTextColor(darkerColor);
                                        cp.arrow.setColor(darkerColor);
                                    }
                                }
                                // The shrink lasts itemCount * duration, which is 0 on this path.
                                Animation contentCardAnim = new ViewHeightAnimation(c.nativeCardLayout,
                                        cardViewHeight);
                                contentCardAnim.setDuration(itemCount * duration);
                                contentCardAnim.setAnimationListener(
                                        new Animation.AnimationListener() {
                                            @Override
                                            public void onAnimationEnd(Animation animation) {
                                                // The end handler restores the header colours and
                                                // swaps in a fresh stub. Unlike the click close, it
                                                // leaves clicked alone and does not refit the
                                                // activity layouts.
                                                c.headerLayout.setBackgroundColor(Color.WHITE);
                                                c.titleView.setTextColor(darkerColor);
                                                c.countView.setTextColor(darkerColor);
                                                c.arrow.setColor(darkerColor);
                                                c.recycler = null;
                                                c.cardStub = null;
                                                LayoutInflater inflater = (LayoutInflater)
                                                        OnelittleAngelApplication.instance.
                                                                getSystemService(
                                                                        Context.LAYOUT_INFLATER_SERVICE);
                                                FrameLayout headerView = c.headerLayout;
                                                final View rootViewStub =
                                                        inflater.inflate(
                                                                R.layout.viewstub_listview,
                                                                c.nativeCardLayout, false);
                                                c.nativeCardLayout.removeAllViewsInLayout();
                                                c.nativeCardLayout.addView(headerView, 0);
                                                c.nativeCardLayout.addView(rootViewStub, 1);

                                            }

                                            @Override
                                            public void onAnimationStart(Animation animation) {

                                            }

                                            @Override
                                            public void onAnimationRepeat(Animation animation) {

                                            }
                                        });
                                c.nativeCardLayout.startAnimation(contentCardAnim);

                                c.isChecked = false;
                            }
                        }
                    }
                    // Open header look: darker background with white title, count and arrow. The
                    // arrow then turns to -180 degrees, at once since duration is 0.
                    holder.headerLayout.setBackgroundColor(darkerColor);
                    holder.titleView.setTextColor(Color.WHITE);
                    holder.countView.setTextColor(Color.WHITE);
                    holder.arrow.setColor(Color.WHITE);
                    rotateView(holder.arrow, -180, duration);
                    // Card target is one header row plus its content rows: 100 + 100 * 4 = 500 px
                    // for 4 rows of 100 px.
                    Animation contentCardAnim = new ViewHeightAnimation(holder.nativeCardLayout,
                            cardViewHeight + (expandedHeight * itemCount));
                    contentCardAnim.setDuration(itemCount * duration);
                    holder.nativeCardLayout.startAnimation(contentCardAnim);
                    holder.isChecked = true;
                    // A recycler that is present but not yet measured (height 0) is also given its
                    // full content height, 100 * 4 = 400 px in that example; a null recycler is
                    // skipped.
                    if (holder.recycler != null && holder.recycler.getMeasuredHeight() == 0) {
                        Animation anim = new ViewHeightAnimation(holder.recycler,
                                expandedHeight * itemCount);
                        anim.setDuration(itemCount * duration);
                        holder.recycler.startAnimation(anim);
                    }
                    if (duration != 0) {
                        editor.putString(activePanelPref, String.valueOf(holder.position));
                        editor.commit();
                    }
                }
            }
        }

        // For a first level panel, entry.contents must be non-null whenever entry.children is null,
        // because its size is read without a check.
        if (type == 1) {
            if (panel.entry.children != null) {
                itemCount = panel.entry.children.size();
                expandedHeight = cardViewHeight;
            } else {
                itemCount = panel.entry.contents.size();
                expandedHeight = cardViewHeight;
            }

            // A click either closes this panel or opens it; the else branch at the end restores an
            // open panel with zero animation time.
            if (duration != 0) {
                // This closes an open first level panel. The listener below reads
                // holder.item.children, so the card's item must have sub entries on this path.
                if (panel.expanded) {
                    // Nested panels that are still open get their closed colours but keep their
                    // heights. The panel's own content layout shrinks to one header row over
                    // itemCount * duration.
                    rotateView(panel.arrow, 0, 200);
                    CardRecyclerAdapter contentList = panel.recycler.getAdapter();
                    for (int i = 0; i < contentList.panels.size(); i++) {
                        CardRecyclerAdapter.ContentPanel contentPanel = contentList.panels.get(i);
                        if (contentPanel.expanded) {
                            contentPanel.recycler.getChildCount();
                            contentPanel.headerLayout.setBackgroundColor(Color.WHITE);
                            contentPanel.titleView.setTextColor(darkerColor);
                            contentPanel.countView.setTextColor(darkerColor);
                            contentPanel.arrow.setColor(darkerColor);
                        }
                    }

                    Animation anim = new ViewHeightAnimation(panel.contentLayout, cardViewHeight);
                    anim.setDuration(itemCount * duration);
                    anim.setAnimationListener(
                            new Animation.AnimationListener() {
                                @Override
                                public void onAnimationStart(Animation animation) {

                                }

                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    panel.headerLayout.setBackgroundColor(Color.WHITE);
                                    panel.titleView.setTextColor(darkerColor);
                                    panel.countView.setTextColor(darkerColor);
                                    panel.arrow.setColor(darkerColor);
                                    // animating is cleared when the close finishes; the
                                    // sibling-close paths below set it to true on the panels they
                                    // close.
                                    panel.animating = false;
                                    panel.recycler = null;
                                    panel.stubView = null;
                                    LayoutInflater inflater = (LayoutInflater)
                                            OnelittleAngelApplication.instance.getSystemService(
                                                    Context.LAYOUT_INFLATER_SERVICE);
                                    FrameLayout headerView = panel.headerLayout;
                                    final View rootViewStub =
                                            inflater.inflate(
                                                    R.layout.viewstub_listview,
                                                    panel.contentLayout, false);
                                    panel.contentLayout.removeAllViewsInLayout();
                                    panel.contentLayout.addView(headerView, 0);
                                    panel.contentLayout.addView(rootViewStub, 1);
                                    LinearLayout containerView =
                                            ((TableContentsActivity) (activity)).contentContainer;
                                    // After the close, the card is taken to hold only its
                                    // first-level panels: listCount + 1 rows, the header, two rows
                                    // and one row per child of the card item. With 5 items, 100 px
                                    // rows, a 200 px header and 3 children: 600 + 200 + (200 +
                                    // 300) = 1300, below a 1920 px screen, so the container gets
                                    // 1920. No margin is added to these sums.
                                    float bh1 = cardViewHeight * (adapter.getListView().getCount() + 1)
                                            + TableContentsActivity.headerHeight
                                            + (cardViewHeight * 2
                                            + cardViewHeight * holder.item.children.size());

                                    float bh2 = height;
                                    float bh3 =
                                            (cardViewHeight * (adapter.getListView().getCount() + 1)
                                                    + TableContentsActivity.headerHeight
                                                    + (cardViewHeight * 2
                                                    + cardViewHeight * holder.item.children.size()));

                                    Animation borderAnim = new ViewHeightAnimation(
                                            containerView,
                                            (int) (bh1 < bh2 ? bh2
                                                    : bh3));
                                    borderAnim.setDuration(0);
                                    ((TableContentsActivity) (activity)).contentContainer.startAnimation(borderAnim);
                                    ViewPagerNative viewPager =
                                            ((TableContentsActivity) (activity)).viewPager;
                                    // The pager sum has one extra row instead of two: 600 + 200 +
                                    // (100 + 300) = 1200. That is under 1720, so the pager gets
                                    // 1720 plus the margin.
                                    float h1 = cardViewHeight * (adapter.getListView().getCount()
                                            + 1) +
                                            TableContentsActivity.headerHeight +
                                            (cardViewHeight
                                                    + cardViewHeight * holder.item.children.size());

                                    float h2 = height;
                                    float h3 =
                                            (cardViewHeight * (adapter.getListView().getCount()
                                                    + 1)
                                                    +
                                                    TableContentsActivity.headerHeight + (cardViewHeight
                                                    + cardViewHeight * holder.item
                                                    .children.size()));
                                    float h4 = TableContentsActivity.headerHeight;

                                    Animation animVP = new ViewHeightAnimation(
                                            viewPager,
                                            (int) (h1 < h2 - h4 ? h2 - h4
                                                    + OnelittleAngelApplication.instance.getResources()
                                                    .getDimension(R.dimen.activity_horizontal_margin)
                                                    : h3));
                                    animVP.setDuration(0);
                                    ((TableContentsActivity) (activity)).viewPager.startAnimation(animVP);

                                    FrameLayout borderView =
                                            ((TableContentsActivity) (activity)).borderLayout;
                                    // The border uses the container sum, 1300, against the space
                                    // below the header, so it also gets 1736 with a 16 px margin.
                                    float hh1 = cardViewHeight * (adapter.getListView().getCount() + 1)
                                            + TableContentsActivity.headerHeight
                                            + (cardViewHeight * 2
                                            + cardViewHeight * holder.item.children.size());

                                    float hh2 = height;
                                    float hh3 =
                                            (cardViewHeight * (adapter.getListView().getCount() + 1)
                                                    + TableContentsActivity.headerHeight + (cardViewHeight * 2
                                                    + cardViewHeight * holder.item
                                                    .children.size()));
                                    float hh4 = TableContentsActivity.headerHeight;

                                    Animation contentLayoutAnimation = new ViewHeightAnimation(
                                            borderView,
                                            (int) (hh1 < hh2 - hh4 ? hh2 - hh4
                                                    + OnelittleAngelApplication.instance.getResources()
                                                    .getDimension(R.dimen.activity_horizontal_margin)
                                                    : hh3));
                                    contentLayoutAnimation.setDuration(0);
                                    ((TableContentsActivity) (activity)).borderLayout.startAnimation(
                                            contentLayoutAnimation);
                                    BaseListView listView = adapter.getListView();
                                    // The list sum leaves out the activity header: 600 + 200 + 300
                                    // = 1100, still under 1720, giving 1736. The else value is the
                                    // same sum built from mListContainerHeight.
                                    float btrh1 = cardViewHeight * (adapter.getListView()
                                            .getCount() + 1) +
                                            cardViewHeight * 2
                                            + cardViewHeight * holder.item.children.size();
                                    float btrh2 = height;
                                    float mListContainerHeight =
                                            (cardViewHeight * (adapter.getListView().getCount() + 1));

                                    float rh4 = TableContentsActivity.headerHeight;

                                    Animation listAnimation = new ViewHeightAnimation(
                                            listView,
                                            (int) (btrh1 < btrh2 - rh4 ? btrh2 - rh4
                                                    + OnelittleAngelApplication.instance.getResources()
                                                    .getDimension(R.dimen.activity_horizontal_margin)
                                                    : mListContainerHeight + (cardViewHeight * 2) +
                                                    cardViewHeight * holder.item.children.size()));
                                    listAnimation.setDuration(0);
                                    adapter.getListView().startAnimation(listAnimation);
                                }

                                @Override
                                public void onAnimationRepeat(Animation animation) {

                                }
                            });
                    // The panel is marked closed as soon as the shrink starts, not when it ends.
                    panel.contentLayout.startAnimation(anim);
                    panel.expanded = false;

                    // Saving the card position alone records that the card stays open with no
                    // panel open.
                    editor.putString(activePanelPref, String.valueOf(holder.position));
                    editor.commit();

                    // In parallel, the card shrinks to its header plus one row per child, e.g. 100
                    // * (3 + 1) = 400, over the same itemCount * duration as the panel.
                    Animation cardAnim = new ViewHeightAnimation(holder.nativeCardLayout,
                            cardViewHeight * (holder.item.children.size() + 1));
                    cardAnim.setDuration(itemCount * duration);
                    holder.nativeCardLayout.startAnimation(cardAnim);
                } else if (!panel.expanded) {
                    // With no sibling open, the layouts are grown first, and
                    // DelayedSaveListener on the pager resize continues the open.
                    if (!panel.siblingExpanded) {
                        LinearLayout containerView = ((TableContentsActivity) (activity)).contentContainer;
                        // Opening with no open sibling: the container sum is listCount + 1 rows,
                        // the header, two rows, one row per first-level panel of the card, the
                        // panel's content rows and the margin. With 5 items, 100 px rows, a 200 px
                        // header, 3 panels, 4 content rows and a 16 px margin: 600 + 200 + (200 +
                        // 300 + 400 + 16) = 1716, under 1920, so the container gets 1920.
                        // holder.recycler must not be null here.
                        float h1 = cardViewHeight * (adapter.getListView().getCount() + 1)
                                + TableContentsActivity.headerHeight
                                + (cardViewHeight * 2
                                + cardViewHeight * holder.recycler.getAdapter().panels.size() +
                                expandedHeight * itemCount
                                + OnelittleAngelApplication.instance.getResources()
                                .getDimension(R.dimen.activity_horizontal_margin));

                        float h2 = height;
                        float h3 = (cardViewHeight * (adapter.getListView().getCount() + 1)
                                + TableContentsActivity.headerHeight
                                + (cardViewHeight * 2
                                + cardViewHeight * holder.recycler.getAdapter().panels.size() +
                                expandedHeight * itemCount
                                + OnelittleAngelApplication.instance.getResources()
                                .getDimension(R.dimen.activity_horizontal_margin)));

                        Animation animation = new ViewHeightAnimation(
                                containerView,
                                (int) (h1 < h2 ? h2
                                        : h3));
                        animation.setDuration(0);
                        ((TableContentsActivity) (activity)).contentContainer.startAnimation(animation);

                        ViewPagerNative viewPager = ((TableContentsActivity) (activity)).viewPager;
                        // The pager sum has one row fewer: 1616 in the example, under 1720, so the
                        // pager gets 1736.
                        float rlh1 = cardViewHeight * (adapter.getListView().getCount() + 1)
                                + TableContentsActivity.headerHeight
                                + (cardViewHeight
                                + cardViewHeight * holder.recycler.getAdapter().panels.size() +
                                expandedHeight * itemCount
                                + OnelittleAngelApplication.instance.getResources()
                                .getDimension(R.dimen.activity_horizontal_margin));

                        float rlh2 = height;
                        float rlh3 = (cardViewHeight * (adapter.getListView().getCount() + 1)
                                + TableContentsActivity.headerHeight
                                + (cardViewHeight
                                + cardViewHeight * holder.recycler.getAdapter().panels.size() +
                                expandedHeight * itemCount
                                + OnelittleAngelApplication.instance.getResources()
                                .getDimension(R.dimen.activity_horizontal_margin)));
                        float rlh4 = TableContentsActivity.headerHeight;

                        Animation pagerAnimation = new ViewHeightAnimation(
                                viewPager,
                                (int) (rlh1 < rlh2 - rlh4 ? rlh2 - rlh4 +
                                        OnelittleAngelApplication.instance.getResources()
                                                .getDimension(
                                                        R.dimen.activity_horizontal_margin)
                                        : rlh3));
                        pagerAnimation.setDuration(0);
                        // Here the pager resize carries the listener: DelayedSaveListener receives
                        // the panel, duration, holder, editor and key.
                        pagerAnimation.setAnimationListener(
                                new DelayedSaveListener(
                                        panel,
                                        duration,
                                        holder,
                                        editor,
                                        activePanelPref));
                        ((TableContentsActivity) (activity)).viewPager.startAnimation(pagerAnimation);

                        FrameLayout borderView = ((TableContentsActivity) (activity)).borderLayout;
                        // The border compares the container sum, 1716, with 1720; it is just
                        // under, so the border gets 1736. One more content row would give 1816,
                        // which is kept as is.
                        float hh1 = cardViewHeight * (adapter.getListView().getCount() + 1)
                                + TableContentsActivity.headerHeight
                                + (cardViewHeight * 2
                                + cardViewHeight * holder.recycler.getAdapter().panels.size() +
                                expandedHeight * itemCount
                                + OnelittleAngelApplication.instance.getResources()
                                .getDimension(R.dimen.activity_horizontal_margin));

                        float hh2 = height;
                        float hh3 = (cardViewHeight * (adapter.getListView().getCount() + 1)
                                + TableContentsActivity.headerHeight
                                + (cardViewHeight * 2
                                + cardViewHeight * holder.recycler.getAdapter().panels.size() +
                                expandedHeight * itemCount
                                + OnelittleAngelApplication.instance.getResources()
                                .getDimension(R.dimen.activity_horizontal_margin)));
                        float hh4 = TableContentsActivity.headerHeight;

                        Animation contentLayoutAnimation = new ViewHeightAnimation(
                                borderView,
                                (int) (hh1 < hh2 - hh4 ? hh2 - hh4
                                        + OnelittleAngelApplication.instance.getResources()
                                        .getDimension(R.dimen.activity_horizontal_margin)
                                        : hh3));
                        contentLayoutAnimation.setDuration(0);
                        ((TableContentsActivity) (activity)).borderLayout.startAnimation(
                                contentLayoutAnimation);
                        BaseListView listView = adapter.getListView();
                        // The list sum has no activity header: 1516 in the example, giving 1736.
                        float btrh1 = cardViewHeight * (adapter.getListView().getCount() + 1)
                                +
                                (cardViewHeight * 2 + cardViewHeight * holder.recycler.getAdapter().panels.size() +
                                expandedHeight * itemCount
                                + OnelittleAngelApplication.instance.getResources()
                                .getDimension(R.dimen.activity_horizontal_margin));
                        float btrh2 = height;
                        float mListContainerHeight =
                                (cardViewHeight * (adapter.getListView().getCount() + 1)
                                        +
                                        (cardViewHeight * 2 + cardViewHeight * holder.recycler
                                        .getAdapter().panels.size() +
                                        expandedHeight * itemCount
                                        + OnelittleAngelApplication.instance.getResources()
                                        .getDimension(R.dimen.activity_horizontal_margin)));

                        float rh4 = TableContentsActivity.headerHeight;

                        Animation listAnimation = new ViewHeightAnimation(
                                listView,
                                (int) (btrh1 < btrh2 - rh4 ? btrh2 - rh4
                                        + OnelittleAngelApplication.instance.getResources()
                                        .getDimension(R.dimen.activity_horizontal_margin)
                                        : mListContainerHeight));
                        // Unlike the zero-length resizes above, the list changes height over a
                        // fixed 500 ms, independent of the duration argument.
                        listAnimation.setDuration(500);
                        adapter.getListView().startAnimation(listAnimation);
                    } else {
                        // A sibling is open: each expanded panel of the card is closed, and its
                        // PanelSwitchListener gets both the sibling and the clicked panel. If none
                        // is marked expanded, nothing happens.
                        CardRecyclerAdapter siblingAdapter = holder.recycler.getAdapter();
                        if (siblingAdapter.panels.size() != 0) {
                            for (int i = 0; i < siblingAdapter.panels.size(); i++) {
                                final CardRecyclerAdapter.ContentPanel siblingPanel = siblingAdapter.panels.get(i);
                                if (siblingPanel.expanded) {
                                    rotateView(siblingPanel.arrow, 0, 200);
                                    // animating marks the sibling as mid-close; the close handlers
                                    // in this method clear the flag on the panel they close.
                                    siblingPanel.animating = true;
                                    Animation anim1 = new ViewHeightAnimation(
                                            siblingPanel.recycler,
                                            cardViewHeight);
                                    anim1.setDuration(subItemCount * duration);
                                    Animation anim = new ViewHeightAnimation(siblingPanel.contentLayout,
                                            cardViewHeight);
                                    // When an entry has both lists, the children count wins
                                    // because it is assigned second.
                                    if (siblingPanel.entry.contents != null) {
                                        subItemCount = siblingPanel.entry.contents.size();
                                    }
                                    if (siblingPanel.entry.children != null) {
                                        subItemCount = siblingPanel.entry.children.size();
                                    }
                                    anim.setAnimationListener(
                                            new PanelSwitchListener(
                                                    holder,
                                                    duration,
                                                    activity,
                                                    adapter,
                                                    height,
                                                    siblingPanel,
                                                    panel,
                                                    editor,
                                                    activePanelPref));
                                    // The shrink uses the sibling's row count, e.g. 6 rows at 50
                                    // ms give 300 ms. It is set after subItemCount is updated, so
                                    // it reflects this sibling.
                                    anim.setDuration(subItemCount * duration);
                                    siblingPanel.contentLayout.startAnimation(anim);
                                    // The sibling is marked closed when its shrink starts, so the
                                    // flag is already false by the time its listener runs.
                                    siblingPanel.expanded = false;
                                }
                            }
                        }
                    }
                }
            } else {
                // Restore path for a first-level panel: it opens at once with the open header
                // look. panel.recycler must not be null, since it is used without a check.
                panel.headerLayout.setBackgroundColor(darkerColor);
                panel.titleView.setTextColor(Color.WHITE);
                panel.countView.setTextColor(Color.WHITE);
                panel.arrow.setColor(Color.WHITE);
                rotateView(panel.arrow, -180, duration);
                // The panel target is one header row plus its content rows, e.g. 100 + 100 * 4 =
                // 500; its recycler gets the content rows alone, 400.
                Animation anim = new ViewHeightAnimation(panel.contentLayout,
                        cardViewHeight + (expandedHeight * itemCount));
                anim.setDuration(itemCount * duration);
                panel.contentLayout.startAnimation(anim);
                panel.expanded = true;
                Animation anim1 = new ViewHeightAnimation(panel.recycler,
                        expandedHeight * itemCount);
                anim1.setDuration(itemCount * duration);
                panel.recycler.startAnimation(anim1);
                // For a recycler not yet measured, a further animation to the same target is
                // started; subItemCount is still 0 on this path, so it takes the itemCount timing.
                if (!(panel.recycler.getMeasuredHeight() != 0)) {
                    Animation anim2 = new ViewHeightAnimation(panel.recycler,
                            expandedHeight * itemCount);
                    if (subItemCount == 0) {
                        anim2.setDuration(itemCount * duration);
                    } else {
                        anim2.setDuration(subItemCount * duration);
                    }

                    panel.recycler.startAnimation(anim2);
                }

                // The card's recycler grows to one row per item of its adapter plus the open
                // panel's rows: 100 * 3 + 4 * 100 = 700 for 3 items. The card layout adds its own
                // header row, 800.
                Animation cardRecyclerAnimation = new ViewHeightAnimation(holder.recycler,
                        (cardViewHeight *
                                holder.recycler.getAdapter().items.size()) + (itemCount * expandedHeight));
                cardRecyclerAnimation.setDuration((itemCount + subItemCount) * duration);
                holder.recycler.startAnimation(cardRecyclerAnimation);

                Animation cardAnimation = new ViewHeightAnimation(holder.nativeCardLayout,
                        (cardViewHeight * (holder.recycler.getAdapter().items.size() + 1))
                                + (itemCount * expandedHeight));
                cardAnimation.setDuration((itemCount + subItemCount) * duration);
                holder.nativeCardLayout.startAnimation(cardAnimation);
            }
        }

        // Second-level panel: panel sits inside firstLvlPanel, which sits inside holder's card, so
        // all three are resized together.
        if (type == 2) {

            // As at the first level, entry.contents must be non-null whenever entry.children is
            // null.
            if (panel.entry.children != null) {
                itemCount = panel.entry.children.size();
                expandedHeight = cardViewHeight;
            } else {
                itemCount = panel.entry.contents.size();
                expandedHeight = cardViewHeight;
            }

            if (duration != 0) {
                // Closing: the panel shrinks to its header row over itemCount * duration, and when
                // that ends its header, recycler and stub are reset as at the first level.
                if (panel.expanded) {
                    rotateView(panel.arrow, 0, 200);
                    Animation anim = new ViewHeightAnimation(panel.contentLayout, cardViewHeight);
                    anim.setDuration(itemCount * duration);
                    anim.setAnimationListener(
                            new Animation.AnimationListener() {
                                @Override
                                public void onAnimationStart(Animation animation) {

                                }

                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    panel.headerLayout.setBackgroundColor(Color.WHITE);
                                    panel.titleView.setTextColor(darkerColor);
                                    panel.countView.setTextColor(darkerColor);
                                    panel.arrow.setColor(darkerColor);
                                    panel.animating = false;
                                    panel.recycler = null;
                                    panel.stubView = null;
                                    LayoutInflater inflater = (LayoutInflater)
                                            OnelittleAngelApplication.instance.getSystemService(
                                                    Context.LAYOUT_INFLATER_SERVICE);
                                    FrameLayout headerView = panel.headerLayout;
                                    final View rootViewStub =
                                            inflater.inflate(
                                                    R.layout.viewstub_listview, panel.contentLayout,
                                                    false);
                                    panel.contentLayout.removeAllViewsInLayout();
                                    panel.contentLayout.addView(headerView, 0);
                                    panel.contentLayout.addView(rootViewStub, 1);
                                    LinearLayout containerView = ((TableContentsActivity) (activity)).contentContainer;
                                    // The container sum after the close is listCount + 1 rows, the
                                    // header, two rows, one row per child of the card item and one
                                    // per child of the parent panel's entry, so both children
                                    // lists must be non-null. With 5 items, 100 px rows, a 200 px
                                    // header, 3 card children and 2 panel children: 600 + 200 +
                                    // (200 + 300 + 200) = 1500, so the 1920 floor applies.
                                    float h1 = cardViewHeight * (adapter.getListView().getCount() + 1)
                                            + TableContentsActivity.headerHeight
                                            +
                                            (cardViewHeight * 2 + (cardViewHeight
                                                    * holder.item.children.size() +
                                                    firstLvlPanel.entry.children.size() * cardViewHeight));
                                    float h2 = height;
                                    float h3 = (cardViewHeight * (adapter.getListView().getCount() + 1)
                                            + TableContentsActivity.headerHeight
                                            + (cardViewHeight * 2 + (cardViewHeight
                                            * holder.item.children.size() +
                                            firstLvlPanel.entry.children.size() * cardViewHeight)));
                                    Animation
                                            borderAnimation = new ViewHeightAnimation(
                                            containerView,
                                            (int) (h1 < h2 ? h2
                                                    : h3));
                                    borderAnimation.setDuration(0);
                                    ((TableContentsActivity) (activity)).contentContainer.startAnimation(
                                            borderAnimation);
                                    ViewPagerNative viewPager = ((TableContentsActivity) (activity)).viewPager;
                                    // The pager sum has one row fewer, 1400; that is under 1720,
                                    // so it gets 1736 with a 16 px margin.
                                    float rch1 = cardViewHeight * (adapter.getListView().getCount() + 1)
                                            + TableContentsActivity.headerHeight
                                            + (cardViewHeight +
                                            (cardViewHeight * holder.item.children.size() +
                                                    firstLvlPanel.entry.children.size() * cardViewHeight));

                                    float rch2 = height;
                                    float rch3 = (cardViewHeight * (adapter.getListView().getCount() + 1)
                                            + TableContentsActivity.headerHeight
                                            + (cardViewHeight +
                                            (cardViewHeight
                                                    * holder.item.children.size() +
                                                    firstLvlPanel.entry.children.size() * cardViewHeight)));

                                    float rch4 = TableContentsActivity.headerHeight;

                                    Animation pagerAnimation = new ViewHeightAnimation(
                                            viewPager,
                                            (int) (rch1 < rch2 - rch4 ? rch2 - rch4
                                                    + OnelittleAngelApplication.instance.getResources()
                                                    .getDimension(R.dimen.activity_horizontal_margin)
                                                    : rch3));
                                    pagerAnimation.setDuration(0);
                                    ((TableContentsActivity) (activity)).viewPager.startAnimation(pagerAnimation);
                                    FrameLayout borderView = ((TableContentsActivity) (activity)).borderLayout;
                                    // The border repeats the container sum, 1500, and also gets
                                    // 1736.
                                    float hh1 = cardViewHeight * (adapter.getListView().getCount() + 1)
                                            + TableContentsActivity.headerHeight
                                            + (cardViewHeight * 2 +
                                            (cardViewHeight * holder.item.children.size() +
                                                    firstLvlPanel.entry.children.size() * cardViewHeight));
                                    float hh2 = height;
                                    float hh3 = (cardViewHeight * (adapter.getListView().getCount() + 1)
                                            + TableContentsActivity.headerHeight
                                            + (cardViewHeight * 2 + (cardViewHeight * holder.item
                                            .children.size() +
                                            firstLvlPanel.entry.children.size() * cardViewHeight)));
                                    float hh4 = TableContentsActivity.headerHeight;

                                    Animation contentLayoutAnimation = new ViewHeightAnimation(
                                            borderView,
                                            (int) (hh1 < hh2 - hh4 ? hh2 - hh4
                                                    + OnelittleAngelApplication.instance.getResources()
                                                    .getDimension(R.dimen.activity_horizontal_margin)
                                                    : hh3));
                                    contentLayoutAnimation.setDuration(0);
                                    ((TableContentsActivity) (activity)).borderLayout.startAnimation(
                                            contentLayoutAnimation);
                                    BaseListView listView = adapter.getListView();
                                    // The list sum leaves out the activity header, 1300, and also
                                    // gets 1736.
                                    float rh1 =
                                            (cardViewHeight * (adapter.getListView().getCount() + 1)
                                                    + cardViewHeight * 2 + (cardViewHeight * holder.item
                                                    .children.size() +
                                                    firstLvlPanel.entry.children.size() * cardViewHeight));
                                    float rh2 = height;
                                    float mListContainerHeight =
                                            ((cardViewHeight * (adapter.getListView().getCount() + 1))
                                                    + cardViewHeight * 2 + (cardViewHeight * holder.item
                                                    .children.size() +
                                                    firstLvlPanel.entry.children.size() * cardViewHeight));

                                    float rh4 = TableContentsActivity.headerHeight;

                                    Animation listAnimation = new ViewHeightAnimation(
                                            listView,
                                            (int) (rh1 < rh2 - rh4 ? rh2 - rh4
                                                    + OnelittleAngelApplication.instance.getResources()
                                                    .getDimension(R.dimen.activity_horizontal_margin)
                                                    : mListContainerHeight));
                                    listAnimation.setDuration(0);
                                    adapter.getListView().startAnimation(listAnimation);
                                }

                                @Override
                                public void onAnimationRepeat(Animation animation) {

                                }
                            });
                    panel.contentLayout.startAnimation(anim);
                    panel.expanded = false;

                    // The saved value has the form "card position - panel position" and names the
                    // parent panel, which stays open.
                    editor.putString(activePanelPref, holder.position + " - " + firstLvlPanel.position);
                    editor.commit();
                    // In parallel, the parent panel shrinks to its header plus the rows its
                    // recycler has attached, and the card to those rows plus its children plus a
                    // header. With 2 attached rows and 3 card children, that is 300 for the
                    // parent, 200 for its recycler and 600 for the card.
                    Animation anim0 = new ViewHeightAnimation(firstLvlPanel.contentLayout,
                            cardViewHeight * (firstLvlPanel.recycler.getChildCount() + 1));
                    anim0.setDuration(itemCount * duration);
                    firstLvlPanel.contentLayout.startAnimation(anim0);

                    Animation anim1 = new ViewHeightAnimation(firstLvlPanel.recycler,
                            cardViewHeight * (firstLvlPanel.recycler.getChildCount()));
                    anim1.setDuration(itemCount * duration);
                    firstLvlPanel.recycler.startAnimation(anim1);

                    Animation anim2 = new ViewHeightAnimation(holder.nativeCardLayout,
                            cardViewHeight * (firstLvlPanel.recycler.getChildCount() +
                                    holder.item.children.size() + 1));
                    anim2.setDuration(itemCount * duration);
                    holder.nativeCardLayout.startAnimation(anim2);
                } else if (!panel.expanded) {

                    // Opening with no open sibling: every target also counts the parent panel's
                    // panels, so holder.recycler and firstLvlPanel.recycler must both be present.
                    if (!panel.siblingExpanded) {
                        LinearLayout containerView = ((TableContentsActivity) (activity)).contentContainer;
                        // With 5 items, 100 px rows, a 200 px header, 3 card panels, 2 parent
                        // panels, 4 content rows and a 16 px margin: 600 + 200 + (200 + 300 + 200
                        // + 400 + 16) = 1916.
                        float h1 = cardViewHeight * (adapter.getListView().getCount() + 1)
                                + TableContentsActivity.headerHeight
                                + (cardViewHeight * 2 + (
                                cardViewHeight * holder.recycler.getAdapter().panels.size() + cardViewHeight
                                * firstLvlPanel.recycler.getAdapter().panels.size() +
                                expandedHeight * itemCount)
                                + OnelittleAngelApplication.instance.getResources()
                                .getDimension(R.dimen.activity_horizontal_margin));

                        // The sum is truncated to int before the test; 1916 is under 1920, so the
                        // container gets the screen height.
                        int h1i = (int) h1;
                        float h2 = height;
                        float h3 = (cardViewHeight * (adapter.getListView().getCount() + 1)
                                + TableContentsActivity.headerHeight
                                + (cardViewHeight * 2 + (
                                cardViewHeight * holder.recycler.getAdapter().panels.size() + cardViewHeight
                                * firstLvlPanel.recycler.getAdapter().panels.size() +
                                expandedHeight * itemCount)
                                + OnelittleAngelApplication.instance.getResources()
                                .getDimension(R.dimen.activity_horizontal_margin)));

                        Animation animation = new ViewHeightAnimation(
                                containerView,
                                h1i < h2 ? height :
                                        (int) h3);

                        animation.setDuration(0);
                        ((TableContentsActivity) (activity)).contentContainer.startAnimation(animation);

                        ViewPagerNative viewPager = ((TableContentsActivity) (activity)).viewPager;
                        // The pager sum has one row fewer, 1816. That is not under 1720, so the
                        // pager takes 1816 itself.
                        float h1g = cardViewHeight * (adapter.getListView().getCount() + 1)
                                + TableContentsActivity.headerHeight
                                + (cardViewHeight
                                + (cardViewHeight * holder.recycler.getAdapter().panels.size() + cardViewHeight
                                * firstLvlPanel.recycler.getAdapter().panels.size() +
                                expandedHeight * itemCount)
                                + OnelittleAngelApplication.instance.getResources()
                                .getDimension(R.dimen.activity_horizontal_margin));

                        float h2g = height;
                        float h3g =
                                (cardViewHeight * (adapter.getListView().getCount() + 1)
                                        + TableContentsActivity.headerHeight
                                        + (cardViewHeight
                                        + (cardViewHeight * holder.recycler.getAdapter().panels.size() + cardViewHeight
                                        * firstLvlPanel.recycler.getAdapter().panels.size() +
                                        expandedHeight * itemCount)
                                        + OnelittleAngelApplication.instance.getResources()
                                        .getDimension(R.dimen.activity_horizontal_margin)));

                        float h4g = TableContentsActivity.headerHeight;

                        Animation pagerAnimation = new ViewHeightAnimation(
                                viewPager,
                                (int) (h1g < h2g - h4g ? h2g - h4g +
                                        OnelittleAngelApplication.instance.getResources()
                                                .getDimension(
                                                        R.dimen.activity_horizontal_margin)
                                        : h3g));
                        pagerAnimation.setDuration(0);
                        // SecondLvlDelayedSaveListener on the pager resize receives the panel, its
                        // parent, holder, duration, editor and key.
                        pagerAnimation.setAnimationListener(
                                new SecondLvlDelayedSaveListener(
                                        panel,
                                        duration,
                                        editor,
                                        activePanelPref,
                                        holder,
                                        firstLvlPanel));

                        ((TableContentsActivity) (activity)).viewPager.startAnimation(pagerAnimation);

                        FrameLayout borderView = ((TableContentsActivity) (activity)).borderLayout;
                        // The border sum, 1916, is above 1720 and is kept as is.
                        float hh1 = cardViewHeight * (adapter.getListView().getCount() + 1)
                                + TableContentsActivity.headerHeight
                                + (cardViewHeight * 2 + (
                                cardViewHeight * holder.recycler.getAdapter().panels.size() + cardViewHeight *
                                firstLvlPanel.recycler.getAdapter().panels.size() +
                                expandedHeight * itemCount)
                                + OnelittleAngelApplication.instance.getResources()
                                .getDimension(R.dimen.activity_horizontal_margin));

                        float hh2 = height;
                        float hh3 = (cardViewHeight * (adapter.getListView().getCount() + 1)
                                + TableContentsActivity.headerHeight
                                + (cardViewHeight * 2 + (
                                cardViewHeight * holder.recycler.getAdapter().panels.size() + cardViewHeight *
                                firstLvlPanel.recycler.getAdapter().panels.size() +
                                expandedHeight * itemCount)
                                + OnelittleAngelApplication.instance.getResources()
                                .getDimension(R.dimen.activity_horizontal_margin)));
                        float hh4 = TableContentsActivity.headerHeight;

                        Animation contentLayoutAnimation = new ViewHeightAnimation(
                                borderView,
                                (int) (hh1 < hh2 - hh4 ? hh2 - hh4
                                        + OnelittleAngelApplication.instance.getResources()
                                        .getDimension(R.dimen.activity_horizontal_margin)
                                        : hh3));
                        contentLayoutAnimation.setDuration(0);
                        ((TableContentsActivity) (activity)).borderLayout.startAnimation(
                                contentLayoutAnimation);
                        BaseListView listView = adapter.getListView();
                        // The list sum has no header, 1716, just under 1720, so the list gets 1736
                        // over the fixed 500 ms below.
                        float rh1 = (cardViewHeight * (adapter.getListView().getCount() + 1))
                                + (cardViewHeight * 2 + (
                                cardViewHeight * holder.recycler.getAdapter().panels.size() + cardViewHeight
                                * firstLvlPanel.recycler.getAdapter().panels.size() +
                                expandedHeight * itemCount)
                                + OnelittleAngelApplication.instance.getResources()
                                .getDimension(R.dimen.activity_horizontal_margin));

                        float rh2 = height;
                        float mListContainerHeight =
                                ((cardViewHeight * (adapter.getListView().getCount() + 1))
                                        +
                                        (cardViewHeight * 2 + (
                                        cardViewHeight * holder.recycler.getAdapter().panels.size() + cardViewHeight
                                        * firstLvlPanel.recycler.getAdapter().panels.size() +
                                        expandedHeight * itemCount)
                                        + OnelittleAngelApplication.instance.getResources()
                                        .getDimension(R.dimen.activity_horizontal_margin)));
                        float rh4 = TableContentsActivity.headerHeight;

                        Animation listAnimation = new ViewHeightAnimation(
                                listView,
                                (int) (rh1 < rh2 - rh4 ? rh2 - rh4 + OnelittleAngelApplication.instance.getResources()
                                        .getDimension(R.dimen.activity_horizontal_margin)
                                        : mListContainerHeight));
                        listAnimation.setDuration(500);
                        adapter.getListView().startAnimation(listAnimation);
                    } else {
                        // Open siblings are looked for among the parent panel's panels, not among
                        // the card's.
                        CardRecyclerAdapter siblingAdapter = firstLvlPanel.recycler.getAdapter();
                        if (siblingAdapter.panels.size() != 0) {
                            for (int i = 0; i < siblingAdapter.panels.size(); i++) {
                                final CardRecyclerAdapter.ContentPanel siblingPanel = siblingAdapter.panels.get(i);
                                if (siblingPanel.expanded) {
                                    rotateView(siblingPanel.arrow, 0, 200);
                                    siblingPanel.animating = true;
                                    Animation anim = new ViewHeightAnimation(siblingPanel.contentLayout,
                                            cardViewHeight);
                                    if (siblingPanel.entry.contents != null) {
                                        subItemCount = siblingPanel.entry.contents.size();
                                    }
                                    if (siblingPanel.entry.children != null) {
                                        subItemCount = siblingPanel.entry.children.size();
                                    }

                                    // OpenAnimationListener gets the sibling being closed and the
                                    // panel to open, plus the parent, holder, activity, adapter,
                                    // screen height, duration, editor and key. This branch itself
                                    // never opens panel.
                                    anim.setAnimationListener(
                                            new OpenAnimationListener(
                                                    firstLvlPanel,
                                                    duration,
                                                    holder,
                                                    siblingPanel,
                                                    activity,
                                                    adapter,
                                                    height,
                                                    panel,
                                                    editor,
                                                    activePanelPref));
                                    // Timing is as for first-level siblings: the sibling's row
                                    // count times duration.
                                    anim.setDuration(subItemCount * duration);
                                    siblingPanel.contentLayout.startAnimation(anim);
                                    siblingPanel.expanded = false;
                                }
                            }
                        }
                    }
                }
            } else if (duration == 0) {
                // Restore path for a second-level panel: it takes the open look at once. Its own
                // heights are set only when panel.recycler exists, while the parent's and card's
                // recyclers are always used.
                panel.headerLayout.setBackgroundColor(darkerColor);
                panel.titleView.setTextColor(Color.WHITE);
                panel.countView.setTextColor(Color.WHITE);
                panel.arrow.setColor(Color.WHITE);
                rotateView(panel.arrow, -180, duration);
                panel.expanded = true;
                // The recycler gets the content rows, 4 * 100 = 400, and the panel one header row
                // more, 500.
                if (panel.recycler != null) {
                    Animation anim = new ViewHeightAnimation(panel.recycler,
                            itemCount * expandedHeight);
                    anim.setDuration((itemCount + subItemCount) * duration);
                    panel.recycler.startAnimation(anim);
                    Animation anim1 = new ViewHeightAnimation(panel.contentLayout,
                            (cardViewHeight) + (itemCount * expandedHeight));
                    anim1.setDuration((itemCount + subItemCount) * duration);
                    panel.contentLayout.startAnimation(anim1);
                }

                // The parent's recycler grows to its adapter items plus the open rows: 100 * 2 +
                // 400 = 600 for 2 items.
                Animation anim = new ViewHeightAnimation(firstLvlPanel.recycler,
                        (cardViewHeight *
                                firstLvlPanel.recycler.getAdapter().items.size()) + (itemCount * expandedHeight));
                anim.setDuration((itemCount + subItemCount) * duration);
                firstLvlPanel.recycler.startAnimation(anim);

                // The parent layout adds one header row to that, 100 * 3 + 400 = 700.
                Animation parentPanelAnimation = new ViewHeightAnimation(firstLvlPanel.contentLayout,
                        (cardViewHeight * (firstLvlPanel.recycler.getAdapter().items.size() + 1)) + (itemCount *
                                expandedHeight));
                anim.setDuration((itemCount + subItemCount) * duration);
                firstLvlPanel.contentLayout.startAnimation(parentPanelAnimation);

                // The card recycler counts both adapters' items plus the open rows: 100 * (3 + 2)
                // + 400 = 900. The card layout below adds a header row, 1000.
                Animation cardRecyclerAnimation = new ViewHeightAnimation(holder.recycler,
                        (cardViewHeight * (holder.recycler.getAdapter().items.size() +
                                firstLvlPanel.recycler.getAdapter().items.size())) +
                                (itemCount * expandedHeight));
                cardRecyclerAnimation.setDuration((itemCount + subItemCount) * duration);
                holder.recycler.startAnimation(cardRecyclerAnimation);

                Animation cardAnimation = new ViewHeightAnimation(holder.nativeCardLayout,
                        (cardViewHeight * (holder.recycler.getAdapter().items.size() +
                                firstLvlPanel.recycler.getAdapter().items.size() + 1)) + (itemCount *
                                expandedHeight));
                cardAnimation.setDuration((itemCount + subItemCount) * duration);
                holder.nativeCardLayout.startAnimation(cardAnimation);
            }
        }
    }
}
