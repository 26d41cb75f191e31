/*
 * init builds the paints, and setColor and setDrawable change the state that onDraw reads, then
 * invalidate. onDraw paints a shadowed circle with the icon bitmap centred on it. listenTo feeds
 * scroll direction into hide, which moves the view by translation only, so its layout position is
 * unchanged. Touches only change alpha before the normal View handling runs.
 */
package com.renrinex.fab.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

/**
 * A round floating action button drawn by hand: a filled circle in the colour given to
 * setColor with the drawable from setDrawable in its middle. listenTo(list) hides it while the
 * list scrolls down and brings it back when it scrolls up.
 */
public class FloatingActionButton extends View
{
	private static final int ANIMATION_DURATION = 200;

	private Paint objButtonPaint;
	private Paint objDrawablePaint;
	private Bitmap objBitmap;
	/**
	 * Kept equal to objButtonPaint's colour; init reads it for the first fill.
	 */
	private int buttonColor = Color.WHITE;
	/**
	 * hide returns early while the requested state already matches this flag, so repeated scroll
	 * callbacks do not restart the animation.
	 */
	private boolean isHidden = false;

	public FloatingActionButton(Context context)
	{
		super(context);
		init();
	}

	public FloatingActionButton(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init();
	}

	public FloatingActionButton(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
		init();
	}

	private void init()
	{
		setWillNotDraw(false);
		setClickable(true);
		objButtonPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		objButtonPaint.setStyle(Paint.Style.FILL);
		objButtonPaint.setColor(buttonColor);
		float density = getResources().getDisplayMetrics().density;
		// Blur of 4 dp, shifted 2 dp down; onDraw keeps 6 dp free around the circle for it.
		objButtonPaint.setShadowLayer(4 * density, 0, 2 * density, Color.argb(100, 0, 0, 0));
		objDrawablePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// On older Android versions, hardware acceleration does not draw shadow layers on shapes,
		// so this view draws in a software layer.
		setLayerType(LAYER_TYPE_SOFTWARE, null);
	}

	public void setColor(int color)
	{
		buttonColor = color;
		objButtonPaint.setColor(color);
		invalidate();
	}

	public void setDrawable(Drawable drawable)
	{
		objBitmap = toBitmap(drawable);
		invalidate();
	}

	private static Bitmap toBitmap(Drawable drawable)
	{
		if (drawable == null)
			return null;
		// A BitmapDrawable's own bitmap is used as it is. Any other drawable is rendered once at
		// its intrinsic size, clamped to at least 1x1 because shapes and colours can report -1.
		if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null)
			return ((BitmapDrawable) drawable).getBitmap();
		int width = Math.max(1, drawable.getIntrinsicWidth());
		int height = Math.max(1, drawable.getIntrinsicHeight());
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, width, height);
		drawable.draw(canvas);
		return bitmap;
	}

	/**
	 * Hides the button while the list scrolls towards its end and shows it again when the list
	 * scrolls back.
	 */
	public void listenTo(AbsListView listView)
	{
		if (listView == null)
			return;
		listView.setOnScrollListener(new AbsListView.OnScrollListener()
		{
			// Starts at 0, so the first scroll that moves the first visible row down the list
			// hides the button.
			private int lastFirstVisible = 0;

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState)
			{
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
			{
				// Only a change of the first visible row counts, so scrolling within one row
				// leaves the button alone.
				if (firstVisibleItem > lastFirstVisible)
					hide(true);
				else if (firstVisibleItem < lastFirstVisible)
					hide(false);
				lastFirstVisible = firstVisibleItem;
			}
		});
	}

	/**
	 * Slides the button below the bottom edge of its parent (hide) or back into place.
	 */
	public void hide(boolean hide)
	{
		if (isHidden == hide)
			return;
		isHidden = hide;
		float offset = 0;
		if (hide)
		{
			int bottomMargin = 0;
			if (getLayoutParams() instanceof ViewGroup.MarginLayoutParams)
				bottomMargin = ((ViewGroup.MarginLayoutParams) getLayoutParams()).bottomMargin;
			// For a 56 px button with a 16 px bottom margin, the offset is 72 px, enough to clear
			// the parent's bottom edge when the button sits at the bottom with that margin.
			offset = getHeight() + bottomMargin;
		}
		// An offset of 0 returns the button to its laid-out place.
		animate().translationY(offset).setDuration(ANIMATION_DURATION).start();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// The button dims while pressed.
		if (event.getAction() == MotionEvent.ACTION_DOWN)
			setAlpha(0.6f);
		else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)
			setAlpha(1.0f);
		// Passing the event on keeps the click and pressed-state handling of a clickable View.
		return super.onTouchEvent(event);
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		float density = getResources().getDisplayMetrics().density;
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		// The 6 dp inset equals the shadow's 4 dp blur plus its 2 dp drop, so the shadow stays
		// inside the view's bounds.
		float radius = Math.min(getWidth(), getHeight()) / 2f - 6 * density;
		canvas.drawCircle(cx, cy, radius, objButtonPaint);
		if (objBitmap != null)
		{
			// The icon is drawn at its own pixel size and is not scaled to the circle.
			canvas.drawBitmap(objBitmap, cx - objBitmap.getWidth() / 2f, cy - objBitmap.getHeight() / 2f,
					objDrawablePaint);
		}
	}
}
