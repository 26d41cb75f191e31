package com.welvitro.viewierarhy;

import java.io.IOException;
import java.io.StringWriter;

//imagine that writer is a stream. so if we need to return string from this stream need program logic.
public class UITreeToStringConverter {

	/**
	 * Initial capacity only; StringWriter grows as needed.
	 */
	private final int initWriterBufferLength=2000;
	
	public String getStringPresentation(UITreeSerializer serializer,ElementsTree uiTree) throws IllegalArgumentException, IllegalStateException, IOException
	{
		StringWriter resultHolder=new StringWriter(initWriterBufferLength);
		// The root is passed on as is, so it may be null after clearTree.
		serializer.SerializeUITree(uiTree.getRoot(), resultHolder);
		return resultHolder.toString();
	}
}
