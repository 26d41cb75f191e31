/*
 * Groups raw motion events into one gesture per touch and hands each finished gesture to the event
 * collector as a TouchSession. A DOWN starts a fresh stack bound to the touched view and activity.
 * Moves are appended and thinned so that mainly turning points remain. An UP or CANCEL sends the
 * stack, which stays as it is until the next DOWN clears it.
 */
package com.welvitro.Events;

import android.graphics.PointF;
import android.view.MotionEvent;

import com.welvitro.android.eventCollector.EventCollector;
import com.welvitro.viewierarhy.UIElement;

import java.util.ArrayList;
import java.util.List;

public class TouchAggregator 
{
	private UIElement currentUI = null;
	/**
	 * Cosine threshold: a middle point is dropped when the path through it turns by less than
	 * about 35 degrees, that is, when cos > 0.82.
	 */
	private static float maxCosVal=0.82f;
	private List<TouchEvent> mEventStack=new ArrayList<TouchEvent>();
	private String mCurrStackActivityName;
	public void addEvent(MotionEvent touchEvent,UIElement touchedUI,String activityName)
	{
		TouchEvent tEvent;
		// Only DOWN clears the stack and fixes the target view and activity. Later events in the
		// gesture reuse that target; before the first DOWN there is none, and they are skipped.
		if(touchEvent.getAction()!=MotionEvent.ACTION_DOWN && currentUI==null)
			return;
		if(touchEvent.getAction()==MotionEvent.ACTION_DOWN)
		{
			mEventStack.clear();
			tEvent=new TouchEvent(touchEvent,touchedUI);
			mCurrStackActivityName=activityName;
			currentUI=touchedUI;
		}
		else
		{
			tEvent=new TouchEvent(touchEvent,currentUI);
		}
		mEventStack.add(tEvent);
		if (tEvent.getAction().equals(TouchEvent.TOUCH_END))
		{
			sendEvent();
		}
		else
			if(tEvent.getAction().equals(TouchEvent.TOUCH_MOVE)&&mEventStack.size()>2)
			{
				optimizeEventStack();
			}
	}
	/**
	 * Looks only at the last three points. It drops a zero-length step or a nearly straight middle
	 * point. For example, (0,0),(10,0),(20,1) gives cos 100/(10*10.05) ≈ 0.995, so (10,0) is
	 * removed.
	 */
	private void optimizeEventStack()
	{
		int i=mEventStack.size()-1;
		PointF p1=new PointF(mEventStack.get(i-2).getRawX(),mEventStack.get(i-2).getRawY());
		PointF p2=new PointF(mEventStack.get(i-1).getRawX(),mEventStack.get(i-1).getRawY());
		PointF p3=new PointF(mEventStack.get(i).getRawX(),mEventStack.get(i).getRawY());
		PointF v1=new PointF(p2.x-p1.x,p2.y-p1.y);
		PointF v2=new PointF(p3.x-p2.x,p3.y-p2.y);
		float v1length=v1.length();
		float v2length=v2.length();
		if (v1length==0)
			mEventStack.remove(i-1);
		else if (v2length==0)
			mEventStack.remove(i);
		else
		{
			float cosP=(v1.x*v2.x+v1.y*v2.y)/(v1.length()*v2.length());
			if(cosP>maxCosVal)
				mEventStack.remove(i-1);
		}
	}
	/**
	 * The first stacked event, the DOWN, sets the session's start time; the rest follow in stack
	 * order.
	 */
	private void sendEvent()
	{
		TouchSession ts=new TouchSession(mCurrStackActivityName,mEventStack.get(0));
		for (int i=1;i<mEventStack.size();i++)
			ts.pushEvent(mEventStack.get(i));
		EventCollector.getInstance().addTouchSession(ts);
	}
	public List<TouchEvent> getEventStack() {
		return mEventStack;
	}
	
	
}
