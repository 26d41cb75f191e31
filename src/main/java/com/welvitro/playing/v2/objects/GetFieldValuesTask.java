/*
 * Reads the values of named fields of the cached object given by ObjectID. The member information
 * for the object's whole class hierarchy is gathered before posting, and the posted runnable looks
 * up each name in paramVals, pushing the field's value or a failure for each in request order,
 * then sets mTaskFinishedEvent. A missing object gets the not-found result without posting.
 */
package com.welvitro.playing.v2.objects;

import com.welvitro.EventInterceptor.UIWatcher;
import com.welvitro.TypeInfo.MemberAccess.IndexedNameInfo;
import com.welvitro.TypeInfo.MemberAccess.MemberFindHelper;
import com.welvitro.TypeInfo.MemberAccess.MethodFieldVariant;
import com.welvitro.TypeInfo.MemberAccess.TypeInfoPart;
import com.welvitro.objectscache.ObjectCache;
import com.welvitro.playing.v2.CallResultSerialyzer;
import com.welvitro.tcpMessaging.IMessageSender;

import java.util.ArrayList;

public class GetFieldValuesTask extends PlayTask {

	public GetFieldValuesTask(ObjectCommand cmd, IMessageSender messSender) {
		super(cmd, messSender);
		
	}

	@Override
	protected void runTaskActions() {

		Object target = ObjectCache.getDefaultStorage().getCachedObject(mCmd.ObjectID);		
		if(target == null)
		{
			setNotFoundObjectResult();
            mTaskFinishedEvent.set();
		}
		else
		{                       
            final ArrayList<Class<?>> hierarhy = MemberFindHelper.extractClassHierarhy(target.getClass());
            final ArrayList<TypeInfoPart> memberInfoArray = new ArrayList<TypeInfoPart>();            
            MemberFindHelper.getFullinformationFromHierarhy(memberInfoArray, hierarhy);
            
			UIWatcher.post(new Runnable(){

				@Override
				public void run()
				{					
					final int fieldNameCount = mCmd.paramVals.size();
					for(int fieldNameIndex = 0; fieldNameIndex < fieldNameCount; fieldNameIndex++)
					{                        
						String currFieldName = mCmd.paramVals.get(fieldNameIndex);
						
						// The plain lookup passes index 1; the fallback below passes the index
						// recovered from the name instead.
						MethodFieldVariant findedMember = MemberFindHelper.findMemberByNameInFullTypeInfo(memberInfoArray,
						                                                                                 currFieldName,
						                                                                                 1);
						
						//
						//extract original member name from compiler-indexed name 
						if(findedMember.field == null)	
						{
						    IndexedNameInfo indexedName =
						            MemberFindHelper.restoreOriginalNameFromIndexed(currFieldName);
						    if(indexedName != null)
						    {
						        if(indexedName.originalName == null)
						            throw new NullPointerException();
						        findedMember = MemberFindHelper.findMemberByNameInFullTypeInfo(memberInfoArray, indexedName.originalName, indexedName.index);						    
						    }
						}
						
	                    if(findedMember.field != null)
	                    {
	                        try
	                        {
	                            // Needed so private and protected fields can be read through
	                            // reflection.
	                            findedMember.field.setAccessible(true);
	                                                        
	                            Object val = findedMember.field.get(target);
	                            // The value is labelled with the field's declared type name, not
	                            // the runtime class of the value.
	                            mResultsSerialyzer.pushSuccessResult(val, findedMember.field.getType().getName());
	                        }
	                        catch (IllegalArgumentException e)
	                        {
		                        // Field.get throws this when the target is not an instance of the
		                        // field's declaring class, and it is reported as a type mismatch.
		                        mResultsSerialyzer.pushFail(CallResultSerialyzer.CallErrorType.TypeMismatch, 0);
	                        }
	                        catch (IllegalAccessException e)
	                        {
		                    	mResultsSerialyzer.pushFail(CallResultSerialyzer.CallErrorType.MemberNotFound, null);
	                        }	                        
	                    }
	                    else
	                    	mResultsSerialyzer.pushFail(CallResultSerialyzer.CallErrorType.MemberNotFound, null);
					}
					mTaskFinishedEvent.set();
				}
			});
		}
	}
}
