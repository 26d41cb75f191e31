/*
 * Writes one element of a cached array. params[0] gives the index and params[1] the new value,
 * which is cast to the array's component type before Array.set stores it. A missing or non-array
 * object answers not found; a failed cast answers TypeOverflow or TypeMismatch; a failing store
 * answers Exception. Each path sets the finished event, which releases the waiting run().
 */
package com.welvitro.playing.v2.objects;

import com.welvitro.objectscache.ObjectCache;
import com.welvitro.playing.v2.CallResultSerialyzer;
import com.welvitro.playing.v2.NumericValueCaster;
import com.welvitro.tcpMessaging.IMessageSender;

import java.lang.reflect.Array;

public class SetArrayElementTask extends PlayTask
{
	
	public SetArrayElementTask(ObjectCommand cmd, IMessageSender messSender)
	{
		super(cmd, messSender);
	}

	@Override
	protected void runTaskActions()
	{
		Object target = ObjectCache.getDefaultStorage().getCachedObject(mCmd.ObjectID);
		if(target == null || !target.getClass().isArray())
		{
			setNotFoundObjectResult();
			mTaskFinishedEvent.set();
		}
		else
		{
			Class<?> componentType = target.getClass().getComponentType();
			int arrayLen = Array.getLength(target);
			// Fills params from the command's values; params[1] is read, so at least two values
			// are needed.
			mCmd.initParams();
			
			// Only the value is cast; the index is used as it was parsed.
			Object[] paramVals = {mCmd.params[1]};

			Object[] castedParams = new Object[1];
			Class<?>[] paramTypes = new Class<?>[1];
			
			paramTypes[0] = componentType;
			
			int mismatchIndex = -1;
			
			try 
			{
				// A non-negative result means the value did not fit the component type.
				mismatchIndex = ArgumentCaster.castParams(paramTypes, paramVals,castedParams);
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
			if (mismatchIndex>=0)
			{
				// Index 0 is reported because the value is the only argument that was cast.
				mResultsSerialyzer.pushFail(CallResultSerialyzer.CallErrorType.TypeMismatch,0);
				mTaskFinishedEvent.set();
			}
			else
			{
				// params[0] must be an Integer. A non-int index, or one outside 0..length-1, is
				// answered as an Exception failure with an empty message.
				try
				{
					int pos = (Integer)(mCmd.params[0]);
					Array.set(target, pos, castedParams[0] );
					mResultsSerialyzer.pushSuccessResult(true,boolean.class.getName());
				}
				catch (RuntimeException e)
				{
					mResultsSerialyzer.pushFail(CallResultSerialyzer.CallErrorType.Exception, "");
				}
				mTaskFinishedEvent.set();
			}
		}

	}

}
