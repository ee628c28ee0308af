package tint;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

/** A dot filling its bounds, in the theme colour. */
public class CircleShape extends TintedDrawable {

    @Override
    protected void drawShape(Canvas canvas, Paint paint) {
        Rect bounds = getBounds();
        canvas.drawCircle(bounds.exactCenterX(), bounds.exactCenterY(),
                Math.min(bounds.width(), bounds.height()) / 2f, paint);
    }
}
