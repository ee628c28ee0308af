/*
 * Holds one carousel item and the placement values the carousel computes for it: ring angle,
 * x/y/z, scale and a drawing matrix. It can refuse touches and fade by angle. Sorting orders slots
 * by z, largest first.
 */
package com.sc.en.bouddhism.layers.mvp.biography.carousel;

import android.content.Context;
import android.graphics.Matrix;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * One slot of the ring: a frame around a content view, with its place on the ring and the matrix
 * it is drawn with. Sorting puts the farthest slot first.
 */
public class CarouselItemView extends FrameLayout implements Comparable<CarouselItemView>
{
    private int index;
    /**
     * When false, touches are neither handled by this frame nor passed to its content.
     */
    private boolean dispatchTouchEventEnable = true;
    private View.OnClickListener onItemClickListener;
    /**
     * Stays null until the carousel sets it.
     */
    private Matrix ciMatrix;
    private float itemX;
    private float itemY;
    private float itemZ;
    /**
     * Starts at 1, which means unscaled.
     */
    private float itemScale = 1F;
    private float currentAngle;
    private boolean drawn;

    public CarouselItemView(Context context, View content)
    {
        super(context);
        addView(content);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent motionevent)
    {
        // The && skips super when touches are disabled, so false is returned and the children
        // never see the event.
        return dispatchTouchEventEnable && super.dispatchTouchEvent(motionevent);
    }

    @Override
    public int compareTo(CarouselItemView another)
    {
        // The arguments are swapped, so a larger z sorts first. With this z at 5 and another at 2,
        // Float.compare(2, 5) gives -1, which puts this slot ahead; hit testing treats the
        // smallest z as nearest.
        return Float.compare(another.itemZ, itemZ);
    }

    // Fades the slot as it turns away from the front
    public void applyAngleEffect(float angle, float effect)
    {
        // The angle is in degrees. At 0° alpha is 1, at 90° it is 1 - effect/2, and at 180° it is
        // 1 - effect, so an effect of 0.5 leaves the back slot at 0.75.
        setAlpha(1F - effect * (1F - (float)Math.cos(Math.toRadians(angle))) / 2F);
    }

    public int getIndex()
    {
        return index;
    }

    public void setIndex(int index)
    {
        this.index = index;
    }

    public void setDispatchTouchEventEnable(boolean enable)
    {
        dispatchTouchEventEnable = enable;
    }

    public View.OnClickListener getOnItemClickListener()
    {
        return onItemClickListener;
    }

    public void setOnItemClickListener(View.OnClickListener listener)
    {
        onItemClickListener = listener;
    }

    public Matrix getCIMatrix()
    {
        return ciMatrix;
    }

    public void setCIMatrix(Matrix matrix)
    {
        ciMatrix = matrix;
    }

    public float getItemX()
    {
        return itemX;
    }

    public void setItemX(float x)
    {
        itemX = x;
    }

    public float getItemY()
    {
        return itemY;
    }

    public void setItemY(float y)
    {
        itemY = y;
    }

    public float getItemZ()
    {
        return itemZ;
    }

    public void setItemZ(float z)
    {
        itemZ = z;
    }

    public float getItemScale()
    {
        return itemScale;
    }

    public void setItemScale(float scale)
    {
        itemScale = scale;
    }

    public float getCurrentAngle()
    {
        return currentAngle;
    }

    public void setCurrentAngle(float angle)
    {
        currentAngle = angle;
    }

    public boolean isDrawn()
    {
        return drawn;
    }

    public void setDrawn(boolean drawn)
    {
        this.drawn = drawn;
    }
}
