/*
 * Offers a share action for a problem report, whose id arrives in the launching intent as
 * "probid". Tapping share opens ReportingContactsActivity for a result. onActivityResult takes the
 * returned contacts array and checks connectivity, then sendSharedDeatilsToServer posts the report
 * id, contacts and expert groups as a multipart request through CreateAsyncHandler. The server
 * reply arrives in onCompleteListener, which shows a toast for success or for a server problem.
 * The bookmark view is hidden from the start.
 */
package com.renrinex.croplense.problemview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.TextView;

import com.renrinex.croplense.R;
import com.renrinex.croplense.async.CreateAsyncHandler;
import com.renrinex.croplense.async.OnCompleteListener;
import com.renrinex.croplense.problemreporting.ReportingContactsActivity;
import com.renrinex.croplense.utils.Log4j;
import com.renrinex.croplense.utils.Util;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;

public class ShareAndBoomarkActivity extends  Activity implements View.OnTouchListener  {
	private TextView bookmark , share;
	private  TextView btnClose ;
	private String probid;
	private String userdid;
	private SharedPreferences preferences;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.share_bookmark);
		btnClose=(TextView) findViewById(R.id.btnclose);
		share=(TextView) findViewById(R.id.textView_share_);
		bookmark=(TextView) findViewById(R.id.textView_bookmark_);
		preferences = getApplicationContext().getSharedPreferences("croplens",
				Context.MODE_PRIVATE);
		bookmark.setVisibility(View.GONE);
		userdid=getIntent().getStringExtra("UserId");
		 probid=getIntent().getStringExtra("probid");
		bookmark.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
			}
		});
		share.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent i = new Intent(getApplicationContext(), ReportingContactsActivity.class);
				// Request code 0 is the value onActivityResult checks to recognise this reply.
				startActivityForResult(i, 0);
				}
		});
		btnClose.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A null data intent produces no message at all.
		if (requestCode == 0  && data!=null) {
			Bundle b=data.getExtras();
			String[] arrcntacts=b.getStringArray("Contacts");
			
			if(arrcntacts.length>0){
				if(Util.isOnline(this)){
					// The first array entry is used as the expert list and the second as the
					// mobile numbers.
					sendSharedDeatilsToServer(arrcntacts[0], arrcntacts[1]);	
				}else{
					Util.toast(this, getResources().getString(R.string.internet_connection));
				}
				
			}else{
				
				Util.toast(this, getResources().getString(R.string.please_select_to_whom));
			}
			}
			
		}
	private void sendSharedDeatilsToServer(String experts , String mobilenumbers){
		// Drop the trailing separator from each list
		if (experts.length() > 0) {
			// Removes exactly one last character, whatever it is; an empty string is left as it
			// is, so substring cannot fail.
			experts = experts.substring(0, experts.length() - 1);
		}

		if (mobilenumbers.length() > 0) {
			mobilenumbers = mobilenumbers.substring(0, mobilenumbers.length() - 1);
		}

	    MultipartEntity entity = null;
		try {
			
			entity = new MultipartEntity();
			entity.addPart("ReportId", new StringBody(probid));
			entity.addPart("Contact", new StringBody(mobilenumbers));
			entity.addPart("ExpertGroup", new StringBody(experts));
	
		
			CreateAsyncHandler asyncTask = new CreateAsyncHandler(
					ShareAndBoomarkActivity.this,
					onCompleteListener, entity, Util.URL_GETSHARE_SYCN,
					true);
			// The reply is delivered to onCompleteListener rather than returned here.
			asyncTask.execute();

		} catch (Exception e2) {
			// A failure while building or starting the request is reported by constructing a Log4j
			// with the class name and message, which is thrown and caught at once; a null message
			// skips even that.
			try {
				String message = e2.getMessage();
				String classname = ShareAndBoomarkActivity.this.getClass()
						.getSimpleName();
				if (message != null && classname != null) {
					throw new Log4j(classname, ShareAndBoomarkActivity.this,
							"Exception Name" + message);
				}
			} catch (Log4j e) {
			}
		}
	
	}
	OnCompleteListener onCompleteListener = new OnCompleteListener() {

		@Override
		public void onComplete(String Response) {
			Log.d("Share", "" + Response);
			if (Response != null) {
				// Any reply containing the text "error" anywhere counts as a failure, and every
				// other non-null reply counts as success.
				if (Response.contains("error")) {
					Util.toast(
							ShareAndBoomarkActivity.this,
							getResources().getString(R.string.server_problem));
				} else {
					Util.toast(ShareAndBoomarkActivity.this,
							getResources().getString(R.string.share_done));
				}

			} else {
				Util.toast(ShareAndBoomarkActivity.this,
						getResources().getString(R.string.server_problem));
			}
		}
	};
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Only down events are passed to Util.isOutOfBounds, and its result decides whether the
		// touch is consumed; other actions are left unhandled.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			return Util.isOutOfBounds(event, this);
		}
		return false;
	}
	}
