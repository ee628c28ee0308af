/*
 * Adapter that feeds a grid with one card per bitmap from a BrowseView and drives the hosting
 * activity's full-screen viewer for the selected picture. getView inflates or rebinds cards,
 * records each card in cardViews under its position, and wires taps to set the static
 * selectedIndex and call expandItem. expandItem either zooms expandedImage from the tapped card's
 * rectangle up to the drawer_layout container and shows the comment and circle buttons, or, when
 * it gets no view and imageOnly is false, shrinks the image back and fades the grid in.
 * onExpandClick repeats that reverse path from the comment layer, and every transition shares
 * thumbRect, containerRect, scaleRatio, startScale, previousView and currentAnimator, which each
 * new transition cancels first.
 */
package app.carousel2;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.support.v7.widget.CardView;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.sc.en.bouddhism.OnelittleAngelApplication;
import com.sc.en.bouddhism.R;
import com.sc.en.bouddhism.layers.mvp.common.customs.circle.Circle;
import com.sc.en.bouddhism.layers.mvp.common.customs.textviews.TextViewNative;
import com.sc.en.bouddhism.layers.mvp.common.customs.viewpagers.ViewPagerNative;
import com.sc.en.bouddhism.layers.mvp.contents.ContentsActivity;
import com.sc.en.bouddhism.layers.mvp.contents.listgridviews.CardGridView;

import app.browse.BrowseView;

import com.github.ksoichiro.android.observablescrollview.ObservableScrollView;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import touch.FontTouchHandler;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.view.ViewHelper;
import com.nineoldandroids.view.ViewPropertyAnimator;

public class CarouselAdapter extends BaseAdapter {
    // Data source and UI references
    private final Context context;
    /**
     * Looked up from the activity by id; expanding fades it out and sets it GONE, and collapsing
     * makes it visible and fades it back in.
     */
    private final CardGridView gridView;
    /**
     * Gains one entry for each view inflated in getView; recycled views keep the holder they were
     * inflated with.
     */
    private final List<ViewHolder> holders;
    /**
     * Source of the bitmaps and, through its home, gallery, wallpaper and favorite lists, of each
     * picture's comment; getCount, getItem and expandItem all index it by position.
     */
    private final BrowseView dataSource;
    final ImageViewTouch expandedImage;             // Full-screen image view shown in expanded mode
    private final TextViewNative commentView;       // Comment text overlay
    private final Circle wallpapersAddCircle;       // Circle button for adding wallpapers

    /**
     * Ratio of thumbnail size to container size, computed in expandItem; it is the zoom's starting
     * scale and is copied into startScale for the reverse zoom.
     */
    float scaleRatio;

    /**
     * Comment of the selected picture; when dataSource has none of the four photo lists it keeps
     * its previous value, and an empty value hides commentView and the details circle.
     */
    private String currentComment = "";

    // Comment layer and card
    final FrameLayout commentLayer;
    final CardView commentCard;

    // Circle button for the comment details (hidden when there is no comment)
    private final Circle detailsCircle;
    private final ImageView detailsIcon;
    private final ImageView wallpapersAddIcon;
    private FrameLayout headerLayout;
    /**
     * Static, so every CarouselAdapter instance shares it; taps set it before calling expandItem,
     * and expandItem, the collapse path and getView's load check all read it.
     */
    public static int selectedIndex = 0;    // Index of currently-selected item
    /**
     * Set from scaleRatio after each expansion; the reverse zoom animates scaleX and scaleY back
     * to this value.
     */
    private float startScale;               // Initial scale for zoom animation
    /**
     * Filled as a side effect of scaleToScreen and read only there.
     */
    private int screenWidth, screenHeight; // Screen dimensions
    private final LinearLayout headerBar;
    /**
     * Card bounds in container coordinates, widened along one axis by expandItem so they have the
     * container's aspect ratio; the zoom starts from its left and top, and the collapse returns
     * there.
     */
    final Rect thumbRect = new Rect();           // Original thumbnail bounds
    final Rect containerRect = new Rect();       // Expanded container bounds 
    /**
     * Receives the container's global top-left corner from getGlobalVisibleRect; both rectangles
     * subtract it to become container-relative.
     */
    private final Point offset = new Point();
    /**
     * Played on headerBar: the show animation runs when collapsing to the grid and the hide
     * animation when expanding.
     */
    private final Animation showAnimation;       // Animations for the header bar
    private final Animation hideAnimation;
    /**
     * Stays 0 until getView first receives a recycled view, and then records that view's measured
     * height once.
     */
    public int itemHeight = 0;                 // Height of list item(s)
    private int itemLayoutId = R.layout.gridviewlist_carrousel; // Default card layout (can be changed via setItemLayoutId)
    /**
     * Built in the constructor from expandedImage's width at that moment, so later size changes of
     * expandedImage do not update it; used to measure commentView and expandedImage.
     */
    private final int widthSpec;                // Measure spec for comment width
    private final int heightSpec;               // Measure spec for comment height

    public void bindGridView(CardGridView gridView) {
    }

