/*
 * Records a switch to a new activity, stamped with the system uptime at construction. Only the
 * activity name is written and parsed back; time and view path are not serialized.
 */
package com.welvitro.Events;

import android.os.SystemClock;

public class WindowChangeEvent extends BaseEvent
{
	private String mActivityName;
	public WindowChangeEvent(String activityName)
	{
		mActivityName=activityName;
		mEvTime=SystemClock.uptimeMillis();
		mViewID="";
	}
	public void parseValueFromString(String str)
	{
		mActivityName=EvToStrHelper.parseValue(str);
	}
	@Override
	public String toString()
	{
		StringBuilder result=new StringBuilder();
		result.append(EvToStrHelper.makeNameValueString(IFromStringReadable.ACTIVITY_NAME, mActivityName));
		return result.toString();	
	}
}
