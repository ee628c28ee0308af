package app.contents.list;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sc.en.bouddhism.OnelittleAngelApplication;
import com.sc.en.bouddhism.R;
import com.sc.en.bouddhism.layers.mvp.common.customs.cardviews.CardViewNative;
import com.sc.en.bouddhism.layers.mvp.common.graphics.Arrow;
import com.sc.en.bouddhism.layers.mvp.contents.ContentsActivity;
import com.sc.en.bouddhism.layers.mvp.tablecontents.models.base.views.listviews.BaseListView;
import com.sc.en.bouddhism.layers.mvp.tablecontents.models.base.views.recyclerviews.BaseRecyclerView;

import app.animation.ActivityTransitions;
import app.tablecontents.animation.AccordionAnimator;

import base.BaseActivity;
import touch.FontTouchHandler;
import entries.AuthorEntry;
import recycleradapters.CardRecyclerAdapter;
import tabs.ContentsPresenter;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for the expandable card list. The row count and items come from dataSource, not from the
 * list passed to super.
 */
public class CardListAdapter<T extends AuthorEntry> extends ArrayAdapter<T> {

    /**
     * Views are indexed by position: getView returns convertViews.get(position), so views must be
     * stored at their own position.
     */
    private final List<View> convertViews;
    private final Context context;
    private final ContentsPresenter dataSource;
    public final List<CardHolder> cardHolders;
    private final String prefKey;
    private String savedSelection;
    private SharedPreferences.Editor editor;
    private SharedPreferences prefs;
    private int layoutResId = R.layout.list_card_layout;
    private BaseListView listView;

    public CardListAdapter(final Context context, ContentsPresenter dataSource, String prefKey, List<T> data) {
        super(OnelittleAngelApplication.instance, R.layout.list_card_layout, data);
        this.context = context;
        this.prefKey = prefKey;
        this.dataSource = dataSource;
        cardHolders = new ArrayList<>();
        convertViews = new ArrayList<>();
        // The preference value is either "N" or "N - " for the selected position N. The split in
        // getView reads the first field.
        prefs = OnelittleAngelApplication.instance.getSharedPreferences("SharedPreferences", Context.MODE_PRIVATE);
        savedSelection = prefs.getString(prefKey, "");

    }

    /**
     * Creates a card holder for the specified position in list
     *
     * @param convertView the view to attach the holder to
     * @param i the position of the card in the list it is to be created
     */
    private void createCardHolder(View convertView, int i){
        // The holder is stored as the view's tag; later code gets it back with getTag.
        CardHolder cardHolder = new CardHolder();
        cardHolder.position = i;
        cardHolder.item = this.dataSource.getItems().get(i);
        cardHolder.titleView = convertView.findViewById(R.id.faith);
        cardHolder.countView = convertView.findViewById(R.id.count);
        cardHolder.arrow = convertView.findViewById(R.id.bolt);

        LinearLayout linearLayout = convertView.findViewById(R.id.ll_card_view);
        CardViewNative cardViewNative = convertView.findViewById(R.id.mCardViewNative_list);
        cardHolder.headerLayout = convertView.findViewById(R.id.header_layout);
        cardHolder.cardStub = convertView.findViewById(R.id.cardViewStub);
        cardHolder.nativeCardLayout = convertView.findViewById(R.id.native_card_xml);
        convertView.setTag(cardHolder);

    }

    public BaseListView getListView() {
        return listView;
    }

    @Override
    public int getCount() {
        return dataSource.getItems().size();
    }

