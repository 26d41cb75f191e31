package com.welvitro.playing;

import android.util.Log;

import java.util.LinkedList;

/**
 * FIFO of tasks run one at a time by the thread that runs this queue. Tasks may be added before
 * that thread starts; it waits while the queue is empty, until stop().
 */
public class TaskQueue implements Runnable {

	private final LinkedList<Runnable> mTasks = new LinkedList<Runnable>();
	private boolean mIsStopped = false;

	public void addTask(Runnable task)
	{
		synchronized (mTasks)
		{
			mTasks.addLast(task);
			mTasks.notifyAll();
		}
	}

	public void stop()
	{
		synchronized (mTasks)
		{
			mIsStopped = true;
			mTasks.notifyAll();
		}
	}

	@Override
	public void run()
	{
		while (true)
		{
			Runnable task;
			synchronized (mTasks)
			{
				while (mTasks.isEmpty() && !mIsStopped)
				{
					try {
						mTasks.wait();
					} catch (InterruptedException e) {
						return;
					}
				}
				if (mIsStopped) return;
				task = mTasks.removeFirst();
			}
			// A failing task must not end the queue thread, or later tasks would never run.
			try {
				task.run();
			} catch (RuntimeException e) {
				Log.e("TaskQueue", "task failed", e);
			}
		}
	}
}
