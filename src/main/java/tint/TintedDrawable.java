/*
 * Base drawable that paints a shape drawn by the subclass, using the color stored under
 * "darkerRgb" with the drawable's alpha applied on top of that color's own alpha. The blended
 * color is recomputed whenever the base color or the alpha changes. drawContent sets it on the
 * shared paint before the subclass draws.
 */
package tint;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;

import com.sc.en.bouddhism.OnelittleAngelApplication;

public abstract class TintedDrawable extends SpinnerAnimator {

    private final SharedPreferences prefs = OnelittleAngelApplication.instance.getSharedPreferences(
            "SharedPreferences", Context.MODE_PRIVATE);

    private final Paint paint;

    private int baseColor;
    private int blendedColor;

    TintedDrawable() {
        setBaseColor(prefs.getInt("darkerRgb", 0));

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(prefs.getInt("darkerRgb", 0));
    }

    private void updateBlendedColor() {
        // The rgb value keeps the low 24 bits: shifting left by 8 and then unsigned right by 8
        // clears the alpha byte.
        final int alpha = getAlpha(), rgb = baseColor << 8 >>> 8;
        final int alpha1 = alpha + (alpha >> 7); // make it 0..256
        final int baseAlpha = baseColor >>> 24;
        // Example: base alpha 255 and drawable alpha 128 give alpha1 129, and 255*129>>8 is 128; a
        // drawable alpha of 255 keeps 255.
        final int alpha2 = baseAlpha * alpha1 >> 8;
        blendedColor = (alpha2 << 24) | rgb;
    }

    @Override
    protected final void drawContent(Canvas canvas) {
        paint.setColor(blendedColor);

        drawShape(canvas, paint);
    }

    protected abstract void drawShape(Canvas canvas, Paint paint);


    @Override
    public int getStoredColor() {
        return prefs.getInt("darkerRgb", 0);
    }


    @Override
    public void setAlpha(final int alpha) {
        super.setAlpha(alpha);
        updateBlendedColor();
    }

    @Override
    public void setColorFilter(final ColorFilter colorFilter) {
        // The filter goes on the paint only, so the blended color stays the same.
        paint.setColorFilter(colorFilter);
    }

    @Override
    public void setBaseColor(final int color) {
        baseColor = color;
        updateBlendedColor();
    }
}
