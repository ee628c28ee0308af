/*
 * Binds the content loader's bitmaps into carousel cards, and animates between the grid and a
 * full-screen view of one picture with its comment card. getView inflates or recycles item views
 * and records each card in cardViews under its position. Taps on a card set selectedIndex and call
 * transition with that card; the first inflation of the selected position also runs any entry the
 * hosting BiographyActivity left pending. transition reads the comment for selectedIndex and then
 * either zooms the expanded image out of the card's screen bounds or, given no card and no entry,
 * flies it back onto the card. startRect, endRect, scaleRatio, scale and animator are shared by
 * transition, toggleExpansion and the listener classes, so each new animation first cancels the
 * running one.
 */
package carousel;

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
import com.sc.en.bouddhism.layers.mvp.biography.BiographyActivity;
import com.sc.en.bouddhism.layers.mvp.common.customs.circle.Circle;
import com.sc.en.bouddhism.layers.mvp.common.customs.textviews.TextViewNative;
import com.sc.en.bouddhism.layers.mvp.common.customs.viewpagers.ViewPagerNative;
import com.sc.en.bouddhism.layers.mvp.contents.listgridviews.CardGridView;

import com.github.ksoichiro.android.observablescrollview.ObservableScrollView;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;

import touch.FontTouchHandler;

import catalog.Catalog;

import app.fragment.ContentLoader;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.view.ViewHelper;
import com.nineoldandroids.view.ViewPropertyAnimator;

/**
 * Adapter for the carousel grid. It also drives expanding a card into the full-screen image and
 * comment card. The selected index is static, so it is shared by every instance; the card map and
 * the expanded view are each adapter's own.
 */
public class CarouselAdapter extends BaseAdapter {

    /**
     * Each ViewHolder that getView creates is appended here. A recycled view reuses the holder
     * stored in its tag, so the list grows only when a view is newly inflated.
     */
    private final List<ViewHolder> holders;

    /**
     * The layout id to use for inflating the views for each item in the carousel
     */
    private int layoutId = R.layout.gridviewlist_carrousel;
    /**
     * Cast to Activity to look up views and the window manager. getView and transition also cast
     * it to BiographyActivity to read the pending-entry flags and the catalog, so the context must
     * be a BiographyActivity.
     */
    private final Context context;
    /**
     * Set to the selected card when the expand zoom in transition ends normally. A cancelled zoom
     * leaves the previous value in place.
     */
    public View expandedView;
    // The currently running zoom animation, if any.
    Animator animator;
    // The initial bounds of the expanded image. This rectangle is the
    // bounds of the image thumbnail, transformed to the coordinate space
    // of the containing view.
    final Rect startRect = new Rect();
    // The final bounds of the expanded image. This rectangle represents
    // the bounds of the screen.
    final Rect endRect = new Rect();
    // The amount that the expanded image will be scaled up from its
    // thumbnail size.
    float scaleRatio;
    // full-size image shown when a card is expanded
    final ImageViewTouch expandedImage;
     // expanded comment text
    private final TextViewNative commentText;
    // the comment of the selected position
    private String comment = "";

    // the main window numbers
    private final LinearLayout numberLayout;

    /**
     * Supplies the bitmap list. Its size is the item count, and selectedIndex picks the bitmap
     * that is shown expanded, so the list must stay aligned with the catalog items that transition
     * indexes.
     */
    private final ContentLoader dataSource;

    // container for bindend image and primarily comment
    final CardView commentCard;

    /**
     * Hidden and shown together with commentCard. Its background turns white while the comment is
     * shown, and its click calls toggleExpansion.
     */
    final FrameLayout commentFrame;
    
    // header/footer
    private final LinearLayout headerLayout;

    // header
    private final FrameLayout headerFrame;
    
    // DATA SOURCE
    private Catalog biographyData;

    // grid view wrapping layout
    private CardGridView gridView;

    // fading numbers
    private final Animation alphaInAnimation;
    /**
     * Both animations are started on headerLayout and on numberLayout at once, so the two layouts
     * always fade together.
     */
    private final Animation alphaOutAnimation;

    // details and wallpapers circles detail info/ save commands
    private final Circle detailsCircle, addCircle;
    /**
     * Shown, hidden and brought to front together with the matching circles in transition.
     */
    private final ImageView detailsCircleImage, addCircleImage;

    // specifications to measure text/...
    private final int widthSpec;
    /**
     * widthSpec is fixed at construction from the expanded image's width at that moment, as an
     * AT_MOST limit. zeroSpec leaves the height unspecified, so a view measured with the pair
     * takes as much height as its content needs.
     */
    private final int zeroSpec;

    /**
     * Copy of scaleRatio taken at the end of each transition. The collapse animations use it as
     * the target scale when the image shrinks back onto the card.
     */
    private float scale;
    /**
     * screenWidth and screenHeight are filled as a side effect of scaleToScreen; nothing else in
     * this class sets them.
     */
    private int screenWidth;
    private int screenHeight;

    /**
     * Origin returned by getGlobalVisibleRect for the drawer layout. Subtracting it from startRect
     * and endRect puts both rectangles in that layout's coordinates, which are the ones the
     * image's x and y use.
     */
    private final Point screenOffset = new Point();

    // the selected position
    public static int selectedIndex;

    // card views of the main grid view
    public SparseArray<CardView> cardViews;

