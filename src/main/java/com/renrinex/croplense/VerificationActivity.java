/*
 * Lets the user confirm a verification code before moving on to registration. onCreate records in
 * the "croplens" preferences that the app is on this page, pre-fills the field with any code
 * passed in the intent, and wires the buttons. Next compares the typed code with the "VCode"
 * stored in preferences and opens Registration on a match. The resend link posts the stored mobile
 * number and the device IMEI to the user-creation URL through CreateAsyncHandler.
 * onCompleteListener then saves the returned user fields, including a new VCode, back into the
 * same preferences.
 */
package com.renrinex.croplense;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.renrinex.croplense.async.CreateAsyncHandler;
import com.renrinex.croplense.async.OnCompleteListener;
import com.renrinex.croplense.utils.Log4j;
import com.renrinex.croplense.utils.Util;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONObject;

public class VerificationActivity extends Activity {

	private Button back, next;

	/**
	 * These fields are only filled from the server response in onCompleteListener.
	 */
	private transient String userId;
	private String Name, VCode, Email, State, MobileNumber;
	private String usertype;
	private SharedPreferences preferences;
	public EditText verifationFiled;
	private TextView textResend;

	private InputMethodManager imm;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.verification_layout);
		SharedPreferences appSharedPrefs = getApplicationContext()
				.getSharedPreferences("croplens", MODE_PRIVATE);
		// commit writes synchronously, so the page marker is saved before the layout is used.
		appSharedPrefs.edit().putString("WHICH_PAGE", "VERIFICATION").commit();
		verifationFiled = (EditText) findViewById(R.id.edt_verifcationCode_ly);
		next = (Button) findViewById(R.id.nextpr_ly_verification);
		back = (Button) findViewById(R.id.back_ly);
		textResend = (TextView) findViewById(R.id.resend_verificationcode);
		// If the intent carries no code, this is null and the field starts empty.
		VCode = getIntent().getStringExtra("VCODEBROADCAST");
		preferences = getApplicationContext().getSharedPreferences("croplens",
				MODE_PRIVATE);

		verifationFiled.setText(VCode);

		textResend.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				resendVeifactionCode();
			}
		});

		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				startActivity(new Intent(VerificationActivity.this,
						NewHomeActivity.class));
			}
		});

		next.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The check runs only against the code held in preferences; no server call is made
				// here.
				if (checkVerifcationCode()) {
					startActivity(new Intent(VerificationActivity.this,
							Registration.class));
				} else {
					verifationFiled.setError(Html
							.fromHtml("<font color=black>"+getResources().getString(
									R.string.invalid_verification_code)+"</font>"));
				}
			}
		});
	}

	private boolean checkVerifcationCode() {
		// When no code has been stored, the fixed fallback is compared instead.
		String vcode = preferences.getString("VCode", "@#$$%%~");
		// Only the typed text is trimmed here; the stored value was already trimmed when saved
		// from the response.
		if (vcode.equals(verifationFiled.getText().toString().trim()))
			return true;
		else
			return false;
	}

	@Override
	public void onBackPressed() {
		// Back closes this screen and sends the user to the home screen, not to the previous
		// activity.
		finish();
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}

	private void resendVeifactionCode() {

		// When offline, the method shows a toast and returns before any request is built.
		if (Util.isOnline(VerificationActivity.this)) {

			imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(verifationFiled.getWindowToken(), 0);
		} else {
			Util.toast(this,
					getResources().getString(R.string.internet_connection));
			return;
		}
		try {
			// The mobile number comes from preferences, trimmed, and is empty if none is saved.
			MultipartEntity entity = new MultipartEntity();

			entity.addPart(
					"Mobilenumber",
					new StringBody(preferences
							.getString("MobileNumber", "").trim()));
			
			entity.addPart("IMEI", new StringBody(
					Util.getDeviceIMEI(VerificationActivity.this)));

			// The server's reply is delivered to onCompleteListener below.
			CreateAsyncHandler createUserAsync = new CreateAsyncHandler(
					VerificationActivity.this, onCompleteListener, entity,
					Util.URL_USER_CREATION, true);
			createUserAsync.execute();
		} catch (final Exception ex) {
			
			// The exception message is wrapped in a Log4j that is thrown and caught at once. A
			// null message builds nothing.
			try {
				String Message = ex.getMessage();
				String ClassName = getClass().getSimpleName();
				if (Message != null && ClassName != null) {
					throw new Log4j(ClassName,
							VerificationActivity.this, "EXCEPTION NAME"
									+ Message);
				}
			} catch (Log4j e) {
				
			}
		}
	}

	// On Complete Listener
	OnCompleteListener onCompleteListener = new OnCompleteListener() {

		@Override
		public void onComplete(String Response) {
			// A null response means the request produced nothing, so only a server-problem toast
			// is shown.
			if (Response != null) {
				try {
					// "Sent" is replaced by the resend text in the finally block once this try
					// ends, whether it succeeds or fails.
					textResend.setText("Sent");
					textResend.setTextColor(Color.RED);
					SharedPreferences.Editor prefsEditor = preferences.edit();
					// getString throws if a key is missing, which jumps to the catch. Because
					// commit comes last, a failure saves none of the fields to preferences.
					JSONObject jsonObject = new JSONObject(Response);
					userId = jsonObject.getString("UserID");
					VCode = jsonObject.getString("VCode");
					Name = jsonObject.getString("Name");
					Email = jsonObject.getString("Email");
					usertype = jsonObject.getString("UserType");
					// A literal "null" name from the server is stored as an empty name and sets
					// status to "0".
					if (Name == null | Name.equals("null")) {
						Name = "";
						prefsEditor.putString("status", "0");
					}

					prefsEditor.putString("UserID", userId.trim());
					prefsEditor.putString("VCode", VCode.trim());
					prefsEditor.putString("Name", Name);
					prefsEditor.putString("Email", Email);
					// The same user type is saved under two keys.
					prefsEditor.putString("usertypename", usertype);
					prefsEditor.putString("UserType", usertype);
					prefsEditor.putString("1", "1");
					prefsEditor.commit();

				} catch (Exception ex) {
					try {
						String Message = ex.getMessage();
						String ClassName = getClass().getSimpleName();
						if (Message != null && ClassName != null) {
							throw new Log4j(ClassName,
									VerificationActivity.this, "EXCEPTION NAME"
											+ Message);
						}
					} catch (Log4j e) {
					} finally {
						textResend
								.setText(getResources().getString(
										R.string.resend_function));
						textResend.setTextColor(Color.RED);
					}
				} finally {
					textResend.setText(getResources().getString(
							R.string.resend_function));
					textResend.setTextColor(Color.RED);
				}
			} else {
				Util.toast(VerificationActivity.this, getResources()
						.getString(R.string.server_problem));
			}

		}

	};

}
