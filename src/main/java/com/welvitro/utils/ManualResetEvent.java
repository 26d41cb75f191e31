package com.welvitro.utils;

/**
 * Manual-reset event: once set() it stays signalled, releasing every waiter, until reset().
 * Set from the UI thread and waited on by worker threads.
 */
public class ManualResetEvent {

	private final Object mLock = new Object();
	private boolean mIsSignalled;

	public ManualResetEvent(boolean initialState)
	{
		mIsSignalled = initialState;
	}

	public void set()
	{
		synchronized (mLock)
		{
			mIsSignalled = true;
			mLock.notifyAll();
		}
	}

	public void reset()
	{
		synchronized (mLock)
		{
			mIsSignalled = false;
		}
	}

	/**
	 * Blocks until the event is signalled.
	 */
	public void waitOne() throws InterruptedException
	{
		synchronized (mLock)
		{
			while (!mIsSignalled)
				mLock.wait();
		}
	}

	/**
	 * Blocks until the event is signalled or timeoutMs has passed. Returns whether it was
	 * signalled.
	 */
	public boolean waitOne(long timeoutMs) throws InterruptedException
	{
		long deadline = System.currentTimeMillis() + timeoutMs;
		synchronized (mLock)
		{
			while (!mIsSignalled)
			{
				long left = deadline - System.currentTimeMillis();
				if (left <= 0) return false;
				mLock.wait(left);
			}
			return true;
		}
	}
}