    /**
     * Height of the first recycled item view whose measured height is non-zero. While it stays 0,
     * each recycle in getView tries again.
     */
    public int measuredHeight = 0;


    /**
     * All view lookups go through the activity's current content view, so the adapter has to be
     * built after that layout is set. A missing id leaves the matching field null.
     */
    public CarouselAdapter(Context context, ContentLoader dataSource, Catalog biographyData) {

        this.context = context;
        this.dataSource = dataSource;
        this.biographyData = biographyData;
        this.holders = new ArrayList<>();
        this.expandedImage = (ImageViewTouch) ((Activity) context).findViewById(R.id.expanded_image);
        this.commentText = (TextViewNative) ((Activity) context).findViewById(R.id.txtn_expanded_image_comment);
        this.numberLayout = (LinearLayout) ((Activity) context).findViewById(R.id.rl_number);
        this.headerLayout = (LinearLayout) ((Activity) context).findViewById(R.id.ll_header);

        final ObservableScrollView scrollView = (ObservableScrollView) ((Activity) context).findViewById(R.id.scroll_view);
        this.gridView = (CardGridView) ((Activity) context).findViewById(R.id.gv_carrousel);

        final ViewPagerNative viewPager = (ViewPagerNative) ((Activity) context).findViewById(R.id.viewpager);

        // Hook up other views
        final FrameLayout imageFrame = (FrameLayout) ((Activity) context).findViewById(R.id.fl_image);

        this.headerFrame = (FrameLayout) ((Activity) context).findViewById(R.id.fl_header);

        // fading animations for the main window numbers
        this.alphaInAnimation = AnimationUtils.loadAnimation(context, R.anim.rlnumber_alpha_in);
        this.alphaOutAnimation = AnimationUtils.loadAnimation(context, R.anim.rlnumber_alpha_out);

        // details and wallpapers circles detail info/ save commands
        this.detailsCircle = (Circle) ((Activity) context).findViewById(R.id.details_circle);
        this.detailsCircleImage = (ImageView) ((Activity) context).findViewById(R.id.iv_details_circle);
        this.addCircle = (Circle) ((Activity) context).findViewById(R.id.wallpapers_add_circle);
        this.addCircleImage = (ImageView) ((Activity) context).findViewById(R.id.iv_wallpapers_add_circle);

        this.commentCard = (CardView) ((Activity) context).findViewById(R.id.cv_image_comment);
        this.commentFrame = (FrameLayout) ((Activity) context).findViewById(R.id.fl_image_comment);

        // Each adapter starts with an empty map of its own cards.
        if (cardViews == null) {
            cardViews = new SparseArray<>();
        }

        // the left/right quote signs
        final ImageView quoteLeft = (ImageView) ((Activity) context).findViewById(R.id.quote_left);
        final ImageView quoteRight = (ImageView) ((Activity) context).findViewById(R.id.quote_right);

        // widthSpec depends on expandedImage already having been laid out; if it has not, its
        // width is zero and the limit is zero as well.
        this.widthSpec = View.MeasureSpec.makeMeasureSpec(this.expandedImage.getWidth(), View.MeasureSpec.AT_MOST);
        this.zeroSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
    }

