/*
 * Reads elements of the cached array named by ObjectID: with no parameters every element is pushed
 * in order, with one parameter only the element at that parsed index, and with more a
 * parameter-count failure. A missing object or a non-array gets the not-found result.
 */
package com.welvitro.playing.v2.objects;

import com.welvitro.objectscache.ObjectCache;
import com.welvitro.objectscache.ObjectCacheStorage;
import com.welvitro.playing.v2.CallResultSerialyzer;
import com.welvitro.tcpMessaging.IMessageSender;

import java.lang.reflect.Array;

public class GetArrayElementsTask extends PlayTask {

	public GetArrayElementsTask(ObjectCommand cmd, IMessageSender messSender) {
		super(cmd, messSender);		
	}

	@Override
	protected void runTaskActions() {
		final ObjectCacheStorage defaultCache = ObjectCache.getDefaultStorage();
		Object targetArray = defaultCache.getCachedObject(mCmd.ObjectID);
		if (targetArray != null && targetArray.getClass().isArray())
		{
			Class<?> elementType = targetArray.getClass().getComponentType();
			int length = Array.getLength(targetArray);
			
			if(mCmd.paramVals.size() == 0){
				for(int indx = 0; indx < length; indx++){
					Object elem = Array.get(targetArray, indx);
					// Each element is labelled with the array's component type name, such as int
					// for an int array, not with its own runtime class.
					mResultsSerialyzer.pushSuccessResult(elem, elementType.getName());
					
				}
			}
			
			if (mCmd.paramVals.size() == 1){
				int index = Integer.parseInt(mCmd.paramVals.get(0));
				// For a length of 3, index 3 or -1 falls outside and pushes an Exception failure.
				if(index<length && index>=0){
					Object elem = Array.get(targetArray, index);
					mResultsSerialyzer.pushSuccessResult(elem, elementType.getName());
				}else{
					mResultsSerialyzer.pushFail(CallResultSerialyzer.CallErrorType.Exception, "");
				}
			}
			
			if (mCmd.paramVals.size() > 1){
				mResultsSerialyzer.pushFail(CallResultSerialyzer.CallErrorType.InvalidParamCount, 0);
			}
			
            mTaskFinishedEvent.set();
		}
		else
		{
			setNotFoundObjectResult();
            mTaskFinishedEvent.set();
		}
	}

}
