/*
 * Reads a text file from the external storage directory into a string on a new thread, appending
 * 1024-char chunks and then turning each CRLF into LF; Read only starts that work, and getContent
 * returns the field as it stands at the moment of the call.
 */
package com.welvitro.utils;

import android.os.Environment;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;

public class AsyncStringFileReader {

	public void Read(String FileName)
	{
		content=new String("");
		
		Thread t=new Thread(new Runnable(){

			@Override
			public void run() {
				File extStorageDir=Environment.getExternalStorageDirectory();
				File inputFile=new File(extStorageDir,FileName);
				
				char[] buf=new char[1024];

				try {
					FileReader fr=new FileReader(inputFile);
					int readedChars=1;
					while (readedChars>0)
					{
						readedChars=fr.read(buf);
						if (readedChars>0)
							content+=String.valueOf(buf,0,readedChars);
					}
					fr.close();
					content=content.replace("\r\n", "\n");
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		});
		t.start();
	}
	
	private String content;
	
	public String getContent()
	{
		return content;
	}
}
