/*
 * Holds one gesture as an activity name and its ordered touch events, with the start time taken
 * from the first event. toString writes the activity line and then one line per touch, each ending
 * in ";" and a newline. parseValueFromString splits them apart again on ";\n".
 */
package com.welvitro.Events;

import java.util.ArrayList;

public class TouchSession implements IFromStringReadable
{
	public String getActivityName() {
		return mActivityName;
	}
	public ArrayList<TouchEvent> getTouches() {
		return mTouches;
	}
	private ArrayList<TouchEvent> mTouches;
	private String mActivityName;
	private long mStartTime;
	public long getStartTime() {
		return mStartTime;
	}
	public TouchSession() 
	{
		mTouches=new ArrayList<TouchEvent>();
		mActivityName="";
		mStartTime=0;
	}
	public TouchSession(String activityName, TouchEvent startEvent)
	{
		this();
		mActivityName=activityName;
		mStartTime=startEvent.getEvTime();
		mTouches.add(startEvent);
	}
	public void pushEvent(TouchEvent ev)
	{
		mTouches.add(ev);
	}
	/**
	 * Throws IndexOutOfBoundsException when no touches are held.
	 */
	public boolean isCompleted()
	{
		return(mTouches.get(mTouches.size()-1).getAction().equals(TouchEvent.TOUCH_END));
	}

	public void parseValueFromString(String str) 
	{
		mTouches.clear();
		String[] values=str.split(";\n");
		int i=0;
		mActivityName=EvToStrHelper.parseValue(values[i++]);
		for(;i<values.length;i++)
		{
			TouchEvent tEv=new TouchEvent();
			tEv.parseValueFromString(values[i]);
			pushEvent(tEv);
		}
		// A string with only the activity line leaves no touches, so this get(0) throws
		// IndexOutOfBoundsException.
		mStartTime=mTouches.get(0).getEvTime();
	}
	
	@Override
	public String toString()
	{
		StringBuilder builder=new StringBuilder();
		builder.append(EvToStrHelper.makeNameValueString(IFromStringReadable.ACTIVITY_NAME,mActivityName));
		builder.append("\n");
		for(int i=0;i<mTouches.size();i++)
		{
			builder.append(mTouches.get(i).toString());
			builder.append("\n");
		}
		return builder.toString();
	}
	
}
