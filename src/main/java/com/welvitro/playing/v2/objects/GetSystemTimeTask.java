package com.welvitro.playing.v2.objects;

import android.text.format.Time;

import com.welvitro.tcpMessaging.IMessageSender;

import java.util.TimeZone;

public class GetSystemTimeTask extends PlayTask {

	public GetSystemTimeTask(ObjectCommand cmd, IMessageSender messSender) {
		super(cmd, messSender);
	}

	@Override
	protected void runTaskActions() {
		// get default timezone
		TimeZone tz = TimeZone.getTimeZone(Time.getCurrentTimezone());
		long currentTime = System.currentTimeMillis();
		// the offset at this time, daylight saving included, is returned in milliseconds !!!
		mResultsSerialyzer.pushSuccessResult(currentTime + tz.getOffset(currentTime), long.class.getName());
		mTaskFinishedEvent.set();
	}

}
