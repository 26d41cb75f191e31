/*
 * Turns a command written as XML into an ObjectCommand. The command element gives the invoke kind,
 * member type and name, and the target element gives the numeric object id. Each element inside
 * params gives one parameter's type and value at the position named by its order attribute. Parse
 * reads the document with the pull parser held in a field, which is shared by every call on the
 * same instance, then copies the parameters into the command's type and value lists in order.
 */
package com.welvitro.ipc;

import android.util.SparseArray;
import android.util.Xml;

import com.welvitro.playing.v2.objects.ObjectCommand;

import java.io.IOException;
import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ObjectCMDParser
{
	
	public ObjectCommand Parse(String cmdXML) throws XmlPullParserException, IOException
	{
		ObjectCommand objCmd = new ObjectCommand();
		StringReader reader = new StringReader(cmdXML);
		
		mParser.setInput(reader);
		
			/*
			 * Elements met inside <params> are stored by their "order" attribute.
			 */
			boolean ParamTagEntered=false;
			SparseArray<Param> paramsOrderedMap = new SparseArray<Param>();
			
			int eventType;
			while ( XmlPullParser.END_DOCUMENT !=(mParser.next()))
			{
				eventType = mParser.getEventType();
				switch (eventType) 
				{
				case XmlPullParser.START_TAG:
					{
						String tagName = mParser.getName();
						if (TAG_CMD.equals(tagName))
						{
							String invKindStr = mParser.getAttributeValue(null, TAG_INVKIND);
							// valueOf throws IllegalArgumentException for a name not in the enum
							// and NullPointerException when the attribute is missing; neither is
							// caught here.
							objCmd.invKind = ObjectCommand.InvKind.valueOf(invKindStr);
							String memTypeStr = mParser.getAttributeValue(null, TAG_MEM_TYPE);
							objCmd.memType = ObjectCommand.MemberType.valueOf(memTypeStr);
							objCmd.name = mParser.getAttributeValue(null, TAG_CMD_NAME);
						}
						else if (TAG_TARGET.equals(tagName))
						{
							String controlId = mParser.getAttributeValue(null, TAG_CONTROL_ID);
							objCmd.ObjectID= Integer.parseInt(controlId);
						}
						else if (TAG_PARAMETRES.equals(tagName))
						{
							ParamTagEntered = true;
						}
						else if ( ParamTagEntered)
						{
							// Any start tag between <params> and </params> counts as a parameter,
							// whatever its element name. order must parse as an integer, and a
							// repeated order replaces the earlier parameter.
							String orderStr = mParser.getAttributeValue(null, TAG_ORDER);
							Integer order = Integer.parseInt(orderStr);
							Param param = new Param();
							param.type = mParser.getAttributeValue(null, TAG_TYPE);
							param.Value = mParser.getAttributeValue(null, TAG_VALUE);
							paramsOrderedMap.put(order, param);
						}
						
						break;
					}
				case XmlPullParser.END_TAG:
					String tagName = mParser.getName();
					if (TAG_PARAMETRES.equals(tagName))
					{
						ParamTagEntered = false;
					}

					break;
				}
			};



		// Reads keys 0 through size-1, so orders are expected to run from 0 with no gaps; e.g.
		// orders 2, 0, 1 in the XML still give the parameters in the sequence 0, 1, 2.
		int size = paramsOrderedMap.size();
		for (int i=0; i < size; i++) 
		{
			Param param = paramsOrderedMap.get(i);
			objCmd.paramTypes.add(param.type);
			objCmd.paramVals.add(param.Value);
		}

		return objCmd;
	}
	
	class Param
	{
		String type;
		String Value;
	}

	
	/**
	 * Created once per instance; setInput resets it for each Parse call.
	 */
	XmlPullParser mParser= Xml.newPullParser(); 
	
	public static final String TAG_CMD = "command";
	public static final String TAG_INVKIND = "invokeType";
	public static final String TAG_MEM_TYPE = "memberType";
	public static final String TAG_CMD_NAME = "name";
	public static final String TAG_TARGET = "target";
	public static final String TAG_CONTROL_ID = "object_uid";
	public static final String TAG_PARAMETRES = "params";
	public static final String TAG_ORDER = "order";
	public static final String TAG_TYPE = "type";
	public static final String TAG_VALUE = "value";
}
