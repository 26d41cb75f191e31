/*
 * Replays a recorded touch session on the view named by the first touch's acceptor. Each touch
 * position is stored relative to the view, so it is converted into screen coordinates from the
 * view's current screen rectangle. The converted touch is sent as a MotionEvent after sleeping for
 * the recorded gap since the previous touch. For an EditText target, the input type is nulled
 * before sending and restored afterwards, so no soft keyboard opens during the replay.
 */
package com.welvitro.playing;

import android.graphics.Rect;
import android.os.SystemClock;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.welvitro.EventInterceptor.AndroidHook;
import com.welvitro.Events.TouchEvent;
import com.welvitro.Events.TouchSession;
import com.welvitro.viewierarhy.ElementsTree;
import com.welvitro.viewierarhy.UIElement;

public class TouchPlayTask extends PlayActionTaskBase{
	
	private TouchSession mEvent;

	public TouchPlayTask(TouchSession touchEvent, UserScriptPlayer scriptPlayer) {
	    super(scriptPlayer);
		mEvent = touchEvent;
	}


	@Override
	public void run() {

		if(mParentPlayer.mActiveUITree == null) return;
		
		// The session must hold at least one touch, because the first one picks the target view.
		String acceptor = mEvent.getTouches().get(0).getAcceptor();
		
		ElementsTree tree = mParentPlayer.mActiveUITree;
		UIElement view = tree.findElementByAnchor(acceptor);
		if(view != null) {
			boolean isEditText = false;
			View va = view.getView();			
			if(va instanceof EditText){
				isEditText = true;
				EditText et= (EditText) va;
				hideKeyboard(et);
			}
			Log.d("PLAY", "TOUCH_CREATED: " + acceptor );
			Rect viewRect = view.getScreenRect();
			
			int eventCount = mEvent.getTouches().size();
			long prevMotionTime = mEvent.getStartTime();
			for (int i = 0; i < eventCount; i++) {
				TouchEvent currEvent = mEvent.getTouches().get(i);								
				// The first touch waits for its offset from the session start time, and each later
				// touch waits for its offset from the previous touch.
				WaitTask.RUN(currEvent.getEvTime() - prevMotionTime);
				prevMotionTime = currEvent.getEvTime();
				
				// Relative coordinates scale by the view's size; with left 100, width 200 and
				// relative X 0.5, x is 200.
				float x = viewRect.left + currEvent.getRelativeX() * viewRect.width();
				float y = viewRect.top + currEvent.getRelativeY() * viewRect.height();
				// Both the down time and the event time use the current clock, not the recorded
				// times.
				long nowTime = SystemClock.uptimeMillis();
				
				MotionEvent motEv = 
						MotionEvent.obtain(nowTime, nowTime, 
								currEvent.getActionId(), x, y, 0);
				AndroidHook.sendMotionEvent(motEv);
			}
			
			// The restore is posted only after every motion event of the session has been sent.
			if(isEditText) restoreInputType();		
		} else {
			Log.d("PLAY", "VIEW_NOT_FOUND_FOR_TOUCH: " + mEvent.getTouches().get(0).getAcceptor());
		}
	}

}
