package com.welvitro.android.eventCollector;

class EventEntry implements Comparable<EventEntry>
{
	public EventEntry(long time, String eventString) {
		mTime = time;
		mEventStr = eventString;
	}
	public String getEventString() {
		return mEventStr;
	}
	long mTime;
	String mEventStr;
	@Override
	public int compareTo(EventEntry another) 
	{
		int res=1;
		
		// An equal time sorts after the entries already held, so the TreeSet keeps both events.
		if (mTime < another.mTime)
			res=-1;
		
		return res;
	}
}
