/*
 * Writes a backup pair into the folder that FileGenarateHandler gives for Filename. The
 * SendLaterReport is stored with Java object serialization as Filename.encrpt, and the given zip
 * file is copied byte for byte as Filename.zip. Both steps always run in that order on the
 * background thread. Either one failing sets isFailed, so the listener gets null on any failure
 * and "ok" only when both succeed.
 */
package com.renrinex.croplense.async;

import android.app.Activity;
import android.os.AsyncTask;

import com.renrinex.croplense.serialization.SendLaterReport;
import com.renrinex.croplense.server.FileGenarateHandler;
import com.renrinex.croplense.utils.Util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;

public class CreateBackUpAsync extends AsyncTask<Void,Void,String> {
	

	private OnCompleteListener oncompletelistener;
	private Activity activity = null;
	private SendLaterReport laterObject;
	private String Filename;
	private File zipfile;
	private FileGenarateHandler handler;
	/**
	 * Shared by both steps and only ever set to true, so a single failure in either one makes the
	 * result null.
	 */
	private boolean isFailed;
	
	public CreateBackUpAsync(Activity activity,OnCompleteListener oncompletelistener,SendLaterReport laterObject,String Filename,File zipfile) {
		this.activity = activity;
		this.laterObject=laterObject;
		this.oncompletelistener = oncompletelistener;
		this.Filename=Filename;
		this.zipfile=zipfile;
		handler=new FileGenarateHandler(activity);
	}

	@Override
	protected void onPreExecute() {
		Util.showProgressDialog(activity);
		super.onPreExecute();
	}

	@Override
	protected String doInBackground(Void... params) {
		
		searialLocalObect();
		zipLocalStorage();
		return isFailed ? null : "ok";
	}
	
	
	@Override
	protected void onPostExecute(String result) {
		Util.dismissProgressDialog();
		oncompletelistener.onComplete(result);
		super.onPostExecute(result);
	}
	private void searialLocalObect() {
		FileOutputStream fileOut = null;
		ObjectOutputStream outStream = null;
		try {
			File file = new File(handler.backupFolder(Filename),Filename + ".encrpt");
			fileOut = new FileOutputStream(file);
			outStream = new ObjectOutputStream(fileOut);
			outStream.writeObject(laterObject);
		} catch (Exception e) {
			isFailed = true;
		} finally {
			// Closing the object stream also closes the file stream it wraps; a close error still
			// counts as failure, since flushing on close could be what fails.
			try {
				if (outStream != null) {
					outStream.close();
				}
				if (fileOut != null) {
					fileOut.close();
				}
			} catch (Exception e) {
				isFailed = true;
			}
		}

	}
	
	private void zipLocalStorage()
	{
		FileInputStream fis = null;
		FileOutputStream fio = null;
		try{
			
			byte[] data =new byte[1024];
			File connectedFile=new File(handler.backupFolder(Filename),Filename + ".zip");
			fis = new FileInputStream(zipfile);
			fio = new FileOutputStream(connectedFile);
			// Copies in 1024-byte chunks until read returns -1; a 2500-byte zip is written as
			// 1024, 1024 and 452 bytes.
			int count = fis.read(data);
			while(count!=-1)
			{
				fio.write(data, 0, count);
				count=fis.read(data);
			}
			fis.close();
			fio.close();
		}catch(Exception e)
		{
			e.printStackTrace();
			isFailed = true;
		}finally
		{
			try{
				if(fio!=null)
					fio.close();
				
				if(fis!=null)
					fis.close();
				
			
			}catch(Exception e)
			{
				
			}
		}
	}
		
		
}
