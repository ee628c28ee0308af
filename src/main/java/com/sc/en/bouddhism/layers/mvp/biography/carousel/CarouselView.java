/*
 * Arranges a set of wrapped child views on a virtual circle and rotates them by touch, fling or
 * programmatic snapping. layoutChildren gives each item an angle of its index times 360/count,
 * minus the selected item's angle, and layoutItem turns that angle into x, y, depth and scale.
 * getChildStaticTransformation then turns these into a drawing matrix. Touches pass through
 * onTouchEvent to a GestureDetector, whose onScroll rotates items directly and whose onFling
 * starts FlingRunner, a Runnable that reposts itself each frame until its scroller stops. Every
 * motion ends in snapToNearest, which either starts a short scroll toward angle 0 or selects the
 * front item and notifies the ScrollListener; touchedPosition, flinging, gestureEnabled and
 * updateAngles carry state between these steps.
 */
package com.sc.en.bouddhism.layers.mvp.biography.carousel;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.ContextMenu;
import android.view.GestureDetector;
import android.view.HapticFeedbackConstants;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Transformation;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Reads selection and layout state kept by CarouselLayoutBase (selectedPosition, itemCount,
 * dataChanged, recycler, inLayout) and keeps it in step through the overridden
 * setSelectedPositionInt.
 */