    /**
     * Called on a click of the comment frame or the comment text. If the comment card is fully
     * opaque, the card fades out and the image fades back in. Otherwise the whole expanded view
     * collapses back to the grid, using the startRect and scale that the last transition left.
     */
    private void toggleExpansion(View clickedView) {
        // Cancelling first lets the running set's cancel listener clear animator and restore the
        // card's alpha before the new animations begin.
        if (this.animator != null) {
            this.animator.cancel();
        }

        // The alpha must be exactly 1. A card part-way through a fade, say at 0.6, counts as
        // hidden, so the click takes the collapse path.
        boolean isContract = ViewHelper.getAlpha(this.commentCard) == 1;

        if (isContract) {

            ViewPropertyAnimator.animate(this.detailsCircle)
                    .scaleX(1.0F)
                    .scaleY(1.0F)
                    .setDuration(200)
                    .start();

            this.expandedImage.setVisibility(View.VISIBLE);

            ViewPropertyAnimator.animate(this.expandedImage)
                    .alpha(1)
                    .setDuration(800)
                    .start();

            ViewPropertyAnimator.animate(this.commentCard)
                    .alpha(0)
                    .setDuration(800)
                    .setListener(new CommentHideListener())
                    .start();
        } else {

            this.gridView.setVisibility(View.VISIBLE);

            ViewPropertyAnimator.animate(this.gridView)
                    .alpha(1)
                    .setDuration(800)
                    .start();

            this.headerLayout.startAnimation(alphaInAnimation);
            this.numberLayout.startAnimation(alphaInAnimation);

            // Only the height is reset here; CollapseEndListener later resets the width as well.
            final FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) this.expandedImage.getLayoutParams();
            layoutParams.height = FrameLayout.LayoutParams.MATCH_PARENT;

            this.expandedImage.setLayoutParams(layoutParams);

            // Construct and run the parallel animation of the translation,
            // scale and alpha properties.
            AnimatorSet animatorSet = new AnimatorSet();
            // No start values are given, so each property animates from its current value. Pivots
            // were set to 0,0 in transition, so x and y place the image's top-left corner at
            // startRect, and scaling by scale makes it cover the card's bounds.
            animatorSet
                    .play(ObjectAnimator.ofFloat(this.expandedImage, "x", this.startRect.left))
                    .with(ObjectAnimator.ofFloat(this.expandedImage, "y", this.startRect.top))
                    .with(ObjectAnimator.ofFloat(this.expandedImage, "scaleX", scale))
                    .with(ObjectAnimator.ofFloat(this.expandedImage, "scaleY", scale))
                    .with(ObjectAnimator.ofFloat(this.expandedImage, "alpha", 1f, 0.0f));

            animatorSet.setDuration(800);
            animatorSet.setInterpolator(new DecelerateInterpolator());
            // When the collapse ends, the listener fades the card back in and snaps the image back
            // to full-screen bounds, ready for the next expansion.
            animatorSet.addListener(new CollapseEndListener());

            animatorSet.start();

            // Stored so that a later toggleExpansion or transition can cancel this set.
            this.animator = animatorSet;
        }
    }
    
    /**
     * Returns the bitmap scaled to fit the screen while keeping its aspect ratio. A 2000x1000
     * bitmap on a 1080x1920 screen uses ratio 2000/1080 = 1.852, giving 1080x540. A 1000x2000
     * bitmap uses 2000/1920 = 1.042, giving 960x1920. A square bitmap takes the first branch,
     * giving 1080x1080.
     */
    private Bitmap scaleToScreen(Bitmap bitmap) {

        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();
        int width = bitmapWidth;
        int height = bitmapHeight;

        final DisplayMetrics displaymetrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

        // On API 17 and above, getRealMetrics gives the full display size, including system
        // decoration areas.
        if (Build.VERSION.SDK_INT >= 17) {
            Display display = ((Activity) this.context).getWindowManager().getDefaultDisplay();
            DisplayMetrics realMetrics = new DisplayMetrics();
            display.getRealMetrics(realMetrics);
            this.screenWidth = realMetrics.widthPixels;
            this.screenHeight = realMetrics.heightPixels;
        } else {
            // On API 14 to 16, the raw size methods are looked up by reflection. Any exception,
            // such as a missing method, falls back to getWidth and getHeight, which is also the
            // only route below API 14.
            if (Build.VERSION.SDK_INT >= 14) {
                try {
                    final Method mGetRawH = Display.class.getMethod("getRawHeight");
                    final Method mGetRawW = Display.class.getMethod("getRawWidth");

                    final Display defaultDisplay = ((Activity) this.context).getWindowManager().getDefaultDisplay();
                    this.screenWidth = (Integer) mGetRawW.invoke(defaultDisplay);
                    this.screenHeight = (Integer) mGetRawH.invoke(defaultDisplay);
                } catch (Exception e) {
                    this.screenWidth = ((Activity) this.context).getWindowManager().getDefaultDisplay().getWidth();
                    this.screenHeight = ((Activity) this.context).getWindowManager().getDefaultDisplay().getHeight();

                }
            } else {
                this.screenWidth = ((Activity) this.context).getWindowManager().getDefaultDisplay().getWidth();
                this.screenHeight = ((Activity) this.context).getWindowManager().getDefaultDisplay().getHeight();
            }
        }

        // The bitmap is fitted inside the screen. The longer bitmap side sets the ratio, and the
        // other side is divided by that same ratio.
        width = this.screenWidth;
        height = this.screenHeight;

        if (bitmapWidth >= bitmapHeight) {
            // A ratio below 1 enlarges the bitmap. A 540x270 bitmap on a 1080-wide screen gives a
            // ratio of 0.5 and a height of 540, so the result is 1080x540.
            float ratio = (float) bitmapWidth / width;
            height = (int) (bitmapHeight / ratio);
        } else if (bitmapHeight > bitmapWidth) {
            float ratio = (float) bitmapHeight / height;
            width = (int) (bitmapWidth / ratio);
        }

        // The true flag asks for filtering while scaling, which smooths the enlarged or reduced
        // pixels.
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /**
     * Entry with no card: transition skips the zoom, because firstEnter is true, and shows the
     * expanded image directly.
     */
    private void animateEnter(){
        transition(null, true, false);
    }

    /**
     * Entry with no card that opens straight onto the comment card, with the expanded image hidden
     * at once.
     */
    private void animateEnterSwap(){

        transition(null, true, true);
    }

    @Override
    public int getCount() {
        // The count is the size of the bitmap list at each call, so adding or removing bitmaps
        // only shows up after the grid asks again.
        return this.dataSource.getBitmaps().size();
    }

    @Override
    public Object getItem(int position) {
        return this.dataSource.getBitmaps().get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every item reports id 0, so item ids cannot tell items apart.
        return 0;
    }

    @Override
    public View getView(
            final int position,
            View convertView,
            ViewGroup parent) {

        // Check if the view already exists
        if (convertView == null) {

            // The inflater comes from the application's base context rather than from the activity
            // passed to the constructor.
            LayoutInflater inflater = (LayoutInflater) OnelittleAngelApplication.instance.getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // Inflate the view
            convertView = inflater.inflate(this.layoutId, parent, false);

            final ViewHolder holder = new ViewHolder();

            holder.picture = (ImageView) convertView.findViewById(R.id.iv_picture);

            // INIT TEXTs and bindings
            TextViewNative txt_n_picture_comment = (TextViewNative) convertView.findViewById(R.id.txt_picture_comment);
            // Only the bitmap is bound. The comment text view found above is not filled here.
            holder.picture.setImageBitmap(this.dataSource.getBitmaps().get(position));

            holder.card = (CardView) convertView.findViewById(R.id.cv_carrousel);
            // Recycling overwrites this field, and the touch handler reads it at tap time, so a
            // tap always opens the position the view shows now.
            holder.position = position;

            // Tap, double tap and long press all open the same card: the position the holder shows
            // now, as getView sets it for a recycled view too.
            convertView.setOnTouchListener(
                    new FontTouchHandler(context) {

                        @Override
                        public void onTap() {
                            super.onTap();
                            // selectedIndex must be set before transition, because transition
                            // reads the comment, the bitmap and the card through it.
                            selectedIndex = holder.position;
                            transition(holder.card, false, false);
                        }

                        @Override
                        public void onDoubleTap() {
                            super.onDoubleTap();
                            selectedIndex = holder.position;
                            transition(holder.card, false, false);
                        }

                        @Override
                        public void onLongPress() {
                            super.onLongPress();
                            selectedIndex = holder.position;
                            transition(holder.card, false, false);
                        }
                    }
            );
            
            // Cache the views for this position and add to cache
            convertView.setTag(holder);
            // cardViews is keyed by the position the view shows.
            this.holders.add(holder);

            if (cardViews == null) {
                cardViews = new SparseArray<>();
            }
            // store view

            cardViews.put(position, holder.card);

            // The pending entry animations run once the view for the selected position is first
            // inflated, so the card they hide has been stored.
            if (position == selectedIndex) {
               
                // The swap flag is checked first. If both flags are set, the swap entry runs and
                // then the plain entry. The second transition cancels any running animator and
                // ends in the plain image state.
                if (((BiographyActivity) context).pendingSwapEnter) {

                    this.animateEnterSwap();
                    ((BiographyActivity) context).pendingSwapEnter = false;

                }
                // after the selected view inflated, check what to do and inform activity base
                if (((BiographyActivity) context).pendingEnter) {

                    this.animateEnter();
                    ((BiographyActivity) context).pendingEnter = false;
                }
            }
        }

        else { // Recycle the already inflated view
            // The same card now shows a new position. Any earlier position that this card showed
            // keeps its entry in cardViews until another view is stored under that key.
            ViewHolder holder = (ViewHolder) convertView.getTag();
            holder.position = position;
            holder.picture.setImageBitmap(this.dataSource.getBitmaps().get(position));
            cardViews.put(position, holder.card);

            if (measuredHeight == 0) {

                measuredHeight = convertView.getMeasuredHeight();
            }
        }
        return convertView;
    }

    public void setGridView(CardGridView gridView) {}

    /**
     * Set the layout id for the grid view item.
     *
     * @param layoutId The id of the layout for the item.
     */
    public void setLayoutId(int layoutId) {

        // Only views inflated after this call use the new layout; views already inflated keep the
        // old one.
        this.layoutId = layoutId;
    }

    /**
     * Hides the comment card and its frame once the fade-out ends, then clears itself.
     * ViewPropertyAnimator keeps one animator per view and its listener persists, so without
     * clearing it later animations of commentCard would hide the card again.
     */
    class CommentHideListener extends AnimatorListenerAdapter {

        public CommentHideListener() {
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            super.onAnimationEnd(animation);
            commentCard.setVisibility(View.GONE);
            commentFrame.setVisibility(View.GONE);

            ViewPropertyAnimator.animate(commentCard).setListener(null);
        }
    }
    
    /**
     * Ends a collapse. It fades the selected card back in, then snaps the expanded image from the
     * card's bounds and scale back to the full-screen endRect at scale 1, so the next expansion
     * starts from the full-screen layout.
     */
    class CollapseEndListener extends AnimatorListenerAdapter {

        @Override
        public void onAnimationEnd(Animator animation) {

            // Entry animations can run before any card is stored for selectedIndex, so the fade-in
            // is skipped when there is no card.
            if (cardViews != null && cardViews.get(selectedIndex) != null) {

                ViewPropertyAnimator.animate(cardViews.get(selectedIndex))
                        .alpha(1)
                        .setDuration(800)
                        .start();
            }

            final FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) expandedImage.getLayoutParams();
            layoutParams.width = FrameLayout.LayoutParams.MATCH_PARENT;
            layoutParams.height = FrameLayout.LayoutParams.MATCH_PARENT;

            expandedImage.setLayoutParams(layoutParams);

            // Animate the four positioning/sizing properties in parallel,
            // back to their original values.
            AnimatorSet resetAnimation = new AnimatorSet();
            resetAnimation
                    .play(ObjectAnimator.ofFloat(expandedImage, "x", startRect.left, endRect.left))
                    .with(ObjectAnimator.ofFloat(expandedImage, "y", startRect.top, endRect.top))
                    .with(ObjectAnimator.ofFloat(expandedImage, "scaleX", scaleRatio, 1f))
                    .with(ObjectAnimator.ofFloat(expandedImage, "scaleY", scaleRatio, 1f));

            // A zero duration applies the reset values on the next frame.
            // ExpandedImageResetListener then hides the image.
            resetAnimation.setDuration(0);
            resetAnimation.addListener(new ExpandedImageResetListener());

            resetAnimation.start();
            // The reset set is not stored in animator, so a later call cannot cancel it; it only
            // lasts one frame.
            animator = null;
        }

        @Override
        public void onAnimationCancel(Animator animation) {
            // A cancel means a new animation is starting, so the card's alpha is restored at once
            // instead of fading.
            cardViews.get(selectedIndex).setAlpha(1f);
            animator = null;
        }
    }

    /**
     * Hides the expanded image whether the reset finishes or is cancelled, and clears animator in
     * both cases.
     */
    class ExpandedImageResetListener extends AnimatorListenerAdapter {

        @Override
        public void onAnimationEnd(Animator animation) {
            animator = null;
            expandedImage.setVisibility(View.GONE);
        }

        @Override
        public void onAnimationCancel(Animator animation) {
            animator = null;
            expandedImage.setVisibility(View.GONE);
        }
    }

    /**
     * The views of one carousel item.
     */
    public static class ViewHolder {

        /**
         * The card containing the views for an item.
         */

        CardView card;
        /**
         * The image shown within the card.
         */
        ImageView picture;
        /**
         * The position the item shows now.
         */
        int position;
    }

    /**
     * Runs the animation for transitioning from the thumbnail view to the card and vice versa. This
     * animation is set to run for all items: <ul> <li>Fade out the grid view, bring in the card
     * view</li> <li>Scale up and un-crop to the <code>newView</code></li> </ul>
     *
     * @param newView The target view for scaling up, or <code>null</code> for scaling down
     */
    public void transition(final View newView, final boolean firstEnter, final boolean pagerSwap) {

        // If there's a animation in progress, cancel it
        // immediately and proceed with this one.
        if (this.animator != null) {
            this.animator.cancel();
        }

        final DisplayMetrics metrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics( metrics );

        // An adapter built with a null catalog takes the activity's catalog on its first
        // transition.
        if (biographyData == null) {
            biographyData = ((BiographyActivity) context).catalog;
        }

        // The pages are checked in this order, and the last page that is present wins. With both a
        // photo page and a slide page, the slide comment is used. selectedIndex must be a valid
        // index in each page that is present.
        if (biographyData.getPhotoPage() != null) {
            comment = biographyData.getPhotoPage().getPhotoItems().get(selectedIndex).getComment();
        }
        if (biographyData.getGalleryPage() != null) {
            comment = biographyData.getGalleryPage().getGalleryItems().get(selectedIndex).getComment();
        }
        if (biographyData.getSlidePage() != null) {
            comment = biographyData.getSlidePage().getSlideItems().get(selectedIndex).getComment();
        }
        // set the comment text followed by the space string
        if (comment.equals("")) {
            this.commentText.setVisibility(View.GONE);
        } else {

            // The text is the comment followed by the space string resource.
            this.commentText.setText(String.format("%s%s", comment, context.getResources().getString(R.string.space)));
            this.commentText.setVisibility(View.VISIBLE);
        }

        // no target view and not entering: collapse back to the grid
        if (newView == null && !firstEnter) {

            // If the comment card is fully shown, this only switches back to the image; the view
            // does not collapse.
            if (ViewHelper.getAlpha(this.commentCard) == 1) {

                this.expandedImage.setVisibility(View.VISIBLE);
                ViewPropertyAnimator.animate(expandedImage)
                        .alpha(1)
                        .setDuration(800)
                        .start();

                ViewPropertyAnimator.animate(detailsCircle)
                        .scaleX(1.0F)
                        .scaleY(1.0F)
                        .setDuration(200)
                        .start();

                ViewPropertyAnimator.animate(commentCard)
                        .alpha(0)
                        .setDuration(800)
                        .setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {

                                super.onAnimationEnd(animation);
                                commentCard.setVisibility(View.GONE);
                                commentFrame.setVisibility(View.GONE);

                                ViewPropertyAnimator.animate(commentCard).setListener(null);
                            }
                        })
                        .start();

            } else {
                // register the clicked view with its return rectangle
                cardViews.get(selectedIndex).getGlobalVisibleRect(this.startRect);

                // The card is hidden at once, so that only the expanded image is seen flying back
                // onto it; CollapseEndListener fades the card in again.
                ViewPropertyAnimator.animate(cardViews.get(selectedIndex))
                        .alpha(0)
                        .setDuration(0)
                        .start();

                // bounds of the whole screen
                ((Activity) this.context).findViewById(R.id.drawer_layout).getGlobalVisibleRect(this.endRect, this.screenOffset);

                // make both rectangles relative to the screen offset
                this.startRect.offset(-this.screenOffset.x, -this.screenOffset.y);
                this.endRect.offset(-this.screenOffset.x, -this.screenOffset.y);

                // Same fitting as on the expand path. With endRect 1920x1080 (ratio 1.778) and a
                // 400x300 card (ratio 1.333), the horizontal branch gives scaleRatio 300/1080 =
                // 0.278 and px = (533 - 400) / 2 = 66, so the card bounds widen to about 533x300.
                final float finalBoundsRatio = (float) this.endRect.width() / this.endRect.height();
                final float startBoundsRatio = (float) this.startRect.width() / this.startRect.height();

                if (finalBoundsRatio > startBoundsRatio) {
                    // Adjust the horizontal bounds
                    this.scaleRatio = (float) this.startRect.height() / this.endRect.height();

                    final float px = (this.endRect.width() * this.scaleRatio - this.startRect.width()) / 2;
                    this.startRect.left -= px;
                    this.startRect.right += px;

                } else {
                    // Adjust the vertical bounds
                    this.scaleRatio = (float) this.startRect.width() / this.endRect.width();

                    final float py = (this.endRect.height() * this.scaleRatio - this.startRect.height()) / 2;
                    this.startRect.top -= py;
                    this.startRect.bottom += py;
                }

                // Kept for toggleExpansion, which collapses with scale and not scaleRatio.
                this.scale = this.scaleRatio;

                // Show the grid view again
                this.gridView.setVisibility(View.VISIBLE);

                ViewPropertyAnimator.animate(this.gridView)
                        .alpha(1)
                        .setDuration(800)
                        .start();

                // disappear circle details/add with comment button
                this.detailsCircle.setVisibility(View.GONE);
                this.detailsCircleImage.setVisibility(View.GONE);
                this.addCircle.setVisibility(View.GONE);
                this.addCircleImage.setVisibility(View.GONE);
                this.commentCard.setVisibility(View.GONE);

                // grid view numbers
                this.headerLayout.startAnimation(this.alphaInAnimation);
                this.numberLayout.startAnimation(this.alphaInAnimation);

                // The margins are zeroed so that the full-height image lines up with endRect.
                final FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) expandedImage.getLayoutParams();
                layoutParams.height = FrameLayout.LayoutParams.MATCH_PARENT;
                layoutParams.topMargin = 0;
                layoutParams.bottomMargin = 0;

                expandedImage.setLayoutParams(layoutParams);

                // The header frame was faded out on expansion and comes back with the grid.
                ViewPropertyAnimator.animate(this.headerFrame)
                        .alpha(1)
                        .setDuration(800)
                        .start();

                // Construct and run the parallel animation of the translation,
                // scale and alpha properties.
                AnimatorSet animatorSet = new AnimatorSet();
                // With no start values, the image shrinks from wherever it is now onto the widened
                // card bounds, pivoting at its top-left corner, and fades out at the same time.
                animatorSet
                        .play(ObjectAnimator.ofFloat(this.expandedImage, "x", this.startRect.left))
                        .with(ObjectAnimator.ofFloat(this.expandedImage, "y", this.startRect.top))
                        .with(ObjectAnimator.ofFloat(this.expandedImage, "scaleX", this.scale))
                        .with(ObjectAnimator.ofFloat(this.expandedImage, "scaleY", this.scale))
                        .with(ObjectAnimator.ofFloat(this.expandedImage, "alpha", 1f, 0.0f));
                animatorSet.setDuration(800);
                animatorSet.setInterpolator(new DecelerateInterpolator());
                animatorSet.addListener(new CollapseEndListener());

                animatorSet.start();

                this.animator = animatorSet;
            }

        } else {

            // register the clicked view with its return rectangle
            if (newView != null) {
                // An entry call passes no card, so startRect keeps whatever bounds it last held.
                newView.getGlobalVisibleRect(this.startRect);
            }
            // bounds of the whole screen
            ((Activity) this.context).findViewById(R.id.drawer_layout).getGlobalVisibleRect(this.endRect, this.screenOffset);

            // make both rectangles relative to the screen offset
            this.startRect.offset(-this.screenOffset.x, -this.screenOffset.y);
            this.endRect.offset(-this.screenOffset.x, -this.screenOffset.y);

            // The start bounds are widened to the screen's aspect ratio so that one scale fits
            // both rectangles. endRect 1080x1920 gives 0.5625 and a 300x400 card gives 0.75, so
            // the vertical branch runs. scaleRatio = 300/1080 = 0.278, py = (1920*0.278 - 400) / 2
            // = 66, and the card bounds grow to 300x532.
            final float finalBoundsRatio = (float) this.endRect.width() / this.endRect.height();
            final float startBoundsRatio = (float) this.startRect.width() / this.startRect.height();

            if (finalBoundsRatio > startBoundsRatio) {
                // Adjust the horizontal bounds
                this.scaleRatio = (float) this.startRect.height() / this.endRect.height();

                final float px = (this.endRect.width() * this.scaleRatio - this.startRect.width()) / 2;
                this.startRect.left -= px;
                this.startRect.right += px;

            } else {
                // Adjust the vertical bounds
                this.scaleRatio = (float) this.startRect.width() / this.endRect.width();

                final float py = (this.endRect.height() * this.scaleRatio - this.startRect.height()) / 2;
                this.startRect.top -= py;
                this.startRect.bottom += py;
            }

            // The thumbnail bitmap itself goes to the circles below; only the scaled copy goes
            // into the zoomable image.
            final Bitmap returnBitmap = this.dataSource.getBitmaps().get(selectedIndex);

            // scale the selected bitmap to the screen size
            final Bitmap scaled = scaleToScreen(returnBitmap);
            this.expandedImage.setImageBitmap(scaled, null, -1f, -1f);

            // There are four cases, chosen by the flags. Plain entry shows the image at once.
            // Either swap case shows the comment card at once and hides the image. A tap, with
            // both flags false, shows the image and zooms it in below. In every case the source
            // card is hidden.
            if (firstEnter && !pagerSwap){

                // Plain entry puts white behind the image and leaves the comment frame
                // transparent.
                this.expandedImage.setBackgroundColor(Color.WHITE);
                this.commentFrame.setBackgroundColor(Color.TRANSPARENT);
                ViewPropertyAnimator.animate(commentCard)
                        .alpha(0)
                        .start();

                commentCard.setVisibility(View.GONE);

                // Hiding the tapped card makes the zoom look as if the card itself lifts into the
                // full-screen image.
                if (cardViews.get(selectedIndex) != null)
                    cardViews.get(selectedIndex).setAlpha(0);

                expandedImage.setVisibility(View.VISIBLE);
                ViewPropertyAnimator.animate(expandedImage)
                        .alpha(1)
                        .start();

                expandedImage.bringToFront();
            }
            else
            if (pagerSwap && !firstEnter){

                this.commentFrame.setVisibility(View.VISIBLE);
                this.commentCard.setVisibility(View.VISIBLE);

                this.expandedImage.setBackgroundColor(Color.TRANSPARENT);
                this.commentFrame.setBackgroundColor(Color.WHITE);

                ViewPropertyAnimator.animate(commentText)
                        .alpha(1)
                        .start();

                // The comment text is measured against the image width, with no height limit,
                // before the card appears.
                commentText.measure(widthSpec, zeroSpec);

                if (cardViews.get(selectedIndex) != null)
                    cardViews.get(selectedIndex).setAlpha(0);

                ViewPropertyAnimator.animate(this.commentCard)
                        .alpha(1)
                        .setDuration(0)
                        .start();

                // A zero-duration fade whose listener sets the image to GONE and then clears
                // itself, so later image animations do not hide it again.
                ViewPropertyAnimator.animate(this.expandedImage)
                        .alpha(0)
                        .setDuration(0)
                        .setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);
                                expandedImage.setVisibility(View.GONE);
                                ViewPropertyAnimator.animate(expandedImage).setListener(null);
                            }
                        })
                        .start();
            }

            else
            if (firstEnter && pagerSwap){

                this.commentFrame.setVisibility(View.VISIBLE);
                this.commentCard.setVisibility(View.VISIBLE);

                this.expandedImage.setBackgroundColor(Color.TRANSPARENT);
                this.commentFrame.setBackgroundColor(Color.WHITE);

                ViewPropertyAnimator.animate(commentText)
                        .alpha(1)
                        .start();

                commentText.measure(widthSpec, zeroSpec);

                if (cardViews.get(selectedIndex) != null)
                    cardViews.get(selectedIndex).setAlpha(0);

                ViewPropertyAnimator.animate(this.commentCard)
                        .alpha(1)
                        .setDuration(0)
                        .start();

                ViewPropertyAnimator.animate(this.expandedImage)
                        .alpha(0)
                        .setDuration(0)
                        .setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);
                                expandedImage.setVisibility(View.GONE);
                                ViewPropertyAnimator.animate(expandedImage).setListener(null);
                            }
                        })
                        .start();
            }
            else {

                this.expandedImage.setBackgroundColor(Color.TRANSPARENT);

                this.commentFrame.setBackgroundColor(Color.TRANSPARENT);

                ViewPropertyAnimator.animate(commentCard)
                        .alpha(0)
                        .start();

                commentCard.setVisibility(View.GONE);

                if (cardViews.get(selectedIndex) != null)
                    cardViews.get(selectedIndex).setAlpha(0);

                expandedImage.setVisibility(View.VISIBLE);

                ViewPropertyAnimator.animate(expandedImage)
                        .alpha(1)
                        .start();

                expandedImage.bringToFront();

            }

            // grid view numbers
            numberLayout.startAnimation(alphaOutAnimation);
            headerLayout.startAnimation(alphaOutAnimation);


            // The image is measured with the same specs that are used for the comment text.
            this.expandedImage.measure(widthSpec, zeroSpec);
            this.expandedImage.getMeasuredHeight();

            this.expandedImage.bringToFront();

            // The grid is looked up again if its field is null.
            if (this.gridView == null)
                this.gridView = (CardGridView) ((Activity) context).findViewById(R.id.gv_carrousel);

            // On entry the grid disappears without a fade, because the duration is 0. INVISIBLE
            // keeps the grid's space in the layout, and the listener clears itself after one use.
            ViewPropertyAnimator.animate(this.gridView)
                    .alpha(0)
                    .setDuration(!firstEnter ? 800 : 0)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            gridView.setVisibility(View.INVISIBLE);
                            ViewPropertyAnimator.animate(gridView).setListener(null);
                        }
                    })
                    .start();

            // set visible circle details/add with comment button
            this.detailsCircle.bringToFront();
            this.detailsCircleImage.bringToFront();

            this.addCircle.bringToFront();
            this.addCircleImage.bringToFront();

            // Both circles get the unscaled thumbnail bitmap.
            this.detailsCircle.setBitmap(returnBitmap);
            this.addCircle.setBitmap(returnBitmap);

            this.detailsCircle.setVisibility(View.VISIBLE);
            this.detailsCircleImage.setVisibility(View.VISIBLE);

            this.addCircle.setVisibility(View.VISIBLE);
            this.addCircleImage.setVisibility(View.VISIBLE);
            
            // SETTING COMMENT INFO BUTTON INVISIBLE WHIT NO COMMENT
            if (comment.equals("")) {
                detailsCircle.setVisibility(View.GONE);
                detailsCircleImage.setVisibility(View.GONE);
            }

            // Press and release on the details circle toggle between the image and the comment
            // card. Returning true on ACTION_DOWN and ACTION_MOVE keeps the gesture coming to this
            // listener, so ACTION_UP arrives.
            this.detailsCircle.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    switch (event.getAction()) {

                        case MotionEvent.ACTION_DOWN:
                            // grow from normal to large scale, or back

                            if (ViewHelper.getAlpha(commentCard) == 0) {

                                ViewPropertyAnimator.animate(detailsCircle)
                                        .scaleX(1.65F)
                                        .scaleY(1.65F)
                                        .setDuration(200)
                                        .start();

                            } else {

                                ViewPropertyAnimator.animate(detailsCircle)
                                        .scaleX(1.0F)
                                        .scaleY(1.0F)
                                        .setDuration(200)
                                        .start();
                            }
                            return true;
                        case MotionEvent.ACTION_UP:

                            // Comment hidden: the frame and card are shown and fade in while the
                            // image fades out and is set to GONE.
                            if (ViewHelper.getAlpha(commentCard) == 0) {

                                commentFrame.setVisibility(View.VISIBLE);
                                commentCard.setVisibility(View.VISIBLE);
                                commentText.measure(widthSpec, zeroSpec);

                                ViewPropertyAnimator.animate(commentCard)
                                        .alpha(1)
                                        .setDuration(800)
                                        .start();

                                ViewPropertyAnimator.animate(expandedImage)
                                        .alpha(0)
                                        .setDuration(800)
                                        .setListener(new AnimatorListenerAdapter() {
                                            @Override
                                            public void onAnimationEnd(Animator animation) {
                                                super.onAnimationEnd(animation);

                                                expandedImage.setVisibility(View.GONE);

                                                ViewPropertyAnimator.animate(expandedImage).setListener(null);
                                            }
                                        })
                                        .start();

                            } else {

                                // The image was GONE. Setting its alpha to 0 before making it
                                // visible stops it from popping in at full opacity before the 800
                                // ms fade-in.
                                ViewPropertyAnimator.animate(expandedImage)
                                        .alpha(0)
                                        .setDuration(0)
                                        .start();

                                expandedImage.setVisibility(View.VISIBLE);

                                ViewPropertyAnimator.animate(expandedImage)
                                        .alpha(1)
                                        .setDuration(800)
                                        .start();

                                ViewPropertyAnimator.animate(commentCard)
                                        .alpha(0)
                                        .setDuration(800)
                                        .setListener(new AnimatorListenerAdapter() {
                                            @Override
                                            public void onAnimationEnd(Animator animation) {
                                                super.onAnimationEnd(animation);
                                                commentCard.setVisibility(View.GONE);
                                                commentFrame.setVisibility(View.GONE);

                                                ViewPropertyAnimator.animate(commentCard).setListener(null);
                                            }
                                        })
                                        .start();
                            }
                            return false;
                        case MotionEvent.ACTION_MOVE:
                            return true;
                        default:
                            return false;
                    }
                }
            });

            this.headerLayout.startAnimation(alphaOutAnimation);
            this.numberLayout.startAnimation(alphaOutAnimation);

            // Pivoting at the top-left corner makes scaling keep that corner fixed, so x and y
            // alone place the scaled image. With scaleRatio 0.278 and x at startRect.left, the
            // image covers the widened card bounds exactly.
            this.expandedImage.setPivotX(0f);
            this.expandedImage.setPivotY(0f);

            // Entry calls apply these fades at once; a tap animates them over 800 ms.
            ViewPropertyAnimator.animate(commentText)
                    .alpha(1)
                    .setDuration(!firstEnter ? 800 : 0)
                    .start();

            ViewPropertyAnimator.animate(this.headerFrame)
                    .alpha(0)
                    .setDuration(!firstEnter ? 800 : 0)
                    .start();

            // The zoom only runs for a tap and only when a card is stored for the selected
            // position. Entry calls leave the image at its current position and scale.
            if (cardViews.get(selectedIndex) != null && !firstEnter) {

                // Construct and run the parallel animation of the four translation and
                // scale properties (X, Y, SCALE_X, and SCALE_Y).
                AnimatorSet animatorSet = new AnimatorSet();
                // The image starts over the widened card bounds at scaleRatio and grows to the
                // full-screen endRect at scale 1.
                animatorSet
                        .play(ObjectAnimator.ofFloat(this.expandedImage, "x", this.startRect.left, this.endRect.left))
                        .with(ObjectAnimator.ofFloat(this.expandedImage, "y", this.startRect.top, this.endRect.top))
                        .with(ObjectAnimator.ofFloat(this.expandedImage, "scaleX", this.scaleRatio, 1f))
                        .with(ObjectAnimator.ofFloat(this.expandedImage, "scaleY", this.scaleRatio, 1f));
                animatorSet.setDuration(800);
                animatorSet.setInterpolator(new DecelerateInterpolator());
                // When the zoom ends, the clicked card is published through expandedView.
                animatorSet.addListener(new AnimatorListenerAdapter() {

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Clearing animator means a later call has nothing left to cancel.
                        animator = null;

                        if (cardViews.get(selectedIndex) != null)
                            expandedView = cardViews.get(selectedIndex);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                        animator = null;
                    }
                });

                animatorSet.start();
                this.animator = animatorSet;
            }
            // Stored for the collapse paths, which shrink the image back to this scale.
            this.scale = this.scaleRatio;

            // Each transition replaces these click listeners, so clicks always toggle the current
            // expansion using the rectangles and scale this call computed.
            final View.OnClickListener toggleClick =  (view) -> {
                toggleExpansion(view);
            };

            this.commentFrame.setOnClickListener(toggleClick);
            this.commentText.setOnClickListener(toggleClick);
        }
    }
}
