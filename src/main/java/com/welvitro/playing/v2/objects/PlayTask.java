/*
 * Base for per-object tasks: keeps the command and prefixes every answer with the answer tag and
 * the command's object id, so the receiver can match answers to objects.
 */
package com.welvitro.playing.v2.objects;

import com.welvitro.tcpMessaging.IMessageSender;

public abstract class PlayTask extends PlayTaskBase
{
	private static final String ANSWER_TAG = "<OBJ_ANSWER>";
	
	protected ObjectCommand mCmd;
	
	private String makeViewIdTag(int idValue)
	{
		return "<"+String.valueOf(idValue)+">" ;
	}
	
	@Override
	protected final String PackAnswerToMessage(String answerText)
	{
		// For ObjectID 42 and text T, the message is "<OBJ_ANSWER><42>T".
		return ANSWER_TAG+makeViewIdTag(mCmd.ObjectID)+answerText;
	}

	public PlayTask(ObjectCommand cmd, IMessageSender messSender)
	{
		super(messSender);
		mCmd = cmd;
	}
	
	@Override
	protected abstract void runTaskActions();

}
