/*
 * Shows the "CurrentStatus" string from the starting Intent as a message, and the OK button closes
 * the screen.
 */
package com.renrinex.croplense;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class Sample extends Activity 
{
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.samplexml);
		Intent intent = getIntent();
		// The starting Intent must carry extras; getExtras returns null when it has none.
		Bundle bundle = intent.getExtras();
		TextView tv=(TextView)findViewById(R.id.tvmessage);
		Button OK=(Button)findViewById(R.id.btnok);
		tv.setText(bundle.getString("CurrentStatus"));
		OK.setOnClickListener(new View.OnClickListener() 
		{
			
			@Override
			public void onClick(View v) 
			{
				finish();
				
			}
		});
	}
}
