package com.welvitro.playing.v2.objects;

import android.graphics.Rect;
import android.view.View;

import com.welvitro.EventInterceptor.MultiTreeHelper;
import com.welvitro.EventInterceptor.UIWatcher;
import com.welvitro.objectscache.ObjectCache;
import com.welvitro.tcpMessaging.IMessageSender;
import com.welvitro.viewierarhy.ElementsTree;
import com.welvitro.viewierarhy.UIElement;

import java.util.ArrayList;

public class GetIsVisibleOnScreenTask extends PlayTask {

	public GetIsVisibleOnScreenTask(ObjectCommand cmd, IMessageSender messSender) {
		super(cmd, messSender);
	}

	@Override
	protected void runTaskActions() {
		Object targetObject = ObjectCache.getDefaultStorage().getCachedObject(mCmd.ObjectID);
		if(targetObject != null && targetObject instanceof View){
			View targetView = (View) targetObject;
			boolean visible = targetView.isShown();
			Rect targetVisibleRect = new Rect();
			if(visible)
				visible = targetView.getGlobalVisibleRect(targetVisibleRect);
			if(visible){
				//now we on screen, but we can be hidded under some another windows or other views
				//at first check is there views that will hide our view
				ElementsTree[] windowTrees = UIWatcher.RebuildUiTree();
				UIElement elem = MultiTreeHelper.findViewInTrees(targetView, windowTrees);
				if(elem == null)
					visible = false;
				else{
					//if there are not scroll views in hierarhy, we are visible - no other checks needed
					//else we should check are our view hited by some other view and so visible is false
					ArrayList<UIElement> parentScrolls = ScrollViewsInViewHierarhyFinder.findScrollViewsInHierarhy(elem);
					if(parentScrolls.size() > 0){
						//now check, that 5 points (left, right, top, bottom, center) is hitable --> visible is true
						int []x = {targetVisibleRect.left + targetVisibleRect.width() / 2,
									targetVisibleRect.left,
									targetVisibleRect.right,
									targetVisibleRect.left,
									targetVisibleRect.right};
						int []y = {targetVisibleRect.top + targetVisibleRect.height() / 2,
								targetVisibleRect.top,
								targetVisibleRect.bottom,
								targetVisibleRect.bottom,
								targetVisibleRect.top};
						visible = false;
						for(int i = 0; i< 5 ;++i){
							visible = MultiTreeHelper.checkIfViewUnderPos(windowTrees, targetView, x[i], y[i]);
							if(visible) break;
						}
						
					}
				}
			}
			mResultsSerialyzer.pushSuccessResult(visible, boolean.class.getName());
			mTaskFinishedEvent.set();
		}else{
			setNotFoundObjectResult();
			mTaskFinishedEvent.set();
		}
	}

}
