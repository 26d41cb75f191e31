package com.renrinex.croplense.async;

import android.content.Context;
import android.os.AsyncTask;

import com.renrinex.croplense.server.WebService;

import org.apache.http.entity.mime.MultipartEntity;

/**
 * Async Handler class will be responsible for the hitting the server with parameters
 * values which is to be get as a response from the asynchronous call.
 */
public class AlertsAsyncHandler extends AsyncTask<Void, Void, String> 
{
	private	OnCompleteListener oncompletelistener;
	private	Context mContext ;
	private MultipartEntity entity;
	private String URL;
	
	public AlertsAsyncHandler( Context ctx,OnCompleteListener oncompletelistener,MultipartEntity entity,String URL)
	{
		this.mContext = ctx ;
		this.entity=entity;
		this.URL=URL;
		this.oncompletelistener=oncompletelistener;
	}

	@Override
	protected void onPreExecute() 
	{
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
		oncompletelistener.onComplete(result);
		super.onPostExecute(result);
	}
}
