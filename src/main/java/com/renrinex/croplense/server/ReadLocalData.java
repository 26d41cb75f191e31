package com.renrinex.croplense.server;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.renrinex.croplense.serialization.ReportingModel;
import com.renrinex.croplense.utils.ExceptionHandler;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.StreamCorruptedException;
import java.util.ArrayList;

/**
 * 
 * this class is a using for reading a data from locally saved on a devcie
 * 
 * */

public class ReadLocalData {
	private File dir;
	private ArrayList<Object> reports;
	private Bitmap bitmap;
	private Activity activity;
	private String[] filenames;
	 
	 public void backgroundbookmark(ReportingModel reportjsonmodel)
	 {
		 
	 }

	/**
	 * Reading runs on a new thread and this method returns at once. Results appear later in reports
	 * and filenames, not in a return value.
	 */
	public void  readFileListofProblems(File dir) {

		 this.dir=dir;
		ReadStoredProblems read = new ReadStoredProblems();
		Thread thre = new Thread(read);
		thre.start();
	}
	
	
	public Bitmap getProbImage(File dir,String _fileimage){

		
		File ProbFile=new File(dir,_fileimage);
		if(!ProbFile.exists()){
			bitmap=null;
		}else{
			ReadStordImage readimage=new ReadStordImage(ProbFile);
			Thread process=new Thread(readimage);
			process.start();			
			try {
				process.join();
			} catch (InterruptedException e) {
				bitmap=null;
			}
		}		
	return bitmap;
	}

	// decodes a scaled-down image on a background thread

	protected class ReadStordImage implements Runnable {
		private final File file;

		ReadStordImage(File file) {
			this.file = file;
		}

		@Override
		public void run() {

			decodeFile(file);
		}

		private void decodeFile(File f) {
			try{
			// Decode image size
			BitmapFactory.Options o = new BitmapFactory.Options();
			// With inJustDecodeBounds set, only outWidth and outHeight are filled in. No pixels
			// are decoded and no bitmap is allocated.
			o.inJustDecodeBounds = true;
			BitmapFactory.decodeStream(new FileInputStream(f), null, o);
			// The new size we want to scale to
			final int REQUIRED_SIZE =70;
			// Find the correct scale value. It should be the power of 2.
			int width_tmp = o.outWidth, height_tmp = o.outHeight;
			int scale = 1;
			// Halves both sides while each half stays at least 70, doubling scale each time. For
			// 600x400: 300x200 (scale 2), then 150x100 (scale 4), then stops because 50 < 70. The
			// result is decoded at about 150x100.
			while (true) {
				if (width_tmp / 2 < REQUIRED_SIZE
						|| height_tmp / 2 < REQUIRED_SIZE)
					break;
				width_tmp /= 2;
				height_tmp /= 2;
				scale *= 2;
			}
			// Decode with inSampleSize
			BitmapFactory.Options o2 = new BitmapFactory.Options();
			// The loop above keeps inSampleSize a power of 2.
			o2.inSampleSize = scale;
			bitmap = BitmapFactory
					.decodeStream(new FileInputStream(f), null, o2);
			}catch(FileNotFoundException exp)
			{
				ExceptionHandler.uncaughtException(activity, exp);
			}
		}
	}
	
	protected class ReadStoredProblems implements Runnable {

		@Override
		public void run() {
			readProblemList(dir);
		}

		private void readProblemList(File dir) {
			reports = new ArrayList<Object>();

			ObjectInputStream input = null;
			// listFiles returns null when dir is not a readable directory. That case and an empty
			// folder both leave reports null instead of empty.
			File[] list = dir.listFiles();
			if (list != null && list.length > 0) {
				filenames=new String[list.length];
				for (int i = 0; i < list.length; i++) {
					try {
						// The name is recorded before the file is read. A file that fails to
						// deserialize still has its name in filenames but adds nothing to reports,
						// so the two arrays can differ in length and position.
						filenames[i]=list[i].getName();
						input = new ObjectInputStream(new FileInputStream(
								list[i]));
						reports.add(input.readObject());
					} catch (StreamCorruptedException e) {
						e.printStackTrace();
						ExceptionHandler.uncaughtException(activity,e);
					} catch (FileNotFoundException e) {
						e.printStackTrace();
						ExceptionHandler.uncaughtException(activity,e);
					} catch (IOException e) {
						e.printStackTrace();
						ExceptionHandler.uncaughtException(activity,e);
					} catch (ClassNotFoundException e) {
						e.printStackTrace();
						ExceptionHandler.uncaughtException(activity, e);
					} finally {
						try {
							if (input != null) {
								input.close();
							}
						} catch (IOException e) {
							e.printStackTrace();
							ExceptionHandler.uncaughtException(activity,e);
						}
					}

				}
			} else {
				reports = null;
			}
		}
	}

}
