package com.welvitro.playing;

/**
 * Pause between replayed events: as a queued task, or directly on the caller with RUN.
 */
public class WaitTask implements Runnable {

	private long mWaitTime;

	public WaitTask(long waitTime)
	{
		mWaitTime = waitTime;
	}

	@Override
	public void run()
	{
		RUN(mWaitTime);
	}

	public static void RUN(long waitTime)
	{
		if (waitTime <= 0) return;
		try {
			Thread.sleep(waitTime);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
