/*
 * Shows the app's settings screen and keeps each option in the private "croplens" preferences
 * file. onCreate loads the layout, opens the preferences and one shared editor, then calls
 * Initialize. Initialize finds the views, shows the stored values and attaches most of the
 * listeners. onCreate then adds listeners for the GPS, alert and contact boxes. Every change is
 * committed at once, so the save button only closes the screen. The floating menu box also starts
 * or stops FloatingService, and the language row opens SelectLanguage.
 */
package com.renrinex.croplense;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.renrinex.croplense.notificationhandler.FloatingService;

public class Settings extends Activity {
	private CheckBox cbgps;
	private CheckBox cbalerts;
	private CheckBox cbcontacts;
	private Button btnsave;
	private LinearLayout layout_language;
	private SharedPreferences appSharedPrefs;
	/**
	 * One editor is shared by all listeners; some listeners replace it with a fresh editor before
	 * writing, and each write is committed right away.
	 */
	private SharedPreferences.Editor prefeditor;
	private CheckBox chkdisclaimer;
	private CheckBox isServiceCheckBox;
	private CheckBox flotingmenu_checkbox;
	private EditText servicetime;
	private LinearLayout layout_ServiceCheckBox;
	private LinearLayout layout_ServiceTime;

	protected void onCreate(Bundle savedInstanceState) {

		// Android requires the no-title feature to be requested before setContentView adds
		// content, so these two calls must stay in this order.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.settings);
		super.onCreate(savedInstanceState);
		appSharedPrefs = getApplicationContext().getSharedPreferences("croplens", MODE_PRIVATE);
		prefeditor = appSharedPrefs.edit();
		// Initialize must run before the listeners below are attached, since it looks up the views
		// they use; it also sets the stored states while no listener is attached, so opening the
		// screen writes nothing.
		Initialize();

		btnsave.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// No save step is needed because each box commits its value as soon as it changes.
				finish();
			}
		});

		cbgps.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

				// Stores the box state under gpschecked; Initialize reads it back with a default
				// of true, so a first launch shows the box checked.
				if (isChecked) {
					prefeditor.putBoolean("gpschecked", true);
					prefeditor.commit();

				} else if (!isChecked) {
					prefeditor.putBoolean("gpschecked", false);
					prefeditor.commit();
				}

			}

		});
		cbalerts.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

				if (isChecked) {
					prefeditor.putBoolean("alertchecked", true);
					prefeditor.commit();

				} else if (!isChecked) {
					prefeditor.putBoolean("alertchecked", false);
					prefeditor.commit();


				}

			}

		});
		cbcontacts.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

				if (isChecked) {
					prefeditor.putBoolean("contactchecked", true);
					prefeditor.commit();

				} else if (!isChecked) {
					prefeditor.putBoolean("contactchecked", false);
					prefeditor.commit();


				}

			}

		});

	}

	private void Initialize() {
		btnsave = (Button) findViewById(R.id.btnsave);
		cbgps = (CheckBox) findViewById(R.id.cb_gps_enable);
		cbalerts = (CheckBox) findViewById(R.id.cb_alert_enable);
		cbcontacts = (CheckBox) findViewById(R.id.cb_contacts_enable);
		layout_language = (LinearLayout) findViewById(R.id.select_language);
		// With defaults of true, these three boxes start checked until the user changes them.
		cbgps.setChecked(appSharedPrefs.getBoolean("gpschecked", true));
		cbalerts.setChecked(appSharedPrefs.getBoolean("alertchecked", true));
		cbcontacts.setChecked(appSharedPrefs.getBoolean("contactchecked", true));
		chkdisclaimer = (CheckBox) findViewById(R.id.disclaime_under);
		// The disclaimer box starts unchecked when DISDIS has never been stored.
		chkdisclaimer.setChecked(appSharedPrefs.getBoolean("DISDIS", false));

		layout_ServiceCheckBox = (LinearLayout) findViewById(R.id.backgroundService);
		isServiceCheckBox = (CheckBox) findViewById(R.id.isService);
		servicetime = (EditText) findViewById(R.id.servicetime);
		layout_ServiceTime = (LinearLayout) findViewById(R.id.layout_ServiceTime);
		// The interval field cannot be typed into; it shows the stored interval, which changes
		// only through the dialog on layout_ServiceTime.
		servicetime.setEnabled(false);
		// The interval is stored as a string of minutes, with "15" used when the key is absent.
		servicetime.setText(appSharedPrefs.getString("BACKGROUND_SERVICE_INTERVAL", "15"));
		isServiceCheckBox.setChecked(appSharedPrefs.getBoolean("BACKGROUND_SERVICE", true));

		// Tapping the whole row flips the box; setChecked then also fires the box's own listener,
		// so the same value is committed twice.
		layout_ServiceCheckBox.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(isServiceCheckBox.isChecked())
				{
					isServiceCheckBox.setChecked(false);
					prefeditor.putBoolean("BACKGROUND_SERVICE", false).commit();
				}
				else
				{
					isServiceCheckBox.setChecked(true);
					prefeditor.putBoolean("BACKGROUND_SERVICE", true).commit();
				}

			}
		});
		isServiceCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isServiceCheckBox.isChecked())
				{
					prefeditor.putBoolean("BACKGROUND_SERVICE", true).commit();

				}
				else
				{

					prefeditor.putBoolean("BACKGROUND_SERVICE", false).commit();
				}

			}
		});
		layout_ServiceTime.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The interval dialog opens only while the background service box is checked;
				// otherwise the tap does nothing.
				if(isServiceCheckBox.isChecked())
				{

					AlertDialog.Builder alertDialog = new AlertDialog.Builder(Settings.this);
					alertDialog.setTitle(R.string.ServiceInterval);
					alertDialog.setMessage("In Minutes");

					final EditText input = new EditText(Settings.this);
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.MATCH_PARENT);
					input.setLayoutParams(lp);
					alertDialog.setView(input);
					// Number input limits the keyboard to digits, but an empty entry is still
					// accepted and stored as an empty string.
					input.setInputType(InputType.TYPE_CLASS_NUMBER);
					input.setText(appSharedPrefs.getString("BACKGROUND_SERVICE_INTERVAL", "15"));
					alertDialog.setPositiveButton("YES",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								// Saves the typed text as is and mirrors it into the read-only
								// field; for example, typing 30 stores "30" and the field shows
								// 30.
								prefeditor.putString("BACKGROUND_SERVICE_INTERVAL", input.getText().toString()).commit();
								servicetime.setText(input.getText().toString());
							}
						});
					alertDialog.setNegativeButton("NO",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.cancel();
							}

						});
					alertDialog.show();

				}
			}
		});
		layout_language.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(Settings.this, SelectLanguage.class));
			}
		});
		chkdisclaimer
		.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					prefeditor = appSharedPrefs.edit();
					prefeditor.putBoolean("DISDIS", true);
					prefeditor.commit();
				}
				// Unchecking the disclaimer clears DISASK as well as DISDIS; checking it leaves
				// DISASK as it was.
				if (!isChecked) {
					prefeditor = appSharedPrefs.edit();
					prefeditor.putBoolean("DISDIS", false);
					prefeditor.putBoolean("DISASK", false);
					prefeditor.commit();
				}

			}
		});

		flotingmenu_checkbox = (CheckBox) findViewById(R.id.floating_enable);
		// The stored state is set before the listener is attached, so showing it does not start or
		// stop the service.
		flotingmenu_checkbox.setChecked(appSharedPrefs.getBoolean("JSON_FLOTING_ENABLE", true));
		flotingmenu_checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					prefeditor = appSharedPrefs.edit();
					prefeditor.putBoolean("JSON_FLOTING_ENABLE", true);
					prefeditor.commit();
					// Each change both records the choice and starts or stops FloatingService to
					// match it.
					startService(new Intent(Settings.this, FloatingService.class));
				}
				if (!isChecked) {
					prefeditor = appSharedPrefs.edit();
					prefeditor.putBoolean("JSON_FLOTING_ENABLE", false);
					prefeditor.commit();
					stopService(new Intent(Settings.this, FloatingService.class));
				}

			}
		});

	}

}
