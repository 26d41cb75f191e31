/*
 * Builds three dialogs on the given Activity and stores the user's choices in the private
 * SharedPreferences file named croplens. The GPS terms dialog stores the GPSTC flag and finishes
 * the Activity on refusal or the back key. The SMS cost dialog opens the messaging app, and the
 * guide dialog stores the guide flag once acknowledged. Each dialog is shown without blocking, so
 * its result arrives later through a click listener, and all listeners share one editor field.
 */
package com.renrinex.croplense.serialization;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.renrinex.croplense.R;

/**
 * Shows the Terms and Condition, SMS cost and capture guide dialogs
 * 
 */

public class TermAndCondition
{

	private Activity context;
	/**
	 * Reassigned from appSharedPrefs.edit() in each listener before use, so it holds whichever
	 * editor was created last.
	 */
	private SharedPreferences.Editor editor;
	private SharedPreferences appSharedPrefs;

	public TermAndCondition(Activity cntx)
	{
		context = cntx;
		// Opened once here; every flag the dialogs write goes to this same preferences file.
		appSharedPrefs = cntx.getSharedPreferences(
				"croplens",
				Context.MODE_PRIVATE);
	}

	/**
	 * Display Terms and Condition Alert dialog
	 */
	public int showGpsTermsandCondtions()
	{
		AlertDialog.Builder alert = new AlertDialog.Builder(context);
		alert.setTitle(context.getResources().getString(R.string.terms_header));
		alert.setMessage(context.getResources()
				.getString(R.string.terms_message));

		// View to add a checkbox to the dialog
		View checkBoxView = View.inflate(context, R.layout.termandcond, null);
		CheckBox checkBox = (CheckBox) checkBoxView
				.findViewById(R.id.checkBox1);
		checkBox.setTextColor(Color.GREEN);
		checkBox.setGravity(100);
		// The checkbox is hidden, so the inflated view adds nothing visible and the dialog shows
		// only its title, message and two buttons.
		checkBox.setVisibility(View.GONE);

		alert.setView(checkBoxView);

		alert.setPositiveButton(
				context.getResources().getString(R.string.agree),
				new DialogInterface.OnClickListener()
				{

					@Override
					public void onClick(DialogInterface dlg, int which)
					{

						editor = appSharedPrefs.edit();
						editor.putBoolean("GPSTC",
								true);
						// commit() writes synchronously before the dialog closes, so reading GPSTC
						// right afterwards returns true.
						editor.commit();
						dlg.dismiss();

					}
				});
		alert.setNegativeButton(
				context.getResources().getString(R.string.disagree),
				new DialogInterface.OnClickListener()
				{

					@Override
					public void onClick(DialogInterface dlg, int which)
					{
						editor = appSharedPrefs.edit();
						editor.putBoolean("GPSTC",
								false);
						editor.commit();
						dlg.dismiss();
						context.finish();
					}
				});
		alert.setOnKeyListener(new DialogInterface.OnKeyListener()
		{
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event)
			{

				if (keyCode == KeyEvent.KEYCODE_BACK)
				{
					context.finish();

				}
				// Returning false also lets the dialog handle the key itself, so the back key
				// finishes the Activity and cancels the dialog without writing GPSTC.
				return false;
			}
		});

		alert.show();
		// show() returns at once, so this 0 comes back before the user answers and says nothing
		// about the choice.
		return 0;
	}

	public void chargerApply()
	{
		final Dialog alert = new Dialog(context);

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View dialoglayout = inflater.inflate(R.layout.conditions_apply, null);
		TextView headerMsg = (TextView) dialoglayout
				.findViewById(R.id.textView1_condition_header);
		TextView message = (TextView) dialoglayout
				.findViewById(R.id.textView1_condition_messgae);
		Button btnOk = (Button) dialoglayout
				.findViewById(R.id.button1_condition_ok);
		Button btnCancel = (Button) dialoglayout
				.findViewById(R.id.button1_condition_cancel);

		headerMsg.setText((context.getResources()
				.getString(R.string.alert_tag_header)));
		message.setText((context.getResources().getString(R.string.sms_cost)));

		alert.requestWindowFeature(Window.FEATURE_NO_TITLE);

		alert.setContentView(dialoglayout);
		// Touching outside cannot close this dialog; only Cancel or the back key does.
		alert.setCanceledOnTouchOutside(false);

		btnOk.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				Intent smsIntent = new Intent(Intent.ACTION_VIEW);
				smsIntent.setType("vnd.android-dir/mms-sms");
				// The empty address leaves the recipient to be filled in inside the messaging app,
				// and the message body comes from a string resource.
				smsIntent.putExtra("address", "");
				smsIntent.putExtra(
						"sms_body",
						context.getResources().getString(
								R.string.croplense_message));
				// The dialog is not dismissed here, so it stays open behind the messaging app.
				context.startActivity(smsIntent);

			}

		});

		btnCancel.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{

				alert.dismiss();
			}
		});

		alert.show();

	}

	public void captureGuide()
	{
		AlertDialog.Builder alert = new AlertDialog.Builder(context);
		alert.setTitle(context.getResources().getString(
				R.string.alert_tag_header));
		alert.setMessage(context.getResources().getString(R.string.info_guide));

		alert.setPositiveButton(
				context.getResources()
						.getString(R.string.alert_ok_button_tag),
				new DialogInterface.OnClickListener()
				{

					@Override
					public void onClick(DialogInterface dlg, int which)
					{

						dlg.dismiss();
						// Only the OK button writes guide=true; closing the dialog with the back
						// key stores nothing.
						editor = appSharedPrefs.edit();
						editor.putBoolean("guide", true);
						editor.commit();

					}
				});

		alert.show();
	}

}
