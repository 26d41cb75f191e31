/*
 * Posts the given multipart entity to a URL on a worker thread through
 * WebService.sendRequestForApplicationPatch, without showing any dialog.
 */
package com.renrinex.croplense.async;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import com.renrinex.croplense.server.WebService;

import org.apache.http.entity.mime.MultipartEntity;

public class PostInstalltionCountAsync extends AsyncTask<Void, Void, String> {

	private Activity activity;
	private Context context;
	private MultipartEntity entity;
	private String URL;

	public PostInstalltionCountAsync(Activity act, Context ctx,
			MultipartEntity entity, String url) {
		activity = act;
		context = ctx;
		this.entity = entity;
		URL = url;
	}

	@Override
	protected String doInBackground(Void... params) {
		WebService webServices = WebService.getInstance();
		String resp = webServices.sendRequestForApplicationPatch(entity, URL);

		return resp;
	};

	/**
	 * This method is empty, so the response is dropped and callers get no success or failure
	 * signal.
	 */
	@Override
	protected void onPostExecute(String result) {
	}

}
