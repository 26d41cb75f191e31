/*
 * Blocks the queue thread until the player signals a window change or 10000 ms pass. If the full
 * timeout elapsed, it sends a Back key press. It then clears the signal so a later wait needs a
 * new change.
 */
package com.welvitro.playing;

import android.os.SystemClock;
import android.util.Log;
import android.view.KeyEvent;

import com.welvitro.EventInterceptor.AndroidHook;

public class WindowChangeWaitTask extends PlayActionTaskBase{
	private final static long waitTimout=10000;
	
	public WindowChangeWaitTask(UserScriptPlayer scriptPlayer) {
		super(scriptPlayer);
	}

	@Override
	public void run() {
		try {
			Log.d("PLAY", "wait windowChange..");
			long curr = SystemClock.uptimeMillis();
			mParentPlayer.windowChangeBarier.waitOne(waitTimout);
			// A timeout is detected from the elapsed uptime, so a signal that arrives at 10000 ms
			// or later still counts as a timeout.
			long testTimeout = SystemClock.uptimeMillis() - curr;
			if(testTimeout >= waitTimout ) {
				// no window change arrived in time: press back
				AndroidHook.sendKeyDownUpSync(KeyEvent.KEYCODE_BACK); 
			};
			// This reset makes the next WindowChangeWaitTask wait for a fresh
			// onActiveUITreeChange.
			mParentPlayer.windowChangeBarier.reset();
		} catch (InterruptedException e) {	
			e.printStackTrace();
		}
	}

}
