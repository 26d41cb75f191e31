/*
 * The cached view named by ObjectID is searched in a runnable given to UIWatcher.post;
 * getTextFromView walks it depth-first, counting TextViews in mTextFieldCount, and run uses that
 * count to decide what to push as a char array.
 */
package com.welvitro.playing.v2.objects;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welvitro.EventInterceptor.UIWatcher;
import com.welvitro.objectscache.ObjectCache;
import com.welvitro.tcpMessaging.IMessageSender;

/**
 * Gets text from object.
 * Returns the text only when exactly one TextView is found in the view
 * and its children, otherwise returns empty text.
 * 
 */

public class GetGroupTextTask extends PlayTask
{	
	String mFindedText;
	int mTextFieldCount = 0;
	
	public GetGroupTextTask(ObjectCommand cmd, IMessageSender messSender)
	{
		super(cmd, messSender);
		mFindedText = null;
	}

	@Override
	protected void runTaskActions()
	{
		Object targetObj = ObjectCache.getDefaultStorage().getCachedObject(mCmd.ObjectID);
		if(targetObj == null || !(targetObj instanceof View))
		{
			setNotFoundObjectResult();
            mTaskFinishedEvent.set();
            return;
		}
		
		final View targetView = (View) targetObj;
		
		UIWatcher.post(new Runnable(){

			@Override
			public void run()
			{
				mFindedText = getTextFromView(targetView);
				char [] result;
				// With zero TextViews mFindedText is null, and this check keeps it from being
				// dereferenced.
				if (mTextFieldCount == 1){
					result = mFindedText.toCharArray(); 
				}else{
					result = "".toCharArray();
				}
				
				mResultsSerialyzer.pushSuccessResult(result, result.getClass().getName());
				mTaskFinishedEvent.set();
			}
		});
	}
	
	private String getTextFromView(View v) {
		String result = null;
		// Any subclass of TextView counts here, and the search does not go past it.
		if (v instanceof TextView){
			result = ((TextView) v).getText().toString();
			mTextFieldCount++;
		} else	if (v instanceof ViewGroup) {
			ViewGroup vg = (ViewGroup) v;
			int childcount = vg.getChildCount();
			for (int childIndex = 0; childIndex < childcount; childIndex++) {
				View currView = vg.getChildAt(childIndex);
				String text = getTextFromView(currView);
				// The last non-null text in child order wins, which matters only when more than
				// one TextView was counted.
				if (text != null) {
					result = text;
				}
			}
		}
		return result;
	}
}
