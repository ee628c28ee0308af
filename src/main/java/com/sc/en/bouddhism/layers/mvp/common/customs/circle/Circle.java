/*
 * Draws its bitmap stretched to the view's size and clipped to the largest circle centred in it.
 * It draws nothing until a bitmap is set and the view has width.
 */
package com.sc.en.bouddhism.layers.mvp.common.customs.circle;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

/**
 * A round button showing a photo cropped to a circle.
 */
public class Circle extends View {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Bitmap bitmap;

	public Circle(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (bitmap == null || getWidth() == 0) {
			return;
		}
		BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		Matrix matrix = new Matrix();
		// Each axis is scaled on its own, so a 200×100 bitmap in a 100×100 view gets scales of 0.5
		// and 1.
		matrix.setScale(getWidth() / (float) bitmap.getWidth(), getHeight() / (float) bitmap.getHeight());
		shader.setLocalMatrix(matrix);
		paint.setShader(shader);
		// The radius is half the shorter side, so the circle fits inside both dimensions.
		canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, paint);
	}
}
