/*
 * Collects recorded user-interface events (key presses, touch sessions, text changes and window
 * changes) as tagged text blocks and hands them back in time order. Each add method wraps the
 * event's toString() between a start tag such as [touchBlock] and an [EndBlock] line. It stores
 * the block, keyed by the event's time, in a TreeSet of EventEntry held by the one shared
 * instance. startCollect empties the set and starts a daemon thread running printToStreamRunnable
 * over a fresh StringWriter. stopCollect asks that thread to end, then drains the set, earliest
 * event first, into one string; because the drain empties the set, a second stopCollect with no
 * new events returns an empty string.
 */
package com.welvitro.android.eventCollector;

import android.view.KeyEvent;

import com.welvitro.EventInterceptor.UIWatcher;
import com.welvitro.Events.TextChangedEvent;
import com.welvitro.Events.TouchSession;
import com.welvitro.Events.WindowChangeEvent;
import com.welvitro.viewierarhy.UIElement;

import java.io.IOException;
import java.io.OutputStream;
import java.io.StringWriter;
import java.util.TreeSet;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

public class EventCollector {
	
	private EventCollector()
	{
		eventSet= new TreeSet<EventEntry>();
	}
	public static final String TAG_KEY_EVENT = "keyEventBlock";
	public static final String TAG_TOUCH_EVENT = "touchBlock";
	public static final String TAG_TEXT_CHANGE_EVENT = "textChangeBlock";
	public static final String TAG_UI_TREE_CHANGED ="WindowChangeBlock";
	public static final String TAG_EVENT_BLOCK_END = "EndBlock";
	public static final String ACTIVITY_NAME = "ACTIVITY";
	/**
	 * Wraps a tag name in square brackets, e.g. "EndBlock" becomes "[EndBlock]", the delimiter
	 * form used by every block.
	 */
	public static final String tagString(String tag)
	{
		return "["+tag + "]";
	}
	
    /**
     * Creates the shared instance on the first call and returns that same object on later calls.
     */
    public static EventCollector getInstance() 
    {
        if (instance == null) 
        {
        	instance = new EventCollector();
        }
        return instance;
    }

	
	static EventCollector instance;
	final String LOG_FILE_NAME = "event_log.txt";
	TreeSet<EventEntry> eventSet;
	OutputStream outStream;
	printToStreamRunnable printTask;
	

	
	/**
	 * Run this before the add methods for a fresh recording: it clears blocks left from an earlier
	 * session and replaces printTask, which stopCollect later stops. The thread is a daemon, so it
	 * does not keep the process alive.
	 */
	public void startCollect()
	{
		eventSet.clear();
		StringWriter outWr = new StringWriter();
		printTask= new printToStreamRunnable(outWr);
		
		mSendToStreamThread = new Thread(printTask);
		mSendToStreamThread.setDaemon(true);
		mSendToStreamThread.start();
	}
	
	public void addKeyEvent(KeyEvent event, UIElement acceptor)
	{
		if (event.getKeyCode() > KeyEvent.KEYCODE_Z || (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getKeyCode() != KeyEvent.KEYCODE_SPACE)) //keys above the letter range, plus BACK
		{
			// The activity's local class name is read when the key event is added, so UIWatcher
			// must already have a current activity.
			com.welvitro.Events.KeyEvent keyEvent= new com.welvitro.Events.KeyEvent(event, acceptor,UIWatcher.getCurrentActivity().getLocalClassName());	
			String	messageString =tagString(TAG_KEY_EVENT) + "\n"+ keyEvent.toString() + "\n"
						+ tagString(TAG_EVENT_BLOCK_END)+"\n";
			// Entries are ordered by event time, so blocks come out sorted by when the events
			// happened, not by when they were added.
			EventEntry entry = new EventEntry(keyEvent.getEvTime(), messageString);
			eventSet.add(entry);
			android.util.Log.d("EVENT_SEND", keyEvent.toString());
		}
	}

	
	public void addWindowChangeEvent(WindowChangeEvent windowEvent)
	{
		String	messageString = tagString(TAG_UI_TREE_CHANGED)+"\n" + windowEvent.toString() + "\n"
				+ tagString(TAG_EVENT_BLOCK_END)+"\n";
				
		EventEntry entry = new EventEntry(windowEvent.getEvTime(), messageString);
		eventSet.add(entry);
	}
	
