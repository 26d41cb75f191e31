/*
 * Pushes the length of the cached array named by ObjectID as an int, or the not-found result when
 * the object is missing or not an array; both paths set mTaskFinishedEvent.
 */
package com.welvitro.playing.v2.objects;

import com.welvitro.objectscache.ObjectCache;
import com.welvitro.objectscache.ObjectCacheStorage;
import com.welvitro.tcpMessaging.IMessageSender;

import java.lang.reflect.Array;

public class GetArrayLengthTask extends PlayTask {

	public GetArrayLengthTask(ObjectCommand cmd, IMessageSender messSender) {
		super(cmd, messSender);
	}

	@Override
	protected void runTaskActions() {
		final ObjectCacheStorage objCache = ObjectCache.getDefaultStorage();
		Object targetArray = objCache.getCachedObject(mCmd.ObjectID);
		if (targetArray != null && targetArray.getClass().isArray()){
			int result = Array.getLength(targetArray);
			mResultsSerialyzer.pushSuccessResult(result, int.class.getName());
            mTaskFinishedEvent.set();
		}else{
			setNotFoundObjectResult();
            mTaskFinishedEvent.set();
		}
	}

}