    /**
     * ViewHolder shared across carousel cards. Holds reusable view references.
     */
    public static class ViewHolder {
        ImageView image;
        CardView card;
        /**
         * Rewritten each time getView binds the view, so the touch handler reads the position the
         * view shows now, not the one it had when inflated.
         */
        int position;                   // The position the view shows now
    }

    /**
     * Holds the zoom set that is running, if any. expandItem and onExpandClick cancel it before
     * starting a new transition, and the set listeners set it back to null when the set finishes.
     */
    Animator currentAnimator;           // Current running animation set

    /**
     * This adapter's cards keyed by adapter position. getView stores a card for the position it
     * shows now, whether the view is inflated or recycled.
     */
    public SparseArray<CardView> cardViews;        // Mapping from index to currently laid out card views (expanded transitions)

    /**
     * Card that is faded back in after a collapse; expandItem points it at the tapped view while
     * zooming and at the selected card once the zoom ends.
     */
    public View previousView;                      // Previous selected view (for reverse zoom animation)

    /**
     * Constructor - caches references to the activity's UI widgets and animations.
     */
    public CarouselAdapter(Context context, BrowseView dataSource) {
        // The context must be a ContentsActivity whose content view is already set. Every widget
        // here comes from findViewById on it, expandedImage.getWidth() is read for widthSpec, and
        // getView casts it to ContentsActivity to read its load flags.
        this.context = context;
        this.dataSource = dataSource;

        holders = new ArrayList<>();

        // Cache activity-level views used during expand / collapse operations
        expandedImage = (ImageViewTouch) ((Activity) context).findViewById(R.id.expanded_image);
        commentView = (TextViewNative) ((Activity) context).findViewById(R.id.txtn_expanded_image_comment);
        // Starts the comment text fully transparent; expandItem fades it to 1 when it opens a
        // picture.
        ViewPropertyAnimator.animate(commentView).alpha(0f).start();

        ObservableScrollView scrollView = (ObservableScrollView) ((Activity) context).findViewById(R.id.scroll_view);

        gridView = (CardGridView) ((Activity) context).findViewById(R.id.gv_carrousel);

        final ViewPagerNative viewPager = (ViewPagerNative)((Activity) context).findViewById(R.id.viewpager);

        final FrameLayout imageLayout = (FrameLayout)((Activity) context).findViewById(R.id.fl_image);
        final FrameLayout drawerLayout = (FrameLayout) ((Activity) context).findViewById(R.id.drawer_layout);

        headerLayout = (FrameLayout)((Activity) context).findViewById(R.id.fl_header);

        detailsCircle = (Circle)((Activity) context).findViewById(R.id.details_circle);

        detailsIcon = (ImageView)((Activity) context).findViewById(R.id.iv_details_circle);

        wallpapersAddCircle = (Circle)((Activity) context).findViewById(R.id.wallpapers_add_circle);

        wallpapersAddIcon = (ImageView)((Activity) context).findViewById(R.id.iv_wallpapers_add_circle);

        commentLayer = (FrameLayout)((Activity) context).findViewById(R.id.fl_image_comment);
        commentCard = (CardView)((Activity) context).findViewById(R.id.cv_image_comment);
        headerLayout = (FrameLayout) ((Activity) context).findViewById(R.id.fl_header);

        LinearLayout numberLayout = (LinearLayout)((Activity) context).findViewById(R.id.rl_number);

        headerBar = (LinearLayout)((Activity) context).findViewById(R.id.ll_header);

        showAnimation = AnimationUtils.loadAnimation(context, R.anim.rlnumber_alpha_in);
        hideAnimation = AnimationUtils.loadAnimation(context, R.anim.rlnumber_alpha_out);

        // AT_MOST caps commentView's measured width at the image width, and the UNSPECIFIED height
        // spec lets the text measure its full height.
        widthSpec = View.MeasureSpec.makeMeasureSpec(expandedImage.getWidth(), View.MeasureSpec.AT_MOST);
        heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);

