/*
 * Answers whether a cached object is still present in the live UI. It looks up the ID in the
 * object cache; if the object is a View, it rebuilds the window trees and searches them for it.
 * setResult pushes the boolean and signals that the task is finished.
 */
package com.welvitro.playing.v2.objects;

import android.view.View;

import com.welvitro.EventInterceptor.MultiTreeHelper;
import com.welvitro.EventInterceptor.UIWatcher;
import com.welvitro.objectscache.ObjectCache;
import com.welvitro.tcpMessaging.IMessageSender;
import com.welvitro.viewierarhy.ElementsTree;
import com.welvitro.viewierarhy.UIElement;

public class GetObjectExistsTask extends PlayTask {

	public GetObjectExistsTask(ObjectCommand cmd, IMessageSender messSender) {
		super(cmd, messSender);
	}

	private void setResult(String typeName, Object value){
		mResultsSerialyzer.pushSuccessResult(value, typeName);
		mTaskFinishedEvent.set();
	}
	
	@Override
	protected void runTaskActions() {
		boolean found = false;
		Object object = ObjectCache.getDefaultStorage().getCachedObject(mCmd.ObjectID);
		if(object == null)
			setResult(boolean.class.getName(), found);
		else{
			// A cached object that is not a View is reported as false without any tree search.
			if(object instanceof View){
				View view =(View) object;
				ElementsTree[] openedWindows = UIWatcher.RebuildUiTree();
				UIElement targetUI = MultiTreeHelper.findViewInTrees(view, openedWindows);
				found = targetUI != null ? true : false;
				setResult(boolean.class.getName(), found);
			}else
				setResult(boolean.class.getName(), found);
		}
	}
}
