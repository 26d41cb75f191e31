/*
 * Captures a key press from an Android key event and converts it to and from a "name=value;" line.
 * toString writes activity, key, action, view path and time in that order. parseValueFromString
 * reads the fields back by that same position and ignores their names. Key codes and action codes
 * go through string conversions in both directions.
 */
package com.welvitro.Events;

import com.welvitro.EventInterceptor.AndroidKeyStringConverter;
import com.welvitro.viewierarhy.UIElement;

public class KeyEvent extends BaseEvent 
{
	private int key;
	public static final String ACTION="Action";
	public static final String KEY="Key";
	public static final String ACTION_DOWN="ACTION_DOWN";
	public static final String ACTION_UP="ACTION_UP";
	int mAction;
	private String mActivityName;
	public KeyEvent()
	{
		key=0;
		mEvTime=0;
		mAction=0;
		mViewID="";
		mActivityName="";
	}
	/**
	 * uiEl may be null, which leaves the view path empty; key is dereferenced at once, so it must
	 * not be null.
	 */
	public KeyEvent(android.view.KeyEvent key,UIElement uiEl,String activityName)
	{
		this.key=key.getKeyCode();
		mEvTime=key.getEventTime();
		mAction=key.getAction();
		mViewID="";
		if(uiEl!=null)
			mViewID=uiEl.getPathToAnchor();
		mActivityName=activityName;
	}
	
	/**
	 * Codes other than down and up, such as ACTION_MULTIPLE, give null, which toString then writes
	 * as the text "null".
	 */
	public String actionToString (int actionCode)
	{
		String result = null;
		switch (actionCode)
		{
		case android.view.KeyEvent.ACTION_DOWN:
			result = ACTION_DOWN;
			break;
		case android.view.KeyEvent.ACTION_UP:
			result = ACTION_UP;
			break;
		}
		return result;
	}
	
	/**
	 * Null or unrecognised text gives 0, the same value as android.view.KeyEvent.ACTION_DOWN, so
	 * any other text reads back as a down action.
	 */
	private int StringToAction(String strPres)
	{
		int result=0;
		if (strPres != null)
		{
			if (strPres.equals(ACTION_DOWN))
				result = android.view.KeyEvent.ACTION_DOWN;
			if (strPres.equals(ACTION_UP))
				result = android.view.KeyEvent.ACTION_UP;
		}
		return result;
	}
	
	public String toString()
	{
		StringBuilder result = new StringBuilder();
		result.append(EvToStrHelper.makeNameValueString(IFromStringReadable.ACTIVITY_NAME,mActivityName));
		result.append(EvToStrHelper.makeNameValueString(KEY, AndroidKeyStringConverter.Convert(key)));
		result.append(EvToStrHelper.makeNameValueString(ACTION, actionToString(mAction)));
		result.append(EvToStrHelper.makeNameValueString(IFromStringReadable.UI_ELEMENT, mViewID));
		result.append(EvToStrHelper.makeNameValueString(IFromStringReadable.EVENT_TIME,String.valueOf(mEvTime)));
		return result.toString();
	}
	public int getKey() {
		return key;
	}
	public long getTime() {
		return mEvTime;
	}
	
	public int getAction() {
		return mAction;
	}
	public String getAcceptor() {
		return mViewID;
	}
	public String getActivity() {
		return mActivityName;
	}
	/**
	 * Expects at least five pairs in toString's order. Fewer pairs throw
	 * ArrayIndexOutOfBoundsException, and a non-numeric time throws NumberFormatException.
	 */
	public void parseValueFromString(String str)
	{
		String[] locStr=EvToStrHelper.getNameVeluePairs(str);
		mActivityName=EvToStrHelper.parseValue(locStr[0]);
		key=AndroidKeyStringConverter.Convert(EvToStrHelper.parseValue(locStr[1]));
		mAction=StringToAction(EvToStrHelper.parseValue(locStr[2]));
		mViewID=EvToStrHelper.parseValue(locStr[3]);
		mEvTime=Long.parseLong(EvToStrHelper.parseValue(locStr[4]));		
	}
}
