/*
 * Shows the about page: the app's label from the package manager and a version line made from
 * Util's version name and version code, with a button that only finishes the activity.
 */
package com.renrinex.croplense;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.renrinex.croplense.utils.Util;

/**
 * About page, opened from the dashboard menu: the app's name and its installed version.
 */
public class AboutUs extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because Android refuses window features once content
		// has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.about_us);

		TextView appName = (TextView) findViewById(R.id.about_app_name);
		TextView version = (TextView) findViewById(R.id.about_version);
		Button back = (Button) findViewById(R.id.about_back);

		appName.setText(getApplicationInfo().loadLabel(getPackageManager()));
		version.setText(getResources().getString(R.string.about_version,
				Util.getApplicationVersion(this), Util.getApplicationVersionCode(this)));

		back.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
	}
}
