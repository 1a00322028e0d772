/*
 * Paints a bitmap clipped to a circle centered in its bounds. The bitmap feeds a BitmapShader on
 * the paint. On each bounds change the shader is rescaled and the radius recomputed, and draw
 * fills a circle with that paint.
 */
package com.norvitix.util.image;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

public class CircleDrawable extends Drawable {

	protected final int borderWidth;
	protected final BitmapShader shader;
	protected final Paint paint;
	protected Bitmap bitmap;
	protected float radius;
	
	public CircleDrawable(Bitmap bitmap, int borderWidth) {
		this.borderWidth = borderWidth;
		this.bitmap = bitmap;

		shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP,
				Shader.TileMode.CLAMP);
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setShader(shader);
	}

	@Override
	protected void onBoundsChange(Rect bounds) {
		super.onBoundsChange(bounds);
		updateShaderMatrix();
		updateRadius();
	}

	@Override
	public void draw(Canvas canvas) {
		final Rect bounds = getBounds();
		canvas.drawCircle(bounds.width() / 2.0f, bounds.height() / 2.0f,
				radius, paint);
	}

	@Override
	public int getOpacity() {
		// Pixels outside the circle stay transparent, so the drawable is never opaque.
		return PixelFormat.TRANSLUCENT;
	}

	@Override
	public void setAlpha(int alpha) {
		paint.setAlpha(alpha);
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
		paint.setColorFilter(cf);
	}

	public void updateShaderMatrix() {
		Rect bounds = getBounds();
		if (bounds != null) {
			Matrix matrix = new Matrix();

			// Takes the larger of the width and height ratios so the bitmap covers the bounds. A
			// 100x50 bitmap in 200x200 bounds gives 2 and 4, so the scale is 4, making it 400x200.
			// No translation is applied, so the excess extends right and down from the top-left.
			float scale = bounds.width() / (float) bitmap.getWidth();

			float dy = bounds.height() / (float) bitmap.getHeight();
			// 取较大的缩放比例，使图片铺满
			if (!(scale > dy)) {
				scale = dy;
			}

			matrix.postScale(scale, scale);
			
			shader.setLocalMatrix(matrix);
		}

	}

	public void updateRadius() {
		Rect bounds = getBounds();
		// Half the shorter side minus the border width: 200x120 bounds with width 4 give 60 - 4 =
		// 56.
		radius = bounds.width() < bounds.height() ? bounds.width() / 2.0f
				- borderWidth : bounds.height() / 2.0f - borderWidth;
	}
}
