/*
 * Records a text edit as the view path plus the old and new text. It is serialized as UI element,
 * time, previous value and current value, and parsed back by position in that order.
 */
package com.welvitro.Events;

import com.welvitro.viewierarhy.UIElement;

public class TextChangedEvent extends BaseEvent
{
	public static final String PREV_VALUE="Previous_value";
	public static final String CURRENT_VALUE="Current_value";
	String mPrevValue;
	String mCurrentValue;
	/**
	 * editor must not be null, since its anchor path is read at once.
	 */
	public TextChangedEvent(UIElement editor,String prevText,String currText,long time)
	{
		mViewID=editor.getPathToAnchor();
		mPrevValue=prevText;
		mCurrentValue=currText;
		mEvTime=time;
	}
	public TextChangedEvent()
	{
		mViewID="";
		mPrevValue="";
		mCurrentValue="";
		mEvTime=0;
	}
	@Override
	public String toString()
	{
		StringBuilder tmpBuf=new StringBuilder();
		tmpBuf.append(EvToStrHelper.makeNameValueString(IFromStringReadable.UI_ELEMENT,mViewID));
		tmpBuf.append(EvToStrHelper.makeNameValueString(IFromStringReadable.EVENT_TIME,String.valueOf(mEvTime)));
		tmpBuf.append(EvToStrHelper.makeNameValueString(PREV_VALUE, mPrevValue));
		tmpBuf.append(EvToStrHelper.makeNameValueString(CURRENT_VALUE, mCurrentValue));
		return tmpBuf.toString();
	}
	public String getPrevValue() {
		return mPrevValue;
	}
	public String getCurrentValue() {
		return mCurrentValue;
	}
	/**
	 * Relies on toString's field order. Empty text written as "Previous_value=;" parses back as an
	 * empty string. Values must not contain ";" or "=", since fields are found by splitting on
	 * them.
	 */
	@Override
	public void parseValueFromString(String str) 
	{
		String[] locStr=EvToStrHelper.getNameVeluePairs(str);
		mViewID=EvToStrHelper.parseValue(locStr[0]);
		mEvTime=Long.parseLong(EvToStrHelper.parseValue(locStr[1]));
		mPrevValue=EvToStrHelper.parseValue(locStr[2]);
		mCurrentValue=EvToStrHelper.parseValue(locStr[3]);
	}

}
