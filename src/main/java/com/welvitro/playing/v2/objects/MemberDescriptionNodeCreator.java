package com.welvitro.playing.v2.objects;

import com.welvitro.TypeInfo.MemberAccess.MethodFieldVariant;
import com.welvitro.TypeInfo.TypeinfoSerializer;
import com.welvitro.playing.v2.ICustomNodeCreator;

import java.io.IOException;

import org.xmlpull.v1.XmlSerializer;

/**
 * \brief This class helps to describe method in type
 * serialization. It can be not only method, but also 
 * field.
 * XML Serializes will use this class to extract information
 * for Field or Method node
 */
public class MemberDescriptionNodeCreator implements
		ICustomNodeCreator {
	/* Holds field or method to get data and create node/attributes */
	MethodFieldVariant mMemberInfo;
	/**
	 * @param memberData field or method data
	 */
	public MemberDescriptionNodeCreator(MethodFieldVariant memberData) {
		this.mMemberInfo = memberData;
	}

	// descendants can override it
	@Override
	public void CreateNode(XmlSerializer serializer) throws IOException {
		if(this.mMemberInfo.field != null)
			TypeinfoSerializer.pushFieldDescriptionNode(serializer, mMemberInfo.field);
		else if(this.mMemberInfo.method != null)
			TypeinfoSerializer.pushMethodDescriptionNode(serializer, mMemberInfo.method);
	}
	
}
