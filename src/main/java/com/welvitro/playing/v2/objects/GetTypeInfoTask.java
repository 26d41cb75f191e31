package com.welvitro.playing.v2.objects;

import android.os.SystemClock;
import android.util.Log;

import com.welvitro.TypeInfo.AllMethodsFilter;
import com.welvitro.TypeInfo.TypeInfo;
import com.welvitro.TypeInfo.TypeInfoExtractor;
import com.welvitro.TypeInfo.TypeinfoSerializer;
import com.welvitro.tcpMessaging.IMessageSender;

import java.io.IOException;
import java.io.StringWriter;

/**
 * \brief 	Query TypeInfo object for given class
 * 			give TypeInfo back as XML form
 *
 */

public class GetTypeInfoTask extends PlayTask{

	String mClassName;
	String typeInfoXML;

	public GetTypeInfoTask(ObjectCommand cmd, IMessageSender messSender ) {
		super(cmd, messSender);
		mClassName = mCmd.paramVals.get(0);
	}

	@Override
	protected void runTaskActions() {
		long startTime = SystemClock.uptimeMillis();
		try {
			// find class as it loaded to application
			Class<?> targetClass = Class.forName(mClassName);
			TypeInfoExtractor tIExtractor = new TypeInfoExtractor();
			// extract TypeInfo from class
			TypeInfo tinfo = tIExtractor.extract(targetClass, new AllMethodsFilter());
			// get Serializer to write XML
			TypeinfoSerializer serializer = new TypeinfoSerializer();
			StringWriter writer = new StringWriter(1024);
			try {
				serializer.Serialize(tinfo, writer);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// get XML string
			typeInfoXML = writer.toString();
			
		} catch (ClassNotFoundException e) {
			typeInfoXML = "";
			e.printStackTrace();
		}
		long duration = SystemClock.uptimeMillis() - startTime;
		Log.i("ITypeInfo", String.format("typeInfo for class %s getted for %d mseconds", mClassName, duration));
		mTaskFinishedEvent.set();
	}
	/**
	 * @return xml for typeinfo
	 */
	@Override
	protected String makeAnswer(){
		return this.typeInfoXML;
	}
}