	public void addTextChangeEvent(TextChangedEvent textChangeEvent)
	{
		String messageString = tagString(TAG_TEXT_CHANGE_EVENT)+"\n" + textChangeEvent.toString() + "\n"
				+ tagString(TAG_EVENT_BLOCK_END)+"\n";
		EventEntry entry = new EventEntry(textChangeEvent.getEvTime(), messageString);
		eventSet.add(entry);
		android.util.Log.d("EVENT_SEND", textChangeEvent.toString());
		
	}
	


	private void putEventsBufferToPrintTask()
	{
		EventEntry entry = eventSet.pollFirst();
		while(entry!=null)
		{
			printTask.addMessage(entry.getEventString());
			entry = eventSet.pollFirst();
		}
	}

	/**
	 * pollFirst removes the smallest entry each time, so the loop ends with the set empty and the
	 * text in ascending time order; e.g. entries at times 5, 2 and 9 give the blocks for 2, 5, 9.
	 */
	private String eventSetToString() 
	{
		StringBuilder sb =new StringBuilder();
		EventEntry entry = eventSet.pollFirst();
		while(entry!=null)
		{
			sb.append(entry.getEventString());
			entry = eventSet.pollFirst();
		}
		return sb.toString();
	}
	
	/**
	 * Signals the writer thread to finish; the returned text comes from the event set. If
	 * startCollect was never called, printTask is null and only the set is drained.
	 */
	public String stopCollect()
	{
		if (printTask != null )
		{
			printTask.stop();
			printTask.getStringBuffer();
		}
		
		return eventSetToString();
	}
	
	public void addTouchSession( TouchSession touchSession) 
	{
		String touchBlock = tagString(TAG_TOUCH_EVENT) + "\n";
		String info = touchSession.toString();
		touchBlock = touchBlock + info + tagString(TAG_EVENT_BLOCK_END)+"\n";
		// A touch block is keyed by the session's start time, and the session text goes directly
		// before the end tag.
		EventEntry entry = new EventEntry(touchSession.getStartTime(), touchBlock);
		eventSet.add(entry);
		// Logs only the first touch, so the session must hold at least one touch.
		android.util.Log.d("EVENT_SEND", touchSession.getTouches().get(0).toString());
	}
	
	private Thread mSendToStreamThread;
	
	/**
	 * Writer loop: moves queued strings into a StringWriter and sleeps on syncObject while the
	 * queue is empty. It ends only once stop has been requested and the queue is empty, so
	 * messages queued before stop are still written.
	 */
	private class printToStreamRunnable implements Runnable
	{
		BlockingQueue<String> mMessages;
		StringWriter mWriter;
		boolean stopRequested;
		Object syncObject;
		public void stop()
		{
			// Wakes the waiting thread so that it sees the request and ends.
			synchronized (syncObject)
			{
				stopRequested=true;
				syncObject.notify();
			}
		}
		public printToStreamRunnable(StringWriter writer) {
			mWriter=writer;
			// With a capacity of ten, put in addMessage waits while ten messages are pending.
			mMessages = new ArrayBlockingQueue<String>(10);
			syncObject = new Object();
			stopRequested=false;
			
		}

		/**
		 * Queues first and notifies afterwards under syncObject, so a thread waiting in
		 * waitMessage wakes to find the message already there.
		 */
		public void addMessage(String message)
		{
			try {
				mMessages.put(message);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			synchronized (syncObject) 
			{
				syncObject.notify();
			}
		}
		
		
		@Override
		public void run() 
		{
			while(true)
			{
				if (mMessages.size() > 0 )
				{
					printMessageToStream();
				}
				else if (stopRequested ) 
				{
						closeWriter();
						return;
				}
				else
				{
					waitMessage();
				}

			}
		}

		protected void closeWriter() 
		{
			try {
				mWriter.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	
		protected void printMessageToStream() 
		{
			String msg = mMessages.poll();
			if (msg!=null)
			{
				mWriter.write(msg);
				mWriter.flush();
			}
		}
		
		protected void waitMessage() 
		{
			try 
			{
				synchronized (syncObject) 
				{
					// The condition is rechecked while holding the lock, so a notify sent by
					// addMessage or stop just before this point is not missed and the thread does
					// not wait forever.
					if (!stopRequested && mMessages.isEmpty())
						syncObject.wait();
				}
			} 
			catch (InterruptedException e) 
			{
				e.printStackTrace();
			}
		}

		/**
		 * Returns everything written so far; StringWriter.close has no effect, so this still works
		 * after the thread has ended.
		 */
		public String  getStringBuffer() {
			return mWriter.toString();
		}

		
	}

}
