/*
 * Posts a multipart entity to a server URL on a background thread and returns the reply string to
 * an OnCompleteListener on the UI thread. The isRequired flag decides whether Util's shared
 * progress dialog wraps the call. onPreExecute and onPostExecute test the same flag, so a dialog
 * that was shown is dismissed before the listener runs.
 */
package com.renrinex.croplense.async;

import android.app.Activity;
import android.os.AsyncTask;

import com.renrinex.croplense.server.WebService;
import com.renrinex.croplense.utils.Log4j;
import com.renrinex.croplense.utils.Util;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;

/**
 * Async Handler class will be responsible for the hitting the server with parameters
 * values which is to be get as a response from the asynchronous call.
 */
public class CreateAsyncHandler extends AsyncTask<Void, Void, String> 
{
	private	OnCompleteListener oncompletelistener;
	private	Activity activity=null;
	private MultipartEntity entity;
	private String URL;
	private boolean isRequired=true;

	public CreateAsyncHandler( Activity activity,OnCompleteListener oncompletelistener,MultipartEntity entity,String URL,boolean isRequired)
	{
		this.activity=activity;
		this.entity=entity;
		this.URL=URL;
		this.oncompletelistener=oncompletelistener;
		this.isRequired=isRequired;
}

	@Override
	protected void onPreExecute() 
	{
		if(isRequired)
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
		if(isRequired)
			Util.dismissProgressDialog();
		oncompletelistener.onComplete(result);
		super.onPostExecute(result);
	}
	
	/**
	 * Reads the stored token; if it is non-blank after trimming, adds it as a "token" part to the
	 * shared entity and sends, otherwise asks WebService for a token and returns "". Adding the
	 * part changes the entity itself, so a second call would carry two token parts. A send failure
	 * is logged through Log4j and also yields "".
	 */
	private String getData()
	{
		String response = "";
		String token = Util.getStringFromSP(activity, Util.TOKEN_KEY);
		WebService webServices = WebService.getInstance();
		if (!(Util.getStringFromSP(activity, Util.TOKEN_KEY)).trim().equalsIgnoreCase(""))
		{
			try
			{
				entity.addPart("token", new StringBody(token));
				response = webServices.sendRequest(entity, URL);
			} catch (Exception e)
			{
				String Message= e.getMessage(); 
				String ClassName= this.getClass().getSimpleName();
				try {
					if(Message!=null && ClassName!=null)
						throw new Log4j(ClassName, activity,"EXCEPTION NAME"+ Message);
				} catch (Log4j e1) {
				}	
				
			}

		}else
		{
			webServices.getToken();
		}
		return response;
	}
	
}
