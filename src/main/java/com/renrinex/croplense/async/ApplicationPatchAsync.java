/*
 * Checks the server for an application patch on a background thread and, when the reply offers
 * one, asks the user to install it. doInBackground posts the multipart entity to the URL through
 * WebService.sendRequestForApplicationPatch. onPostExecute runs on the UI thread and opens a
 * dialog unless the reply is null or contains the R.string.same text. The dialog's OK button reads
 * the patch URL from the JSON reply and passes it, with the package name and
 * ActivityConst.appPath, to ApplicationPatch.
 */
package com.renrinex.croplense.async;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import com.renrinex.application.ApplicationPatch;
import com.renrinex.croplense.R;
import com.renrinex.croplense.server.WebService;
import com.renrinex.croplense.utils.ActivityConst;
import com.renrinex.croplense.utils.Log4j;

import org.apache.http.entity.mime.MultipartEntity;
import org.json.JSONArray;
import org.json.JSONObject;

public class ApplicationPatchAsync extends AsyncTask<Void, Void, String> 
{
	private Activity activity = null;
	private Context context = null;
	private MultipartEntity entity ;
	private String URL ;
	
	public ApplicationPatchAsync(	Activity act , Context ctx , MultipartEntity entity ,String url)
	{
		this.activity = act;
		this.context = ctx;
		this.entity = entity;
		this.URL = url;
	}
	
	@Override
	protected String doInBackground(Void... params) 
	{
		WebService webServices = WebService.getInstance();
			String resp = webServices.sendRequestForApplicationPatch(entity, URL);
		return resp;
	}

	@Override
	protected void onPostExecute(String result) 
	{
		try{
		if( result != null && !result.contains(context.getResources().getString(R.string.same)))
		{
			showPatchAlert(result);
		}
		
		}catch(Exception e)
		{
			String Message=e.getMessage();
			String ClassName=this.getClass().getSimpleName();
			// Any failure here, including a resource lookup, becomes a Log4j built from the class
			// name, the activity and the message, which is caught at once so nothing leaves
			// onPostExecute.
			try {
				if(Message !=null && ClassName !=null)
				{
					throw new Log4j(ClassName, activity, "EXCEPTION NAME"+ Message);
				}
			}catch (Log4j e1) {
				
			}
		}
	}
	
	public void showPatchAlert(String result)
	{
		AlertDialog.Builder alert = new AlertDialog.Builder(context);
		alert.setTitle(context.getResources().getString(R.string.app_update_title));
		alert.setMessage(context.getResources().getString(R.string.app_update_message));
		// The dialog cannot be dismissed with the back button, so the user can only leave it
		// through the OK button.
		alert.setCancelable(false);
		alert.setPositiveButton(context.getResources().getString(R.string.alert_ok_button_tag), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dlg, int sumthin) 
			{
				try 
	        	{
					String appURL = "";
	        		JSONArray jsonArray = new JSONArray(result);
	        		
	        		// Only the last element's ApplicationPatchUrl survives the loop; an empty
	        		// array leaves appURL empty, and a missing key throws into the silent catch
	        		// below.
	        		for (int i=0; i < jsonArray.length(); i++)
	        		{
	        			JSONObject jsonObject = jsonArray.getJSONObject(i);
	        			appURL = jsonObject.getString("ApplicationPatchUrl");
	        		}
					ApplicationPatch objAppPatch = new ApplicationPatch(context.getPackageName(), ActivityConst.appPath,
							appURL, context);
					objAppPatch.callApplicationPatch();
	        	} catch(Exception ex)
	        	{
	        	}
			}
		});
		alert.show();
	}
}
