/*
 * Turns an incoming ObjectCommand into the Runnable that carries it out, with every task sharing
 * this builder's answer sender. SYNTHETIC commands are matched by exact, case-sensitive name
 * against the constants below. DIRECT commands are matched by member type: a method becomes a call
 * by name, and a field becomes a read or a write depending on whether values were supplied.
 * Anything unmatched yields null, so the caller must check the result before running it.
 */
package com.welvitro.playing.v2.objects;

import com.welvitro.tcpMessaging.IMessageSender;

public class ObjectTaskBuilder
{
	/**
	 * Command names are compared with String.equals on the constant side, so a null cmd.name
	 * matches nothing and ends in null.
	 */
	public static final String MAKE_VISIBLE_CMD_NAME = "MakeVisible";
	public static final String TOUCH_CMD_NAME = "Touch";
	public static final String SEND_KEYS_TO_VIEW = "SendKeysToView";
	public final static String GET_SCREEN_RECT_NAME = "GetViewScreenRect";
	public final static String GET_IS_VISIBLE_ON_SCREEN = "GetIsVisibleOnScreen";
	public final static String EXISTS_CMD = "SyntheticBasicExists";
	public static final String HIT_TEST = "HitTest";
	public static final String OBJECT_AT_POINT = "GetObjectAtPoint";

	private static final String FIELDS_GET_CMD = "GetFields";
	public static final String TYPE_HIERARHY_TASK = "TypeHierarhy";
	public static final String GET_TYPE_INFO_TASK = "GetTypeInfo";
	public static final String GET_CHILDS = "GetChilds";
	
	public static final String GET_IS_MEMBER_EXIST = "CheckMemberExists";
	public static final String GET_GROUP_TEXT_TASK = "GetGroupText";
	
	public final static String GET_SYSTEM_TIME_TASK = "GetSystemTime";
	public final static String GET_CALENDAR_DATE = "GetCalendarDate";

	public final static String GET_ARRAY_ELEMENTS = "GetArrayElements";
	public final static String SET_ARRAY_ELEMENT = "SetArrayElement";
	
	public final static String GET_ARRAY_LENGTH_TASK = "GetArrayLength";
	
	/**
	 * Passed to every task so each can queue its own answer once it finishes.
	 */
	private IMessageSender mAnswerSender;
	public ObjectTaskBuilder(IMessageSender theAnswerSender)
	{
		mAnswerSender=theAnswerSender;
	}

	public Runnable createTask(ObjectCommand cmd)
	{
		// Within this block the first matching name wins, and an unknown name drops through to the
		// null return.
		if(cmd.invKind == ObjectCommand.InvKind.SYNTHETIC)
		{
			if(GET_SCREEN_RECT_NAME.equals(cmd.name))
				return new GetViewScreenRectTask(cmd,mAnswerSender);
			if(GET_IS_VISIBLE_ON_SCREEN.equals(cmd.name))
				return new GetIsVisibleOnScreenTask(cmd,mAnswerSender);
			if(FIELDS_GET_CMD.equals(cmd.name))
				return new GetFieldValuesTask(cmd,mAnswerSender);
			if(GET_CHILDS.equals(cmd.name))
				return new GetChildViewsTask(cmd,mAnswerSender);
			if(TOUCH_CMD_NAME.equals(cmd.name))
				return new TouchTask(cmd,mAnswerSender);
			if(TYPE_HIERARHY_TASK.equals(cmd.name))
				return new GetTypeHierarhyTask(cmd,mAnswerSender);
			if(GET_TYPE_INFO_TASK.equals(cmd.name))
				return new GetTypeInfoTask(cmd,mAnswerSender);
			if(MAKE_VISIBLE_CMD_NAME.equals(cmd.name))
				return new makeVisibleTask(cmd,mAnswerSender);
			if(EXISTS_CMD.equals(cmd.name))
				return new GetObjectExistsTask(cmd,mAnswerSender);
			if(HIT_TEST.equals(cmd.name))
				return new HitTestTask(cmd,mAnswerSender);
			if(OBJECT_AT_POINT.equals(cmd.name))
				return new GetObjectAtPointTask(cmd,mAnswerSender);
			if(GET_IS_MEMBER_EXIST.equals(cmd.name))
				return new CheckMemberExists(cmd,mAnswerSender);
			if(GET_GROUP_TEXT_TASK.equals(cmd.name))
				return new GetGroupTextTask(cmd,mAnswerSender); 
			if(GET_SYSTEM_TIME_TASK.equals(cmd.name))
				return new GetSystemTimeTask(cmd,mAnswerSender);
			if(SEND_KEYS_TO_VIEW.equals(cmd.name))
				return new SendKeysTask(cmd,mAnswerSender);
			if(GET_CALENDAR_DATE.equals(cmd.name))
				return new GetCalendarDateTask(cmd,mAnswerSender);
			if(GET_ARRAY_LENGTH_TASK.equals(cmd.name))
				return new GetArrayLengthTask(cmd,mAnswerSender);
			if(GET_ARRAY_ELEMENTS.equals(cmd.name))
				return new GetArrayElementsTask(cmd,mAnswerSender);
			if(SET_ARRAY_ELEMENT.equals(cmd.name))
				return new SetArrayElementTask(cmd,mAnswerSender);			
		}
		// Any other member type of a DIRECT command also falls through to null.
		if(cmd.invKind == ObjectCommand.InvKind.DIRECT)
		{
			if(cmd.memType==ObjectCommand.MemberType.METHOD)
				return new InvokeByNameTask(cmd,mAnswerSender);
			
			if(cmd.memType==ObjectCommand.MemberType.FIELD)
			{
				// No values means a read of the field named by cmd.name, and any values mean a
				// write; cmd.paramVals is changed in place for the read.
				if(cmd.paramVals.size()==0)
				{
					// The read takes its field names from the values: the one name is the command's.
					cmd.paramVals.add(cmd.name);
					return new GetFieldValuesTask(cmd, mAnswerSender);
				}
				else
					return new SetFieldValTask(cmd, mAnswerSender);
			}
		}
		
		// Reached for unknown names, unhandled kinds and unhandled member types.
		return null;
		
	}
}
