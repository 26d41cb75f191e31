/*
 * Runs one multipart POST off the main thread through WebService.sendRequest and passes the reply
 * text to the listener on the main thread.
 */
package com.renrinex.croplense.problemview;

import android.app.Activity;
import android.os.AsyncTask;

import com.renrinex.croplense.async.OnCompleteListener;
import com.renrinex.croplense.server.WebService;

import org.apache.http.entity.mime.MultipartEntity;

public class AsyncCheckSol extends AsyncTask<Void, Void, String> {
	private Activity activity;
	private OnCompleteListener onCompleteListener;
	private MultipartEntity entity;
	private String URL;

	public AsyncCheckSol(Activity activity, OnCompleteListener onCompleteListener, MultipartEntity entity, String URL) {
		this.activity 				= activity;
		this.onCompleteListener     = onCompleteListener;
		this.entity 				= entity;
		this.URL 					= URL;
	}
 
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected String doInBackground(Void... params) {
		String resp = new WebService().sendRequest(entity, URL);
		// A null reply becomes "", so listeners never receive null from this task; their null
		// checks then treat a failed request as an empty reply.
		if (resp == null)
			resp = "";
		return resp;
	}

	@Override
	protected void onPostExecute(String result) {
			onCompleteListener.onComplete(result);		
	}
}
