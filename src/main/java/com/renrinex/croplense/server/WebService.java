package com.renrinex.croplense.server;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.renrinex.croplense.groups.GroupModel;
import com.renrinex.croplense.utils.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.nio.charset.Charset;

import org.apache.commons.io.IOUtils;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * Talks to the CropLens server. Every call blocks the calling thread until the exchange ends and
 * returns the response text: the body on status 200, "Invalid" on any other status, and null when
 * the request could not be built or sent. No method throws a checked exception. The object keeps no
 * per-request state, so one instance serves many threads at once.
 */
public class WebService {

	private static final String TAG = "WebService";
	private static final int CONNECT_TIMEOUT = 30000;
	private static final int READ_TIMEOUT = 60000;

	private static final WebService objInstance = new WebService();

	public WebService() {
	}

	public static WebService getInstance() {
		return objInstance;
	}

	/** POST with a multipart body. */
	public String sendRequest(MultipartEntity entity, String url) {
		return execute("POST", url, entity);
	}

	/** GET; the query string is already part of url. */
	public String sendGetRequest(String url) {
		return execute("GET", url, null);
	}

	/** PUT with a multipart body. */
	public String sendPutRequest(MultipartEntity entity, String url) {
		return execute("PUT", url, entity);
	}

	/** DELETE that carries a multipart body. */
	public String sendDeleteRequest(MultipartEntity entity, String url) {
		return execute("DELETE", url, entity);
	}

	/**
	 * POST of the master table dates. The reply is returned as it came; MasterSyncAsync drops its
	 * first character, which the server sends as a leading filler.
	 */
	public String masterSyncService(MultipartEntity entity, String url) {
		return sendRequest(entity, url);
	}

	/** POST asking for a newer application build. */
	public String sendRequestForApplicationPatch(MultipartEntity entity, String url) {
		return sendRequest(entity, url);
	}

	/**
	 * Downloads url into dir/name. Returns the absolute path of the saved file, or null when the
	 * download fails or the server does not answer 200.
	 */
	public String downloadAudioFile(String dir, String name, String url) {
		HttpClient httpclient = null;
		HttpGet httpget = null;
		File file = null;
		boolean writing = false;
		try {
			file = new File(dir, name);
			httpget = new HttpGet(url);
			httpclient = newClient();
			HttpResponse httpResponse = httpclient.execute(httpget);
			HttpEntity resEntity = httpResponse.getEntity();
			if (httpResponse.getStatusLine().getStatusCode() != 200 || resEntity == null) {
				return null;
			}
			InputStream input = resEntity.getContent();
			OutputStream output = new FileOutputStream(file);
			writing = true;
			try {
				IOUtils.copy(input, output);
			} finally {
				output.close();
				input.close();
			}
			return file.getAbsolutePath();
		} catch (Exception e) {
			Log.e(TAG, "download " + url + ": " + e);
			// A partly written file would be taken for the whole one next time.
			if (writing) {
				file.delete();
			}
			return null;
		} finally {
			release(httpget, httpclient);
		}
	}

	/**
	 * Sends a group created on this device to the server (POST Util.CREATE_GROUP). Parts: the
	 * group's name, description, type ("1" public), creator, member numbers and their admin flags
	 * (parallel comma lists), the creator's mobile number and user id, and the logo file as image1
	 * when the logo is a file on this device.
	 */
	public String createAGroup(GroupModel model, String mobileNo, Context context) {
		try {
			SharedPreferences prefs = context.getSharedPreferences("croplens", Context.MODE_PRIVATE);
			MultipartEntity entity = new MultipartEntity();
			entity.addPart("GroupName", new StringBody(String.valueOf(model.getGroupName()), Charset.forName("UTF-8")));
			entity.addPart("GroupDescription", new StringBody(String.valueOf(model.getGroupDescription()), Charset.forName("UTF-8")));
			entity.addPart("GroupType", new StringBody(model.isPublic() ? "1" : "0"));
			entity.addPart("GroupCreatedBy", new StringBody(String.valueOf(model.getGroupCreatedBy())));
			entity.addPart("Contacts", new StringBody(String.valueOf(model.getContacts())));
			entity.addPart("AdminContacts", new StringBody(String.valueOf(model.getAdminContacts())));
			entity.addPart("Mobilenumber", new StringBody(String.valueOf(mobileNo)));
			entity.addPart("UserId", new StringBody(prefs.getString("UserID", "")));
			if (model.getGroupLogo() != null) {
				File logo = new File(model.getGroupLogo());
				if (logo.isFile()) {
					entity.addPart("image1", new FileBody(logo));
				}
			}
			return sendRequest(entity, Util.CREATE_GROUP);
		} catch (Exception e) {
			Log.e(TAG, "createAGroup: " + e);
			return null;
		}
	}

	/** Asks the server for an access token with the token credentials (Util.getTokenEntity). */
	public String getToken() {
		return sendRequest(Util.getTokenEntity(), Util.URL_GET_TOKEN);
	}

	private String execute(String method, String url, HttpEntity entity) {
		HttpClient httpclient = null;
		HttpRequestBase request = null;
		try {
			if (method.equals("GET")) {
				request = new HttpGet(url);
			} else {
				HttpEntityEnclosingRequestBase withBody;
				if (method.equals("POST")) {
					withBody = new HttpPost(url);
				} else if (method.equals("PUT")) {
					withBody = new HttpPut(url);
				} else {
					withBody = new HttpDeleteWithBody(url);
				}
				withBody.setEntity(entity);
				request = withBody;
			}
			httpclient = newClient();
			HttpResponse httpResponse = httpclient.execute(request);
			HttpEntity resEntity = httpResponse.getEntity();
			int respcode = httpResponse.getStatusLine().getStatusCode();
			String body = "";
			if (resEntity != null) {
				InputStream input = resEntity.getContent();
				try {
					body = IOUtils.toString(input, "UTF-8");
				} finally {
					input.close();
				}
			}
			if (respcode == 200) {
				return body;
			}
			Log.d(TAG, respcode + " from " + method + " " + url + ": " + body);
			return "Invalid";
		} catch (Exception e) {
			Log.e(TAG, method + " " + url + ": " + e);
			return null;
		} finally {
			release(request, httpclient);
		}
	}

	private static HttpClient newClient() {
		DefaultHttpClient httpclient = new DefaultHttpClient();
		HttpParams params = httpclient.getParams();
		HttpConnectionParams.setConnectionTimeout(params, CONNECT_TIMEOUT);
		HttpConnectionParams.setSoTimeout(params, READ_TIMEOUT);
		return httpclient;
	}

	private static void release(HttpRequestBase request, HttpClient httpclient) {
		if (request != null) {
			request.abort();
		}
		if (httpclient != null) {
			httpclient.getConnectionManager().shutdown();
		}
	}

	/** HttpDelete cannot carry a body, so DELETE is sent through this request type. */
	private static class HttpDeleteWithBody extends HttpEntityEnclosingRequestBase {

		HttpDeleteWithBody(String url) {
			setURI(URI.create(url));
		}

		@Override
		public String getMethod() {
			return "DELETE";
		}
	}
}