public class CarouselView extends CarouselLayoutBase
        implements GestureDetector.OnGestureListener
{
    /**
     * Tolerance in degrees: snapToNearest selects an item that is closer than this to angle 0
     * without rotating it, so an item at 0.6° is selected where it stands.
     */
    private static final float SAFEZONE_RANGE = 1F;
    /**
     * Drives timed and touch flings by posting itself to the view's message queue; each run
     * rotates items by the scroller's change since the previous run.
     */
    private class FlingRunner
        implements Runnable
    {

        /**
         * Scroller offset seen on the previous run; reset to 0 at every start so the first step is
         * measured from zero.
         */
        private float lastOffset;
        private final FlingScroller scroller = new FlingScroller();

        /**
         * snapToNearest may start another short scroll, so a fling ending with snapAfter set can
         * chain into a settling rotation.
         */
        private void endFling(boolean snapAfter)
        {
            scroller.stop();
            if (snapAfter)
            {
                snapToNearest();
            }
        }

        private void removeCallback()
        {
            removeCallbacks(this);
        }

        /**
         * Used by snapToNearest and settleItem to turn items by a set number of degrees over the
         * configured scroll duration.
         */
        private void startFling(float delta)
        {
            // Deltas under SAFEZONE_RANGE are dropped, so every offset that
            // snapToNearest passes on really starts a rotation.
            if (Math.abs(delta) < SAFEZONE_RANGE)
            {
                return;
            }
            // Dropping any queued run keeps a single chain of runs alive, so two flings never
            // rotate items at once.
            removeCallback();
            lastOffset = 0.0F;
            scroller.startScroll(-delta, config.getScrollDuration());
            CarouselView.this.post(this);
        }

        /**
         * Takes the horizontal velocity from onFling; clampFlingVelocity returns an int, so
         * fractional limits are truncated.
         */
        private void startTouchFling(float flingVelocity)
        {
            if (flingVelocity == 0.0F)
            {
                return;
            } else
            {
                flingVelocity = clampFlingVelocity(flingVelocity);
                removeCallback();
                lastOffset = 0.0F;
                scroller.fling(flingVelocity);
                CarouselView.this.post(this);
                return;
            }
        }

        /**
         * Called from onDown, so a touch halts rotation at once without snapping; the later
         * release snaps through settleChildren.
         */
        private void stopFling()
        {
            removeCallbacks(this);
            endFling(false);
        }

        /**
         * Children are invalidated before the offset is read so each frame redraws them even when
         * the fling ends on this run.
         */
        @Override
        public void run()
        {
            invalidateChildren();
            if (getChildCount() == 0)
            {
                endFling(true);
                return;
            }
            // Summed over all runs, items turn by minus the final offset, because lastOffset
            // starts at 0: a final offset of -30 turns them by +30 degrees.
            boolean moving = scroller.computeOffset();
            float offset = scroller.getCurrentOffset();
            // Items turn by the previous offset minus the current one, so they move opposite to
            // the scroller's progress. startFling hands the scroller -delta for that reason.
            float delta = lastOffset - offset;
            rotateItems(delta);
            if (moving)
            {
                lastOffset = offset;
                post(this);
                return;
            } else
            {
                // Snapping after a scroll started by snapToNearest normally finds the item within
                // tolerance, which ends the chain with a selection.
                lastOffset = 0.0F;
                endFling(true);
                return;
            }
        }
    }

    /**
     * onItemPressed is called by performItemClick with the touched position; onItemSettled is
     * called by snapToNearest with the index of the item left in front.
     */
    public static interface ScrollListener
    {

        public abstract void onItemPressed(int position);

        public abstract void onItemSettled(int position);
    }

    /**
     * scale multiplies an item's horizontal distance from the view centre in computeItemMatrix;
     * offset multiplies its depth in layoutItem's y. Both come from getViewCoefficient in init.
     */
    private static class ViewCoefficient
    {

        private final float scale;
        private final float offset;

        private ViewCoefficient(float spreadFactor, float depthShift)
        {
            scale = spreadFactor;
            offset = depthShift;
        }
    }

    /**
     * Wraps the same list object as the items field (see initAdapter), so items appended by
     * addItem show through it without copying.
     */
    private class CarouselAdapter extends BaseAdapter
    {

        private final List items;

        /**
         * The loop body returns on its first pass, so it acts as an if: indexes 0 to size-1 are
         * valid.
         */
        private boolean isValidIndex(List list, int i)
        {
            while (i < 0 || i >= list.size()) 
            {
                return false;
            }
            return true;
        }

        /**
         * No bounds check here; List.get throws for an index outside the list.
         */
        public CarouselItemView getItem(int i)
        {
            if (items != null)
            {
                return (CarouselItemView) items.get(i);
            } else
            {
                return null;
            }
        }

        // The id of an item is its index in the items list
        public long getItemId(int i)
        {
        	long res = 0;
        	// Reads the item's stored index, which addItem sets to its list position; a null or
        	// empty list gives 0.
        	if (items != null && items.size() != 0)
        	{
        		res = ((CarouselItemView) items.get(i)).getIndex();
        	}
            return res;
         
        }

        /**
         * Returns the stored item itself rather than building or recycling a view, so
         * snapToNearest, rotateItems and getChildDrawingOrder all work on the same live instances.
         * An out-of-range index returns the passed view, which those callers pass as null.
         */
        public View getView(int i, View view, ViewGroup viewgroup)
        {
            if (items != null && isValidIndex(items, i))
            {
                return (View) items.get(i);
            } else
            {
                return view;
            }
        }

        public int getCount()
        {
            if (items != null)
            {
                return items.size();
            } else
            {
                return 0;
            }
        }

        public CarouselAdapter(List list)
        {
            items = list;
        }
    }

    /**
     * Default listener for addView; its onClick does nothing, so a tap on such an item only
     * reaches ScrollListener.onItemPressed.
     */
    private final View.OnClickListener clickListener = new View.OnClickListener()
    {
        public void onClick(View view)
        {
            ignoreClick(view);
        }
    };
    /**
     * Built from XML attributes; supplies scroll duration, maximum scroll delta and fling
     * velocity, initial selection and angle effect.
     */
    private final CarouselConfig config;
    /**
     * Same list object the adapter wraps; positions in it match item indexes.
     */
    private List<CarouselItemView> items;
    private CarouselAdapter adapter;
    private GestureDetector gestureDetector;
    private final FlingRunner flinger = new FlingRunner();
    private CarouselView.ScrollListener scrollListener;
    private ViewCoefficient viewCoefficient;
    /**
     * Child under the last down event, used as the view of a long-press context menu.
     */
    private View pressedView;
    /**
     * Cleared after a long vertical drag so later events skip the gesture detector; set again by a
     * horizontal drag or by release.
     */
    private boolean gestureEnabled;
    private View selectedChild;
    private CarouselAdapterView.ContextMenuTarget contextMenuInfo;
    /**
     * Child position under ACTION_DOWN; values below zero mean no item, as pickPosition and
     * onLongPress treat them.
     */
    private int touchedPosition;
    /**
     * Width of the slot layoutItem centres items in; starts at 100 and is recomputed on every
     * layoutChildren.
     */
    private int itemWidth;
    /**
     * Set by onSingleTapUp when the tap hits the selected item; onTouchEvent consumes it with
     * performItemClick.
     */
    private boolean pendingClick;
    /**
     * When true, draw paints the children's bitmaps itself and the children are hidden.
     */
    private boolean drawingPanelsEnabled;
    /**
     * False while a finger is down so measureItem keeps angles set by rotateItems instead of
     * resetting them during a layout pass.
     */
    private boolean updateAngles;
    /**
     * Set by onFling so that settleChildren leaves snapping to FlingRunner on that gesture's
     * release.
     */
    private boolean flinging;

    public CarouselView(Context context, AttributeSet attributeset)
    {
        this(context, attributeset, 0);
    }

    public CarouselView(Context context, AttributeSet attributeset, int i)
    {
        super(context, attributeset, i);
        itemWidth = 100;
        drawingPanelsEnabled = false;
        updateAngles = true;
        flinging = false;
        // config must exist before init runs, since selectInitial reads its initial selection.
        config = new CarouselConfig(getContext(), attributeset);
        init();
    }

    /**
     * A null listener throws the same exception and message as a null view.
     */
    private void addChild(View view, android.view.View.OnClickListener onclicklistener)
    {
        if (view == null || onclicklistener == null)
        {
            throw new NullPointerException("Child view cannot be null.");
        } else
        {
            addItem(view, onclicklistener);
            return;
        }
    }

    private void addItem(View view, android.view.View.OnClickListener onclicklistener)
    {
        // Create new item:
        // - set view
        CarouselItemView citemview = new CarouselItemView(getContext(), view);
        // - set index
        citemview.setIndex(items.size());
        // Touch dispatch to the item stays off by default; dispatchToSelected enables it only for
        // one call.
        citemview.setDispatchTouchEventEnable(false);
        citemview.setOnItemClickListener(onclicklistener);
        // Size comes from the wrapped view's current width and height, which are 0 if it has not
        // yet been laid out.
        citemview.setLayoutParams(new android.widget.RelativeLayout.LayoutParams(view.getWidth(), view.getHeight()));
        items.add(citemview);
    }

    private void applyItemMatrix(CarouselItemView citemview, Matrix matrix)
    {
        // A copy is stored, so later changes to the Transformation's matrix don't alter what
        // drawItem paints; an empty matrix stands in if the getter yields null.
        citemview.setCIMatrix(new Matrix(matrix));
        Matrix itemMatrix = citemview.getCIMatrix();
        if (itemMatrix == null)
        {
            itemMatrix = new Matrix();
        }
        citemview.setCIMatrix(itemMatrix);
    }

    /**
     * Used by onScroll to tell the selected item its touch has ended once a horizontal drag takes
     * over.
     */
    private MotionEvent cancelEvent(MotionEvent motionevent)
    {
        MotionEvent cancel = MotionEvent.obtain(motionevent);
        // Working on a copy leaves the caller's event unchanged.
        cancel.setAction(MotionEvent.ACTION_CANCEL);
        return cancel;
    }

    /**
     * Shrinks items toward the back: 0° gives 1.0, 90° gives about 0.43 (1 - 0.707 × 0.8), and
     * 180° would give 0.2 but is raised to the 0.4 floor.
     */
    private float computeScale(float angleRadians)
    {
        return Math.max(0.4F, 1.0F - Math.min(1.0F, ((float)Math.sin(angleRadians / 2.0F)) * 0.8F));
    }

    /**
     * half width × (1 - scale) recentres an item scaled from its top-left: width 100 at scale 0.5
     * shifts 25. The item centre's distance from the view centre, times viewCoefficient.scale,
     * then spreads items outward; an item centred in the view gets no extra shift.
     */
    private Matrix computeItemMatrix(CarouselItemView citemview, Transformation transformation)
    {
        float itemScale = citemview.getItemScale();
        float shiftX = (citemview.getWidth() / 2.0F) * (1.0F - itemScale);
        float centerX = getWidth() / 2.0F;
        shiftX += (citemview.getItemX() + citemview.getWidth() / 2 - centerX) * viewCoefficient.scale;
        Matrix matrix = transformation.getMatrix();
        matrix.setTranslate(shiftX + citemview.getItemX(), citemview.getItemY());
        matrix.preScale(itemScale, itemScale);
        return matrix;
    }

    private boolean showContextMenuAt(View view, int i, long itemId)
    {
        // The target is stored before the menu is requested because getContextMenuInfo returns it
        // while the menu is built.
        contextMenuInfo = new CarouselAdapterView.ContextMenuTarget(view, i, itemId);
        // Calls the base class directly, because this class's override would look the position up
        // again.
        boolean shown = super.showContextMenuForChild(this);
        if (shown)
        {
            performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
        }
        return shown;
    }

    /**
     * pressedView is only replaced when a child is hit, so a miss leaves the previous one.
     */
    private int pickPosition(MotionEvent motionevent)
    {
        int i = pointToPosition((int)motionevent.getX(), (int)motionevent.getY());
        if (i >= 0)
        {
            pressedView = getChildAt(i);
        }
        return i;
    }

    /**
     * Limits one drag step to ±maxScrollDelta and truncates toward zero: with a limit of 20, 35.7
     * gives 20 and -3.9 gives -3. Zero takes the else branch and stays 0.
     */
    private int clampScrollDelta(float delta)
    {
        float clamped;
        if (delta > 0.0F)
        {
            clamped = Math.min(delta, config.getMaxScrollDelta());
        } else
        {
            clamped = Math.max(delta, -config.getMaxScrollDelta());
        }
        return (int)clamped;
    }

    /**
     * The limit shrinks as items are added: a maximum of 6000 with 6 items allows ±1000. An empty
     * carousel gives 0.
     */
    private int clampFlingVelocity(float flingVelocity)
    {
        float clamped;
        if (getCount() == 0)
        {
            return 0;
        }
        if (flingVelocity > 0.0F)
        {
            clamped = Math.min(flingVelocity, config.getMaxFlingVelocity() / getCount());
        } else
        {
            clamped = Math.max(flingVelocity, -config.getMaxFlingVelocity() / getCount());
        }
        return (int)clamped;
    }

    private void initAdapter()
    {
        items = new ArrayList<CarouselItemView>();
        adapter = new CarouselAdapter(items);
        setAdapter(adapter);
    }

    /**
     * Drawing order and static transformations must be enabled for getChildDrawingOrder and
     * getChildStaticTransformation to be called; the adapter is set before selectInitial because
     * that reads its count.
     */
    private void init()
    {
        setChildrenDrawingOrderEnabled(true);
        viewCoefficient = getViewCoefficient();
        gestureDetector = new GestureDetector(getContext(), this);
        gestureEnabled = true;
        setStaticTransformationsEnabled(true);
        initAdapter();
        selectInitial();
    }

    /**
     * Falls back to 0 when the configured selection lies outside the adapter's range, as it does
     * while the adapter is empty.
     */
    private void selectInitial()
    {
        if (config.getInitialSelection() >= 0 && config.getInitialSelection() < adapter.getCount())
        {
            setNextSelectedPositionInt(config.getInitialSelection());
        } else
        {
            setNextSelectedPositionInt(0);
        }
    }

    private void invalidateChildren()
    {
        for (int i = 0; i < getChildCount(); i++)
        {
            getChildAt(i).invalidate();
        }
    }

    /**
     * Shifts the event into the selected item's own coordinates by subtracting its layout
     * position, then lets the item handle it with dispatch enabled only for this call. The passed
     * event is changed in place, so this runs after the gesture detector has seen the original
     * coordinates.
     */
    private boolean dispatchToSelected(MotionEvent motionevent)
    {
        if (itemCount == 0)
        {
            return false;
        }
        CarouselItemView citemview = (CarouselItemView)getSelectedView();
        if (citemview == null)
        {
            return false;
        }
        citemview.setDispatchTouchEventEnable(true);
        // On 213 dpi screens the absolute vertical item offset is used
        if (DisplayMetrics.DENSITY_TV == getResources().getDisplayMetrics().densityDpi)
        {
        	final int x = (int)citemview.getItemX();
        	final float y = Math.abs(citemview.getItemY());
        	motionevent.setLocation(motionevent.getX() - x, motionevent.getY() - y);
        } else
        {
            // Here the signed y offset is subtracted, so a negative itemY moves the event down.
            motionevent.setLocation(motionevent.getX() - (int)citemview.getItemX(), motionevent.getY() - citemview.getItemY());
        }
        boolean handled = citemview.dispatchTouchEvent(motionevent);
        citemview.setDispatchTouchEventEnable(false);
        return handled;
    }

    /**
     * Paints the item's drawing-cache bitmap with its stored matrix; alpha 0.5 becomes paint alpha
     * 127. The cache is enabled only for this draw.
     */
    private void drawItem(Canvas canvas, View view)
    {
        view.setDrawingCacheEnabled(true);
        Bitmap bitmap = view.getDrawingCache();
        Paint paint = new Paint();
        paint.setAlpha((int)(view.getAlpha() * 255F));
        canvas.drawBitmap(bitmap, ((CarouselItemView)view).getCIMatrix(), paint);
        view.setDrawingCacheEnabled(false);
    }

    private void drawItems(Canvas canvas)
    {
        // Draw the selected item last so it is on top
        for (int i = 0; i < getChildCount(); i++)
        {
            View view = getChildAt(i);
            if (i != getSelectedItemPosition())
            {
                drawItem(canvas, view);
            }
        }
        // getChildAt returns null for a position outside the children, so nothing extra is drawn
        // then.
        View view = getChildAt(getSelectedItemPosition());
        if (view != null)
        {
            drawItem(canvas, view);
        }
    }

    /**
     * addView only appends to the shared list without notifying, so this notifies and sets the
     * adapter again for the new items to be laid out.
     */
    public void updateAdapter()
    {
        adapter.notifyDataSetChanged();
        setAdapter(adapter);
    }

    private void layoutItem(CarouselItemView citemview, float angleDegrees)
    {
        // i is the left edge of a slot of itemWidth centered in the view, and halfSpare is half the spare
        // room in that slot. With a slot of 200 and an item of 100, halfSpare is 50. At 0° the item is
        // centered (x = i + 50, z = -50), at 90° it is at the left edge (x = i), and at 270° at
        // the right (x = i + 100).
        int i = (getWidth() - itemWidth) / 2;
        int spareWidth = itemWidth - citemview.getWidth();
        float angleRadians = (float)Math.toRadians(angleDegrees);
        // Integer division drops half a pixel on odd spare widths: 51 gives 25.
        float halfSpare = spareWidth / 2;
        float itemScale = computeScale(angleRadians);
        float itemX = halfSpare * (1.0F - (float)Math.sin(angleRadians));
        float itemZ = halfSpare * -(float)Math.cos(angleRadians);
        // Front items (z = -50) move down by 0.3 × 50 = 15 pixels; smaller items are lifted by a
        // quarter of their height times (1 - scale), so a 100-high item at scale 0.4 rises 15.
        float itemY = ((getHeight() - citemview.getHeight()) / 2) + viewCoefficient.offset * itemZ - citemview.getHeight() / 4 * (1.0F - itemScale);
        citemview.setItemX(itemX + i);
        citemview.setItemY(itemY);
        citemview.setItemZ(itemZ);
        citemview.setItemScale(itemScale);
        // How the angle changes the item's look is left to the item, with the style chosen in
        // config.
        citemview.applyAngleEffect(angleDegrees, config.getAngleEffect());
    }

    private void refreshSelection()
    {
        checkSelectionChanged();
        invalidate();
    }

    /**
     * Snaps only when no fling is running; a running fling snaps itself when it ends.
     */
    private void settle()
    {
        if (flinger.scroller.isFinished())
        {
            snapToNearest();
            return;
        } else
        {
            return;
        }
    }

    /**
     * Children are hidden while this view paints their bitmaps in draw, so they are not drawn
     * twice.
     */
    private void setCarouselDrawingPanelsEnabled(boolean enabled)
    {
        drawingPanelsEnabled = enabled;
        for (int i = 0; i < getChildCount(); i++)
        {
            View view = getChildAt(i);
            int visibility;
            if (enabled)
            {
                visibility = View.INVISIBLE;
            } else
            {
                visibility = View.VISIBLE;
            }
            view.setVisibility(visibility);
            view.invalidate();
        }

    }

    private void settleChildren(MotionEvent motionevent)
    {
        // Angles are frozen for every event, down and move included, and released only after an up
        // or cancel without a fling.
        updateAngles = false;
        // After a fling, snapping is left to the fling runner, which snaps when the fling ends.
        if (motionevent.getAction() == MotionEvent.ACTION_UP || motionevent.getAction() == MotionEvent.ACTION_CANCEL)
        {
            if (flinging)
            {
                flinging = false;
                return;
            }
            // A plain release turns gestures back on after a vertical drag disabled them.
            gestureEnabled = true;
            settle();
            // Enable angles update
            updateAngles = true;
        }
    }

    /**
     * Distances are folded so 350° counts as 10°; on ties the strict comparison keeps the earlier
     * item. An item at 20° gets startFling(-20) and reaches 0; one at 350° becomes -10 and gets
     * startFling(10). The fling's end calls here again and then selects it.
     */
    private void snapToNearest()
    {
        if (getChildCount() == 0 || selectedChild == null)
        {
            return;
        }

        // Find the item nearest to the front position (angle 0)
        int nearestIndex = 0;
        // 180 is the largest folded distance, so any item nearer the front replaces the starting
        // index 0.
        float nearestAngle = 180F;
        for (int i = 0; i < getAdapter().getCount(); i++)
        {
            float itemAngle = ((CarouselItemView)getAdapter().getView(i, null, null)).getCurrentAngle();
            // Distance to angle 0 on either side
            if (itemAngle > 180F)
            {
            	itemAngle = 360F - itemAngle;
            }
            
            if (itemAngle < nearestAngle)
            {
            	nearestIndex = i;
            	nearestAngle = itemAngle;
            }
        }
    	
        // Rotate toward the nearest item, or select it when it is already in front
        final CarouselItemView nearestItem = (CarouselItemView)getAdapter().getView(nearestIndex, null, null);
        float nearestItemAngle = nearestItem.getCurrentAngle();
        if (nearestItemAngle > 180F)
        {
        	nearestItemAngle = -(360F - nearestItemAngle);
        }
        // Check if diff is more than a tolerance
        if (Math.abs(nearestItemAngle) > SAFEZONE_RANGE)
        {
        	flinger.startFling(-nearestItemAngle);
        } else
        {
            final int idIndex = nearestItem.getIndex();
        	setSelectedPositionInt(idIndex);
            if (scrollListener != null)
            {
                scrollListener.onItemSettled(idIndex);
            }
            refreshSelection();
        }
    }
    
    /**
     * Rotates the given item to the front: 90° gives startFling(-90) and 270° gives
     * startFling(90). The fling's end then snaps and selects it.
     */
    private void settleItem(int position)
    {
        final CarouselItemView cItem = (CarouselItemView)getAdapter().getView(position, null, null);
        if (cItem == null)
        {
        	return;
        }
        final float angle = cItem.getCurrentAngle();
        if (angle == 0F)
        {
        	return;
        }

        float targetAngle = 0.0F;
        if (angle > 180F)
        {
        	targetAngle = 360F - angle;
        } else
        {
        	targetAngle = -angle;
        }
        flinger.startFling(targetAngle);
    }

    // Horizontal offset scales with the screen density relative to 240 dpi
    private ViewCoefficient getViewCoefficient()
    {
        // At 480 dpi the factor is 2 and scale 0.8; at 240 dpi it is 0.4. The depth factor stays
        // -0.3.
        float densityScale = getResources().getDisplayMetrics().densityDpi / 240.0F;
        return new ViewCoefficient(densityScale * 0.4F, -0.3F);
    }
    
    public int getSelectedPosition()
    {
        return selectedPosition;
    }

    /**
     * Ignored while a fling runs; otherwise a tap on another item rotates that item to the front.
     */
    private void setSelection(MotionEvent motionevent)
    {
        if (!flinger.scroller.isFinished())
        {
        	return;
        }
        int i = getSelectedItemPosition();
        // If selected index <> touch pointer index
        if (i != touchedPosition)
        {
            settleItem(touchedPosition);
        }
    }

    /**
     * Uses the recycler's view while the data is unchanged and the adapter's view otherwise; both
     * paths end in measureItem.
     */
    private void updateItem(int currentAdapterIndex, float angle)
    {
    	CarouselItemView citemview = null;
        if (!dataChanged)
        {
            citemview = (CarouselItemView)recycler.get(currentAdapterIndex);
            if (citemview != null)
            {
                measureItem(citemview, citemview.getIndex(), angle);
            } else
            {
                citemview = (CarouselItemView)adapter.getView(currentAdapterIndex, null, this);
                measureItem(citemview, citemview.getIndex(), angle);
            }
            return;
        }
        citemview = (CarouselItemView)adapter.getView(currentAdapterIndex, null, this);
        measureItem(citemview, citemview.getIndex(), angle);
    }

    /**
     * Adds the item to the layout only the first time. Both branches pass the last measured sizes
     * straight to measure as specs, which with no mode bits set read as UNSPECIFIED.
     */
    private void measureItem(CarouselItemView citemview, int index, float angle)
    {
        // If item has no parent ...
        if (citemview.getParent() == null)
        {
            addViewInLayout(citemview, -1, generateDefaultLayoutParams());
        }
        // Mark the item selected when it is at the selected position
        citemview.setSelected(index == selectedPosition);
        int width = 0;
        int height = 0;
        if (inLayout)
        {
            width = citemview.getMeasuredWidth();
            height = citemview.getMeasuredHeight();
        } else
        {
            width = citemview.getMeasuredWidth();
            height = citemview.getMeasuredHeight();
        }
    	// Measure item
        citemview.measure(width, height);
        // Layout
        citemview.layout(0, 0, citemview.getMeasuredWidth(), citemview.getMeasuredHeight());
        // While updateAngles is false the angle left by rotateItems stays, so a layout during a
        // drag doesn't undo the rotation.
        if (updateAngles)
        {
            citemview.setCurrentAngle(angle);
            layoutItem(citemview, angle);
        }
    }

    /**
     * Makes the child at selectedPosition selected and focusable and clears both flags on the
     * previous one; focus moves only if the carousel already has it.
     */
    private void updateSelectedChild()
    {
        View previous = selectedChild;
        selectedChild = getChildAt(selectedPosition);
        if (selectedChild == null)
        {
            return;
        }
        selectedChild.setSelected(true);
        selectedChild.setFocusable(true);
        if (hasFocus())
        {
            selectedChild.requestFocus();
        }
        if (previous != null && previous != selectedChild)
        {
            previous.setSelected(false);
            previous.setFocusable(false);
        }
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent motionevent)
    {
        if (!isEnabled())
        {
            return false;
        }
        
        // The touched position is recorded before the gesture detector
        // runs because its callbacks read it.
        if (motionevent.getAction() == MotionEvent.ACTION_DOWN)
        {
            touchedPosition = pickPosition(motionevent);
        }
        
        // Gesture handling
        if (gestureEnabled)
        {
            gestureDetector.onTouchEvent(motionevent);
        }
        
        // Runs after the detector so the flinging flag set by onFling on this same release is
        // already visible.
        settleChildren(motionevent);
        invalidateChildren();
        // Only touches that began on the selected item reach its content; when the item handles
        // one, the pending tap is dropped because the item took it.
        if (getSelectedItemPosition() == touchedPosition)
        {
            boolean dispatched = dispatchToSelected(motionevent);
            if (dispatched)
            {
                pendingClick = false;
                return true;
            }
            if (pendingClick)
            {
                performItemClick();
            }
        }

        // Every event is consumed so this view keeps receiving the rest of the gesture.
        return true;
    }

    /**
     * The listener is told first, then the item's own click listener runs with the selected view;
     * touchedPosition equals the selected position when this is reached.
     */
    private void performItemClick()
    {
        if (scrollListener != null)
        {
            scrollListener.onItemPressed(touchedPosition);
        }
        items.get(touchedPosition).getOnItemClickListener().onClick(getSelectedView());
        pendingClick = false;
    }

	/**
	 * Wraps any view in a CarouselItemView with the no-op click listener.
	 */
	@Override
    public void addView(View view)
    {
        if (view == null)
        {
            throw new NullPointerException("Child view cannot be null.");
        } else
        {
            addChild(view, clickListener);
            return;
        }
    }

    @Override
    protected boolean checkLayoutParams(android.view.ViewGroup.LayoutParams layoutparams)
    {
        // Any non-null parameters pass, since every LayoutParams is an instance of the base class.
        return layoutparams != null && (layoutparams instanceof android.view.ViewGroup.LayoutParams);
    }

    /**
     * Scrollbar: offset is the selected index, extent 1 and range the item count, so the thumb is
     * one item long.
     */
    @Override
    protected int computeHorizontalScrollOffset()
    {
        return selectedPosition;
    }

    @Override
    protected int computeHorizontalScrollExtent()
    {
        return 1;
    }

    @Override
    protected int computeHorizontalScrollRange()
    {
        return itemCount;
    }

    /**
     * Empty so ViewGroup does not push selection state onto every child; updateSelectedChild sets
     * it per child.
     */
    @Override
    public void dispatchSetSelected(boolean selectedState)
    {
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent keyevent)
    {
        // Sends the key only to this view's own key callbacks, not on to children.
        return keyevent.dispatch(this, null, null);
    }

    @Override
    public void draw(Canvas canvas)
    {
        super.draw(canvas);
        if (drawingPanelsEnabled)
        {
            drawItems(canvas);
        }
    }

    @Override
    public android.view.ViewGroup.LayoutParams generateLayoutParams(AttributeSet attributeset)
    {
        return new android.view.ViewGroup.LayoutParams(getContext(), attributeset);
    }

    @Override
    protected android.view.ViewGroup.LayoutParams generateLayoutParams(android.view.ViewGroup.LayoutParams layoutparams)
    {
        return new android.view.ViewGroup.LayoutParams(layoutparams);
    }

    // Items are drawn in their sorted order, one not yet drawn item per call
    @Override
    protected int getChildDrawingOrder(int adapterItemsCount, int drawingIndex)
    {
    	// Drawing index 0 marks every item as not drawn, so each frame starts over. The returned index
    	// is used as a child index, so item indexes must match child positions. Each call rebuilds
    	// and sorts the whole list.
    	int res = 0;
        List dList = new ArrayList();
        for (int i = 0; i < adapterItemsCount; i++)
        {
            CarouselItemView cItem = (CarouselItemView) getAdapter().getView(i, null, null);
            if (drawingIndex == 0)
            {
            	cItem.setDrawn(false);
            }
    		dList.add(getAdapter().getView(i, null, null));
        }
        // The order comes from CarouselItemView's own compareTo.
        Collections.sort(dList);
        for (java.util.Iterator iterator = dList.iterator(); iterator.hasNext();)
        {
        	CarouselItemView carouselitemview = (CarouselItemView)iterator.next();
            if (!carouselitemview.isDrawn())
            {
                carouselitemview.setDrawn(true);
                res = carouselitemview.getIndex();
                break;
            }
        }
        // Returns 0 when every item is already marked drawn.
        return res;
    }

    @Override
    protected boolean getChildStaticTransformation(View view, Transformation transformation)
    {
        // Returning true makes the framework apply the matrix computeItemMatrix wrote into the
        // Transformation.
        applyItemMatrix((CarouselItemView)view, computeItemMatrix((CarouselItemView)view, transformation));
        return true;
    }

    @Override
    protected ContextMenu.ContextMenuInfo getContextMenuInfo()
    {
        return contextMenuInfo;
    }

    @Override
    public boolean onDown(MotionEvent motionevent)
    {
        // Any running rotation stops where it is; touchedPosition is set again here because the
        // detector calls this on the same down event.
        flinger.stopFling();
        touchedPosition = pickPosition(motionevent);
        return true;
    }

    @Override
    public boolean onFling(MotionEvent motionevent, MotionEvent upEvent, float velocityX, float velocityY)
    {
        flinging = true;
        // Only horizontal velocity is used, truncated to an int; flinging is set first so the
        // release does not snap twice.
        flinger.startTouchFling((int)velocityX);
        return true;
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int i, Rect rect)
    {
        super.onFocusChanged(gainFocus, i, rect);
        if (gainFocus)
        {
            View view = selectedChild;
            if (view != null)
            {
                view.requestFocus(i);
            }
        }
    }

    @Override
    public void onShowPress(MotionEvent motionevent)
    {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent motionevent)
    {
        // A tap on another item rotates it to the front instead of clicking.
        if (getSelectedItemPosition() != touchedPosition)
        {
            setSelection(motionevent);
            return false;
        }
        // A nonzero hitTest result on the selected item marks a click for onTouchEvent to perform.
        if (hitTest((int)motionevent.getX(), (int)motionevent.getY()) != 0)
        {
            pendingClick = true;
            return true;
        } else
        {
            return false;
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom)
    {
        super.onLayout(changed, left, top, right, bottom);
        // measureItem reads inLayout, so it is set only for the duration of layoutChildren.
        inLayout = true;
        layoutChildren(0, false);
        inLayout = false;
    }

    @Override
    public void onLongPress(MotionEvent motionevent)
    {
        // A long press outside every item shows no menu.
        if (touchedPosition < 0)
        {
            return;
        }
        performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
        long itemId = getItemIdAtPosition(touchedPosition);
        showContextMenuAt(pressedView, touchedPosition, itemId);
    }

    @Override
    public boolean onScroll(MotionEvent motionevent, MotionEvent moveEvent, float distanceX, float distanceY)
    {
        // Direction is judged from the total movement since the down event, not from this step: dx
        // 40 and dy 20 rotates; dx 10 and dy 160 disables gestures.
        float deltaY = moveEvent.getY() - motionevent.getY();
        // Mostly horizontal drag: rotate the carousel
        if (Math.abs(moveEvent.getX() - motionevent.getX()) > Math.abs(deltaY))
        {
            gestureEnabled = true;
            dispatchToSelected(cancelEvent(motionevent));
            // Keeps a scrolling parent from taking over a horizontal drag.
            getParent().requestDisallowInterceptTouchEvent(true);
            rotateItems(clampScrollDelta(distanceX));
            return true;
        }
        // Long vertical drag: stop handling gestures
        if (Math.abs(deltaY) > 150F)
        {
            // Gestures stay off until release, when settleChildren turns them back on.
            gestureEnabled = false;
        }
        
        return true;
    }

    /**
     * With 4 items and selection 1, angleIndex is 90, so items get 270, 0, 90 and 180 degrees.
     */
    @Override
    void layoutChildren(int i, boolean animate)
    {
        int nextPosition;
        if (dataChanged)
        {
            handleDataChanged();
        }
        if (getCount() == 0)
        {
            onEmptyAdapter();
            return;
        }
        nextPosition = nextSelectedPosition;
        if (nextPosition >= 0){
        	setSelectedPositionInt(nextPosition);
        }
        beginLayout();

        // Get full width
        itemWidth = getMeasuredWidth();
        final CarouselItemView citemview = (CarouselItemView)getAdapter().getView(0, null, null);
        if (citemview.getWidth() > 0)
        {
            // The slot is twice the first item's width, capped at the view's width: item 150 and
            // view 400 give 300.
            itemWidth = Math.min(getMeasuredWidth(), 2 * citemview.getWidth());
        }

        // Angle between two items
        final float angleIndex = 360F / getAdapter().getCount();
        // Get selected position angle
        final float selectedPositionAngle = selectedPosition * angleIndex;
        // Loop on children
        for (int c = 0; c < getAdapter().getCount(); ++c) {
        	
        	float angle = c * angleIndex - selectedPositionAngle;
        	if (angle < 0.0F) {
        		angle += 360F;
        	}
        	// Parse item (if necessary : add view to carousel)
            updateItem(c, angle);
        }

        recycler.clear();
        // Keeping the next selection equal to the current one stops a later layout from reverting
        // to an older choice.
        setNextSelectedPositionInt(selectedPosition);
        checkSelectionChanged();
        needsLayout = false;
        updateSelectedChild();
    }

    /**
     * Shifts every item's angle by delta, wraps it into 0 to 360, lays it out again and selects
     * the item nearest the front. The wrap loops turn 370 into 10 and -5 into 355; exactly 360 is
     * left as is.
     */
    private void rotateItems(float delta)
    {
        int i = getChildCount();
        if (i == 0)
        {
            return;
        }
        int nearestPosition = selectedPosition;
        i = 0;
        // Integer.MAX_VALUE, stored as a float, marks that no item has been compared yet.
        float nearest = Integer.MAX_VALUE;
        while (i < getAdapter().getCount()) 
        {
            CarouselItemView citemview = (CarouselItemView)getAdapter().getView(i, null, null);
            float newAngle = citemview.getCurrentAngle() + delta;
            for (; newAngle > 360F; newAngle -= 360F) { }
            for (; newAngle < 0.0F; newAngle += 360F) { }
            citemview.setCurrentAngle(newAngle);
            layoutItem(citemview, newAngle);
            if (nearest == Integer.MAX_VALUE)
            {
                nearest = Math.min(newAngle, 360F - newAngle);
                nearestPosition = i;
            } else
            {
                newAngle = Math.min(newAngle, 360F - newAngle);
                float nearestItemDistance = ((CarouselItemView)getAdapter().getView(nearestPosition, null, null)).getCurrentAngle();
                nearestItemDistance = Math.min(nearestItemDistance, 360F - nearestItemDistance);
                // Strict comparisons keep the earlier item on ties; angles 358, 88, 178 and 268
                // give distances 2, 88, 178 and 92, so item 0 is selected.
                if (newAngle < nearest && newAngle < nearestItemDistance)
                {
                    nearestPosition = i;
                    nearest = newAngle;
                }
            }
            i++;
        }
        setSelectedPositionInt(nearestPosition);
        recycler.clear();
        invalidate();
    }

    public void setCarouselScrollListener(ScrollListener scrolllistener)
    {
        scrollListener = scrolllistener;
    }

    /**
     * Setting next and current selection together keeps layoutChildren from reverting a rotation,
     * and the selected child follows at once.
     */
    @Override
    void setSelectedPositionInt(int i)
    {
        super.setSelectedPositionInt(i);
        super.setNextSelectedPositionInt(i);
        updateSelectedChild();
    }

    @Override
    public boolean showContextMenu()
    {
        // A context menu for the selection is offered only while the view is pressed.
        if (!isPressed() || selectedPosition < 0)
        {
            return false;
        } else
        {
            View view = getChildAt(selectedPosition);
            return showContextMenuAt(view, selectedPosition, selectedItemId);
        }
    }

    @Override
    public boolean showContextMenuForChild(View view)
    {
        int i = getPositionForView(view);
        if (i < 0)
        {
            return false;
        } else
        {
            // The id comes from the adapter, that is the item's stored index.
            long itemId = adapter.getItemId(i);
            return showContextMenuAt(view, i, itemId);
        }
    }

    private static void ignoreClick(View view)
    {
    }
}
