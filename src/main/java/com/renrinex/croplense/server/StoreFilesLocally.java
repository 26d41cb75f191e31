/*
 * Copies report images and audio into per-problem folders, and serializes a ProblemReported
 * object, each on a newly started thread. Each public entry method stores its arguments in shared
 * fields and starts a Runnable that reads those fields when it runs. A later call on the same
 * instance before that point therefore replaces the values the earlier thread will use.
 * Destination folders come from FileGenarateHandler.createMyReportingImages, using the problem ID
 * plus "/LensImages" or "/Audio", or the bare ID for the object. Errors are printed and passed to
 * ExceptionHandler and are never returned to the caller.
 */
package com.renrinex.croplense.server;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.renrinex.croplense.serialization.ProblemReported;
import com.renrinex.croplense.utils.ExceptionHandler;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;

public class StoreFilesLocally {

	private String[] files;
	private String problemId;
	private String storedLoaction;
	private FileGenarateHandler hnadlerFileGenarateHandler;
	private Activity activity;
	private ProblemReported problemReported;
	private String From;
	private String TO;

	public StoreFilesLocally(Context context) {
		hnadlerFileGenarateHandler = new FileGenarateHandler(context);
	}
/**
 * 
 * @param _file List of file
 * @param problemId  Problem Id 
 * @param _storedLoaction stored location 
 * 
 */
	public void stroeLoacly(String[] _file, String problemId,String _storedLoaction) {

		// Returns at once; the copying happens later on the new thread.
		this.files = _file;
		this.problemId = problemId;
		this.storedLoaction = _storedLoaction;
		StrogeFile stroge = new StrogeFile();
		Thread thre = new Thread(stroge);
		thre.start();
	}
	
	public void storeAudio(String PID,String From,String To){
		this.problemId=PID;
		this.From=From;
		this.TO=To;
		StoreAudio sa=new StoreAudio();
		Thread thre=new Thread(sa);
		thre.start();
		
	}
	/**
	 *  store Class object into file 
	 * @param ProblemID Problem Id
	 * @param problemReported Object to store
	 */
	public void storeObject(String ProblemID,ProblemReported problemReported){
		
		this.problemReported=problemReported;
		this.problemId=ProblemID;
		StroreObject object=new StroreObject();
		Thread thred=new Thread(object);
		thred.start();
	}
	
	// store the files locally on the devcie
	class StrogeFile implements Runnable {

		@Override
		public void run() {

			fileStroe(files, problemId, storedLoaction);
		}

	}
	// copy and past file from on sd card to another folder
	public void fileStroe(String[] _files, String problemId,String _storedLoaction) {
		// One try covers the whole loop, so the first file that fails to open or copy also stops
		// every file after it.
		try {
			for (int i = 0; i < _files.length; i++) {
				// Null entries are logged and skipped without stopping the loop.
				if (_files[i] != null) {

					Log.d("Image", _files[i]);

					byte[] data = new byte[1024];

					// The source is the location plus "/" plus the name. The copy keeps the same
					// name inside problemId/LensImages, and an existing file of that name is
					// overwritten.
					File SOURCE = new File(_storedLoaction + "/" + _files[i]);
					File file = new File(
							hnadlerFileGenarateHandler
									.createMyReportingImages(problemId+"/LensImages"),
							_files[i]);
					FileInputStream fis = new FileInputStream(SOURCE);
					FileOutputStream fio = new FileOutputStream(file);
					// Copies in 1024-byte chunks, writing only the j bytes each read returned,
					// until read gives -1 at end of stream.
					int j = fis.read(data);

					while (j != -1) {

						fio.write(data, 0, j);
						j = fis.read(data);
					}

					fis.close();
					fio.close();
				} else {

					Log.d("Image", "file" + _files[i]);
				}

			}

		} catch (Exception exp) {
			exp.printStackTrace();
			ExceptionHandler.uncaughtException(activity,exp);
		} finally {

			Log.d("Done", "StORIng Done");
			// Runs after success or failure. The source folder is only scheduled for deletion when
			// the VM exits, not removed here.
			File file = new File(_storedLoaction);
			if (file.isDirectory()) {
				file.deleteOnExit();
				
			}
		}
	}
	
	class StoreResponse implements Runnable {

		@Override
		public void run() {
		
		}
	
	}
	
	
	
	class StroreObject implements Runnable{

		@Override
		public void run() {
			
			dataStdore(problemId, problemReported);
		}
		
		
		public void dataStdore(String probID,ProblemReported problemReported){
			
			try {
				// The object goes into the problem ID's own folder as ID + ".encrpt". It is
				// written with Java serialization, so a ProblemReported that cannot be serialized
				// throws and is only logged.
				File file=new File(hnadlerFileGenarateHandler.createMyReportingImages(probID), probID+".encrpt");
				FileOutputStream fileOut=new FileOutputStream(file);
				ObjectOutputStream outStream=new ObjectOutputStream(fileOut);
				outStream.writeObject(problemReported);
				outStream.close();
				fileOut.close();
			}catch(Exception exp){
				
				exp.printStackTrace();
				ExceptionHandler.uncaughtException(activity,exp);
			}finally{
				
				Log.d("Done", "File Encrption");

			}
		}
	}
	
class StoreAudio implements Runnable{

	@Override
	public void run() {
		
		audioStore(problemId,From, TO);
	}
	
	/**
	 * _From is a full source path, and _To is only the file name inside problemId/Audio; the copy
	 * uses the same 1024-byte loop as the image copy.
	 */
	public void audioStore(String problemId,String _From,String _To){
		try {

			byte[] data = new byte[1024];

			File SOURCE = new File(_From);
			File file = new File(
					hnadlerFileGenarateHandler
							.createMyReportingImages(problemId+"/Audio"),
							_To);
			FileInputStream fis = new FileInputStream(SOURCE);
			FileOutputStream fio = new FileOutputStream(file);
			int j = fis.read(data);

			while (j != -1) {

				fio.write(data, 0, j);
				j = fis.read(data);
			}

			fis.close();
			fio.close();
		
		} catch (Exception exp) {
			exp.printStackTrace();
			ExceptionHandler.uncaughtException(activity,exp);
		}
	}
}
}
