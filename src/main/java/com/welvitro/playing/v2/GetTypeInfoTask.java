/*
 * Task that answers with an XML description of a class named by a string. runTaskActions loads the
 * class, extracts its type info with a filter taking all methods, serializes it into a string and
 * sets mTaskFinishedEvent. makeAnswer returns that XML and PackAnswerToMessage prefixes it with
 * <ANSWER>.
 */
package com.welvitro.playing.v2;

import com.welvitro.TypeInfo.AllMethodsFilter;
import com.welvitro.TypeInfo.TypeInfo;
import com.welvitro.TypeInfo.TypeInfoExtractor;
import com.welvitro.TypeInfo.TypeinfoSerializer;
import com.welvitro.playing.v2.objects.PlayTaskBase;
import com.welvitro.tcpMessaging.IMessageSender;

import java.io.IOException;
import java.io.StringWriter;

public class GetTypeInfoTask extends PlayTaskBase {
	
	private static final String TAG_ANSWER = "<ANSWER>";
	String mClassName;
	String typeInfoXML;
	
	public GetTypeInfoTask(String className, IMessageSender messSender) {
		super(messSender);
		mClassName = className;
	}

	@Override
	protected void runTaskActions() {
		try {
			Class<?> targetClass = Class.forName(mClassName);
			TypeInfoExtractor tIExtractor = new TypeInfoExtractor();
			TypeInfo tinfo = tIExtractor.extract(targetClass, new AllMethodsFilter());
			TypeinfoSerializer serializer = new TypeinfoSerializer();
			StringWriter writer = new  StringWriter(1024);
			try {
				serializer.Serialize(tinfo, writer);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// Serializer errors are only printed, so the answer holds whatever was written before
			// the failure.
			typeInfoXML = writer.toString();
			mTaskFinishedEvent.set();
			
		} catch (ClassNotFoundException e) {
			// An unknown class gives an empty answer, and completion is still signalled, as on the
			// success path.
			typeInfoXML = "";
			mTaskFinishedEvent.set();
			e.printStackTrace();
		}
		
	}


	@Override
	protected String makeAnswer() {
		return typeInfoXML;
	}


	@Override
	protected String PackAnswerToMessage(String answerText) {
		return TAG_ANSWER + answerText;
	}

}
