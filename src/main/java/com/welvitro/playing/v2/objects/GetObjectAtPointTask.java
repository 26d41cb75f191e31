package com.welvitro.playing.v2.objects;

import com.welvitro.EventInterceptor.MultiTreeHelper;
import com.welvitro.EventInterceptor.UIWatcher;
import com.welvitro.tcpMessaging.IMessageSender;
import com.welvitro.viewierarhy.ElementsTree;
import com.welvitro.viewierarhy.UIElement;

import java.util.LinkedList;
import java.util.List;

public class GetObjectAtPointTask extends PlayTask {

	public GetObjectAtPointTask(ObjectCommand cmd, IMessageSender messSender) {
		super(cmd, messSender);
	}

	@Override
	protected void runTaskActions() {
		int xCoord = Integer.parseInt(mCmd.paramVals.get(0));
		int yCoord = Integer.parseInt(mCmd.paramVals.get(1));
		// currently we really rebuild tree on each request. It is can optimized by using cached tree
		// and validate cached tree by interception (listen focus changes, movings and so on)
		ElementsTree[] currentTrees = UIWatcher.RebuildUiTree();
		UIElement element = MultiTreeHelper.findVisibleViewUnderPos(currentTrees, xCoord, yCoord);
		if(element == null){
			setNotFoundObjectResult();
			mTaskFinishedEvent.set();
			return;
		}
		List<Integer> idsList = new LinkedList<Integer>();
		// first attach to cache
		idsList.add(element.attachToCache());
		element = element.getParent();
		while(element != null) {
			idsList.add(element.attachToCache());
			element = element.getParent();
		}
		int count = idsList.size();
		for(int i = 0; i< count; ++i)
			mResultsSerialyzer.pushSuccessResult(idsList.remove(idsList.size() - 1), int.class.getName());
		mTaskFinishedEvent.set();
	}

}
