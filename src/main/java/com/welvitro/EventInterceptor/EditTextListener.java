package com.welvitro.EventInterceptor;

import android.os.SystemClock;
import android.widget.EditText;

import com.welvitro.Events.TextChangedEvent;
import com.welvitro.android.eventCollector.EventCollector;
import com.welvitro.utils.ManualResetEvent;
import com.welvitro.viewierarhy.UIElement;

/**
 * The constructor starts the polling thread, and stop() joins it.
 */
public class EditTextListener {
	private Thread mObservThread = null;
    private ManualResetEvent focusedNullBarier = new ManualResetEvent(false);
	private TextInputListener mTextInputListener = new TextInputListener();
	

	
	public EditTextListener(){
		resume();
	}
	
	private void resume(){
		mObservThread = new Thread(mTextInputListener);
		// Daemon, so a still-running poller does not keep the process alive.
		mObservThread.setDaemon(true);
		mObservThread.start();
	}
	
	
	public void stop(){
		mTextInputListener.stop();
		if(mObservThread != null)
			try {
				mObservThread.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
	}
	
	/**
	 * Seeds "text" with the current content before publishing the focus, so existing text is not
	 * reported as a change. The view must be an EditText.
	 */
	public void updateFocused(UIElement focused){
		if(focused != null){
			String actualText = ((EditText)focused.getView()).getText().toString();
			focused.getProperties().put("text", actualText);
		}
		
		mTextInputListener.setFocusedEditor(focused);
		
	}
	
	// Polls the focused editor and reports text changes while one is focused.
    private class TextInputListener implements Runnable{
    	UIElement mFocusedNow = null;
    	
    	volatile boolean isStopRequested = false;
    	public void run(){		
    		while(!isStopRequested){
    			try {
    				// Blocks while no editor is focused, because setFocusedEditor(null) resets
    				// this barrier.
    				focusedNullBarier.waitOne();
    			} catch (InterruptedException e1) {
    				e1.printStackTrace();
    			}
    			synchronized (this) {
    				if (mFocusedNow != null) {
    					String prevTextVal = mFocusedNow.getProperties().getProperty("text");
    					String nowVal = ((EditText) mFocusedNow.getView()).getText().toString();
    					if (!nowVal.equals(prevTextVal)) {
    						sendTextChangeEvent(prevTextVal, nowVal, mFocusedNow);
    						nowVal = new String(nowVal);
    						mFocusedNow.getProperties().put("text", nowVal);
    					}
    				}
    			}
    			// Waits up to 10 × 15 ms = 150 ms between polls and checks the stop flag every 15
    			// ms.
    			for (int i = 0; i < 10 && !isStopRequested; i++)
    				try {
    					Thread.sleep(15);
    				} catch (InterruptedException e) {
    					e.printStackTrace();
    				}
    		}
    	}

    	private void sendTextChangeEvent(String prevTextVal, String nowVal, UIElement focused) {
    		EventCollector.getInstance().addTextChangeEvent(
    				new TextChangedEvent(focused, prevTextVal, nowVal, SystemClock.uptimeMillis()));
    	}

    	/**
    	 * Holding the lock keeps the barrier state in line with mFocusedNow and stops the editor
    	 * from changing mid-comparison.
    	 */
    	public void setFocusedEditor(UIElement focused) {
    		synchronized (this) {
    			mFocusedNow = focused;
    			if(focused == null)
    				focusedNullBarier.reset();
    			else
    				focusedNullBarier.set();
    		}
    		
    	}
    	
    	/**
    	 * Raises the stop flag and clears the focused editor, then opens the barrier, so the
    	 * clearing cannot close it again before the poller sees the flag.
    	 */
    	public void stop(){
    		isStopRequested = true;
    		synchronized (this) {
    			setFocusedEditor(null);	
    			
    		}
    		focusedNullBarier.set();
    	}
		
	}
}