    /**
     * return the view to be displayed by the list at the specified position
     * @param position the position of the item to be displayed by the list
     * @param convertView the recycled view from the adapter
     * @param parent the parent view
     * @return the view registered for the specified position in the list
     */
    @Override
    public View getView(final int position, View convertView,
                        ViewGroup parent) {

        // The selection is reread on every call, because the touch handlers write it while the
        // list is shown.
        prefs = OnelittleAngelApplication.instance.getSharedPreferences("SharedPreferences", Context.MODE_PRIVATE);
        editor = prefs.edit();
        savedSelection = prefs.getString(prefKey, "");
        // Splitting "" gives [""], so positions[0] always exists and the length check in the
        // condition below never fails.
        String[] positions = savedSelection.split(
                " - ");
        CardHolder cardHolder;
        //As long as the convertView to be recycled is null, or no view is registered for this
        //position yet, we inflate the container view
        if (convertView == null || convertViews.size() <= position || convertViews.get(position) == null) {
            // creates a new view object
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(layoutResId, parent, false);
            //We create the holders and initialize their state as well as the views in the holder
            createCardHolder(convertView, position);

            //If a view was already registered for this position, we reuse its holder
            if (convertViews.size() > position && convertViews.get(position) != null) {
                cardHolder = (CardHolder) convertViews.get(position).getTag();
                convertView = convertViews.get(position);
            //Otherwise the holder of the newly inflated view is used
            } else {
                cardHolder = (CardHolder) convertView.getTag();
            }
            //we verify that the card to be selected is the saved one, is not locked and is not checked,
            //or is the only entry in the list.
            if ((positions[0].equals(String.valueOf(position)) && positions.length != 0 && !cardHolder.locked && !cardHolder.isChecked)
                    || (dataSource.getItems().size() == 1)) {
                //We bind the content of the card to the view slot and animate it
                bindCardContent(convertView, (CardHolder) convertView.getTag(), position);
                AccordionAnimator.toggleAnimation((Activity) context, 0, prefKey, listView.adapterHolder, (CardHolder) convertView.getTag(), null, null, 0);
            }
        //If the convertView wasn't null, we reuse the holder registered for this position
        } else {
            // A view is registered for this position here; it is used in place of the recycled one.
            cardHolder = (CardHolder) convertViews.get(position).getTag();
            convertView = convertViews.get(position);
            // A saved or sole card is returned as it is, so its expanded content is not rebound.
            // parseInt throws if the saved value is not a number.
            if ((!positions[0].equals("") && position == Integer.parseInt(positions[0]))
                    || (dataSource.getItems().size() == 1)) {
                return convertView;
            }
        }
        //Common to the first creation and re-use of a view, we fill
        //the TextViews with the data for the position

        //We set the title with the corresponding text for this position
        cardHolder.titleView
                .setText(dataSource.getItems().get(position).title);
        // Loaded from the assets on every getView call.
        Typeface font = Typeface.createFromAsset(context.getAssets(), "fonts/SortsMillGoudy-Italic.ttf");
        //We apply the customized type face
        cardHolder.titleView.setTypeface(font);
        cardHolder.countView.setTypeface(font);
        if (dataSource.getItems().get(position).count != 0) {
            //We set the count and apply the customized type face to it
            cardHolder.countView.setText(String.valueOf(dataSource.getItems().get(position).count));
        }
        if (dataSource.getItems().get(position).children != null) {
            cardHolder.arrow.setVisibility(View.VISIBLE);
        }

        // Only entries with a nonzero count get the expand handler; these three overrides repeat
        // the same steps.
        if (dataSource.getItems().get(position).count != 0) {
            /*We add a touch listener to the header layout in case the entry has children. This is
            *the responsibility of the listener to populate the cards view slotted in the
            *list with a new RecyclerView displaying the data of the card's children*/
            final View rowView = convertView;
            cardHolder.headerLayout.setOnTouchListener(new FontTouchHandler(OnelittleAngelApplication.instance) {
                @Override
                public void onCollapse() {
                    // clicked is reset once the card starts to open or has closed, so taps meanwhile are
                    // ignored.
                    if (!cardHolder.clicked) {
                        cardHolder.clicked = true;
                        super.onCollapse();
                        cardHolder.locked = false;
                        for (CardHolder item : cardHolders) {
                            //We set the locked value of this card to true if any of the entries in the list is already checked
                            if (item.isChecked) {
                                // This locks the tapped card, not the item, whenever any card is
                                // checked.
                                cardHolder.locked = true;
                            }
                            //We go ahead and reset the layout for other items that were selected
                            if (item.position != position) {
                                // The other cards are repainted in the unselected colours. A
                                // darkerRgb value of 0 is fully transparent.
                                item.headerLayout.setBackgroundColor(Color.parseColor("#ffffff"));
                                item.titleView.setTextColor(prefs.getInt("darkerRgb", 0));
                                item.countView.setTextColor(prefs.getInt("darkerRgb", 0));
                                item.arrow.setColor(prefs.getInt("darkerRgb", 0));
                            }
                        }
                        cardHolder.headerLayout.setClickable(false);
                        bindCardContent(rowView, cardHolder, position);
                        AccordionAnimator.toggleAnimation((Activity) context, 0, prefKey, listView.adapterHolder, cardHolder, null, null, 200);

                    }

                }

                @Override
                public void onTap() {
                    if (!cardHolder.clicked) {
                        cardHolder.clicked = true;
                        super.onTap();
                        cardHolder.locked = false;
                        for (CardHolder item : cardHolders) {
                            //We set the locked value of this card to true if any of the entries in the list is already checked
                            if (item.isChecked) {
                                cardHolder.locked = true;
                            }
                            //We go ahead and reset the layout for other items that were selected
                            if (item.position != position) {
                                item.headerLayout.setBackgroundColor(Color.parseColor("#ffffff"));
                                item.titleView.setTextColor(prefs.getInt("darkerRgb", 0));
                                item.countView.setTextColor(prefs.getInt("darkerRgb", 0));
                                item.arrow.setColor(prefs.getInt("darkerRgb", 0));
                            }
                        }

                        cardHolder.headerLayout.setClickable(false);
                        bindCardContent(rowView, cardHolder, position);
                        AccordionAnimator.toggleAnimation((Activity) context, 0, prefKey, listView.adapterHolder, cardHolder, null, null, 200);
                    }

                }

                @Override
                public void onExpand() {
                    if (!cardHolder.clicked) {
                        cardHolder.clicked = true;
                        super.onExpand();
                        cardHolder.locked = false;
                        for (CardHolder item : cardHolders) {
                            //We set the locked value of this card to true if any of the entries in the list is already checked
                            if (item.isChecked) {
                                cardHolder.locked = true;
                            }
                            //We go ahead and reset the layout for other items that were selected
                            if (item.position != position) {
                                item.headerLayout.setBackgroundColor(Color.parseColor("#ffffff"));
                                item.titleView.setTextColor(prefs.getInt("darkerRgb", 0));
                                item.countView.setTextColor(prefs.getInt("darkerRgb", 0));
                                item.arrow.setColor(prefs.getInt("darkerRgb", 0));
                            }
                        }
                        cardHolder.headerLayout.setClickable(false);
                        bindCardContent(rowView, cardHolder, position);
                        AccordionAnimator.toggleAnimation((Activity) context, 0, prefKey, listView.adapterHolder, cardHolder, null, null, 200);
                    }
                }
            });

        }

        /*If card contains no children, a touch on its header saves the selection
        *and opens the contents screen*/
        if (cardHolder.arrow.getVisibility() != View.VISIBLE
                && prefKey.equals(
                "movements")) {

            // The first field of "N", or of "N - " written by onCollapse, picks the card to
            // highlight.
            if (positions[0].equals(String.valueOf(position))) {
                if (cardHolder.headerLayout != null) {
                    cardHolder.headerLayout.setBackgroundColor(prefs.getInt("darkerRgb", 0));
                }

                cardHolder.titleView.setTextColor(Color.parseColor("#ffffff"));
                cardHolder.countView.setTextColor(Color.parseColor("#ffffff"));
            }

            cardHolder.headerLayout.setOnTouchListener(new FontTouchHandler(context) {
                @Override
                public void onTap() {
                    // apply writes asynchronously, while the other two gestures use commit, which
                    // writes synchronously.
                    editor.putString(prefKey, String.valueOf(cardHolder.position));
                    editor.apply();
                    cardHolder.headerLayout.setBackgroundColor(prefs.getInt("darkerRgb", 0));
                    cardHolder.titleView.setTextColor(Color.parseColor("#ffffff"));
                    cardHolder.countView.setTextColor(Color.parseColor("#ffffff"));
                    cardHolder.arrow.setColor(Color.parseColor("#ffffff"));

                    Intent myIntent = new Intent(OnelittleAngelApplication.instance.getBaseContext(), ContentsActivity.class);
                    // The intent is started from the application context, so NEW_TASK is required.
                    myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    myIntent.putExtra(context.getResources().getString(R.string.from), prefKey);
                    myIntent.putExtra(context.getResources().getString(R.string.fromFragment), prefKey);
                    myIntent.putExtra(prefKey, cardHolder.item.title); // Passed on to content
                    OnelittleAngelApplication.instance.startActivity(myIntent);
                    try {
                        new ActivityTransitions().applyFadeTransition(context);
                    } catch (Exception e) {

                    }
                    ((BaseActivity) context).finish();
                }

                @Override
                public void onCollapse() {
                    // The trailing " - " lets getView split out the position for expansion.
                    editor.putString(prefKey, cardHolder.position + " - ");
                    editor.commit();
                    cardHolder.headerLayout.setBackgroundColor(prefs.getInt("darkerRgb", 0));
                    cardHolder.titleView.setTextColor(Color.parseColor("#ffffff"));
                    cardHolder.countView.setTextColor(Color.parseColor("#ffffff"));
                    cardHolder.arrow.setColor(Color.parseColor("#ffffff"));

                    Intent myIntent = new Intent(OnelittleAngelApplication.instance.getBaseContext(), ContentsActivity.class);
                    myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    myIntent.putExtra(context.getResources().getString(R.string.from), prefKey);
                    myIntent.putExtra(context.getResources().getString(R.string.fromFragment), prefKey);
                    myIntent.putExtra(prefKey, cardHolder.item.title); // Passed on to content
                    OnelittleAngelApplication.instance.startActivity(myIntent);
                    try {

                        new ActivityTransitions().applyFadeTransition(context);
                    } catch (Exception e) {

                    }
                    ((BaseActivity) context).finish();
                }

                @Override
                public void onExpand() {
                    editor.putString(prefKey, String.valueOf(cardHolder.position));
                    editor.commit();
                    cardHolder.headerLayout.setBackgroundColor(prefs.getInt("darkerRgb", 0));
                    cardHolder.titleView.setTextColor(Color.parseColor("#ffffff"));
                    cardHolder.countView.setTextColor(Color.parseColor("#ffffff"));
                    cardHolder.arrow.setColor(Color.parseColor("#ffffff"));

                    Intent myIntent = new Intent(OnelittleAngelApplication.instance.getBaseContext(), ContentsActivity.class);
                    myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    myIntent.putExtra(context.getResources().getString(R.string.from), prefKey);
                    myIntent.putExtra(context.getResources().getString(R.string.fromFragment), prefKey);
                    myIntent.putExtra(prefKey, cardHolder.item.title); // Passed on to content
                    OnelittleAngelApplication.instance.startActivity(myIntent);
                    try {
                        new ActivityTransitions().applyFadeTransition(context);
                    } catch (Exception e) {

                    }
                    ((BaseActivity) context).finish();
                }
            });
        }

        // The height comes from the saved card measurement; 0 if it was never stored.
        cardHolder.nativeCardLayout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                prefs.getInt("mCardViewMeasuredHeight", 0)));

        // contains compares by identity, so each holder and view is added only once.
        if (!cardHolders.contains(cardHolder)) {
            cardHolders.add(cardHolder);
        }

        while (convertViews.size() <= position) {
            convertViews.add(null);
        }
        if (!convertViews.contains(convertView)) {
            convertViews.set(position, convertView);
        }

        // Returns the registered view, not convertView, so a position keeps one view once it is
        // registered.
        return convertViews.get(position);
    }

    /**
     * Loads the content of a selected card to the layout
     *
     * @param convertView the view that contains the ViewStub
     * @param cardHolder the current entry on which the ViewStub is used
     * @param position  the position of the card in the list
     */
    private void bindCardContent(final View convertView, final CardHolder cardHolder, final int position) {
        //We inflate the stub associated with the view if it has children
        if (dataSource.getItems().get(position).children != null && !cardHolder.isChecked
                && cardHolder.recycler == null
                ) {
            cardHolder.cardStub = convertView.findViewById(R.id.cardViewStub);
            // A ViewStub inflates only once, so the recycler check keeps this from running a
            // second time.
            cardHolder.recycler = (BaseRecyclerView) cardHolder.cardStub.inflate();

            cardHolder.recycler.setLayoutManager(new LinearLayoutManager(getContext()));
            cardHolder.recycler.setAdapter(new CardRecyclerAdapter(context, 0, R.layout.card_layout, prefKey,
                    this, cardHolder, dataSource.getItems().get(position).children));
        }
        //We inflate the stub with the content layout when the entry has contents
        if (dataSource.getItems().get(position).contents != null && !cardHolder.isChecked
                && cardHolder.recycler == null
                ) {
            cardHolder.cardStub = convertView.findViewById(R.id.cardViewStub);
            cardHolder.recycler = (BaseRecyclerView) cardHolder.cardStub.inflate();

            cardHolder.recycler.setLayoutManager(new LinearLayoutManager(getContext()));
            cardHolder.recycler.setAdapter(new CardRecyclerAdapter(context, 0, R.layout.content_layout, prefKey,
                    this, cardHolder, dataSource.getItems().get(position).contents));
        }
    }

    /**
     * We override this method so that the list accurately gets the item at each position
     * @param i the position of an entry in the list
     * @return the entry at the specified position in the list
     */
    @Override
    public T getItem(int i) {
        // The cast is unchecked; the entries must be of type T.
        return (T) dataSource.getItems().get(i);
    }

    public void setListView(BaseListView listView) {
        this.listView = listView;
    }

    public void setLayoutResId(int layoutResId) {
        this.layoutResId = layoutResId;
    }

    /**
     * Holds all the views associated with card entries in the list.
     *
     * By caching the views in an instance of the CardHolder, we avoid having to lookup each view before
     * we populate or update their retrieved values. The holders hold all properties needed by card view like the position of the card in the adapter,
     * the state of the ViewStub for the card, the state of the view enclosed by the card all of which
     * persists when the card is comes on and off screen.
     */
    public class CardHolder<I extends AuthorEntry> {
        //The position of the card in the adapter
        public int position;
        //The title view displaying the data sent to the card by the adapter
        public TextView titleView;
        //The TextView displaying the count for the card
        public TextView countView;
        //The class managing the content for an arrow
        public Arrow arrow;
        //The layout XML layout to be displayed in the card
        public LinearLayout nativeCardLayout;
        //A ViewStub to be inflated by the card when the card is checked or unchecked
        public ViewStub cardStub;
        //Boolean holding info on the state of the card, if its checked or unchecked
        public boolean isChecked;
        //Boolean value indicating if the card is already clicked in the current interaction session. It is used to tackle the card
        //click more than once when the cards are animated
        public boolean clicked = false;
        //Boolean value indicating if another card has already been selected
        public boolean locked = false;
        //The respective layout header that can be clicked to change the state of the card
        public FrameLayout headerLayout;
        //The data associated with the current card instance
        public I item;
        /**
         * Null until the card's stub is inflated; bindCardContent uses this to tell whether it
         * already ran.
         */
        public BaseRecyclerView recycler;
    }
}
