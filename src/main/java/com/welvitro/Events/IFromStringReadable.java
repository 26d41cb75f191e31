/*
 * Declares string parsing for events, and the separator and field names used in their text form.
 */
package com.welvitro.Events;


public interface IFromStringReadable 
{
	public void parseValueFromString(String str);
	public static final String SEPARATOR=";";
	public static final String EQUAL="=";
	public static final String UI_ELEMENT="UIelement";
	public static final String ACTIVITY_NAME="ACTIVITY";
	public static final String EVENT_TIME="EventTime";
}
