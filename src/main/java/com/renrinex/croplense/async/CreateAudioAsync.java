/*
 * Downloads an audio file on a background thread through WebService.downloadAudioFile, using the
 * given directory, file name and URL, while Util's progress dialog is shown. After the dialog is
 * dismissed, the string the download returns goes to the OnCompleteListener on the UI thread.
 */
package com.renrinex.croplense.async;

import android.app.Activity;
import android.os.AsyncTask;

import com.renrinex.croplense.server.WebService;
import com.renrinex.croplense.utils.Util;

import org.apache.http.entity.mime.MultipartEntity;

public class CreateAudioAsync extends AsyncTask<Void,Void,String> {

	private OnCompleteListener oncompletelistener;
	private Activity activity = null;
	private MultipartEntity entity;
	private String URL;
	private String name;
	private String Dir;

	public CreateAudioAsync(Activity activity,OnCompleteListener oncompletelistener,String URL,String Dir,String name) {
		this.activity = activity;
		this.URL = URL;
		this.oncompletelistener = oncompletelistener;
		this.Dir=Dir;
		this.name=name;
	}

	@Override
	protected void onPreExecute() {
		Util.showProgressDialog(activity);
		super.onPreExecute();
	}

	@Override
	protected String doInBackground(Void... params) {
		
		WebService webServices = WebService.getInstance();
		String resp = webServices.downloadAudioFile(Dir, name, URL);
		return resp;
	}
	
	
	@Override
	protected void onPostExecute(String result) {
		Util.dismissProgressDialog();
		oncompletelistener.onComplete(result);
		super.onPostExecute(result);
	}

}
