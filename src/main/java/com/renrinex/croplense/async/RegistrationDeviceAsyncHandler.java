/*
 * Posts a multipart entity to a URL on a worker thread. It then passes the raw response back
 * through OnCompleteListener on the UI thread, with no dialog and no parsing here.
 */
package com.renrinex.croplense.async;

import android.content.Context;
import android.os.AsyncTask;

import com.renrinex.croplense.server.WebService;

import org.apache.http.entity.mime.MultipartEntity;

/**
 * 
 * class RegistrationDeviceAsyncHandler, which handles the registration of data to
 * server.
 * 
 */
public class RegistrationDeviceAsyncHandler extends AsyncTask<Void, Void, String> {

    private OnCompleteListener oncompletelistener;
    private String URL;
    private Context mContext;
    private MultipartEntity entity;

    public RegistrationDeviceAsyncHandler(Context ctx,
	    OnCompleteListener oncompletelistener, MultipartEntity entity,
	    String URL) {
	this.mContext = ctx;
	this.entity = entity;
	this.URL = URL;
	this.oncompletelistener = oncompletelistener;
    }

    @Override
    protected void onPreExecute() {
	super.onPreExecute();	
    }

    @Override
    protected String doInBackground(Void... params) {

	WebService webServices = WebService.getInstance();
	String resp = webServices.sendRequest(entity, URL);
	return resp;

    }

    @Override
    protected void onPostExecute(String result) {		
		// The listener must be non-null. It gets the result exactly as returned, null included,
		// since no check is made here.
		oncompletelistener.onComplete(result);
		super.onPostExecute(result);
    }
}
