/*
 * Callback through which a caller writes extra XML elements into a document while it is being
 * serialized.
 */
package com.welvitro.playing.v2;

import java.io.IOException;

import org.xmlpull.v1.XmlSerializer;

public interface ICustomNodeCreator {
	public void CreateNode(XmlSerializer serializer) throws IOException;
}
