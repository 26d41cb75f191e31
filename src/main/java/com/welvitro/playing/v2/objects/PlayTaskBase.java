package com.welvitro.playing.v2.objects;

import com.welvitro.playing.v2.CallResultSerialyzer;
import com.welvitro.tcpMessaging.IMessageSender;
import com.welvitro.utils.ManualResetEvent;

/**
 * Every path through runTaskActions must call mTaskFinishedEvent.set(), including failure paths.
 * Otherwise run() blocks forever on the wait.
 */
public abstract class PlayTaskBase implements Runnable
{
	protected ManualResetEvent mTaskFinishedEvent = new ManualResetEvent(false);
	
	protected IMessageSender mAnswerSender;
	protected CallResultSerialyzer mResultsSerialyzer;
	
	protected String makeAnswer()
	{
		return mResultsSerialyzer.SerializeResults();
	}
	
	protected void setNotFoundObjectResult()
	{
		mResultsSerialyzer.pushFail(CallResultSerialyzer.CallErrorType.Exception, "Null Pointer");
	}

	protected abstract String PackAnswerToMessage(String answerText) ;

	public PlayTaskBase(IMessageSender messSender)
	{
		mAnswerSender = messSender;
		mResultsSerialyzer = new CallResultSerialyzer();
	}

	protected abstract void runTaskActions();

	/**
	 *	Runs the task actions, waits until they signal completion,
	 *	then packs the serialized results and queues them as an answer.
	 */
	public final void run()
	{
		
	    runTaskActions();
	    
		try
		{
			// If interrupted, the answer is built from whatever results have been pushed so far.
			mTaskFinishedEvent.waitOne();//<-Waiting UI complete action
		}
		catch(InterruptedException intrupException)
		{
			
		}
	    
	    //Making answer
		String answer = PackAnswerToMessage( makeAnswer() );
		
		//Adding answer to answers list:
	    mAnswerSender.addMessage(answer);
	}

}
