/*
 * Represents one touch sample with its action, its position and its position relative to the
 * touched view, and converts it to and from a "name=value;" line. The constructor fills every
 * field from a MotionEvent and the view's screen rectangle. parseValueFromString restores the
 * fields by position from toString's output and rebuilds the numeric action from its text.
 * TouchAggregator builds these samples and TouchSession holds them.
 */
package com.welvitro.Events;

import android.graphics.Rect;
import android.view.MotionEvent;

import com.welvitro.viewierarhy.UIElement;

public class TouchEvent extends BaseEvent 
{
	public static final String TOUCH_START="TouchStart";
	public static final String TOUCH_MOVE="TouchMove";
	public static final String TOUCH_END="TouchEnd";
	public static final String ACTION="Action";
	public static final String RAWX="RawX";
	public static final String RAWY="RaWY";
	public static final String RELATIVEX="RelativeX";
	public static final String RELATIVEY="RelativeY";
	private String mAction="";
	float rawX=0;
	float rawY=0;
	float relativeX=0;
	float relativeY=0;
	private int mActionID=0;

	public TouchEvent() {	}
	/**
	 * Relative values are fractions of the view rectangle: left 100, width 200 and x 150 give
	 * 0.25. A zero width or height gives infinity or NaN, not an exception.
	 */
	public TouchEvent(MotionEvent mev,UIElement touchedView)
	{
		Rect viewRect=touchedView.getScreenRect();		
		rawX=mev.getX();
		rawY=mev.getY();
		relativeX=(rawX-viewRect.left)/viewRect.width();
		relativeY=(rawY-viewRect.top)/viewRect.height();
		mViewID=touchedView.getPathToAnchor();
		mActionID=mev.getAction();
		mEvTime=mev.getEventTime();
		mAction=getActionString(mev);
	}
	
	/**
	 * UP and CANCEL both map to TOUCH_END; any other action, such as a pointer change, gives an
	 * empty string.
	 */
	protected String getActionString(MotionEvent mev)
	{
		String result = "";
		int actionId = mev.getAction();
		switch (actionId)
		{
		case MotionEvent.ACTION_DOWN:
			result = TOUCH_START;
			break;

		case MotionEvent.ACTION_MOVE:
			result = TOUCH_MOVE;
			break;

		case MotionEvent.ACTION_UP:
			result = TOUCH_END;
			break;
		case MotionEvent.ACTION_CANCEL:
			result = TOUCH_END;
			break;
		}
		return result;
	}
	
	/**
	 * TOUCH_END always reads back as ACTION_UP, so a cancelled touch returns as an up. Unknown
	 * text, including the empty string, gives -1.
	 */
	protected int StringToActionID (String actionStr)
	{
		if (TOUCH_START.equals(actionStr))
			return MotionEvent.ACTION_DOWN;
		else if (TOUCH_MOVE.equals(actionStr))
			return MotionEvent.ACTION_MOVE;
		else if (TOUCH_END.equals(actionStr))
			return MotionEvent.ACTION_UP;
		else
			return -1;
	}
	
	@Override
	public String toString()
	{
		StringBuilder tmpBuf=new StringBuilder();
		tmpBuf.append(EvToStrHelper.makeNameValueString(IFromStringReadable.UI_ELEMENT,mViewID));
		tmpBuf.append(EvToStrHelper.makeNameValueString(IFromStringReadable.EVENT_TIME,String.valueOf(mEvTime)));
		tmpBuf.append(EvToStrHelper.makeNameValueString(ACTION, mAction));
		tmpBuf.append(EvToStrHelper.makeNameValueString(RAWX, String.valueOf(rawX)));
		tmpBuf.append(EvToStrHelper.makeNameValueString(RAWY, String.valueOf(rawY)));
		tmpBuf.append(EvToStrHelper.makeNameValueString(RELATIVEX, String.valueOf(relativeX)));
		tmpBuf.append(EvToStrHelper.makeNameValueString(RELATIVEY, String.valueOf(relativeY)));
		return tmpBuf.toString();
	}
	
	public int getActionId() {
		return mActionID;
	}
	public String getAction() {
		return mAction;
	}
	public float getRawX() {
		return rawX;
	}
	public float getRawY() {
		return rawY;
	}
	public float getRelativeX() {
		return relativeX;
	}
	public float getRelativeY() {
		return relativeY;
	}
	
	/**
	 * Copies only the view path and leaves time, action and coordinates untouched.
	 */
	void copyAcceptorFrom(TouchEvent prevEvent)
	{
		this.mViewID=prevEvent.mViewID;
	}
	
	/**
	 * Needs seven pairs in toString's order. Fewer pairs throw ArrayIndexOutOfBoundsException, and
	 * non-numeric values throw NumberFormatException.
	 */
	public void parseValueFromString(String str) 
	{
		String[] locStr=EvToStrHelper.getNameVeluePairs(str);
		mViewID=EvToStrHelper.parseValue(locStr[0]);
		mEvTime=Long.parseLong(EvToStrHelper.parseValue(locStr[1]));
		mAction=EvToStrHelper.parseValue(locStr[2]);
		rawX=Float.parseFloat(EvToStrHelper.parseValue(locStr[3]));
		rawY=Float.parseFloat(EvToStrHelper.parseValue(locStr[4]));
		relativeX=Float.parseFloat(EvToStrHelper.parseValue(locStr[5]));
		relativeY=Float.parseFloat(EvToStrHelper.parseValue(locStr[6]));
		mActionID = StringToActionID(mAction);
	}
}
