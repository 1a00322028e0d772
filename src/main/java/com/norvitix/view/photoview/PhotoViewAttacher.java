/*
 * Three matrices drive the display. baseMatrix fits the drawable centred in the view, zoomMatrix
 * holds the user's scale and pan on top of it, and drawMatrix is their product handed to the
 * ImageView. The attacher is the view's touch listener and feeds every event to a pinch detector
 * and a gesture detector. Each handler edits zoomMatrix, then calls apply, which clamps the pan
 * before publishing drawMatrix. Call update whenever the drawable or the view size changes.
 */
package com.norvitix.view.photoview;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

/**
 * 给 ImageView 加上缩放：图片先居中完整显示，双指缩放或双击放大（最多 3 倍），放大后可拖动，
 * 再双击还原。单击图片时回调 OnPhotoTapListener，x、y 是点击处在图片宽高中的比例（0～1）。
 */
public class PhotoViewAttacher implements View.OnTouchListener {

	public interface OnPhotoTapListener {
		void onPhotoTap(View view, float x, float y);
	}

	/**
	 * Limit on zoomMatrix's scale, relative to the fitted size rather than the drawable's own
	 * pixels.
	 */
	private static final float MAX_SCALE = 3f;

	private final ImageView imageView;
	private final Matrix baseMatrix = new Matrix();
	/**
	 * Its x scale is read as the current zoom level; 1 means the picture is at the fitted size.
	 */
	private final Matrix zoomMatrix = new Matrix();
	/**
	 * Scratch matrix rebuilt by getDisplayRect and apply; it also keeps the last value set on the
	 * view.
	 */
	private final Matrix drawMatrix = new Matrix();
	private final float[] values = new float[9];
	private final GestureDetector gestureDetector;
	private final ScaleGestureDetector scaleDetector;
	private OnPhotoTapListener photoTapListener;

	public PhotoViewAttacher(ImageView view) {
		imageView = view;
		// The ImageView applies setImageMatrix only when its scale type is MATRIX.
		imageView.setScaleType(ImageView.ScaleType.MATRIX);
		imageView.setOnTouchListener(this);
		scaleDetector = new ScaleGestureDetector(view.getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				zoom(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
				return true;
			}
		});
		gestureDetector = new GestureDetector(view.getContext(), new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// distanceX and distanceY are the old position minus the new one, so negating them
				// moves the picture with the finger; apply then pulls it back inside its bounds.
				zoomMatrix.postTranslate(-distanceX, -distanceY);
				apply();
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				// Any zoom above 1 snaps back to the fitted view. At 1, the picture doubles around
				// the tap point.
				if (getScale() > 1f) {
					zoomMatrix.reset();
					apply();
				} else {
					zoom(2f, e.getX(), e.getY());
				}
				return true;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				RectF rect = getDisplayRect();
				// Taps on the empty margins outside the picture are ignored. For example, a
				// picture spanning x 0 to 400 tapped at x 100 reports x = 0.25.
				if (photoTapListener != null && rect != null && rect.contains(e.getX(), e.getY())) {
					photoTapListener.onPhotoTap(imageView, (e.getX() - rect.left) / rect.width(),
							(e.getY() - rect.top) / rect.height());
				}
				return true;
			}
		});
	}

	public void setOnPhotoTapListener(OnPhotoTapListener listener) {
		photoTapListener = listener;
	}

	/** 图片或视图大小改变后重新居中并还原缩放 */
	public void update() {
		Drawable d = imageView.getDrawable();
		baseMatrix.reset();
		// Without a drawable of positive size, or before the view has a width, baseMatrix stays as
		// the identity and the drawable is drawn at its own size.
		if (d != null && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0 && imageView.getWidth() > 0) {
			// CENTER keeps the aspect ratio. For example, a 200x100 drawable in a 400x400 view is
			// scaled by 2 to 400x200 and moved down by 100.
			baseMatrix.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
					new RectF(0, 0, imageView.getWidth(), imageView.getHeight()), Matrix.ScaleToFit.CENTER);
		}
		zoomMatrix.reset();
		apply();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// 放大或双指操作时不让外层 ViewPager 抢走触摸
		if (v.getParent() != null) {
			// This is re-evaluated on every event, so the pager can take over again once the
			// picture is back at scale 1 under one finger.
			v.getParent().requestDisallowInterceptTouchEvent(getScale() > 1f || event.getPointerCount() > 1);
		}
		scaleDetector.onTouchEvent(event);
		gestureDetector.onTouchEvent(event);
		// Returning true keeps the rest of the gesture coming to this listener.
		return true;
	}

	private float getScale() {
		// Only the x scale is read because zoom always scales x and y by the same factor.
		zoomMatrix.getValues(values);
		return values[Matrix.MSCALE_X];
	}

	private void zoom(float factor, float focusX, float focusY) {
		float scale = getScale();
		// The factor is clamped so the total scale stays within 1 to MAX_SCALE. At scale 2, a
		// factor of 2 becomes 1.5 (total 3), and a factor of 0.25 becomes 0.5 (total 1).
		factor = Math.max(1f / scale, Math.min(MAX_SCALE / scale, factor));
		zoomMatrix.postScale(factor, factor, focusX, focusY);
		apply();
	}

	private RectF getDisplayRect() {
		Drawable d = imageView.getDrawable();
		if (d == null) {
			return null;
		}
		RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		drawMatrix.set(baseMatrix);
		drawMatrix.postConcat(zoomMatrix);
		drawMatrix.mapRect(rect);
		return rect;
	}

	/** 图片比视图小的方向居中，比视图大的方向不留空边 */
	private void apply() {
		RectF rect = getDisplayRect();
		if (rect != null) {
			int w = imageView.getWidth(), h = imageView.getHeight();
			// Example on a view 400 wide. A 300-wide picture is centred. An 800-wide picture whose
			// left edge is at 30 shifts by -30, and one whose right edge is at 350 shifts by +50.
			float dx = rect.width() <= w ? (w - rect.width()) / 2 - rect.left
					: rect.left > 0 ? -rect.left : rect.right < w ? w - rect.right : 0;
			float dy = rect.height() <= h ? (h - rect.height()) / 2 - rect.top
					: rect.top > 0 ? -rect.top : rect.bottom < h ? h - rect.bottom : 0;
			// The correction goes into zoomMatrix so it lasts into the next gesture. drawMatrix is
			// rebuilt because getDisplayRect computed it before the correction.
			zoomMatrix.postTranslate(dx, dy);
			drawMatrix.set(baseMatrix);
			drawMatrix.postConcat(zoomMatrix);
		}
		imageView.setImageMatrix(drawMatrix);
	}
}
