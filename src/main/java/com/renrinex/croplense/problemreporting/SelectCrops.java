/*
 * Lets the user pick one row from a database lookup and returns it to the caller. The query string
 * arrives in the "query" intent extra, DataBaseHandler.getFiledDetails runs it, and the names of
 * the returned rows are listed through MoreAdapter. Choosing a row finishes with RESULT_OK and a
 * two-element "Result" array holding the id as text and the name. The back label also finishes
 * with RESULT_OK, but sends two empty strings.
 */
package com.renrinex.croplense.problemreporting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.renrinex.croplense.R;
import com.renrinex.croplense.datahelper.DataBaseHandler;
import com.renrinex.croplense.serialization.FieldTypes;
import com.renrinex.croplense.utils.ExceptionHandler;
import com.renrinex.croplense.utils.Util;

import java.util.ArrayList;

@SuppressWarnings("rawtypes")
public class SelectCrops extends Activity {
	private ListView lvcounties;
	private TextView tvTitle;
	private TextView tvBack;
	private DataBaseHandler objDB;
	private ArrayAdapter adpCountires;
	/**
	 * Holds the names in the same order as arrFiledTypes, so one list position indexes both.
	 */
	private ArrayList<String> arrStrings;
	private ArrayList<FieldTypes> arrFiledTypes;
	private String strQuery;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.countries);
		objDB=new DataBaseHandler(getApplicationContext());
		lvcounties = (ListView) findViewById(R.id.lvcountries);
		tvTitle=(TextView)findViewById(R.id.list_view_county_usertype_otherselections);
		tvTitle.setVisibility(View.GONE);
		tvBack=(TextView)findViewById(R.id.back_new_CropSelection);
		tvBack.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {				
					Intent intent = new Intent();
					// An empty pair is still sent with RESULT_OK, so the caller writes blanks into
					// its field and stored values instead of keeping the previous choice.
					intent.putExtra("Result", new String[]{"",""});
					setResult(RESULT_OK, intent);
					finish();
			}
		});
		strQuery=getIntent().getStringExtra("query");
		arrStrings=new ArrayList<String>(); 
		try {
			arrFiledTypes=objDB.getFiledDetails(strQuery);
			
		}
		catch (Exception e) {
			ExceptionHandler.uncaughtException(this, e);
		}
	      // Copies only the names; the ids stay in arrFiledTypes and are read back by position
	      // when a row is clicked.
	      for(int i=0;i<arrFiledTypes.size();i++){
	        arrStrings.add(arrFiledTypes.get(i).getName());
		}
		lvcounties.setAdapter(new MoreAdapter(this, arrStrings));
		lvcounties.setOnItemClickListener(new OnItemClickListener() {	
		

			@Override
			public void onItemClick(AdapterView<?> adpView, View v, int position, long id) {
				Intent intent = new Intent();
				// The id is turned into text so that both entries fit in one String array: index 0
				// is the id and index 1 the name.
				intent.putExtra("Result", new String[]{Integer.toString(arrFiledTypes.get(position).getId()),arrFiledTypes.get(position).getName()});
				setResult(RESULT_OK, intent);
				finish();
			}
		});
	}

	// Consumes touches that land outside the window.
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return event.getAction() == MotionEvent.ACTION_DOWN && Util.isOutOfBounds(event, this);
	}
	
	// Back is ignored; the list is left through the back label or a selection.
	@Override
	public void onBackPressed() {
	}
	
	/**
	 * Shows one text row per string in holder. The list is the one passed in by the activity and
	 * is not copied.
	 */
	class MoreAdapter extends BaseAdapter {

		private Context context;
		private LayoutInflater inflater;
		private ArrayList<String> holder;

		public MoreAdapter(Context context, ArrayList<String> holder) {
			this.context = context;
			this.holder = holder;
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		@Override
		public int getCount() {
			return holder.size();
		}
		@Override
		public Object getItem(int position) {
			return holder.get(position).toString();
		}
		@Override
		public long getItemId(int position) {
			return 0;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates a row only when no recycled view is given; a recycled row keeps its layout
			// and only gets new text.
			if (convertView == null){
				convertView = inflater.inflate(R.layout.inflate_moreselection, null);
			}
			// A new ViewHolder is built on each call and is not attached to the view, so the
			// TextView is looked up every time.
			ViewHolder holder = new ViewHolder();
			holder.name = (TextView)convertView.findViewById(R.id.items_more_selections);
			holder.name.setText(this.holder.get(position));
			return convertView;
		}
	}
	
	public class ViewHolder {
		TextView name;
	}
}
