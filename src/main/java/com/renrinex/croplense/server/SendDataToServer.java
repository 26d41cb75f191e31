/*
 * Posts a multipart body to one URL and returns the response body as a string. The constructor
 * stores the URL and the entity. sendrequestToserver then runs the request on the calling thread
 * and blocks until it finishes, and it stores the result in returns, which getResponse reads back.
 */
package com.renrinex.croplense.server;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.renrinex.croplense.utils.ExceptionHandler;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.impl.client.DefaultHttpClient;

public class SendDataToServer {

	private MultipartEntity entity;
	private String returns;
	private int respcode;
	private String url;
	private Activity activity;
	private  NetworkCheck net;
	/**
	 * 
	 * @param context
	 * @param url
	 *            server path
	 * @param _entity
	 *            multipart request body
	 */
	public SendDataToServer(Context context, String url, MultipartEntity _entity) {
		this.url = url;
		this.entity = _entity;
	}

	@SuppressLint("NewApi")
	public String sendrequestToserver() {

		HttpPost httppost = new HttpPost(url);
		httppost.setEntity(entity);

		// Each call builds its own DefaultHttpClient, and the finally block releases it, so no
		// connection is shared between calls.
		HttpClient httpclient = new DefaultHttpClient();

		try {
			
			HttpResponse httpResponse = httpclient.execute(httppost);
		
			HttpEntity resEntity = httpResponse.getEntity();
			respcode = httpResponse.getStatusLine().getStatusCode();
			InputStream input = resEntity.getContent();
			// A 200 status returns the body text. Any other status logs the body and returns the
			// literal "Invalid", so the caller cannot tell which status came back.
			if (respcode == 200) {
				returns = IOUtils.toString(input);

			} else {

				returns = IOUtils.toString(input);
				Log.d("Repsonse In Send Data To SErver", returns + "");
				returns = "Invalid";
			}
			input.close();

		} catch (ClientProtocolException e) {
			e.printStackTrace();
			ExceptionHandler.uncaughtException(activity, e);
		} catch (IOException e) {
			e.printStackTrace();
			ExceptionHandler.uncaughtException(activity, e);
		} finally {
			// This runs on every path: it aborts the post and shuts down the client's connection
			// manager after the body has been read.
			if (httppost != null) {
				httppost.abort();
			}
			if (httpclient != null) {
				httpclient.getConnectionManager().shutdown();
			}
		}

		return returns;
	}

	public class ServerDataHandler implements Runnable {

		@Override
		public void run() {
			returns = getResponse();

		}
	}

	public String getResponse() {

		return returns;
	}
}
