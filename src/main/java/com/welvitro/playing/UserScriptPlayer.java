/*
 * Plays a recorded script. run(String) first starts the TaskQueue on its own thread. It then
 * splits the script into blocks and turns each block into a queued task chosen by its tag line.
 * WaitTimeCalc inserts WaitTask delays derived from the events' recorded times, so tasks keep
 * their original spacing. onActiveUITreeChange, called from outside, publishes the UI tree in
 * which touch and text tasks look up views. It also sets windowChangeBarier, which
 * WindowChangeWaitTask waits on.
 */
package com.welvitro.playing;

import android.util.Log;

import com.welvitro.Events.BaseEvent;
import com.welvitro.Events.KeyEvent;
import com.welvitro.Events.TextChangedEvent;
import com.welvitro.Events.TouchSession;
import com.welvitro.utils.ManualResetEvent;
import com.welvitro.viewierarhy.ElementsTree;

import java.util.LinkedList;

public class UserScriptPlayer  {
	

	private String mScriptTextContent;
	private LinkedList<String> mActionsSet = new LinkedList<String>();
	private TaskQueue mTaskQueue;
	ElementsTree mActiveUITree = null;
	String mCurrActivityName;
	private Thread mQueueTread;
	boolean mIsPlaingNow = false;
	/**
	 * The barrier starts unset. onActiveUITreeChange sets it, and it is reset before parsing and
	 * after each window wait.
	 */
	ManualResetEvent windowChangeBarier = new ManualResetEvent(false);
	WaitTimeCalc waitCalc;
	
	public UserScriptPlayer() {
		mTaskQueue = new TaskQueue();
    }
	
	private void acceptScriptText(String scriptTextContent) {
		 mScriptTextContent = scriptTextContent;
		 String spltPattern = "\\[EndBlock\\]\n";
		 // For example, "[touchBlock]\nA[EndBlock]\n[keyEventBlock]\nB" splits into two blocks.
		 // String.split drops trailing empty strings, so a final terminator adds no empty block.
		 String[] actionsSplited = mScriptTextContent.split(spltPattern);
		 for (int i = 0; i < actionsSplited.length; i++) {
			 mActionsSet.add(actionsSplited[i]);
		 } 
	}

	private void continueProcessScript() {		
		String currAction = mActionsSet.pollFirst();		
		// This clears any window-change signal left from before, so the queued waits react only to
		// later changes.
		this.windowChangeBarier.reset();
		Log.d("PLAY", "start parse actions");
		while( currAction != null ) {
			parseAction(currAction);
			currAction = mActionsSet.pollFirst();			
		}
		Log.d("PLAY", "all actions parsed");
	}

	public void parseAction(String currAction) {
		String[] objs; 
		int splitIndex = currAction.indexOf('\n');
		// A block whose newline is missing or comes first has no tag line and is skipped.
		if(splitIndex > 0 ) {
			objs = new String[] { currAction.substring(0, splitIndex), 
									  currAction.substring(splitIndex+1)};
			String tag = objs[0];
			// This strips the first and last characters, so "[touchBlock]" becomes "touchBlock".
			// Unrecognised tags enqueue nothing.
			tag = tag.substring(1, tag.length() - 1);
			Log.d("PLAy", "parsed tag:" + tag);
			if( tag.equals("keyEventBlock") ) {
				enqueueKeyEventTask(objs);
			} else if( tag.equals("textChangeBlock")) {
				enqueueTextChangeTask(objs);
			} else if( tag.equals("touchBlock")) {
				enqueueTouchSessionTask(objs);
			} else if(tag.equals("WindowChangeBlock")) {
				enqueeWaitWindowTask(new WindowChangeWaitTask(this)); 
			}
		}
	}

	private void enqueeWaitWindowTask(WindowChangeWaitTask windowChangeWaitTask) {
		mTaskQueue.addTask(windowChangeWaitTask);
	}

	protected void enqueueKeyEventTask(String[] objs) {
		com.welvitro.Events.KeyEvent keyev = new com.welvitro.Events.KeyEvent();
		keyev.parseValueFromString(objs[1]);
		
		// The wait is queued before the task, so the delay runs ahead of this event.
		waitCalc.addWaitIfNeed(keyev);
		android.view.KeyEvent akeyEv = new android.view.KeyEvent(keyev.getAction(), keyev.getKey());
		
		KeyEventTask keyTask = new KeyEventTask(akeyEv, this);
		mTaskQueue.addTask(keyTask);
	}

	protected void enqueueTextChangeTask(String[] objs) {		
		TextChangedEvent tchEv = new TextChangedEvent();
		tchEv.parseValueFromString(objs[1]);
		waitCalc.addWaitIfNeed(tchEv);
		TextChangeTask tchTask = new TextChangeTask(tchEv, this);
		mTaskQueue.addTask(tchTask);
	}
	
	protected void enqueueTouchSessionTask(String[] objs) {		
		TouchSession ts = new TouchSession();
		ts.parseValueFromString(objs[1]);
		TouchPlayTask tPlayTask = new TouchPlayTask(ts, this);		
		// A touch session is timed by its first touch, and the gaps inside the session are handled
		// by TouchPlayTask.
		waitCalc.addWaitIfNeed(ts.getTouches().get(0));
		mTaskQueue.addTask(tPlayTask);
	}
	
	public void onActiveUITreeChange(ElementsTree current, String activityName) {
		mActiveUITree = current;
		mCurrActivityName = activityName;
		windowChangeBarier.set();
		Log.d("PLAY", "realWindowChange");
	}
	
	private void run() {
		mIsPlaingNow = true;
		mQueueTread =new Thread( mTaskQueue); 
		mQueueTread.start();
	}	
	
	/**
	 * waitCalc must exist before parsing, because every enqueue method except the window wait
	 * calls it.
	 */
	public void run(String scriptText) {
		run();
		waitCalc = new WaitTimeCalc(mTaskQueue);
		acceptScriptText(scriptText);
		continueProcessScript();
		
	}
	
	public void stop() {
		mTaskQueue.stop();
		mIsPlaingNow = false;
	}	
	
	public boolean getIsRunning(){
		// The running flag is dropped once the queue thread has ended or was never created.
		if(mIsPlaingNow && (mQueueTread == null || !mQueueTread.isAlive())) mIsPlaingNow = false;
		return mIsPlaingNow;
	}
	
	
	class WaitTimeCalc {
		long mLastEventTime = -1;
		TaskQueue mTaskQueue;
		
		public WaitTimeCalc(TaskQueue taskQueue) {
			mTaskQueue = taskQueue;
		}

		void addWaitIfNeed(BaseEvent event) {
			long currWaitTime = 0;
			
			// The first event gets no wait because mLastEventTime starts at -1. For times 1000
			// then 1600 a 600 ms WaitTask is added; zero or negative gaps add nothing.
			if(mLastEventTime > 0) currWaitTime = event.getEvTime() - mLastEventTime;
            mLastEventTime = event.getEvTime();
			
			if(currWaitTime > 0) mTaskQueue.addTask(new WaitTask(currWaitTime));
			
		}
	}
}
