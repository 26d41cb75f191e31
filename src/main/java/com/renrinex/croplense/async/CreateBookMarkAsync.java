/*
 * Passes the Dir, name and URL fields to WebService.downloadAudioFile on a background thread while
 * Util's progress dialog is shown. The constructor stores only the activity and the listener. The
 * returned string goes to the OnCompleteListener on the UI thread.
 */
package com.renrinex.croplense.async;

import android.app.Activity;
import android.os.AsyncTask;

import com.renrinex.croplense.serialization.ReportingModel;
import com.renrinex.croplense.server.WebService;
import com.renrinex.croplense.utils.Util;

import org.apache.http.entity.mime.MultipartEntity;

public class CreateBookMarkAsync extends AsyncTask<Void,Void,String> {
	

	private OnCompleteListener oncompletelistener;
	private Activity activity = null;
	private MultipartEntity entity;
	private String URL;
	private String name;
	private String Dir;

	public CreateBookMarkAsync(Activity activity,OnCompleteListener oncompletelistener,ReportingModel model) 
	{
		this.activity = activity;
		this.oncompletelistener = oncompletelistener;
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
		// The dialog is dismissed before the listener runs, so the listener sees the screen
		// without it.
		Util.dismissProgressDialog();
		oncompletelistener.onComplete(result);
		super.onPostExecute(result);
	}

}
