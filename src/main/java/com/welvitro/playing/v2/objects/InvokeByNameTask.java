package com.welvitro.playing.v2.objects;

import com.welvitro.EventInterceptor.UIWatcher;
import com.welvitro.TypeInfo.MemberAccess.IndexedNameInfo;
import com.welvitro.TypeInfo.MemberAccess.MemberFindHelper;
import com.welvitro.TypeInfo.MemberAccess.MethodFieldVariant;
import com.welvitro.TypeInfo.MemberAccess.TypeInfoPart;
import com.welvitro.TypeInfo.MethodComparer;
import com.welvitro.objectscache.ObjectCache;
import com.welvitro.playing.v2.CallResultSerialyzer;
import com.welvitro.playing.v2.NumericValueCaster;
import com.welvitro.tcpMessaging.IMessageSender;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;

public class InvokeByNameTask extends PlayTask {

	public InvokeByNameTask(ObjectCommand cmd, IMessageSender messSender) {
		super(cmd, messSender);
	}

	@Override
	protected void runTaskActions() {
		final Object obj = ObjectCache.getDefaultStorage().getCachedObject(mCmd.ObjectID);
		if(obj == null){
			setNotFoundObjectResult();
			mTaskFinishedEvent.set();
		}else{
			if(mCmd.name.equals("__DestroyDispatchObject")){
				ObjectCache.getDefaultStorage().detachObject(mCmd.ObjectID);
				mResultsSerialyzer.pushSuccessResult(true, boolean.class.getName());
				mTaskFinishedEvent.set();
			}
			else
			{
				Class<?> cls = obj.getClass();
				mCmd.initParams();
				// now params contains already created objects of class types
				// now we should invoke proper method
				Object[] args = mCmd.params;
				final Object[] castedArgs = new  Object[args.length];
				final Method targetMethod = findMethodByName(cls);
				if(targetMethod == null){
					mResultsSerialyzer.pushFail(CallResultSerialyzer.CallErrorType.MemberNotFound, null);
					mTaskFinishedEvent.set();
				}else{
					StringBuilder argsBuilder = new StringBuilder();
					Class<?>[] argClasses = targetMethod.getParameterTypes();
					for(int i = 0; i< argClasses.length; ++i){
						argsBuilder.append(argClasses[i].getName());
						argsBuilder.append("; ");
					}
					if(targetMethod.getParameterTypes().length != args.length){
						mResultsSerialyzer.pushFail(CallResultSerialyzer.CallErrorType.InvalidParamCount, null);
						mTaskFinishedEvent.set();
					}else{
						if(args.length > 0 )
						{
							try {
								// we should cast all data to types that we want
								int castFailIndex = 0;
								try{
									castFailIndex = ArgumentCaster.castParams(targetMethod.getParameterTypes(), args, castedArgs);
								}
								catch(NumericValueCaster.TypeOverflowException ex)
								{
									mResultsSerialyzer.pushFail(CallResultSerialyzer.CallErrorType.TypeOverflow, ex.argIndex);
									mTaskFinishedEvent.set();
									return;
								}
								if(castFailIndex >= 0){
									mResultsSerialyzer.pushFail(CallResultSerialyzer.CallErrorType.TypeMismatch, castFailIndex);
									mTaskFinishedEvent.set();
									return;
								}
							} catch (BadArgCountException e) {
								//TODO error in code - number was calculated and checked - but then
								// cast returned exception with bad argument count
								// this is impossioble error (probably it should push fail with 
								// bad argument count but - should never happen)
								e.printStackTrace();
							}
						}
						// Now method is constructed
						// THE DANGER is here - customer just cat destroy or crash application by
						// wrong code !!!!
						// so we need try catch and in case of something turn invalid trun pass this
						// error to application and to plugin as error !!!
						UIWatcher.post( new Runnable() {							
							@Override
							public void run() {
								try {
									targetMethod.setAccessible(true);
									Object invokeResult = targetMethod.invoke(obj, castedArgs);
									String methodResultType  = targetMethod.getReturnType().getName();
									mResultsSerialyzer.pushSuccessResult(invokeResult, methodResultType);
								} catch (java.lang.IllegalArgumentException argExc){
									mResultsSerialyzer.pushFail(CallResultSerialyzer.CallErrorType.TypeMismatch, 0);
								} catch (IllegalAccessException e) {
									mResultsSerialyzer.pushFail(CallResultSerialyzer.CallErrorType.MemberNotFound, null);
								} catch (InvocationTargetException e) {
									mResultsSerialyzer.pushFail(CallResultSerialyzer.CallErrorType.Exception, String.valueOf(e.getCause()));
								}
								mTaskFinishedEvent.set();
							}
						});
					}
				}
			}
		}
	}
	
	// find method by name in all hierarhy
	protected Method findMethodByName(Class<?> cls){
		// first is direct call, when we just take member name
		Method targetMethod = null;
		ArrayList<TypeInfoPart> membersWithName = new ArrayList<TypeInfoPart>();

		ArrayList<Class<?>> classHierarhy = MemberFindHelper.extractClassHierarhy(cls);
		// find all methods with given name in hierarhy
		// if found any then use the first in sorted list
		MemberFindHelper.findMembersInHierarhy(mCmd.name, membersWithName, classHierarhy);
		
		if(membersWithName.size() > 0)
		{
			TypeInfoPart targetTypePart = membersWithName.get(0);
			if(targetTypePart.fields.length == 0)
			{
				// it is method
				// if we have more than one method we should sort it and take
				// the first one
				if(targetTypePart.methods.length > 1)
					Arrays.sort(targetTypePart.methods, new MethodComparer());
				targetMethod = targetTypePart.methods[0];
			}
		}
		// if direct name is not found now check indexed name
		if(targetMethod == null)
		{
			IndexedNameInfo idx = MemberFindHelper.restoreOriginalNameFromIndexed(mCmd.name);
			if(idx != null)
			{
				// find by original name
				membersWithName.clear();
				MemberFindHelper.findMembersInHierarhy(idx.originalName, membersWithName, classHierarhy);
				if(membersWithName.size() > 0)
				{
					MethodFieldVariant indexedMember = MemberFindHelper.findMemberWithIndex(membersWithName, idx.index);
					if(indexedMember.method != null)
					{
						targetMethod = indexedMember.method;
					}
				}
			}
		}
		
		return targetMethod;
	}
}
