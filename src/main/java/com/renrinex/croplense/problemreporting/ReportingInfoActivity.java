/*
 * Shows a problem-report detail form with a free-text description and six lookup fields (crop,
 * soil, irrigation, severity, priority, season), whose values are kept in static fields of
 * ApplicationConstants rather than in the activity. On creation the widgets are wired up and
 * loadFileds copies any stored values back in, so reopening the screen shows earlier choices.
 * Tapping a lookup field starts SelectCrops with a query built for the current language and a
 * request code from 0 to 5. onActivityResult maps that code back to the field and stores the
 * returned id and name. Done saves the trimmed description.
 */
package com.renrinex.croplense.problemreporting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renrinex.croplense.R;
import com.renrinex.croplense.datahelper.InflateQuries;
import com.renrinex.croplense.server.ApplicationConstants;
import com.renrinex.croplense.utils.ActivityConst;
import com.renrinex.croplense.utils.Util;

/**
 * Acts as the click listener for the six lookup fields and the add-more label; done and close use
 * their own anonymous listeners.
 */
public class ReportingInfoActivity extends Activity implements OnClickListener {

	private Button btnclose;
	private EditText descr,edtcroptype,edtsoiltype,edtirrigationtype,edtsevioritytype,edtprioritytype,edtseasontype;
	private Button done;
	private TextView tvaddmore;
	private LinearLayout lladdmorelayout;
	/**
	 * Fetched only when the add-more section is being expanded, to hide the keyboard first.
	 */
	private InputMethodManager imm;
	/**
	 * Reread on every lookup click, so a language id changed in the "croplens" file applies to the
	 * next picker opened.
	 */
	private SharedPreferences preferences;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.reporting_info_layout);
		descr = (EditText) findViewById(R.id.EditText_descrption_reporting);
		done = (Button) findViewById(R.id.done_info_more);				
		edtcroptype = (EditText)findViewById(R.id.edt_crop);
		edtsoiltype = (EditText)findViewById(R.id.edt_soiltype);
		edtirrigationtype = (EditText)findViewById(R.id.edt_irrigation);
		edtsevioritytype = (EditText)findViewById(R.id.edt_seviority);
		edtprioritytype = (EditText)findViewById(R.id.edt_priority);
		edtseasontype = (EditText)findViewById(R.id.edt_seasontype);
		edtcroptype.setOnClickListener(this);
		edtsoiltype.setOnClickListener(this);
		edtirrigationtype.setOnClickListener(this);
		edtsevioritytype.setOnClickListener(this);
		edtprioritytype.setOnClickListener(this);
		edtseasontype.setOnClickListener(this);
		tvaddmore=(TextView)findViewById(R.id.tvaddmore);	
		tvaddmore.setOnClickListener(this);
		lladdmorelayout=(LinearLayout)findViewById(R.id.lladdmore);		
		btnclose = (Button) findViewById(R.id.btnclose);
		done.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Trimmed text is stored even when empty, so an empty string rather than null
				// reaches loadFileds next time.
				ApplicationConstants.Value = descr.getText().toString().trim();
				finish();				
			}
		});
		
		btnclose.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Close discards the description by setting it to null, so the next loadFileds
				// leaves the description box at its layout default. The report's photos and voice
				// note, which clearExsistingDetails also drops, are kept.
				String[] images = ActivityConst.CompressImageURL;
				String audio = ApplicationConstants.AudioName;
				Util.clearExsistingDetails();
				ActivityConst.CompressImageURL = images;
				ApplicationConstants.AudioName = audio;
				ApplicationConstants.Value = null;
				finish();
			}
		});		
		// Must run after every findViewById above, since it writes into those widgets.
		loadFileds();

	}

	// Back is ignored; the screen is closed with its own buttons.
	@Override
	public void onBackPressed() {
	}

	// Consumes touches that land outside the window.
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return event.getAction() == MotionEvent.ACTION_DOWN && Util.isOutOfBounds(event, this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tvaddmore :
			// Toggles the extra section: when it is hidden the keyboard is hidden and the section
			// shown, otherwise the section is hidden again. The break in each branch stops
			// fall-through into the crop case.
			if(lladdmorelayout.getVisibility()==View.GONE){
				imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(tvaddmore.getWindowToken(), 0);
				lladdmorelayout.setVisibility(View.VISIBLE);
				break;
			}
			else{
				lladdmorelayout.setVisibility(View.GONE);
				break;
			}
		case R.id.edt_crop :
			// Request codes set here must match the branches in onActivityResult: 0 crop, 1 soil,
			// 2 season, 3 irrigation, 4 severity, 5 priority.
			preferences=getApplicationContext().getSharedPreferences("croplens", Context.MODE_PRIVATE);
			Intent intent= new Intent(getApplicationContext(), SelectCrops.class);
			intent.putExtra("query", InflateQuries.getCropTypes(preferences.getString("LANG_ID", "1")));
			startActivityForResult(intent,0);
			break;
		case R.id.edt_soiltype :
			preferences=getApplicationContext().getSharedPreferences("croplens", Context.MODE_PRIVATE);
			Intent intent2= new Intent(getApplicationContext(), SelectCrops.class);
			intent2.putExtra("query", InflateQuries.getSoilTypes(preferences.getString("LANG_ID", "1")));
			startActivityForResult(intent2,1);
			break;
		case R.id.edt_seasontype:
			preferences=getApplicationContext().getSharedPreferences("croplens", Context.MODE_PRIVATE);
			Intent intent3= new Intent(getApplicationContext(), SelectCrops.class);
			intent3.putExtra("query", InflateQuries.getSeasontype(preferences.getString("LANG_ID", "1")));
			startActivityForResult(intent3,2);
			break;
		case R.id.edt_irrigation :
			preferences=getApplicationContext().getSharedPreferences("croplens", Context.MODE_PRIVATE);
			Intent intent4= new Intent(getApplicationContext(), SelectCrops.class);
			intent4.putExtra("query", InflateQuries.getIrrigationType(preferences.getString("LANG_ID", "1")));
			startActivityForResult(intent4,3);
			break;
		case R.id.edt_seviority :
			preferences=getApplicationContext().getSharedPreferences("croplens", Context.MODE_PRIVATE);
			Intent intent5= new Intent(getApplicationContext(), SelectCrops.class);
			intent5.putExtra("query", InflateQuries.getSeviorityType(preferences.getString("LANG_ID", "1")));
			startActivityForResult(intent5,4);
			break;
		case R.id.edt_priority :
			preferences=getApplicationContext().getSharedPreferences("croplens", Context.MODE_PRIVATE);
			Intent intent6= new Intent(getApplicationContext(), SelectCrops.class);
			intent6.putExtra("query", InflateQuries.getPriorityType(preferences.getString("LANG_ID", "1")));
			startActivityForResult(intent6,5);
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode==0){
			String[] arrCountries=data.getExtras().getStringArray("Result");
			edtcroptype.setText(arrCountries[1]);
			ApplicationConstants.cropvalue=arrCountries[1];
			ApplicationConstants.croptype=arrCountries[0];
		}
		else if(requestCode==1){
			String[] arrCountries=data.getExtras().getStringArray("Result");
			edtsoiltype.setText(arrCountries[1]);
			ApplicationConstants.soilvlaue=arrCountries[1];
			ApplicationConstants.soiltype=arrCountries[0];
		}
		else if(requestCode==2){
			String[] arrCountries=data.getExtras().getStringArray("Result");
			edtseasontype.setText(arrCountries[1]);
			ApplicationConstants.seasonvalue=arrCountries[1];
			ApplicationConstants.seasontype=arrCountries[0];
		}
		else if(requestCode==3){
			String[] arrCountries=data.getExtras().getStringArray("Result");
			edtirrigationtype.setText(arrCountries[1]);
			ApplicationConstants.irrigationvalue=arrCountries[1];
			ApplicationConstants.irrigationtype=arrCountries[0];
		}
		else if(requestCode==4){
			String[] arrCountries=data.getExtras().getStringArray("Result");
			edtsevioritytype.setText(arrCountries[1]);
			ApplicationConstants.seviorityvalue=arrCountries[1];
			ApplicationConstants.sevioritytype=arrCountries[0];
		}
		else if(requestCode==5){
			String[] arrCountries=data.getExtras().getStringArray("Result");
			edtprioritytype.setText(arrCountries[1]);
			ApplicationConstants.priorityvalue=arrCountries[1];
			ApplicationConstants.prioritytype=arrCountries[0];
		}
	}
	
	
	/**
	 * Copies each non-null stored name into its box, so a null leaves the layout default. The ids
	 * in the ...type fields are not shown here. An empty string counts as non-null, so a value
	 * cleared through the picker's back label comes back blank.
	 */
	private void loadFileds(){
		if(ApplicationConstants.Value!=null){
			descr.setText(ApplicationConstants.Value);
		}
		if(ApplicationConstants.cropvalue!=null){
			edtcroptype.setText(ApplicationConstants.cropvalue);
		}
		if(ApplicationConstants.soilvlaue!=null){
			edtsoiltype.setText(ApplicationConstants.soilvlaue);
		}
		if(ApplicationConstants.seasonvalue!=null){
			edtseasontype.setText(ApplicationConstants.seasonvalue);
		}
		if(ApplicationConstants.irrigationvalue!=null){
			edtirrigationtype.setText(ApplicationConstants.irrigationvalue);
		}
		if(ApplicationConstants.seviorityvalue!=null){
			edtsevioritytype.setText(ApplicationConstants.seviorityvalue);
		}
		if(ApplicationConstants.priorityvalue!=null){
			edtprioritytype.setText(ApplicationConstants.priorityvalue);
		}
		
	}	
}
