/*
 * Task that asks UIWatcher to rebuild the UI tree and waits up to two seconds on its sync event.
 * It then stores the current tree string and signals completion, and the answer is sent prefixed
 * with <UITREE>.
 */
package com.welvitro.playing.v2;

import com.welvitro.EventInterceptor.UIWatcher;
import com.welvitro.playing.v2.objects.PlayTaskBase;
import com.welvitro.tcpMessaging.IMessageSender;

public class GetUiTreeTask extends PlayTaskBase {
	static final String UI_TREE = "<UITREE>";
	
	private String mUiTreeMsg = "";

	public GetUiTreeTask(IMessageSender answerSender) {
		super(answerSender);
	}

	@Override
	protected String makeAnswer() {
		return mUiTreeMsg;
	}

	@Override
	protected void runTaskActions() {
		try {                 
			UIWatcher.RebuildUiTree();
			// The tree string is still read if the wait times out or is interrupted.
			UIWatcher.mActivityChangesyncEvent.waitOne(2000L);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		mUiTreeMsg = UIWatcher.getActualUITreeString();
		mTaskFinishedEvent.set();	
	}

	@Override
	protected String PackAnswerToMessage(String answerText) {
		return (UI_TREE+answerText);
	}
	
}
