/*
 * Shows a full-screen list of country names and hands the tapped one back to the calling activity.
 * Names and codes come from two string-array resources matched by index, and a click returns both
 * before closing.
 */
package com.renrinex.croplense;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.ListView;

public class Countries_Selection extends Activity{
	
	private ListView lvcounties;
	private String[] arrCountries, arrCodes;
	private ArrayAdapter<String> adpCountires;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.countries);
		
		lvcounties=(ListView)findViewById(R.id.lvcountries);
		arrCountries=getResources().getStringArray(R.array.countries);
		// Matched to arrCountries by index, so both arrays need the same order and at least as
		// many codes as names.
		arrCodes=getResources().getStringArray(R.array.country_codes);
		adpCountires=new ArrayAdapter<String>(getApplicationContext(),R.layout.country_inflate,arrCountries);
		lvcounties.setAdapter(adpCountires);
		
		lvcounties.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adpView, View v, int position,
					long id) {
				
				Intent in = new Intent();
				// The result extra holds {name, code}; for position 0 that is {arrCountries[0],
				// arrCodes[0]}.
				in.putExtra("Country",new String[]{arrCountries[position],arrCodes[position]});
				setResult(RESULT_OK,in);
				finish();
			}
		});
		
	}

	/*
	 * onKeyDown consumes the back key so the screen can only be left by picking a country
	 * */
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		switch (keyCode) {

		case KeyEvent.KEYCODE_BACK:
			return true;

		}
		// Other keys return false without calling the superclass handler.
		return false;

	}
}
