/*
 * Builds and returns working directories under a CropLense folder on external storage, creating
 * each one on demand. Every method follows the same steps: if external storage is mounted it
 * points the shared DIR field at the storage root joined with one path constant (and, for some, a
 * caller-given name), otherwise at the app's cache directory, then calls mkdirs when the folder is
 * absent and returns DIR. The Context given to the constructor is used only for that cache
 * fallback.
 */
package com.renrinex.croplense.server;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * 
 * Util class which creates local app directories,
 * for problem reporting
 * 
 *
 */
public class FileGenarateHandler {
	
	/**
	 * Used only to reach getCacheDir when external storage is not mounted.
	 */
	private Context context;
	
	/**
	 * Root folder under the external storage directory; every path constant below is appended to
	 * it, e.g. PROBLEMAUDIO gives <root>/CropLense/LensAudio/audios.
	 */
	public final static String DIRNAME = "/CropLense";
	
	public final static String PROBLEMAUDIO="/LensAudio/audios";
	public final static String PROBLEMIMAGES="/LensImage/images";
	public final static String PROBLEMDBMINE="/LensDb01/database";
	public final static String PROBLEMDBOTHERS="/LensDb02/database";
	public final static String RESPAUDIO="/LensResAudio/audios";
	public final static String RESDB="/LensResDb/database";
	public final static String REPORTEDFOLDERS="/LensDeatils/MyLens";
	public final static String RESPONSEFOLDERS="/LensDeatils/MyLens/Response";
	public final static String ZIPFOLDER="/TempZip";
	private final static String TEMPAUDIO="/LensTempAudio";
	public static final String TEMP_ORIGINAL_IMAGE="/TempCapture";
	public static final String TEMP_EXTRACT_LOCATION="/TempExtract";
	public static final String TAKEN_IMAGES_COMPRESS="/TempCompress";
	public static final String PendigImageRoot="/PendingLense";
	/**
	 * Same value as PendigImageRoot, so backupFolder, rootBackupFolder and getPendingRootLoaction
	 * all resolve under one folder.
	 */
	public static final String BACKUP="/PendingLense";
	
	
	
	public static final boolean ISFile=true;
	public static final boolean ISNotFile=false;
	
	public FileGenarateHandler(Context context){
		this.context=context;
	}
	
