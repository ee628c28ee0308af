package tint;

import android.graphics.Canvas;
import android.graphics.Paint;

/** A rectangle filling its bounds, in the theme colour. */
public class RectShape extends TintedDrawable {

    @Override
    protected void drawShape(Canvas canvas, Paint paint) {
        canvas.drawRect(getBounds(), paint);
    }
}
