/*
 * Presses a cached view at a chosen point. The view is first checked in the rebuilt UI tree. A
 * duration and a point are then taken from the parameter values. A down event is sent, the task
 * thread sleeps for the duration, and the matching up event is sent, both through AndroidHook.
 */
package com.welvitro.playing.v2.objects;

import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.welvitro.EventInterceptor.AndroidHook;
import com.welvitro.EventInterceptor.MultiTreeHelper;
import com.welvitro.EventInterceptor.UIWatcher;
import com.welvitro.objectscache.ObjectCache;
import com.welvitro.tcpMessaging.IMessageSender;
import com.welvitro.viewierarhy.ElementsTree;
import com.welvitro.viewierarhy.UIElement;
import com.welvitro.viewierarhy.ViewRectGetter;

public class TouchTask extends PlayTask
{
	public TouchTask(ObjectCommand cmd, IMessageSender messSender)
	{
		super(cmd, messSender);
	}

	@Override
	protected void runTaskActions()
	{
		Object target = ObjectCache.getDefaultStorage().getCachedObject(mCmd.ObjectID);
		
		if(target == null || !(target instanceof View))
		{
			setNotFoundObjectResult();
			mTaskFinishedEvent.set();
		}
		else
		{
			View targetView = (View)target;
			
			ElementsTree[] trees =  UIWatcher.RebuildUiTree();
			
			UIElement targetUI = MultiTreeHelper.findViewInTrees(targetView, trees);
			
			if (targetUI == null)
			{
				setNotFoundObjectResult();
				mTaskFinishedEvent.set();
			}
			else
			{
				Rect targetRect = ViewRectGetter.getViewRect(targetView);
				
				// The first value is the press length in milliseconds and must parse as an int.
				int pressDuration=  Integer.parseInt(mCmd.paramVals.get(0));
				
				// -1 asks for a long press and 0 for a short one. With a 500 ms timeout they give
				// 550 and 450 ms, landing on either side of the long-press threshold.
				if(pressDuration == -1)
				{
					pressDuration = (int)(ViewConfiguration.getLongPressTimeout()*1.1);
				}

				if(pressDuration == 0)
				{
					pressDuration = (int)(0.9*ViewConfiguration.getLongPressTimeout());
				}
				
				int x = 0;  
				int y = 0;
				
				// With one value, the press lands on the view's center.
				if(mCmd.paramVals.size() == 1)
				{
					x = targetRect.centerX();  
					y = targetRect.centerY();
				}
				
				// With three values, the second and third are offsets from the view's top-left;
				// for example, (10, 5) on a rect at left 100, top 200 gives (110, 205). Any other
				// count leaves the point at (0, 0).
				if(mCmd.paramVals.size() == 3)
				{
					x = Integer.parseInt(mCmd.paramVals.get(1));
					y = Integer.parseInt(mCmd.paramVals.get(2));
					
					x += targetRect.left;
					y += targetRect.top;
					
				}
			   
			    long currTime = SystemClock.uptimeMillis();
			    
			    // The up event's time is fixed ahead of the sleep, so the gap between the two
			    // event times is exactly pressDuration.
			    long upTime = currTime + pressDuration;
			    
			    MotionEvent touchDown = MotionEvent.obtain(currTime,currTime,  MotionEvent.ACTION_DOWN, x,y,0);
			    
				AndroidHook.sendMotionEvent(touchDown);
				
				MotionEvent touchUP = MotionEvent.obtain(upTime,upTime,  MotionEvent.ACTION_UP, x,y,0);
				
				try 
				{
					// Blocks this task thread, not the UI thread, for the length of the press.
					Thread.sleep(pressDuration);
				} catch (InterruptedException e) 
				{
					e.printStackTrace();
				}
				 
				AndroidHook.sendMotionEvent(touchUP);

				mResultsSerialyzer.pushSuccessResult(true,boolean.class.getName());
				mTaskFinishedEvent.set();
			}
		}
	}
}
