package tint;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

/** A ring inside its bounds, in the theme colour. */
public class RingShape extends TintedDrawable {

    @Override
    protected void drawShape(Canvas canvas, Paint paint) {
        Rect bounds = getBounds();
        float radius = Math.min(bounds.width(), bounds.height()) / 2f;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(radius / 6);
        canvas.drawCircle(bounds.exactCenterX(), bounds.exactCenterY(), radius * 11 / 12, paint);
    }
}
