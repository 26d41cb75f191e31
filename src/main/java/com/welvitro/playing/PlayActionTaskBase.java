package com.welvitro.playing;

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
		// Reads and changes the input type on the view's UI thread. 0 is InputType.TYPE_NULL, so
		// the soft keyboard stays down during replay.
		mEdit.post(new Runnable(){
			public void run() {
        		prevInputType = mEdit.getInputType();
				mEdit.setInputType(0x00000000);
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
