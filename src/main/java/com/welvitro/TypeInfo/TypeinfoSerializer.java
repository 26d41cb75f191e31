/*
 * Writes one class description as XML through the platform pull-parser serializer. Serialize emits
 * a class element carrying superclass and name attributes, then a fields list and a methods list,
 * using the two static helpers for each entry; those helpers can also be called on any serializer.
 * One serializer instance is held per object and pointed at a new writer on each call.
 */
package com.welvitro.TypeInfo;

import android.util.Xml;

import java.io.IOException;
import java.io.Writer;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.xmlpull.v1.XmlSerializer;

public class TypeinfoSerializer
{

	/**
	 * Shared across Serialize calls; setOutput retargets it each time.
	 */
	protected XmlSerializer mSerializer = Xml.newSerializer();
	
    // We don't use namespaces
    static final String namespace = null;
    /**
     * TAG_ACCESS, TAG_TYPE, TAG_NAME and TAG_SUPERCLASS are written as attribute names, not
     * elements.
     */
    static final String TAG_ACCESS = "access";
    static final String TAG_TYPE = "type";
    static final String TAG_CALL_NAME = "call_name";
    static final String TAG_NAME = "name";
    static final String TAG_CLASS = "class";    
    static final String TAG_SUPERCLASS = "superclass";    
    static final String TAG_FIELDS = "fields";    
    static final String TAG_FIELD = "field";    
    static final String TAG_METHOD = "method";    
    static final String TAG_METHODS = "methods";
    static final String TAG_ARGS = "args";
    static final String TAG_ARG = "arg";
	
	public void Serialize(TypeInfo typeInfo, Writer outWriter) throws IllegalArgumentException, IllegalStateException, IOException
	{

		mSerializer.setOutput(outWriter);

		mSerializer.startTag(namespace, TAG_CLASS);

		// Attributes must follow startTag before any child element, so both are written before
		// fields.
		mSerializer.attribute(namespace, TAG_SUPERCLASS, typeInfo.m_ParentCalssName);
		mSerializer.attribute(namespace, TAG_NAME, typeInfo.m_ClassName);


		mSerializer.startTag(namespace, TAG_FIELDS);
		for (int i = 0; i < typeInfo.m_fields.size(); i++)
		{
			Field fInfo = typeInfo.m_fields.get(i);

			pushFieldDescriptionNode(mSerializer, fInfo);
		}
		mSerializer.endTag(namespace, TAG_FIELDS);



		mSerializer.startTag(namespace, TAG_METHODS);
		for (int i = 0; i < typeInfo.m_metods.size(); i++)
		{
			Method methInfo = typeInfo.m_metods.get(i);

			pushMethodDescriptionNode(mSerializer, methInfo);
		}
		mSerializer.endTag(namespace, TAG_METHODS);


		mSerializer.endTag(namespace, TAG_CLASS);

		// endDocument closes any open tags and flushes the writer.
		mSerializer.endDocument();
		
	}
	
	public static void pushFieldDescriptionNode(XmlSerializer serializer, Field fInfo) throws IOException
	{
		serializer.startTag(namespace, TAG_FIELD);
		serializer.attribute(namespace, TAG_NAME, fInfo.getName());
		serializer.attribute(namespace, TAG_TYPE, fInfo.getType().getName());
		// Access is the enum ordinal as text, e.g. "1" for a protected field; package-private
		// fields map to "0".
		serializer.attribute(namespace, TAG_ACCESS, String.valueOf(TypeInfoExtractor.getFieldAccessLevel(fInfo).ordinal()));
		serializer.endTag(namespace, TAG_FIELD);
	}
	
	public static void pushMethodDescriptionNode(XmlSerializer serializer, Method methInfo) throws IOException
	{
		serializer.startTag(namespace, TAG_METHOD);
		serializer.attribute(namespace, TAG_NAME, methInfo.getName());
		// Class.getName yields binary names, so an int[] return writes "[I".
		serializer.attribute(namespace, TAG_TYPE, methInfo.getReturnType().getName());

		//push method arguments

		serializer.startTag(namespace, TAG_ARGS);
		// Parameters are listed in declaration order; a no-argument method gets an empty args
		// element.
		final Class<?>[] args = methInfo.getParameterTypes();
		for(int j=0, argsCount=args.length; j<argsCount; j++)
		{
			String argType = args[j].getName();
			serializer.startTag(namespace, TAG_ARG);
			serializer.attribute(namespace, TAG_TYPE, argType);
			serializer.endTag(namespace, TAG_ARG);
		}
		serializer.endTag(namespace, TAG_ARGS);

		serializer.endTag(namespace, TAG_METHOD);
	}

}
