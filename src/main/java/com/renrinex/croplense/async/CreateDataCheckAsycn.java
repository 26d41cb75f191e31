package com.renrinex.croplense.async;

import android.app.Activity;
import android.os.AsyncTask;

import com.renrinex.croplense.server.WebService;
import com.renrinex.croplense.utils.Util;

import org.apache.http.entity.mime.MultipartEntity;

/**
 * Async Handler class will be responsible for the hitting the server with parameters
 * values which is to be get as a response from the asynchronous call.
 */
public class CreateDataCheckAsycn extends AsyncTask<Void, Void, String> 
{
	private	OnCompleteListener oncompletelistener;
	private	Activity activity=null;
	private MultipartEntity entity;
	private String URL;
	
	public CreateDataCheckAsycn(Activity activity, OnCompleteListener oncompletelistener, MultipartEntity entity, String URL)
	{
		this.activity=activity;
		this.entity=entity;
		this.URL=URL;
		this.oncompletelistener=oncompletelistener;
	}

	@Override
	protected void onPreExecute() 
	{
		Util.showProgressDialog(activity);
		super.onPreExecute();
	}

	@Override
	protected String doInBackground(Void... params)
	{
		WebService webServices = WebService.getInstance();
		String resp = webServices.sendRequest(entity, URL);
		return resp;
	}

	@Override
	protected void onPostExecute(final String result)
	{
		Util.dismissProgressDialog();
		oncompletelistener.onComplete(result);
		super.onPostExecute(result);
	}
	
	interface onDataFetchCompleteListner
	{
		public void onFetchComplete();
	}
}
