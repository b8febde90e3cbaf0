package com.pelberio.misc;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * ImageView of the slideshow and of the full-screen pages: the image is fitted to the view, and
 * pinching zooms it in around the fingers (never below its fitted size).
 */
public class TouchImageView extends ImageView {

	private static final float MAX_SCALE = 4f;

	private final Matrix zoomMatrix = new Matrix();
	private float scale = 1f;
	private final ScaleGestureDetector scaleDetector;

	public TouchImageView(Context context) {
		this(context, null);
	}

	public TouchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.FIT_CENTER);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				float newScale = Math.max(1f, Math.min(MAX_SCALE, scale * detector.getScaleFactor()));
				if (getScaleType() != ScaleType.MATRIX) {
					zoomMatrix.set(getImageMatrix());
					setScaleType(ScaleType.MATRIX);
				}
				zoomMatrix.postScale(newScale / scale, newScale / scale, detector.getFocusX(), detector.getFocusY());
				scale = newScale;
				setImageMatrix(zoomMatrix);
				return true;
			}
		});
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		scaleDetector.onTouchEvent(event);
		return true;
	}

	/**
	 * Puts the image back to its unzoomed fit.
	 */
	public void restoreScale() {
		scale = 1f;
		zoomMatrix.reset();
		setScaleType(ScaleType.FIT_CENTER);
	}
}
