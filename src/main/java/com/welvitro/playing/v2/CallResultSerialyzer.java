/*
 * Collects the outcomes of calls as a list of entries and turns them into one XML string. Callers
 * push entries with pushSuccessResult or either pushFail, then call SerializeResults. That writes
 * a results element holding one res element per entry, with order, type, value and isSuccess
 * attributes, followed by anything an optional ICustomNodeCreator adds. Values of types listed in
 * SimpleClassSet are written as text, while any other value is placed in the default ObjectCache
 * and only its id is written.
 */
package com.welvitro.playing.v2;

import android.util.Xml;

import com.welvitro.objectscache.ObjectCache;

import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Locale;

import org.xmlpull.v1.XmlSerializer;

public class CallResultSerialyzer {
	
	final static String TAG_RESULT = "res";
	final static String TAG_TYPE = "type";
	final static String TAG_VALUE = "value";
	final static String TAG_SUCCESS = "isSuccess";
	final static String TAG_RESULTS = "results";
	final static String TAG_ORDER = "order";
	
	public enum CallErrorType{
		Exception,
		MemberNotFound,
		TypeOverflow,
		TypeMismatch,
		InvalidParamCount
	}
	
	/**
	 * One pushed outcome. On success typeName is the value's type and valueStr its text or cache
	 * id; on failure typeName is the error kind and valueStr the argument index or description.
	 */
	class resultEntry
	{
		boolean isSuccess;
		String typeName;
		String valueStr;
	}
    
	static final String docNamespace = null;
	
	XmlSerializer mSerialyzer = Xml.newSerializer();
	ICustomNodeCreator mCustomNodeCreator = null;
	
	public void setCustomNodeCreator(ICustomNodeCreator customNodeCreator) {
		this.mCustomNodeCreator = customNodeCreator;
	}

	ArrayList<resultEntry> mResultList = new ArrayList<resultEntry>();
	
	public void pushSuccessResult(Object value, String typeName)
	{
		resultEntry result = new resultEntry();
		String valString;
		int id;
		if(SimpleClassSet.contains(typeName))
		{
			// Trimmed, so padding such as {'o','k',' ',' '} becomes "ok".
			if(typeName.equals(char[].class.getName()))
			{
				valString = String.valueOf(((char[])value)).trim();
			}
			else if(typeName.equals(float.class.getName()) || typeName.equals(double.class.getName()))
			{
				// Locale.US keeps a dot as the decimal separator and %f prints six decimals, so
				// 2.5 becomes "2.500000".
				valString = String.format(Locale.US, "%f", value);
			}
			else
			{
				valString = String.valueOf(value);
			}
			result.typeName = typeName;
		}
		else
		{
			// store given object into default objects storage
			id = ObjectCache.getDefaultStorage().attachObject(value);
			// An id of 0 is treated as not stored, and the type then falls back to
			// java.lang.Object with value "0".
			if(id != 0) result.typeName = value.getClass().getName();
			else result.typeName = Object.class.getName();
			valString = String.valueOf(id);
		}
		result.isSuccess = true;
		result.valueStr = valString; 
		mResultList.add(result);
	}
	
	public void pushFail(CallErrorType errType, int argIndex)
	{
		resultEntry result = new resultEntry();
		result.isSuccess = false;
		result.typeName = errType.toString();
		result.valueStr = String.valueOf(argIndex);
		mResultList.add(result);
	}
	
	public void pushFail(CallErrorType errType, String description)
	{
		resultEntry result = new resultEntry();
		result.isSuccess = false;
		result.typeName = errType.toString();
		// A null description is written as an empty value attribute.
		result.valueStr = description == null ? "" : description;
		mResultList.add(result);
	}
	
	public String SerializeResults()
	{
		StringWriter sw = new StringWriter();
		try {
			mSerialyzer.setOutput(sw);
			mSerialyzer.startTag(docNamespace, TAG_RESULTS);
			
			for(int i=0; i<mResultList.size(); i++)
			{
				resultEntry currResult = mResultList.get(i);
				mSerialyzer.startTag(docNamespace, TAG_RESULT);
				// order is the entry's position in push order, counting from 0.
				mSerialyzer.attribute(docNamespace, TAG_ORDER, String.valueOf(i));
				mSerialyzer.attribute(docNamespace, TAG_TYPE, currResult.typeName);
				mSerialyzer.attribute(docNamespace, TAG_VALUE, currResult.valueStr);
				mSerialyzer.attribute(docNamespace, TAG_SUCCESS, String.valueOf(currResult.isSuccess));
				mSerialyzer.endTag(docNamespace, TAG_RESULT);
			}
			
			// Custom content goes after every res element but inside results.
			if(mCustomNodeCreator != null)
				mCustomNodeCreator.CreateNode(mSerialyzer);
			
			mSerialyzer.endTag(docNamespace, TAG_RESULTS);
			mSerialyzer.endDocument();
			return sw.toString();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Serializer errors are printed and an empty string is returned instead.
		return "";
	}
	
}
