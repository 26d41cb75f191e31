/*
 * Replays a recorded text change. It finds the target view in the player's current UI tree by the
 * event's acceptor anchor. It then sets that view's text on the view's own thread, because the
 * task runs on the queue thread.
 */
package com.welvitro.playing;

import android.util.Log;
import android.widget.EditText;

import com.welvitro.Events.TextChangedEvent;
import com.welvitro.viewierarhy.ElementsTree;
import com.welvitro.viewierarhy.UIElement;

public class TextChangeTask extends PlayActionTaskBase{

	TextChangedEvent mEv;
	
	public TextChangeTask(TextChangedEvent tchEv, UserScriptPlayer scriptPlayer) {
		super(scriptPlayer);
		mEv = tchEv;
	}
 
	@Override
	public void run() {
		// Without a UI tree there is nothing to target, so the change is dropped.
		if(mParentPlayer.mActiveUITree == null) return;
		
		String acceptor = mEv.getAcceptor();
		
		ElementsTree tree = mParentPlayer.mActiveUITree;
		UIElement view = tree.findElementByAnchor(acceptor);
		if(view != null) {
			// The cast requires that the element found for this acceptor wraps an EditText.
			final EditText editText = (EditText) view.getView();
			editText.post( new Runnable() {
				public void run() {
				    editText.setText(mEv.getCurrentValue());
				    // This puts the caret after the last character; for a value of "abc" the
				    // selection is 3.
				    editText.setSelection(mEv.getCurrentValue().length());
					Log.d("PLAY", "TextChangePlayed for " + mEv.getAcceptor());					
				}
			});
		} else Log.d("PLAY", "not found view for " + mEv.getAcceptor());			
	}
 
}
