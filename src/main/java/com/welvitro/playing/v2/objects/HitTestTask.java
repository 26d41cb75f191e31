package com.welvitro.playing.v2.objects;

import android.view.View;

import com.welvitro.EventInterceptor.MultiTreeHelper;
import com.welvitro.EventInterceptor.UIWatcher;
import com.welvitro.objectscache.ObjectCache;
import com.welvitro.tcpMessaging.IMessageSender;
import com.welvitro.viewierarhy.ElementsTree;
import com.welvitro.viewierarhy.UIElement;

public class HitTestTask extends PlayTask {

	public HitTestTask(ObjectCommand cmd, IMessageSender messSender) {
		super(cmd, messSender);
	}

	@Override
	protected void runTaskActions() {
		Object object = ObjectCache.getDefaultStorage().getCachedObject(mCmd.ObjectID);
		if(object == null || !(object instanceof View)){
			setNotFoundObjectResult();
			mTaskFinishedEvent.set();
		}else{
			View targetView = (View)object;
			int []screenPos = new int[2];
			targetView.getLocationOnScreen(screenPos);
			int X = Integer.parseInt(mCmd.paramVals.get(0)) + screenPos[0];
			int Y = Integer.parseInt(mCmd.paramVals.get(1)) + screenPos[1];
			ElementsTree[] currentTrees = UIWatcher.RebuildUiTree();
			UIElement element = MultiTreeHelper.findVisibleViewUnderPos(currentTrees, X, Y);
			// if view takes current coodinate and this view is target view or its parent - then
			// hit is correct. In other case it return false (view is hidden by other views or view
			// is not hit by coordinate at all)
			// target view is parent of pointed element
			// in the end - we get true if targetView is element
			//	or targetView is parent of element
			// and false if targetView is not these rules 
			UIElement targetElement = MultiTreeHelper.findViewInTrees(targetView, currentTrees);
			if(element != null && targetElement != null && targetElement.hasChildInHierarchy(element)){
				// for point X and Y targetView is hitable - return hitable = true to plugin
				mResultsSerialyzer.pushSuccessResult(true, boolean.class.getName());
				mTaskFinishedEvent.set();
			}
			else{
				// for point X and Y targetView is not hitable - return hitable = false to plugin
				mResultsSerialyzer.pushSuccessResult(false, boolean.class.getName());
				mTaskFinishedEvent.set();
			}
			
		}
	}
}
