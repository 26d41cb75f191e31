package com.welvitro.playing;

import android.text.InputType;
import android.widget.EditText;

public abstract class PlayActionTaskBase implements Runnable {
 
	protected UserScriptPlayer mParentPlayer;
	protected EditText mEdit;
	protected int prevInputType;
	
	public PlayActionTaskBase(UserScriptPlayer scriptPlayer) {
		mParentPlayer = scriptPlayer;
	}
	
	protected void hideKeyboard(EditText edit) {
        mEdit = edit;
		// Reads and changes the input type on the view's UI thread. With TYPE_NULL the soft
		// keyboard stays down during replay.
		mEdit.post(new Runnable(){
			public void run() {
        		prevInputType = mEdit.getInputType();
				mEdit.setInputType(InputType.TYPE_NULL);
			}
		});
	}
 
	/**
	 * Only valid after hideKeyboard, which sets mEdit and saves prevInputType.
	 */
	protected void restoreInputType() {
		mEdit.post(new Runnable(){
			public void run() {
				mEdit.setInputType(prevInputType);
			}	
		});
	}
}
