/*
 * Replays one recorded Android key event when the task queue runs it, by passing the event to
 * AndroidHook.
 */
package com.welvitro.playing;

import android.util.Log;
import android.view.KeyEvent;

import com.welvitro.EventInterceptor.AndroidHook;

public class KeyEventTask extends PlayActionTaskBase {
 
	private KeyEvent mEvent;

	public KeyEventTask(KeyEvent event,UserScriptPlayer parent) {
	    super(parent);
		mEvent = event;
	}

	@Override
	public void run() {
		AndroidHook.sendKeyEvent(mEvent);
		Log.d("PLAY", "keyEvent sended");
	}

	

}
