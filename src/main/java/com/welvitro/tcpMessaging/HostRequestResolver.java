/*
 * Turns request strings into UI actions. resolveCompleted dispatches each request on its leading
 * tag or its exact text. Everything except object commands and record start is posted through
 * UIWatcher.post rather than run on the calling thread. Unmatched requests are ignored, and
 * resolve does nothing.
 */
package com.welvitro.tcpMessaging;

import com.welvitro.EventInterceptor.UIWatcher;
import com.welvitro.playing.v2.HostCMDExecutor;
import com.welvitro.playing.v2.PlayException;

public class HostRequestResolver implements IRequestResolver{
	HostCMDExecutor mCCmdExecutor = new HostCMDExecutor();

	static final String REQUEST_TAG = "<REQUEST>";
	static final String OBJECT_CMD_TAG = "<OBJECT_ACTION>";
	static final String CONTROL_CMD_TAG = "<CONTROL_METHOD>";
	static final String STOP_REC_CMD_TAG = "STOP_RECORD";
	static final String START_REC_CMD_TAG = "START_RECORD";
	static final String STOP_PLAYBACK_TAG = "STOP_PLAYBACK";
	static final String RUN_SCRIPT_COMMAND = "RUN";
	static final String END_MSG_TAG = "END_MESSAGE";

	@Override
	public void resolve(String request) {
	}
	
	@Override
	public void resolveCompleted(String request){
		executeRequest(request);	
	}
	
	protected void executeRequest(String request){
			// Object commands keep the text after the tag. A PlayException is only printed, so the
			// caller never learns that the command failed.
			if (request.startsWith(OBJECT_CMD_TAG)){
				String cmdTString = request.substring(OBJECT_CMD_TAG.length());
				try {
					UIWatcher.mCmdExecutor.executeObjectCMD(cmdTString);
				} catch (PlayException e) {
					e.printStackTrace();				
				} 
			} else if (request.equals(STOP_REC_CMD_TAG)) { 
					UIWatcher.post(new Runnable() {
						@Override
						public void run() {
							UIWatcher.setSilentMode();
						}
					});
					
			} else if (request.equals(START_REC_CMD_TAG)) {
				UIWatcher.startRecordMode();

			} else if (request.indexOf(RUN_SCRIPT_COMMAND)==0) {
				final String req = request.substring(RUN_SCRIPT_COMMAND.length());
				UIWatcher.post(new Runnable() {
					@Override
					public void run() {
						UIWatcher.setPlayBackMode();
						UIWatcher.getScriptPlayer().run(req);
					}
				});
			} else if (request.equals(STOP_PLAYBACK_TAG)) {
				UIWatcher.post(new Runnable() {
					@Override
					public void run() {
						UIWatcher.setSilentMode();
					}
				});
			}	
	}
}
