package com.renrinex.fab.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.View;

/**
 * A circular countdown. startFrom(start, true) sweeps the ring from start degrees to a full
 * circle over the time given to setTimer, calling onTick on the way and onCompleted at the end.
 * cancel() stops it without onCompleted.
 */
public class CustomProgressBar extends View
{
	/**
	 * Told of every tick (milliseconds left) and of the end of the countdown.
	 */
	public interface OnCountDownCompletedListener
	{
		void onTick(long millisUntilFinished);

		void onCompleted();
	}

	private static final long TICK_INTERVAL = 50;
	private static final float FULL_CIRCLE = 360f;

	private Paint objTrackPaint;
	private Paint objArcPaint;
	private Paint objTextPaint;
	private RectF objArcBounds = new RectF();

	private OnCountDownCompletedListener objListener;
	private CountDownTimer objTimer;
	private long timerMillis = 0;
	private long millisLeft = 0;
	private float startAngle = 0;
	private float currentAngle = 0;

	public CustomProgressBar(Context context)
	{
		super(context);
		init();
	}

	public CustomProgressBar(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init();
	}

	public CustomProgressBar(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
		init();
	}

	private void init()
	{
		float density = getResources().getDisplayMetrics().density;

		objTrackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		objTrackPaint.setStyle(Paint.Style.STROKE);
		objTrackPaint.setStrokeWidth(6 * density);
		objTrackPaint.setColor(Color.LTGRAY);

		objArcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		objArcPaint.setStyle(Paint.Style.STROKE);
		objArcPaint.setStrokeWidth(6 * density);
		objArcPaint.setStrokeCap(Paint.Cap.ROUND);
		objArcPaint.setColor(Color.rgb(0x00, 0x96, 0x88));

		objTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		objTextPaint.setColor(Color.DKGRAY);
		objTextPaint.setTextAlign(Paint.Align.CENTER);
		objTextPaint.setTextSize(24 * density);
	}

	public void setListener(OnCountDownCompletedListener listener)
	{
		objListener = listener;
	}

	/**
	 * How long the next startFrom takes to reach the full circle, in milliseconds.
	 */
	public void setTimer(int millis)
	{
		timerMillis = millis;
		millisLeft = millis;
	}

	/**
	 * Places the ring at start degrees (0-360). With run, the countdown starts and the ring fills
	 * up to 360 degrees as the timer runs out.
	 */
	public void startFrom(float start, boolean run)
	{
		cancel();
		startAngle = Math.max(0, Math.min(FULL_CIRCLE, start));
		currentAngle = startAngle;
		millisLeft = timerMillis;
		invalidate();
		if (!run)
			return;

		objTimer = new CountDownTimer(timerMillis, TICK_INTERVAL)
		{
			@Override
			public void onTick(long millisUntilFinished)
			{
				millisLeft = millisUntilFinished;
				float done = timerMillis == 0 ? 1f : (timerMillis - millisUntilFinished) / (float) timerMillis;
				currentAngle = startAngle + (FULL_CIRCLE - startAngle) * done;
				invalidate();
				if (objListener != null)
					objListener.onTick(millisUntilFinished);
			}

			@Override
			public void onFinish()
			{
				objTimer = null;
				millisLeft = 0;
				currentAngle = FULL_CIRCLE;
				invalidate();
				if (objListener != null)
					objListener.onCompleted();
			}
		};
		objTimer.start();
	}

	/**
	 * Stops a running countdown; onCompleted is not called.
	 */
	public void cancel()
	{
		if (objTimer != null)
		{
			objTimer.cancel();
			objTimer = null;
		}
	}

	@Override
	protected void onDetachedFromWindow()
	{
		cancel();
		super.onDetachedFromWindow();
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		float inset = objArcPaint.getStrokeWidth();
		float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
				getHeight() - getPaddingTop() - getPaddingBottom());
		float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - size) / 2;
		float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - size) / 2;
		objArcBounds.set(left + inset, top + inset, left + size - inset, top + size - inset);

		canvas.drawOval(objArcBounds, objTrackPaint);
		// 0 degrees is at twelve o'clock, and the ring grows clockwise.
		canvas.drawArc(objArcBounds, -90, currentAngle, false, objArcPaint);

		long seconds = (millisLeft + 999) / 1000;
		float textY = objArcBounds.centerY() - (objTextPaint.descent() + objTextPaint.ascent()) / 2;
		canvas.drawText(String.valueOf(seconds), objArcBounds.centerX(), textY, objTextPaint);
	}
}
