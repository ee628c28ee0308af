/*
 * A CardView that fills itself from a layout resource and tracks drag and pinch gestures. The
 * constructor reads the layout id from attributes, falling back to homepage_card_layout, inflates
 * that layout into the card and sets the link text color from the stored "darkerRgb" preference.
 * onTouchEvent feeds every event to a ScaleGestureDetector created on first touch and adds
 * one-finger drags to offsetX and offsetY. The scale listener multiplies scaleFactor, and both
 * paths request a redraw.
 */
package com.sc.en.bouddhism.layers.mvp.tablecontents.fragments.homepage.views.cardviews;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.support.v7.widget.CardView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

import com.sc.en.bouddhism.R;
import com.sc.en.bouddhism.layers.mvp.common.customs.textviews.ContentTextViewNativeBiography;
import com.sc.en.bouddhism.layers.mvp.common.customs.textviews.TextViewNative;

import styleable.StyleableRes;

public class HomePageCardView extends CardView {

    /**
     * Kept for creating the ScaleGestureDetector on first touch.
     */
    private final Context context;
    private int layoutId = R.layout.homepage_card_layout;
    /**
     * Id of the pointer whose movement drives the drag; it is INVALID_POINTER_ID between gestures.
     */
    private int activePointerId = MotionEvent.INVALID_POINTER_ID;
    private float lastTouchX;
    private float lastTouchY;
    private float offsetX;
    private float offsetY;
    /**
     * ScaleListener keeps this between 0.1 and 5.
     */
    private float scaleFactor = 1.f;
    private ScaleGestureDetector scaleDetector;

    public HomePageCardView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initAttributes(attrs, 0);
    }

    private void initAttributes(AttributeSet attrs, int defStyle) {
        readAttributes(attrs, defStyle);
    }

    private void readAttributes(AttributeSet attrs, int defStyle){

        this.layoutId = R.layout.homepage_card_layout;

        final TypedArray a = getContext().getTheme()
                .obtainStyledAttributes(attrs, StyleableRes.homePageCardView, defStyle, defStyle);

        // Inflation sits in finally, so the card is filled after the TypedArray is recycled, even
        // if reading the attribute throws.
        try {
            this.layoutId = a.getResourceId(R.styleable.HomePageCard_homePageCardLayout, this.layoutId);
        } finally {
            a.recycle();
            inflateLayout();
        }

    }

    private void inflateLayout() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // attachToRoot true adds the views as children of this card. Every later call would add
        // another set of children, so setPosition inflates only into an empty card.
        View view = inflater.inflate(this.layoutId, this, true);

        TextViewNative title = view.findViewById(R.id.homepage_card_title);

        ImageView pictureOfDay = view.findViewById(R.id.picture_of_day);
        ContentTextViewNativeBiography biographyOfDay = view.findViewById(R.id.biography_of_day);
        TextViewNative name = view.findViewById(R.id.name);
        ContentTextViewNativeBiography quoteOfDay = view.findViewById(R.id.quote_of_day);
        // The layout must contain a view with id link, or setTextColor below throws
        // NullPointerException.
        TextViewNative link = view.findViewById(R.id.link);
        SharedPreferences shared = getContext()
                .getSharedPreferences("SharedPreferences", Context.MODE_PRIVATE);
        int linkColor = shared.getInt("darkerRgb", 0x0);
        link.setTextColor(linkColor);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {

        // Every event goes through the detector before the drag logic, so isInProgress below knows
        // whether a pinch is under way.
        if (scaleDetector == null)
            scaleDetector = new ScaleGestureDetector(context, new ScaleListener());
        scaleDetector.onTouchEvent(ev);

        final int action = ev.getAction();
        final int actionMasked = ev.getAction() & MotionEvent.ACTION_MASK;

        switch (actionMasked) {
            case MotionEvent.ACTION_DOWN: {

                final float x = ev.getX();
                final float y = ev.getY();

                this.lastTouchX = x;
                this.lastTouchY = y;
                this.activePointerId = ev.getPointerId(0);
                break;
            }

            case MotionEvent.ACTION_MOVE: {

                // Reads the active pointer's position rather than pointer 0, so the drag follows
                // the finger that started it or took over.
                final int pointerIndex = ev.findPointerIndex(this.activePointerId);
                final float x = ev.getX(pointerIndex);
                final float y = ev.getY(pointerIndex);

                // During a pinch the offsets are frozen. The last position is still updated below,
                // so the drag resumes without a jump: a last x of 100 and a new x of 112 add 12 to
                // offsetX only outside a pinch.
                if(!scaleDetector.isInProgress()) {

                    final float dx = x - this.lastTouchX;
                    final float dy = y - this.lastTouchY;

                    this.offsetX += dx;
                    this.offsetY += dy;

                    invalidate();
                }

                this.lastTouchX = x;
                this.lastTouchY = y;

                break;
            }

            case MotionEvent.ACTION_UP: {
                this.activePointerId = MotionEvent.INVALID_POINTER_ID;
                break;
            }

            case MotionEvent.ACTION_CANCEL: {
                this.activePointerId = MotionEvent.INVALID_POINTER_ID;
                break;
            }

            case MotionEvent.ACTION_POINTER_UP: {

                // Extracts the index of the pointer that left from the action bits.
                final int pointerIndex = (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                final int pointerId = ev.getPointerId(pointerIndex);
                if (pointerId == this.activePointerId) {
                    // This was our active pointer going up. Choose a new active pointer and adjust accordingly.
                    final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
                    this.lastTouchX = ev.getX(newPointerIndex);
                    this.lastTouchY = ev.getY(newPointerIndex);
                    this.activePointerId = ev.getPointerId(newPointerIndex);
                }
                break;
            }
        }

        // Consuming every event keeps the later MOVE and UP events of the gesture coming to this
        // view.
        return true;
    }

    public void setPosition(final int position)
    {
        if (getChildCount() == 0)
            inflateLayout();
    }

    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // Multiplies by each step's ratio, then clamps the result: at 4.0, a step of 1.5 gives
            // 6.0, which is clamped to 5.0.
            scaleFactor *= detector.getScaleFactor();

            scaleFactor = Math.max(0.1f, Math.min(scaleFactor, 5.0f));

            float scaleFocusX = detector.getFocusX();
            float scaleFocusY = detector.getFocusY();

            invalidate();
            return true;
        }
    }
}