        // Each adapter starts with an empty map of its own cards.
        if (cardViews == null)
            cardViews = new SparseArray<>();
    }

    @Override
    public int getCount() {
        // One card per bitmap in dataSource, read again on each call.
        return dataSource.getBitmaps().size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the Bitmap itself for the position.
        return dataSource.getBitmaps().get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every item reports the same id, 0.
        return 0;
    }

    /**
     * Handles a click on the comment layer or text: hides the comment card,
     * or zooms the image back to the grid.
     */
    private void onExpandClick(View v) {
        // Cancelling first stops a running zoom from writing x, y or scale after this transition
        // has started.
        if (currentAnimator != null) {
            currentAnimator.cancel();
        }

        // Exact comparison: only a fully shown comment card is hidden here. A card that is still
        // fading counts as not shown, and the click then collapses to the grid.
        if (ViewHelper.getAlpha(commentCard) == 1) {
            // Hide the comment card
            ViewPropertyAnimator.animate(detailsCircle)
                    .scaleX(1f)
                    .scaleY(1f)
                    .setDuration(200)
                    .start();
            expandedImage.setVisibility(View.VISIBLE);
            // The image fades back in over 800 ms while the card fades out over the same time, so
            // the picture takes the comment's place.
            ViewPropertyAnimator.animate(expandedImage)
                    .alpha(1f)
                    .setDuration(100 * 8)
                    .start();
            ViewPropertyAnimator.animate(commentCard)
                    .alpha(0f)
                    .setDuration(100 * 8)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            commentCard.setVisibility(View.GONE);
                            commentLayer.setVisibility(View.GONE);
                            // ViewPropertyAnimator keeps its listener for later animations of the
                            // same view, so clearing it stops this GONE step from running when the
                            // card fades again.
                            ViewPropertyAnimator.animate(commentCard).setListener(null);
                        }
                    }).start();
        } else {
            // Collapse back to the grid
            gridView.setVisibility(View.VISIBLE);
            // Reverse path: the grid fades in while expandedImage shrinks back to the thumbnail
            // rectangle stored by the last expansion, without recomputing it.
            ViewPropertyAnimator.animate(gridView).alpha(1f).setDuration(100 * 8).start();

            headerBar.startAnimation(showAnimation);

            FrameLayout.LayoutParams layoutParams
                    = (FrameLayout.LayoutParams) expandedImage.getLayoutParams();
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            expandedImage.setLayoutParams(layoutParams);

            AnimatorSet animation = new AnimatorSet();
            // The pivot is 0,0, set by expandItem, so moving x and y to thumbRect's left and top
            // at scale startScale lands the image's top-left corner on the widened thumbnail
            // rectangle while it fades from 1 to 0.
            animation.play(ObjectAnimator.ofFloat(expandedImage, "x",
                    thumbRect.left))
                    .with(ObjectAnimator.ofFloat(expandedImage, "y",
                            thumbRect.top))
                    .with(ObjectAnimator.ofFloat(expandedImage, "scaleX",
                            startScale))
                    .with(ObjectAnimator.ofFloat(expandedImage, "scaleY",
                            startScale))
                    .with(ObjectAnimator.ofFloat(expandedImage, "alpha", 1f, 0f));
            animation.setDuration(100 * 8);
            animation.setInterpolator(new DecelerateInterpolator());
            // At the end this set only clears currentAnimator and hides the comment layer;
            // expandedImage keeps its visibility at alpha 0.
            animation.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    currentAnimator = null;
                    commentLayer.setVisibility(View.GONE);
                }
            });
            animation.start();
            // Stored after start so a later click or expand can cancel it mid-flight.
            currentAnimator = animation;
        }
    }

    /**
     * Scales the bitmap to fit the screen while preserving its aspect ratio.
     *
     */
    private Bitmap scaleToScreen(Bitmap bitmap)
    {
        // Returns a new bitmap fitted to the physical screen: landscape and square images fill the
        // width, portrait ones fill the height. Example on a 1080x1920 screen: a 2000x1000 image
        // gives scale 2000/1080 ≈ 1.85 and becomes 1080x540, and a 1000x3000 image gives scale
        // 3000/1920 = 1.5625 and becomes 640x1920.
        int imageWidth = bitmap.getWidth();
        int imageHeight = bitmap.getHeight();
        DisplayMetrics metrics = new DisplayMetrics();

        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // From API 17 getRealMetrics gives the real display size, including system bars. On API 14
        // to 16 getRawWidth and getRawHeight are looked up by reflection, falling back to getWidth
        // and getHeight if the lookup or the call throws.
        if (Build.VERSION.SDK_INT >= 17){
            ((Activity) context).getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
            screenWidth = metrics.widthPixels;
            screenHeight = metrics.heightPixels;
        }else if (Build.VERSION.SDK_INT >= 14){
            try {
                Method mGetRawH = Display.class.getMethod("getRawHeight");
                Method mGetRawW = Display.class.getMethod("getRawWidth");
                screenWidth = (Integer) mGetRawW.invoke(((Activity) context).getWindowManager().getDefaultDisplay());
                screenHeight = (Integer) mGetRawH.invoke(((Activity) context).getWindowManager().getDefaultDisplay());
            } catch (Exception e) {
                screenWidth = ((Activity) context).getWindowManager().getDefaultDisplay().getWidth();
                screenHeight = ((Activity) context).getWindowManager().getDefaultDisplay().getHeight();
            }
        }else{
            // Below API 14 the plain display size is the screen size.
            screenWidth = ((Activity) context).getWindowManager().getDefaultDisplay().getWidth();
            screenHeight = ((Activity) context).getWindowManager().getDefaultDisplay().getHeight();
        }

        // Compute final scaled dimensions while preserving aspect ratio
        int newWidth = screenWidth;
        int newHeight = screenHeight;

        if (imageWidth >= imageHeight) {
            float scale = ((float) imageWidth / (float) screenWidth);
            newHeight = (int) ((float) imageHeight / scale);
        } else if (imageHeight > imageWidth) {
            float scale = ((float) imageHeight / (float) screenHeight);
            newWidth = (int) ((float) imageWidth / scale);
        }

        // filter true smooths the result while scaling.
        bitmap = Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
        return bitmap;
    }

    /**
     * Inflates when convertView is null and otherwise rebinds the recycled view's holder. Either
     * way it loads the bitmap for position and stores the card in cardViews, so expandItem can
     * find the card by selectedIndex.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view;

        // The touch handler is set only when a view is inflated; it opens the position its holder
        // shows. A recycled convertView gets the bitmap, position and cardViews entry of this one.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) OnelittleAngelApplication.instance.getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);


            // Inflates through the application's base context rather than the adapter's context.
            // attachToRoot is false, so the layout params come from parent but the view is not
            // added to it.
            view = inflater.inflate(itemLayoutId, parent, false);

            // Create and populate a new ViewHolder
            final ViewHolder viewHolder = new ViewHolder ();

            // Configure ViewHolder fields
            viewHolder.image = (ImageView) view.findViewById(R.id.iv_picture);
            TextViewNative txtViewTitle = (TextViewNative) view.findViewById(R.id.txt_picture_comment);
            viewHolder.image.setImageBitmap(dataSource.getBitmaps().get(position));

            viewHolder.card = (CardView)view.findViewById(R.id.cv_carrousel);
            // Storing the position lets the single touch handler created below keep opening the
            // right picture after the view is recycled to another position.
            viewHolder.position = position;

            // Tap, double tap and long press do the same thing: select this holder's current
            // position and expand from its card with the zoom animation.
            view.setOnTouchListener(new FontTouchHandler(context) {
                @Override
                public void onTap() {
                    super.onTap();
                    selectedIndex = viewHolder.position;
                    expandItem(viewHolder.card, false, false);
                }
                @Override
                public void onDoubleTap() {
                    super.onDoubleTap();
                    selectedIndex = viewHolder.position;
                    expandItem(viewHolder.card, false, false);
                }
                @Override
                public void onLongPress() {
                    super.onLongPress();
                    selectedIndex = viewHolder.position;
                    expandItem(viewHolder.card, false, false);
                }
            });
            // Associate the Holder with the view for later lookup
            view.setTag(viewHolder);
            holders.add(viewHolder);

            if (cardViews == null)
                cardViews = new SparseArray<>();
            cardViews.put(position, viewHolder.card);

            // Once the selected item's card is created, open it as the activity asked
            if (position == selectedIndex) {
                // Each flag is cleared after use, so the picture opens once and not on every later
                // getView for this position. If both flags are set, the comment view opens first
                // and the image-only view then replaces it.
                if (((ContentsActivity) context).showCommentOnLoad) {
                    showImageWithComment();
                    ((ContentsActivity) context).showCommentOnLoad = false;
                }

                if (((ContentsActivity) context).showImageOnLoad) {
                    showImageNoComment();
                    ((ContentsActivity) context).showImageOnLoad = false;
                }
            }
        } else { // Existing view recycled - ensure itemHeight cached
            view = convertView;
            ViewHolder viewHolder = (ViewHolder) view.getTag();
            viewHolder.position = position;
            viewHolder.image.setImageBitmap(dataSource.getBitmaps().get(position));
            // Points cardViews at the view that shows position now; the entry for the view's
            // previous position stays in the map.
            cardViews.put(position, viewHolder.card);
            if (itemHeight == 0) {
                itemHeight = convertView.getMeasuredHeight(); // measured earlier
            }
        }

        return view;
    }

    /**
     * Sets the layout used for the carousel items.
     */
	public void setItemLayoutId(int itemLayoutId) {
		// Affects only views inflated after the call, because recycled views keep the layout they
		// were inflated with.
		this.itemLayoutId = itemLayoutId;
	}

    /**
     * Expands an item, or collapses it again when called without a view and with imageOnly false.
     * imageOnly  -> open at once, without zooming from the thumbnail
     * withComment -> open with the comment card shown instead of the image
     */
    public void expandItem(View view, boolean imageOnly, boolean withComment) {
        // Abort any running animation chain
        if (currentAnimator != null) {
            // Cancelling runs the set's cancel listeners, which reset currentAnimator and, for a
            // collapse in progress, restore the selected card's alpha.
            currentAnimator.cancel();
        }

        DisplayMetrics metrics = new DisplayMetrics();

        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // Collapse happens only for a null view with imageOnly false. A null view with imageOnly
        // true, as sent by showImageWithComment and showImageNoComment, reopens the selected
        // picture without a zoom.
        if (view == null && !imageOnly) { // Collapse
            // While the comment card is fully shown, a collapse only swaps back to the image, and
            // a second collapse is needed to return to the grid.
            if (ViewHelper.getAlpha(commentCard) == 1) {
                expandedImage.setVisibility(View.VISIBLE);
                ViewPropertyAnimator.animate(expandedImage).alpha(1f).setDuration(100 * 8).start();
                ViewPropertyAnimator.animate(detailsCircle)
                        .scaleX(1f)
                        .scaleY(1f)
                        .setDuration(200)
                        .start();
                ViewPropertyAnimator.animate(commentCard).alpha(0f).setDuration(100 * 8).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        commentCard.setVisibility(View.GONE);
                        commentLayer.setVisibility(View.GONE);
                        ViewPropertyAnimator.animate(commentCard).setListener(null);
                    }
                }).start();
            } else {
                // Recomputes the thumbnail rectangle from the selected card, so cardViews must
                // hold a card for selectedIndex at this point.
                cardViews.get(selectedIndex).getGlobalVisibleRect(thumbRect);
                View containerView = ((Activity) context).findViewById(R.id.drawer_layout);
                // If drawer_layout's global rectangle starts at (0, 72), offset becomes (0, 72).
                // Subtracting it makes both rectangles coordinates inside the container, whose own
                // rectangle then starts at (0, 0).
                containerView.getGlobalVisibleRect(containerRect, offset);
                thumbRect.offset(-offset.x, -offset.y);
                containerRect.offset(-offset.x, -offset.y);
                // Widens thumbRect along one axis so it has the container's aspect ratio. Example:
                // a 1080x1920 container (ratio 0.5625) and a 200x500 card (ratio 0.4) take this
                // branch, giving scaleRatio = 500/1920 ≈ 0.2604, finalWidth ≈ 281.25 and
                // widthOffset ≈ 40.6. Left and right then move out by about 40 pixels each,
                // because the int fields truncate.
                if ((containerRect.width() / (float) containerRect.height())
                        > (thumbRect.width() / (float) thumbRect.height())) {    // Fill width
                    scaleRatio = thumbRect.height() / (float) containerRect.height();
                    float finalWidth = containerRect.width() * scaleRatio;
                    float widthOffset = (finalWidth - thumbRect.width()) / 2;
                    thumbRect.left -= widthOffset;
                    thumbRect.right += widthOffset;
                } else {                                     // Fill height
                    // Example: a 300x400 card (ratio 0.75) in the same 1080x1920 container lands
                    // here, giving scaleRatio = 300/1080 ≈ 0.278, finalHeight ≈ 533.3 and
                    // heightOffset ≈ 66.7, so top and bottom move out by about 66 pixels.
                    scaleRatio = thumbRect.width() / (float) containerRect.width();
                    float finalHeight = containerRect.height() * scaleRatio;
                    float heightOffset = (finalHeight - thumbRect.height()) / 2;
                    thumbRect.top -= heightOffset;
                    thumbRect.bottom += heightOffset;
                }
                // The scale the image shrinks to; with the pivot at 0,0 the scaled image then
                // covers the widened thumbRect.
                startScale = scaleRatio;

                gridView.setVisibility(View.VISIBLE);
                // Fade in the grid
                ViewPropertyAnimator.animate(gridView).alpha(1f).setDuration(100 * 8).start();

                // The circle buttons and the comment card disappear at once instead of fading.
                detailsCircle.setVisibility(View.GONE);
                detailsIcon.setVisibility(View.GONE);

                wallpapersAddCircle.setVisibility(View.GONE);
                wallpapersAddIcon.setVisibility(View.GONE);

                commentCard.setVisibility(View.GONE);

                headerBar.startAnimation(showAnimation);

                FrameLayout.LayoutParams layoutParams
                        = (FrameLayout.LayoutParams) expandedImage.getLayoutParams();
                layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
                layoutParams.topMargin = 0;
                layoutParams.bottomMargin = 0;
                expandedImage.setLayoutParams(layoutParams);

                ViewPropertyAnimator.animate(headerLayout).alpha(1f).setDuration(100 * 8).start();

                // Shrinks the image onto thumbRect while fading it out. The card itself becomes
                // opaque only when this set ends, so the picture appears to land back in the grid.
                AnimatorSet zoomAnimation = new AnimatorSet();
                zoomAnimation.play(ObjectAnimator.ofFloat(expandedImage, "x",
                        thumbRect.left))
                        .with(ObjectAnimator.ofFloat(expandedImage, "y",
                                thumbRect.top))
                        .with(ObjectAnimator.ofFloat(expandedImage, "scaleX",
                                startScale))
                        .with(ObjectAnimator.ofFloat(expandedImage, "scaleY",
                                startScale))
                        .with(ObjectAnimator.ofFloat(expandedImage, "alpha", 1f, 0f));
                zoomAnimation.setDuration(100 * 8);
                zoomAnimation.setInterpolator(new DecelerateInterpolator());
                zoomAnimation.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animator) {
                        if (cardViews.get(selectedIndex) != null) {
                            ViewPropertyAnimator.animate(cardViews.get(selectedIndex)).alpha(1f).setDuration(100 * 8).start();
                        }

                        if (previousView != null) {
                            ViewPropertyAnimator.animate(previousView).alpha(1f).setDuration(100 * 8).start();
                        }

                        FrameLayout.LayoutParams imageLayoutParams
                                = (FrameLayout.LayoutParams) expandedImage.getLayoutParams();
                        imageLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                        imageLayoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
                        expandedImage.setLayoutParams(imageLayoutParams);

                        // A zero-duration set moves expandedImage back to the container's origin
                        // at scale 1 and hides it on end or cancel, so the next expansion starts
                        // from a reset transform.
                        AnimatorSet zoomOutAnimation = new AnimatorSet();
                        zoomOutAnimation.play(ObjectAnimator.ofFloat(expandedImage, "x",
                                thumbRect.left, containerRect.left))
                                .with(ObjectAnimator.ofFloat(expandedImage, "y",
                                        thumbRect.top, containerRect.top))
                                .with(ObjectAnimator.ofFloat(expandedImage, "scaleX",
                                        scaleRatio, 1f))
                                .with(ObjectAnimator.ofFloat(expandedImage, "scaleY",
                                        scaleRatio, 1f));
                        zoomOutAnimation.setDuration(0);
                        zoomOutAnimation.addListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animator) {
                                currentAnimator = null;
                                expandedImage.setVisibility(View.GONE);
                            }

                            @Override
                            public void onAnimationCancel(Animator animator) {
                                currentAnimator = null;
                                expandedImage.setVisibility(View.GONE);
                            }
                        });
                        zoomOutAnimation.start();
                        // Cleared straight away; the zero-duration set is not kept for cancelling.
                        currentAnimator = null;
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {
                        // Cancelling mid-shrink sets the selected card's alpha back to 1 so the
                        // card does not stay invisible.
                        cardViews.get(selectedIndex).setAlpha(1f);
                        currentAnimator = null;
                    }
                });
                zoomAnimation.start();
                currentAnimator = zoomAnimation;
            }

        } else {
            // Only a tapped view refreshes thumbRect. The rectangle matters only for the zoom at
            // the end, which runs only when imageOnly is false.
            if (view != null) {
                view.getGlobalVisibleRect(thumbRect);
            }

            // Uses the same container-relative conversion and aspect widening as the collapse
            // path; the resulting scaleRatio is the zoom's starting scale.
            View containerView = ((Activity) context).findViewById(R.id.drawer_layout);
            containerView.getGlobalVisibleRect(containerRect, offset);
            thumbRect.offset(-offset.x, -offset.y);
            containerRect.offset(-offset.x, -offset.y);
            if ((containerRect.width() / (float) containerRect.height())
                    > (thumbRect.width() / (float) thumbRect.height())) {    // Fill width
                scaleRatio = thumbRect.height() / (float) containerRect.height();
                float finalWidth = containerRect.width() * scaleRatio;
                float widthOffset = (finalWidth - thumbRect.width()) / 2;
                thumbRect.left -= widthOffset;
                thumbRect.right += widthOffset;
            } else {                                     // Fill height
                scaleRatio = thumbRect.width() / (float) containerRect.width();
                float finalHeight = containerRect.height() * scaleRatio;
                float heightOffset = (finalHeight - thumbRect.height()) / 2;
                thumbRect.top -= heightOffset;
                thumbRect.bottom += heightOffset;
            }

            // The viewer gets a screen-fitted copy of the bitmap, while the card keeps showing the
            // original.
            Bitmap bitmap = scaleToScreen(dataSource.getBitmaps().get(selectedIndex));

            expandedImage.setImageBitmap(bitmap, null, -1, -1);

            // Each list that is present overwrites the comment in turn, so with several lists the
            // last non-null one wins, in the order home, gallery, wallpaper, favorite. The home
            // branch does not set commentView's text, but the check below sets it whenever the
            // comment is non-empty.
            if (dataSource.getHomeList() != null)
                currentComment = dataSource.getHomeList().getHomePhotos().get(selectedIndex).getComment();
            if (dataSource.getGalleryList() != null) {
                currentComment = dataSource.getGalleryList().getGalleryPhotos().get(selectedIndex).getComment();

                commentView.setText(dataSource.getGalleryList().getGalleryPhotos().get(selectedIndex).getComment());
            }
            if (dataSource.getWallpaperList() != null) {
                currentComment = dataSource.getWallpaperList().getWallpaperPhotos().get(selectedIndex).getComment();

                commentView.setText(dataSource.getWallpaperList().getWallpaperPhotos().get(selectedIndex).getComment());
            }
            if (dataSource.getFavoriteList() != null) {
                currentComment = dataSource.getFavoriteList().getFavoritePhotos().get(selectedIndex).getComment();

                commentView.setText(dataSource.getFavoriteList().getFavoritePhotos().get(selectedIndex).getComment());
            }

                if (currentComment.equals("")) {
                commentView.setVisibility(View.GONE);
                }
                else {
                    // The text shown is the comment followed by the string resource space.
                    commentView.setText(String.format("%s%s", currentComment, context.getResources().getString(R.string.space)));

                    commentView.setVisibility(View.VISIBLE);
            }

                    // The two flags pick the mode. imageOnly alone shows the image on a white
                    // background with no zoom. Either withComment case shows the comment card in
                    // place of the image, and both of those branches take the same steps. With
                    // neither flag the image shows on a transparent background, and the zoom from
                    // the card follows later.
                    if (imageOnly && !withComment) {
                expandedImage.setBackgroundColor(Color.WHITE);
                commentLayer.setBackgroundColor(Color.TRANSPARENT);
                ViewPropertyAnimator.animate(commentCard).alpha(0f).start();
                commentCard.setVisibility(View.GONE);

                // The selected card is hidden while its picture is open, so it does not show next
                // to the enlarged copy; the collapse fades it back in.
                if (cardViews.get(selectedIndex) != null) {
                    cardViews.get(selectedIndex).setAlpha(0f);
                }
                expandedImage.setVisibility(View.VISIBLE);
                ViewPropertyAnimator.animate(expandedImage).alpha(1f).start();
                // bringToFront raises expandedImage above its siblings in its parent.
                expandedImage.bringToFront();
            } else if (withComment && !imageOnly) {
                        commentLayer.setVisibility(View.VISIBLE);
                        commentCard.setVisibility(View.VISIBLE);

                        expandedImage.setBackgroundColor(Color.TRANSPARENT);
                        commentLayer.setBackgroundColor(Color.WHITE);

                        ViewPropertyAnimator.animate(commentView).alpha(1f).start();

                // Measuring with widthSpec wraps the comment text to at most the image width
                // captured in the constructor.
                commentView.measure(widthSpec, heightSpec);

                if (cardViews.get(selectedIndex) != null) {
                    cardViews.get(selectedIndex).setAlpha(0f);
                }

                // Zero durations switch straight to the comment card. expandedImage is set GONE
                // once its instant fade ends, and that listener is then cleared.
                ViewPropertyAnimator.animate(commentCard).alpha(1f).setDuration(0).start();

                ViewPropertyAnimator.animate(expandedImage).alpha(0f)
                        .setDuration(0)
                        .setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);
                                expandedImage.setVisibility(View.GONE);
                                ViewPropertyAnimator.animate(expandedImage).setListener(null);
                            }
                        }).start();

            } else if (withComment && imageOnly) {
                        commentLayer.setVisibility(View.VISIBLE);
                        commentCard.setVisibility(View.VISIBLE);

                expandedImage.setBackgroundColor(Color.TRANSPARENT);
                        commentLayer.setBackgroundColor(Color.WHITE);

                        ViewPropertyAnimator.animate(commentView).alpha(1f).start();

                commentView.measure(widthSpec, heightSpec);

                if (cardViews.get(selectedIndex) != null) {
                    cardViews.get(selectedIndex).setAlpha(0f);
                }

                ViewPropertyAnimator.animate(commentCard).alpha(1f).setDuration(0).start();

                ViewPropertyAnimator.animate(expandedImage).alpha(0f)
                        .setDuration(0)
                        .setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);
                                expandedImage.setVisibility(View.GONE);
                                ViewPropertyAnimator.animate(expandedImage).setListener(null);
                            }
                        }).start();

            } else {

                expandedImage.setBackgroundColor(Color.TRANSPARENT);
                commentLayer.setBackgroundColor(Color.TRANSPARENT);
                ViewPropertyAnimator.animate(commentCard).alpha(0f).start();
                commentCard.setVisibility(View.GONE);

                if (cardViews.get(selectedIndex) != null) {
                    cardViews.get(selectedIndex).setAlpha(0f);
                }
                expandedImage.setVisibility(View.VISIBLE);
                ViewPropertyAnimator.animate(expandedImage).alpha(1f).start();
                expandedImage.bringToFront();
            }

            headerBar.startAnimation(hideAnimation);

            expandedImage.measure(widthSpec, heightSpec);
            expandedImage.getMeasuredHeight();

            expandedImage.bringToFront();

            // The grid fades out over 800 ms, or at once for imageOnly, and is set GONE when the
            // fade ends so it no longer takes touches.
            ViewPropertyAnimator.animate(gridView).alpha(0f)
                    .setDuration(!imageOnly ? 100 * 8 : 0)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            gridView.setVisibility(View.GONE);
                            ViewPropertyAnimator.animate(gridView).setListener(null);
                        }
                    }).start();
            // The circles are raised after expandedImage was brought to front, so they draw above
            // it.
            detailsCircle.bringToFront();
            detailsIcon.bringToFront();

            wallpapersAddCircle.bringToFront();
            wallpapersAddIcon.bringToFront();

            // Both circles get the selected picture's bitmap before they are shown.
            detailsCircle.setBitmap(dataSource.getBitmaps().get(selectedIndex));
            wallpapersAddCircle.setBitmap(dataSource.getBitmaps().get(selectedIndex));

            detailsCircle.setVisibility(View.VISIBLE);
            detailsIcon.setVisibility(View.VISIBLE);

            wallpapersAddCircle.setVisibility(View.VISIBLE);
            wallpapersAddIcon.setVisibility(View.VISIBLE);

            // With no comment there is no details button; the wallpaper button stays visible.
            if (currentComment.equals("")) {
                detailsCircle.setVisibility(View.GONE);
                detailsIcon.setVisibility(View.GONE);
            }

            // Press and release toggles between image and comment card. DOWN grows the circle to
            // 1.65x when the card is hidden or shrinks it to 1x when the card is shown, and UP
            // performs the swap, again chosen by the card's exact alpha.
            detailsCircle.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    int action = event.getAction();

                    if (action == MotionEvent.ACTION_DOWN) {
                        if (ViewHelper.getAlpha(commentCard) == 0) {
                            ViewPropertyAnimator.animate(detailsCircle)
                                    .scaleX(1.65f)
                                    .scaleY(1.65f)
                                    .setDuration(200)
                                    .start();
                        } else {
                            ViewPropertyAnimator.animate(detailsCircle)
                                    .scaleX(1f)
                                    .scaleY(1f)
                                    .setDuration(200)
                                    .start();
                        }

                        // Returning true for DOWN, and below for MOVE, keeps the gesture coming to
                        // this listener so the UP event arrives.
                        return true;
                    }

                    if (action == MotionEvent.ACTION_UP) {
                        if (ViewHelper.getAlpha(commentCard) == 0) {
                            commentLayer.setVisibility(View.VISIBLE);
                            commentCard.setVisibility(View.VISIBLE);
                            commentView.measure(widthSpec, heightSpec);
                            ViewPropertyAnimator.animate(commentCard).alpha(1f).setDuration(100 * 8).start();

                            ViewPropertyAnimator.animate(expandedImage).alpha(0f)
                                    .setDuration(100 * 8)
                                    .setListener(new AnimatorListenerAdapter() {
                                        @Override
                                        public void onAnimationEnd(Animator animation) {
                                            super.onAnimationEnd(animation);
                                            expandedImage.setVisibility(View.GONE);
                                            ViewPropertyAnimator.animate(expandedImage).setListener(null);
                                        }
                                    }).start();
                        }
                        else {
                            // Snapping alpha to 0 before making the image visible makes it fade in
                            // from transparent instead of appearing at its old alpha.
                            ViewPropertyAnimator.animate(expandedImage).alpha(0f).setDuration(0).start();
                            expandedImage.setVisibility(View.VISIBLE);
                            ViewPropertyAnimator.animate(expandedImage).alpha(1f)
                                    .setDuration(100 * 8)
                                    .start();
                            ViewPropertyAnimator.animate(commentCard).alpha(0f).setDuration(100 * 8).setListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    super.onAnimationEnd(animation);
                                    commentCard.setVisibility(View.GONE);
                                    commentLayer.setVisibility(View.GONE);
                                    ViewPropertyAnimator.animate(commentCard).setListener(null);
                                }
                            }).start();
                        }

                        return false;
                    }

                    if (action == MotionEvent.ACTION_MOVE) {
                        return true;
                    }
                    return false;
                }
            });

            headerBar.startAnimation(hideAnimation);

            // Scaling around the top-left corner makes x, y and scale place the image over
            // thumbRect. At scaleRatio 0.278 and x = thumbRect.left, the 1080-wide image covers
            // 300 pixels starting at that left edge.
            expandedImage.setPivotX(0);
            expandedImage.setPivotY(0);

            // For imageOnly opens these fades take 0 ms.
            ViewPropertyAnimator.animate(commentView).alpha(1f).setDuration(imageOnly ? 0 : 100 * 8).start();

            ViewPropertyAnimator.animate(headerLayout).alpha(0f).setDuration(imageOnly ? 0 : 100 * 8).start();

            // The zoom runs only for a tapped open. previousView is the tapped view during the
            // zoom and becomes the selected card when it ends.
            previousView = cardViews.get(selectedIndex);

            if (cardViews.get(selectedIndex) != null && !imageOnly) {
                previousView = view;
                // Grows the image from the widened thumbnail rectangle at scaleRatio to the
                // container's top-left corner at scale 1, over 800 ms.
                AnimatorSet zoomOutAnimation = new AnimatorSet();
                zoomOutAnimation.play(ObjectAnimator.ofFloat(expandedImage, "x",
                        thumbRect.left, containerRect.left))
                        .with(ObjectAnimator.ofFloat(expandedImage, "y",
                                thumbRect.top, containerRect.top))
                        .with(ObjectAnimator.ofFloat(expandedImage, "scaleX",
                                scaleRatio, 1f))
                        .with(ObjectAnimator.ofFloat(expandedImage, "scaleY",
                                scaleRatio, 1f));
                zoomOutAnimation.setDuration(100 * 8);
                zoomOutAnimation.setInterpolator(new DecelerateInterpolator());
                zoomOutAnimation.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animator) {
                        currentAnimator = null;
                        if (cardViews.get(selectedIndex) != null) {
                            previousView = cardViews.get(selectedIndex);
                        }
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {
                        currentAnimator = null;
                    }
                });
                zoomOutAnimation.start();
                currentAnimator = zoomOutAnimation;
            }

            // Saved so the collapse and onExpandClick shrink back to the same scale.
            startScale = scaleRatio;

            // Clicks on the comment layer or the comment text go to onExpandClick; the listeners
            // are set again on each open.
            View.OnClickListener listener = v -> onExpandClick(v);

            commentLayer.setOnClickListener(listener);
            commentView.setOnClickListener(listener);
        }
    }

    /**
     * Opens the selected picture with its comment card and no zoom; getView calls it when the
     * activity's showCommentOnLoad flag is set.
     */
    private void showImageWithComment() {
        expandItem(null, true, true);
    }

    /**
     * Opens the selected picture alone on a white background with no zoom; getView calls it when
     * showImageOnLoad is set.
     */
    private void showImageNoComment() {
        expandItem(null, true, false);
    }
}