	/**
	 * Set by every method below and never cleared, so after a call it holds that call's directory;
	 * two callers sharing one instance see each other's last result.
	 */
	public File DIR;
	/**
	 * Returns the CropLense root itself, the parent of every other directory this class builds.
	 */
	public File createDir(){
		if (android.os.Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED)) {
			DIR = new File(
					android.os.Environment.getExternalStorageDirectory()
							 + DIRNAME);
		}
		else{
			// The fallback is the cache directory itself, not a subfolder, so when storage is
			// unmounted all methods return the same directory and their separate folders collapse
			// into one.
			DIR=context.getCacheDir();
		}
		// mkdirs also creates any missing parents; its result is kept in a local that is not read,
		// so the returned File may not exist and a caller that needs it must check.
		if (!DIR.exists()) {
			boolean isCreated=DIR.mkdirs();
		}
		return DIR;
	}
	public File getCompresDir(){
		if (android.os.Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED)) {
			DIR = new File(
					android.os.Environment.getExternalStorageDirectory()
							 + DIRNAME+TAKEN_IMAGES_COMPRESS);
		}
		else{
			DIR=context.getCacheDir();
		}
		if (!DIR.exists()) {
			boolean isCreated=DIR.mkdirs();
		}
		return DIR;
	}
	/**
	 * TEMPAUDIO is private, so this method is the only way to reach that folder's path.
	 */
	public File createTempAudio(){
		if (android.os.Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED)) {
			DIR = new File(
					android.os.Environment.getExternalStorageDirectory()
							 + DIRNAME+TEMPAUDIO);
		}
		else{
			DIR=context.getCacheDir();
		}
		if (!DIR.exists()) {
			boolean isCreated=DIR.mkdirs();
		}
		return DIR;
	}
	public File createProblemDbMine(){
		if (android.os.Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED)) {
			DIR = new File(
					android.os.Environment.getExternalStorageDirectory()
							 + DIRNAME+PROBLEMDBMINE);
		}
		else{
			DIR=context.getCacheDir();
		}
		if (!DIR.exists()) {
			boolean isCreated=DIR.mkdirs();
		}
		return DIR;
	}
	public File createProblemDbOthers(){
		if (android.os.Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED)) {
			DIR = new File(
					android.os.Environment.getExternalStorageDirectory()
							 + DIRNAME+PROBLEMDBOTHERS);
		}
		else{
			DIR=context.getCacheDir();
		}
		if (!DIR.exists()) {
			boolean isCreated=DIR.mkdirs();
		}
		return DIR;
	}
	public File createProblemImages(){
		if (android.os.Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED)) {
			DIR = new File(
					android.os.Environment.getExternalStorageDirectory()
							 + DIRNAME+PROBLEMIMAGES);
		}
		else{
			DIR=context.getCacheDir();
		}
		if (!DIR.exists()) {
			boolean isCreated=DIR.mkdirs();
		}
		return DIR;
	}
	public File createProblemAudio(){
		if (android.os.Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED)) {
			DIR = new File(
					android.os.Environment.getExternalStorageDirectory()
							 + DIRNAME+PROBLEMAUDIO);
		}
		else{
			DIR=context.getCacheDir();
		}
		if (!DIR.exists()) {
			boolean isCreated=DIR.mkdirs();
		}
		return DIR;
	}
	public File createRespAudio(){
		if (android.os.Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED)) {
			DIR = new File(
					android.os.Environment.getExternalStorageDirectory()
							 + DIRNAME+RESPAUDIO);
		}
		else{
			DIR=context.getCacheDir();
		}
		if (!DIR.exists()) {
			boolean isCreated=DIR.mkdirs();
		}
		return DIR;
	}
	/**
	 * Returns the RESDB folder, <root>/CropLense/LensResDb/database, and creates no file in it.
	 */
	public File createLogFile(){
		if (android.os.Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED)) {
			DIR = new File(
					android.os.Environment.getExternalStorageDirectory()
							 + DIRNAME+RESDB);
		}
		else{
			DIR=context.getCacheDir();
		}
		if (!DIR.exists()) {
			boolean isCreated=DIR.mkdirs();
		}
		return DIR;
	}
	public File createZipFolder(){
		if (android.os.Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED)) {
			DIR = new File(
					android.os.Environment.getExternalStorageDirectory()
							 + DIRNAME+ZIPFOLDER);
		}
		else{
			DIR=context.getCacheDir();
		}
		if (!DIR.exists()) {
			boolean isCreated=DIR.mkdirs();
		}
		return DIR;
	}
	
	/**
	 * Creates folder with
	 * given id as name
	 * 
	 * @param ProblemID
	 * @return
	 */
	public File createMyReportingImages(String ProblemID) {
		// Appends the id as one extra level, e.g. ProblemID "42" gives
		// <root>/CropLense/LensDeatils/MyLens/42; a null id becomes the folder name "null" through
		// string concatenation, and an id holding "/" yields nested folders because mkdirs builds
		// every missing level.
		if (android.os.Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED)) {
			DIR = new File(Environment.getExternalStorageDirectory()
					+ DIRNAME + REPORTEDFOLDERS+"/"+ProblemID);
		} else {
			DIR = context.getCacheDir();
		}
		if (!DIR.exists()) {
			boolean isCreated = DIR.mkdirs();
		}
		return DIR;
	}
	
	/**
	 * App root Folder
	 * Using for App folder Back Up
	 * 
	 * @param FileName
	 * @return
	 */
	public File backupFolder(String FileName){
		// Gives the same path as getPendingRootLoaction for the same name, since both append it to
		// BACKUP.
		if (android.os.Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED)) {
			DIR = new File(
					android.os.Environment.getExternalStorageDirectory()
							 + DIRNAME+BACKUP+"/"+FileName);
		}
		else{
			DIR=context.getCacheDir();
		}
		if (!DIR.exists()) {
			boolean isCreated=DIR.mkdirs();
		}
		return DIR;
	}
	
	/**
	 * Roots folder
	 * @return
	 */
	public File rootBackupFolder(){
		// Returns the parent folder of every backupFolder and getPendingRootLoaction result.
		if (android.os.Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED)) {
			DIR = new File(
					android.os.Environment.getExternalStorageDirectory()
							 + DIRNAME+BACKUP);
		}
		else{
			DIR=context.getCacheDir();
		}
		if (!DIR.exists()) {
			boolean isCreated=DIR.mkdirs();
		}
		return DIR;
	}
	public File getOriginalImageDir(){
		if (android.os.Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED)) {
			DIR = new File(
					android.os.Environment.getExternalStorageDirectory()
							 + DIRNAME+TEMP_ORIGINAL_IMAGE);
		}
		else{
			DIR=context.getCacheDir();
		}
		if (!DIR.exists()) {
			boolean isCreated=DIR.mkdirs();
		}
		return DIR;
	}
	public File getTempExtract(){
		if (android.os.Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED)) {
			DIR = new File(
					android.os.Environment.getExternalStorageDirectory()
							 + DIRNAME+TEMP_EXTRACT_LOCATION);
		}
		else{
			DIR=context.getCacheDir();
		}
		if (!DIR.exists()) {
			boolean isCreated=DIR.mkdirs();
		}
		return DIR;
	}
	
	
	
	public File getPendingRootLoaction(String foldername){
		// The mounted check is repeated on each call, so a folder created earlier on external
		// storage is no longer returned once storage is unmounted.
		if (android.os.Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED)) {
			DIR = new File(
					android.os.Environment.getExternalStorageDirectory()
							 + DIRNAME+BACKUP+"/"+foldername);
		}
		else{
			DIR=context.getCacheDir();
		}
		if (!DIR.exists()) {
			boolean isCreated=DIR.mkdirs();
		}
		return DIR;
	}
	

}
