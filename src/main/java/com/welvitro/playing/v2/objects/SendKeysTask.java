/*
 * Types text for a cached view. The view must still appear in a freshly rebuilt UI tree; if it
 * does, the first parameter value goes to AndroidHook.sendKeys and the answer is true, and
 * otherwise the answer is not found.
 */
package com.welvitro.playing.v2.objects;

import android.view.View;

import com.welvitro.EventInterceptor.AndroidHook;
import com.welvitro.EventInterceptor.MultiTreeHelper;
import com.welvitro.EventInterceptor.UIWatcher;
import com.welvitro.objectscache.ObjectCache;
import com.welvitro.tcpMessaging.IMessageSender;
import com.welvitro.viewierarhy.ElementsTree;
import com.welvitro.viewierarhy.UIElement;

public class SendKeysTask extends PlayTask
{
	public SendKeysTask(ObjectCommand cmd, IMessageSender messSender)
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
			
			// Rebuilt on each call, so a view that is no longer in any current tree answers not
			// found.
			ElementsTree[] trees =  UIWatcher.RebuildUiTree();
			
			UIElement targetUI = MultiTreeHelper.findViewInTrees(targetView, trees);
			
			if (targetUI == null)
			{
				setNotFoundObjectResult();
				mTaskFinishedEvent.set();
			}
			else
			{
				// Needs at least one value. The view is only checked here, because sendKeys
				// receives just the text.
				String text = mCmd.paramVals.get(0);
					
				AndroidHook.sendKeys(text);

				mResultsSerialyzer.pushSuccessResult(true,boolean.class.getName());
				mTaskFinishedEvent.set();
			}
		}
	}

}
