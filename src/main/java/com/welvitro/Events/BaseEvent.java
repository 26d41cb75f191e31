/*
 * Stores the event time and target view path that each event subclass fills and exposes.
 */
package com.welvitro.Events;

public abstract class BaseEvent implements IFromStringReadable
{
	public long getEvTime() {
		return mEvTime;
	}
	public String getAcceptor() {
		return mViewID;
	}
	protected long mEvTime;
	protected String mViewID;
}
