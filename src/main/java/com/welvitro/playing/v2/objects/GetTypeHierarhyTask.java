/*
 * Resolves the class named by the first parameter and returns its superclass chain as a
 * slash-separated char array, nearest ancestor first.
 */
package com.welvitro.playing.v2.objects;

import com.welvitro.playing.v2.CallResultSerialyzer;
import com.welvitro.tcpMessaging.IMessageSender;

public class GetTypeHierarhyTask extends PlayTask {

	
	public GetTypeHierarhyTask(ObjectCommand cmd, IMessageSender messSender) {
		super(cmd, messSender);
	}

	@Override
	protected void runTaskActions() {
		try {
			// The named class itself is left out, and every name is followed by a slash, so
			// java.lang.String gives "java.lang.Object/". An unknown class name pushes an
			// Exception failure with an empty message.
			Class<?> superClass = Class.forName(mCmd.paramVals.get(0)).getSuperclass();
			StringBuilder hierarhyStringBuilder = new StringBuilder("");
			while(superClass != null){
				hierarhyStringBuilder.append(superClass.getName());
				superClass = superClass.getSuperclass();
				hierarhyStringBuilder.append("/");
			}
			mResultsSerialyzer.pushSuccessResult(hierarhyStringBuilder.toString().toCharArray(), char[].class.getName());
		} catch (ClassNotFoundException e) {
			mResultsSerialyzer.pushFail(CallResultSerialyzer.CallErrorType.Exception, "");
		}
		mTaskFinishedEvent.set();
	}

}
