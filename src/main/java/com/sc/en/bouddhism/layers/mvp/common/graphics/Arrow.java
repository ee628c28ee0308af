/*
 * Draws a filled triangle that points north, south, east or west inside the view's bounds, with
 * the direction read from the view's tag string on every draw. Each onDraw rebuilds the path from
 * the current width and height, so the arrow follows size changes without keeping extra state. The
 * fill colour starts as the int stored under "darkerRgb" in shared preferences, falling back to 0,
 * and setColor replaces it and forces a redraw.
 */
package com.sc.en.bouddhism.layers.mvp.common.graphics;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;

public class Arrow extends View {
    /**
     * Field initializers run after super(context, attrs), so getContext() here already returns the
     * constructor's context.
     */
    private final SharedPreferences preferences = getContext().getSharedPreferences("SharedPreferences", Context.MODE_PRIVATE);
    private Paint paint;
    private Path path;

    public Arrow(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    /**
     * Picks three corners as fractions of the size. For a 100x100 view, NORTH gives base (0,75),
     * corner (100,75) and tip (50,25), while WEST gives (75,0), (75,100) and (25,50). The path is
     * left open, and the FILL style closes it implicitly.
     */
    private Path buildArrowPath(Direction arrowDirection) {
        Point endBase = new Point();
        Point endCorner = null;
        Point endTip = null;

        final int width = this.getWidth();
        final int height = this.getHeight();

        if (arrowDirection == Direction.NORTH) {
            endBase.x = 0;
            endBase.y = height - height / 4;

            endCorner = new Point(width, endBase.y);
            endTip = new Point(width / 2, height / 4);
        } else if(arrowDirection == Direction.SOUTH) {
            endBase.x = 0;
            endBase.y = height / 4;

            endCorner = new Point(endBase.x + width, endBase.y);
            endTip = new Point(endBase.x + width / 2, height - endBase.y);
        } else if(arrowDirection == Direction.EAST) {
            endBase.x = width / 4;
            endBase.y = 0;

            endCorner = new Point(width - endBase.x, endBase.y + height / 2);
            endTip = new Point(endBase.x, height);
        } else if(arrowDirection == Direction.WEST) {
            endBase.x = width - width / 4;
            endBase.y = 0;

            endCorner = new Point(endBase.x, endBase.y + height);
            endTip = new Point(width / 4, endBase.y + height / 2);
        }

        Path arrowPath = new Path();
        arrowPath.moveTo(endBase.x, endBase.y);

        if(endCorner != null)
            arrowPath.lineTo(endCorner.x, endCorner.y);

        if(endTip != null)
            arrowPath.lineTo(endTip.x, endTip.y);

        return arrowPath;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The tag must be one of the four enum names. Any other string skips every case and draws
        // whatever path the field already holds.
        switch (getTag().toString()) {
            case "NORTH":
                path = buildArrowPath(Direction.NORTH);
                break;
            case "SOUTH":
                path = buildArrowPath(Direction.SOUTH);
                break;
            case "EAST":
                path = buildArrowPath(Direction.EAST);
                break;
            case "WEST":
                path = buildArrowPath(Direction.WEST);
                break;
        }

        canvas.drawPath(path, paint);
    }

    private void initPaint() {
        paint = new Paint();

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(preferences.getInt("darkerRgb", 0));
    }

    public void setColor(int color) {
        paint.setColor(color);

        // The view could exist physically, but its content can
        // become invalid. Request the frame to be redrawn.
        invalidate();
    }

    public enum Direction {
        NORTH, SOUTH, EAST, WEST
    }
}
