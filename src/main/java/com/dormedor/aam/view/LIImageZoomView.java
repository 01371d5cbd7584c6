/*
 * Image view that supports pinch-zoom and one-finger drag by editing the image matrix directly.
 * The touch listener runs a small state machine (NONE, DRAG, ZOOM) and only acts once a
 * GestureDetector has been set. savedMatrix is snapshotted when a gesture starts, and each move
 * rebuilds matrix from it. centerImage fits and centers the picture whenever the size changes or a
 * new drawable arrives. The isSwipe flag, set from outside, makes move and up events revert to the
 * snapshot instead of panning.
 */
package com.dormedor.aam.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.FloatMath;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import java.net.URL;

public class LIImageZoomView extends LIImageView {

	private static final int NONE = 0;
	private static final int DRAG = 1;
	private static final int ZOOM = 2;
	/**
	 * Current gesture: DRAG after a touch-down while zoomed, ZOOM after a second finger lands far
	 * enough away, otherwise NONE.
	 */
	private int mode = NONE;
	private Matrix matrix = new Matrix();
	/**
	 * Rebuilding from this snapshot on every move keeps translations and scales from compounding
	 * event by event.
	 */
	private Matrix savedMatrix = new Matrix();
	/**
	 * Dragging is enabled only after a pinch has set this; centerImage and swipe moves clear it.
	 */
	private boolean ZoomOn = false;
	private boolean isSwipe = false;
	private PointF start = new PointF();
	private PointF mid = new PointF();
	/**
	 * Finger spacing when the pinch began; the zoom factor is measured against it.
	 */
	private float oldDist = 1f;

	private GestureDetector gestureDetector;

	public LIImageZoomView(Context context) {
		super(context);
		initListener(context);
	}

	public LIImageZoomView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initListener(context);
	}

	public LIImageZoomView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initListener(context);
	}

	private void initListener(Context aContext) {

		this.setScaleType(ImageView.ScaleType.MATRIX);

		matrix.setTranslate(1f, 1f);
		this.setImageMatrix(matrix);

		this.setOnTouchListener(new OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {

				// Without a detector, touches change nothing, but the listener still returns true
				// and consumes them.
				if (gestureDetector != null) {
					gestureDetector.onTouchEvent(event);
					switch (event.getAction() & MotionEvent.ACTION_MASK) {
					case MotionEvent.ACTION_DOWN:
						savedMatrix.set(matrix);
						if (ZoomOn) {
							start.set(event.getX(), event.getY());
							mode = DRAG;
						}
						break;
					// No break: an up event falls through and also resets mode to NONE.
					case MotionEvent.ACTION_UP:
						if (isSwipe == true) {
							matrix.set(savedMatrix);
							isSwipe = false;
						}
					case MotionEvent.ACTION_POINTER_UP:
						mode = NONE;
						break;
					case MotionEvent.ACTION_MOVE:

						if (isSwipe == true) {
							ZoomOn = false;
							matrix.set(savedMatrix);
						} else {

							if (mode == DRAG) {
								matrix.set(savedMatrix);
								matrix.postTranslate(event.getX() - start.x, event.getY() - start.y);
							} else if (mode == ZOOM) {
								float newDist = spacing(event);
								// Spacing of 10 px or less is ignored, which avoids extreme
								// factors. Example: fingers moving from 100 px to 150 px apart
								// scale the snapshot by 1.5 about the midpoint.
								if (newDist > 10f) {
									matrix.set(savedMatrix);
									float scale = newDist / oldDist;
									matrix.postScale(scale, scale, mid.x, mid.y);
								}

							}
						}
						break;
					case MotionEvent.ACTION_POINTER_DOWN:

						oldDist = spacing(event);

						if (oldDist > 10f) {
							savedMatrix.set(matrix);
							midPoint(mid, event);
							mode = ZOOM;
							ZoomOn = true;
						}


						break;

					}
					setImageMatrix(matrix);
				}
				return true;
			}
		});
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// Nothing to center until a drawable is set
		if (getDrawable() != null) {
			centerImage();
		}
	}

	/**
	 * Uses the smaller of the width and height ratios so the whole image fits, then centers it in
	 * the leftover space. Example: a 400x800 view with a 200x200 bitmap gives ratios 2 and 4, so
	 * the scale is 2. The image becomes 400x400 and is shifted down by (800-400)/2 = 200.
	 */
	private void centerImage() {
		int viewWidth = super.getWidth();
		int viewHeight = super.getHeight();

		int bitmapWidth = getDrawable().getIntrinsicWidth();
		int bitmapHeight = getDrawable().getIntrinsicHeight();

		float scale;
		if ((float) viewHeight / (float) bitmapHeight >= (float) viewWidth / (float) bitmapWidth) {
			scale = (float) viewWidth / (float) bitmapWidth;
		} else {
			scale = (float) viewHeight / (float) bitmapHeight;
		}

		matrix.reset();
		savedMatrix.reset();

		setImageMatrix(matrix);

		matrix.postScale(scale, scale);

		float redundantYSpace = (float) viewHeight - (scale * (float) bitmapHeight);
		float redundantXSpace = (float) viewWidth - (scale * (float) bitmapWidth);
		redundantYSpace /= (float) 2;
		redundantXSpace /= (float) 2;

		// The snapshot keeps only the scale, without the centering offset.
		savedMatrix.set(matrix);

		matrix.postTranslate(redundantXSpace, redundantYSpace);

		setImageMatrix(matrix);
		ZoomOn = false;
	}

	/**
	 * Reads pointers 0 and 1, so it needs a two-finger event.
	 */
	private float spacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return FloatMath.sqrt(x * x + y * y);
	}

	private void midPoint(PointF point, MotionEvent event) {
		float x = event.getX(0) + event.getX(1);
		float y = event.getY(0) + event.getY(1);
		point.set(x / 2, y / 2);
	}

	@Override
	public void imageDataReady(BitmapDrawable aBitmap, URL aURL) {
		super.imageDataReady(aBitmap, aURL);
		// Recenters only when a drawable is actually present after the parent has handled the
		// result.
		if (this.getContext() != null && this.getDrawable() != null) {
			centerImage();
		}
	}

	@Override
	public void setDefaultImage(Drawable defaultImage) {
		super.setDefaultImage(defaultImage);
		if (this.getContext() != null && this.getDrawable() != null) {
			centerImage();
		}
	}

	/**
	 * While true, move and up events restore savedMatrix, so an outer swipe does not pan the
	 * image.
	 */
	public void setIsSwipe(boolean isSwipe) {
		this.isSwipe = isSwipe;
	}

	public GestureDetector getGestureDetector() {
		return gestureDetector;
	}

	public void setGestureDetector(GestureDetector gestureDetector) {
		this.gestureDetector = gestureDetector;
	}
}
