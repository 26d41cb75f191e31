/*
 * Assigns a value to a named field of a cached object. The single parameter is cast to the field's
 * declared type on the calling thread, and then the write is posted through UIWatcher.post. The
 * posted code reads the field back and answers with that value. The base run() blocks until the
 * posted code sets the finished event, so the answer always follows the completed write.
 */
package com.welvitro.playing.v2.objects;

import com.welvitro.EventInterceptor.UIWatcher;
import com.welvitro.TypeInfo.MemberAccess.FieldByNameFinder;
import com.welvitro.objectscache.ObjectCache;
import com.welvitro.playing.v2.CallResultSerialyzer;
import com.welvitro.playing.v2.NumericValueCaster;
import com.welvitro.tcpMessaging.IMessageSender;

import java.lang.reflect.Field;

public class SetFieldValTask extends PlayTask
{
	private final static String TAG = SetFieldValTask.class.getName();

	public SetFieldValTask(ObjectCommand cmd, IMessageSender messSender)
	{
		super(cmd, messSender);
	}

	@Override
	protected void runTaskActions()
	{
		mCmd.initParams();

		// Exactly one value is allowed; zero or several answer InvalidParamCount before the object
		// is looked up.
		if(mCmd.params == null || mCmd.params.length != 1)
		{
		
			mResultsSerialyzer.pushFail(CallResultSerialyzer.CallErrorType.InvalidParamCount, null);
			mTaskFinishedEvent.set();
			return;
		}
			
		final Object target = ObjectCache.getDefaultStorage().getCachedObject(mCmd.ObjectID);
		if (target == null) 
		{
			setNotFoundObjectResult();
			mTaskFinishedEvent.set();
		}
		else 
		{
			// The field is looked up by cmd.name on the target's runtime class, and null is
			// answered as MemberNotFound below.
			final Field foundField = FieldByNameFinder.findFieldByName(target.getClass(), mCmd.name) ;
						
			if (foundField != null)
			{
				Object argVal =  mCmd.params[0];
				final Object[] paramsToSet = {argVal};
				
				Object[] castedParams = new Object[1];
				Class<?>[] paramTypes = new Class<?>[1];
				
				paramTypes[0] = foundField.getType();
				
				int argIndex = -1;
				
				try 
				{
					argIndex = ArgumentCaster.castParams(paramTypes, paramsToSet, castedParams);
				} 
				catch (BadArgCountException e1) 
				{
				} 
				catch (NumericValueCaster.TypeOverflowException e) 
				{
					mResultsSerialyzer.pushFail(CallResultSerialyzer.CallErrorType.TypeOverflow,e.argIndex);
					mTaskFinishedEvent.set();
					return;
				}
				
				// A non-negative index means the value could not be cast to the field type.
				if(argIndex >= 0)
				{
					mResultsSerialyzer.pushFail(CallResultSerialyzer.CallErrorType.TypeMismatch, 0);
					mTaskFinishedEvent.set();
					return;
				}
				
				// Every branch of the posted code sets the finished event; without that, run()
				// would keep waiting.
				UIWatcher.post(new Runnable()
				{
					public void run() 
					{
						try
						{
							// Allows writing private and protected fields, as the read does.
							foundField.setAccessible(true);
							foundField.set(target,  castedParams[0]);
							
							// Read back instead of echoing the cast value, so the answer shows
							// what the field now holds.
							Object checkVal = foundField.get(target);
														
							mResultsSerialyzer.pushSuccessResult(checkVal, foundField.getType().getName());
							
						} 
						catch (IllegalArgumentException e) 
						{
							mResultsSerialyzer.pushFail(CallResultSerialyzer.CallErrorType.TypeMismatch,0);
						} 
						catch (IllegalAccessException e)
						{
							// An access refusal is reported as MemberNotFound, the same as an
							// absent field.
							mResultsSerialyzer.pushFail(CallResultSerialyzer.CallErrorType.MemberNotFound, null);
						}
						
						mTaskFinishedEvent.set();
					}
				});
			}
			else
			{
				mResultsSerialyzer.pushFail(CallResultSerialyzer.CallErrorType.MemberNotFound, null);
				mTaskFinishedEvent.set();
			}
		}
	}
}
