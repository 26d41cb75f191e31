/*
 * Shows the contact-share prompt with two choices. OK closes the prompt and opens the SyncContacts
 * screen. Later stores the current time under "contactSynctime" in the app's private preferences
 * and then closes. Touch handling swallows presses that land outside the window.
 */
package com.renrinex.croplense.utils;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.widget.TextView;

import com.renrinex.croplense.R;
import com.renrinex.croplense.sync.SyncContacts;

public class ContactSyncAlert extends FragmentActivity implements OnTouchListener {
	private TextView ok, later;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.share_prompt);

		ok = (TextView) findViewById(R.id.textView_ok_share);
		later = (TextView) findViewById(R.id.textView_later_share);

		ok.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// finish only marks this activity to close, so the startActivity call on the next
				// line still runs.
				finish();
				startActivity(new Intent(ContactSyncAlert.this, SyncContacts.class));
			}
		});

		later.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				SharedPreferences appSharedPrefs = ContactSyncAlert.this
						.getApplicationContext().getSharedPreferences(
								ActivityConst.SHARED_PREFS_NAME, Activity.MODE_PRIVATE);
				SharedPreferences.Editor prefsEditor = appSharedPrefs.edit();
				// Stores the time as milliseconds since the epoch, which other code can compare
				// against when deciding whether to prompt again.
				prefsEditor.putLong("contactSynctime", System.currentTimeMillis());
				// commit writes synchronously, so the timestamp is saved before the activity
				// finishes.
				prefsEditor.commit();
				finish();

			}
		});

	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returns true only for a press outside the bounds that Util.isOutOfBounds reports, which
		// consumes it; every other event passes on.
		if (event.getAction() == MotionEvent.ACTION_DOWN && Util.isOutOfBounds(event, this))
			return true;
		return false;
	}
}
