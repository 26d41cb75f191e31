/*
 * Writes an ElementsTree, from its root, through UiElementXmlSerializer into a named file in the
 * external storage directory, printing any failure instead of throwing.
 */
package com.welvitro.utils;

import android.os.Environment;

import com.welvitro.viewierarhy.ElementsTree;
import com.welvitro.viewierarhy.UiElementXmlSerializer;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;

public class UITreeDump {

	public static void dumpUITree(final String fileName,ElementsTree tree)
	{
		UiElementXmlSerializer treeSerializer=new UiElementXmlSerializer();
		File xFile;
		xFile=new File(Environment.getExternalStorageDirectory(),fileName);
		try {
			// Creating the file first lets canWrite below test it; an existing file is left as is
			// here and truncated when the output stream opens.
			xFile.createNewFile();
		} catch (IOException e1) {
			e1.printStackTrace();
		}	
		
		if (xFile.canWrite())
		{
			OutputStreamWriter writer;
			try {

				 FileOutputStream fos = new FileOutputStream(xFile);
				 writer = new OutputStreamWriter(fos);
				 treeSerializer.SerializeUITree(tree.getRoot(), writer);
				 fos.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
					e.printStackTrace();
			}
		}
	}
}
