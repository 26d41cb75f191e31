/*
 * Each draw renders the current drawable into a new square bitmap whose side is the shorter side
 * of the padded area. It then fills a circle of that diameter with a paint whose shader is that
 * bitmap, so only the pixels inside the circle reach the canvas.
 */
package com.renrinex.croplense.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that shows its image cropped to a circle (a group logo, for example). The image
 * fills the circle as with centerCrop, and the circle is centred in the view.
 */
public class MLRoundedImageView extends ImageView {

	public MLRoundedImageView(Context context) {
		super(context);
	}

	public MLRoundedImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MLRoundedImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Drawable drawable = getDrawable();
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		int height = getHeight() - getPaddingTop() - getPaddingBottom();
		// No bitmap is made when there is no image or the padding leaves no room, since
		// Bitmap.createBitmap rejects a width or height of zero or less.
		if (drawable == null || width <= 0 || height <= 0) {
			return;
		}
		int diameter = Math.min(width, height);
		Bitmap square = getSquareBitmap(drawable, diameter);

		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
		// The shader is anchored at the canvas origin, so the canvas is translated to the circle's
		// corner before drawing; CLAMP never shows because the circle lies inside the bitmap.
		paint.setShader(new BitmapShader(square, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
		float left = getPaddingLeft() + (width - diameter) / 2f;
		float top = getPaddingTop() + (height - diameter) / 2f;
		canvas.save();
		canvas.translate(left, top);
		canvas.drawCircle(diameter / 2f, diameter / 2f, diameter / 2f, paint);
		canvas.restore();
	}

	/**
	 * Draws the drawable into a diameter x diameter bitmap, scaled to cover it and centred.
	 */
	private Bitmap getSquareBitmap(Drawable drawable, int diameter) {
		Bitmap square = Bitmap.createBitmap(diameter, diameter, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(square);
		// A drawable with no intrinsic size, such as a plain colour, reports 0 or less and is
		// treated as already being diameter square.
		int imageWidth = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : diameter;
		int imageHeight = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : diameter;
		// The larger ratio makes the image cover the square. For example, a 200x100 image in a 50
		// square gives max(0.25, 0.5) = 0.5, so it is drawn 100x50 at left -25, cutting 25 px off
		// each side.
		float scale = Math.max((float) diameter / imageWidth, (float) diameter / imageHeight);
		int scaledWidth = Math.round(imageWidth * scale);
		int scaledHeight = Math.round(imageHeight * scale);
		int left = (diameter - scaledWidth) / 2;
		int top = (diameter - scaledHeight) / 2;

		// This drawable is the one the ImageView holds, so its bounds are restored once it has
		// been drawn into the square.
		Rect oldBounds = drawable.copyBounds();
		drawable.setBounds(left, top, left + scaledWidth, top + scaledHeight);
		drawable.draw(canvas);
		drawable.setBounds(oldBounds);
		return square;
	}
}
