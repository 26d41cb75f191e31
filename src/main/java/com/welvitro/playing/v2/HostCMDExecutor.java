/*
 * Turns command text from the host into tasks and hands them to a queue run on a background
 * thread. executeObjectCMD parses the text with ObjectCMDParser, builds a Runnable with
 * ObjectTaskBuilder and adds it to mTaskQueue. start runs that queue on its own thread and stop
 * asks the queue to stop.
 */
package com.welvitro.playing.v2;

import com.welvitro.EventInterceptor.UIWatcher;
import com.welvitro.ipc.ObjectCMDParser;
import com.welvitro.playing.TaskQueue;
import com.welvitro.playing.v2.objects.ObjectCommand;
import com.welvitro.playing.v2.objects.ObjectTaskBuilder;
import com.welvitro.viewierarhy.ElementsTree;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParserException;

public class HostCMDExecutor {
	ObjectCMDParser mObjCmdParser = new ObjectCMDParser();
	ObjectTaskBuilder mObjTaskBuilder = null;
	Thread mTaskExecuteTread = null;
	TaskQueue  mTaskQueue=null;
	ElementsTree mActualUiTree = null;
	
	public HostCMDExecutor()
	{
		mTaskQueue = new TaskQueue();
	}
	
	public void onUITreeChange(ElementsTree actualTree)
	{
		mActualUiTree = actualTree;
	}
	
	/**
	 * Runs the queue as the Runnable of a named daemon thread, which does not keep the JVM alive
	 * on its own.
	 */
	public void start()
	{
		mTaskExecuteTread = new Thread(mTaskQueue);
		mTaskExecuteTread.setDaemon(true);
		mTaskExecuteTread.setName("CMD_EXECUTOR_THREAD");
		mTaskExecuteTread.start();
	}
	
	public void stop()
	{
		mTaskQueue.stop();
	}
	
	public void executeObjectCMD(String cmdText) throws PlayException
	{
		// Built lazily on the first command, using the message sender UIWatcher holds at that
		// moment.
		if(mObjTaskBuilder == null)
			mObjTaskBuilder = new ObjectTaskBuilder(UIWatcher.getMessageSender());
		
		
		try {
			ObjectCommand cmd = mObjCmdParser.Parse(cmdText);
			Runnable task = mObjTaskBuilder.createTask(cmd);
			// A null task is dropped, and parse errors are printed and swallowed.
			if(task != null) mTaskQueue.addTask(task);
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
}
