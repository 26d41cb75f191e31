package com.welvitro.EventInterceptor;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class TouchInterceptorView extends FrameLayout {

	public TouchInterceptorView(Context context) {
		super(context);
	}
	
	/**
	 * Every touch goes to UIWatcher first, then dispatches normally without being consumed here.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {

		UIWatcher.onTouch(ev);
		return super.dispatchTouchEvent(ev);

	}
	
}
