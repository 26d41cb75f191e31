package com.renrinex.croplense.imagehandler;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * ImageView that shows its picture fitted to the view and lets the user pinch to zoom (up to
 * MAX_ZOOM times the fitted size) and drag the zoomed picture. While zoomed the parent (a
 * ViewPager) is kept from taking the drag, so pages only swipe at the fitted size.
 */
public class ZoomableImageView extends ImageView
{
	private static final float MAX_ZOOM = 4f;

	private Matrix objMatrix = new Matrix();
	private ScaleGestureDetector objScaleDetector;
	private PointF objLast = new PointF();
	/** Current zoom relative to the fitted picture; 1 means fitted. */
	private float zoom = 1f;
	private boolean dragging = false;

	public ZoomableImageView(Context context)
	{
		super(context);
		setScaleType(ScaleType.MATRIX);
		objScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener()
		{
			@Override
			public boolean onScale(ScaleGestureDetector detector)
			{
				float factor = detector.getScaleFactor();
				float target = zoom * factor;
				if (target < 1f)
				{
					factor = 1f / zoom;
				}
				else if (target > MAX_ZOOM)
				{
					factor = MAX_ZOOM / zoom;
				}
				zoom = zoom * factor;
				objMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
				keepInside();
				setImageMatrix(objMatrix);
				return true;
			}
		});
	}

	@Override
	public void setImageDrawable(Drawable drawable)
	{
		super.setImageDrawable(drawable);
		fitToView();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		super.onSizeChanged(w, h, oldw, oldh);
		fitToView();
	}

	/**
	 * Scales the picture to fit the view and centres it; the zoom starts over at 1.
	 */
	private void fitToView()
	{
		if (objMatrix == null)
		{
			// Called from the ImageView constructor, before the fields are set.
			return;
		}
		Drawable drawable = getDrawable();
		zoom = 1f;
		objMatrix.reset();
		if (drawable == null || getWidth() == 0 || getHeight() == 0 || drawable.getIntrinsicWidth() <= 0
				|| drawable.getIntrinsicHeight() <= 0)
		{
			setImageMatrix(objMatrix);
			return;
		}
		RectF source = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
		RectF target = new RectF(0, 0, getWidth(), getHeight());
		objMatrix.setRectToRect(source, target, Matrix.ScaleToFit.CENTER);
		setImageMatrix(objMatrix);
	}

	/**
	 * Moves the picture back so it covers the view where it is larger than the view, and centres
	 * it where it is smaller.
	 */
	private void keepInside()
	{
		Drawable drawable = getDrawable();
		if (drawable == null)
		{
			return;
		}
		RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
		objMatrix.mapRect(rect);
		float dx = 0, dy = 0;
		if (rect.width() <= getWidth())
		{
			dx = (getWidth() - rect.width()) / 2f - rect.left;
		}
		else if (rect.left > 0)
		{
			dx = -rect.left;
		}
		else if (rect.right < getWidth())
		{
			dx = getWidth() - rect.right;
		}
		if (rect.height() <= getHeight())
		{
			dy = (getHeight() - rect.height()) / 2f - rect.top;
		}
		else if (rect.top > 0)
		{
			dy = -rect.top;
		}
		else if (rect.bottom < getHeight())
		{
			dy = getHeight() - rect.bottom;
		}
		objMatrix.postTranslate(dx, dy);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		objScaleDetector.onTouchEvent(event);
		switch (event.getActionMasked())
		{
		case MotionEvent.ACTION_DOWN:
			objLast.set(event.getX(), event.getY());
			dragging = true;
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			dragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (dragging && !objScaleDetector.isInProgress() && zoom > 1f)
			{
				objMatrix.postTranslate(event.getX() - objLast.x, event.getY() - objLast.y);
				keepInside();
				setImageMatrix(objMatrix);
			}
			objLast.set(event.getX(), event.getY());
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			dragging = false;
			break;
		}
		if (getParent() != null)
		{
			getParent().requestDisallowInterceptTouchEvent(zoom > 1f || event.getPointerCount() > 1);
		}
		return true;
	}
}
