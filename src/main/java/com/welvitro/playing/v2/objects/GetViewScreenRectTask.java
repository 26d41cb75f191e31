/*
 * Returns the screen rectangle of a cached View. The object is looked up by ID, ViewRectGetter
 * fills a Rect, and the rect is sent as a char array of its flattened text.
 */
package com.welvitro.playing.v2.objects;

import android.graphics.Rect;
import android.view.View;

import com.welvitro.objectscache.ObjectCache;
import com.welvitro.tcpMessaging.IMessageSender;
import com.welvitro.viewierarhy.ViewRectGetter;

public class GetViewScreenRectTask extends PlayTask {
	
	
	public GetViewScreenRectTask(ObjectCommand cmd, IMessageSender messSender) {
		super(cmd, messSender);
	}

	@Override
	protected void runTaskActions() 
	{
		Object targetObject = ObjectCache.getDefaultStorage().getCachedObject(mCmd.ObjectID);
		boolean objectFound = true;
		// A missing ID and a cached object that is not a View both give the same not-found result.
		if(targetObject == null || !(targetObject instanceof  View)){
			objectFound = false;
		}		
		if(!objectFound){
			setNotFoundObjectResult();
			mTaskFinishedEvent.set();
		}else{ 
			Rect screenRect = new Rect();
			
			ViewRectGetter.getViewRect((View)targetObject, screenRect);
			// flattenToString writes "left top right bottom", so a 100x50 view at (10,20) gives
			// "10 20 110 70".
			mResultsSerialyzer.pushSuccessResult(screenRect.flattenToString().toCharArray(), char[].class.getName());
			mTaskFinishedEvent.set();
		}
	}

}
