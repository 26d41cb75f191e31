/*
 * Shows the date range of locally stored statistics and lets the user fetch more from the server
 * or open a per-group view. onCreate reads the newest and oldest statistics dates from
 * DataBaseHandler and prints them. The "latest" and "oldest" buttons each run a StatisticsTask
 * with "TOP" or "OLD". When the task completes, it re-reads the matching date from the database to
 * refresh that one label. The skip button loads all groups into a multi-choice dialog whose OK
 * button launches CropLenseStatistics with the chosen group ids.
 */
package com.renrinex.croplense;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.renrinex.croplense.async.OnCompleteListener;
import com.renrinex.croplense.datahelper.DataBaseHandler;
import com.renrinex.croplense.groups.GroupStatsModel;
import com.renrinex.croplense.server.StatisticsTask;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

@SuppressLint("NewApi")
public class StatisticsActivity extends AppCompatActivity {

	Button latestButton;
	Button oldestButton;
	Button skipButton;
	
	TextView latesTextView;
	TextView oldTextView;
	Button deleteButton;
	/**
	 * Both arrays are rebuilt each time the group dialog opens and share indexes with the group
	 * list it was built from.
	 */
	String[] AlertDialogItems;
	boolean[] Selectedtruefalse;
	AlertDialog.Builder alertdialogbuilder;
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.statistics_activity);
		
		latestButton = (Button) findViewById(R.id.latest);
		oldestButton = (Button) findViewById(R.id.previous);
		skipButton = (Button) findViewById(R.id.skip);
		latesTextView = (TextView) findViewById(R.id.lastUpdated);
		oldTextView = (TextView) findViewById(R.id.oldest_records);
		deleteButton= (Button) findViewById(R.id.delete);
		// The button starts hidden, but its listener is still attached further down.
		deleteButton.setVisibility(View.GONE);
		DataBaseHandler dBH = new DataBaseHandler(getApplicationContext());
		// Passing true yields the newest statistics date and false the oldest, matching the two
		// labels that display them.
		Date dateOFCount = dBH.getTopDateOfStatistics(true);
		Date oldDate  = dBH.getTopDateOfStatistics(false);
		DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		String latestDate = dateFormat.format(dateOFCount);

		latesTextView.setText("last Updated on " + dateFormat.format(dateOFCount));
		oldTextView.setText("Analytics upto "+dateFormat.format(oldDate));
		
		// Yesterday is now minus exactly one day. Comparing the yyyy-MM-dd strings compares
		// calendar days only, so the latest button is hidden whenever the newest stored statistics
		// are dated yesterday.
		Date yesterday =new Date(System.currentTimeMillis()-DateUtils.DAY_IN_MILLIS);
		if (dateFormat.format(yesterday).equals(latestDate))
			latestButton.setVisibility(View.INVISIBLE);
		
		 
		latestButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The callback ignores Response and re-queries the database, so the label shows
				// whatever the task stored.
				StatisticsTask statisticsTask = new StatisticsTask(getApplicationContext(), new OnCompleteListener(){
					@Override
					public void onComplete(String Response) {
						if(StatisticsActivity.this != null){
							DataBaseHandler dBH = new DataBaseHandler(getApplicationContext());
							Date dateOFCount = dBH.getTopDateOfStatistics(true);
							DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
							latesTextView.setText("last Updated on " + dateFormat.format(dateOFCount));
						}
					}
					
				});
				// The argument picks which end of the range the task works on; only the "last
				// Updated" label is refreshed afterwards.
				statisticsTask.execute("TOP");
			}
		});
		
		skipButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				DataBaseHandler DBH = new DataBaseHandler(getApplicationContext());
				// The list order fixes the dialog's item order, and the OK handler maps index i
				// back to list.get(i).
				final ArrayList<GroupStatsModel> list = DBH.getAllGroupsOfStatistics();
				showDialogForGroups(list);
				
			}
		});
		
		oldestButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				StatisticsTask statisticsTask = new StatisticsTask(getApplicationContext(), new OnCompleteListener(){

					@Override
					public void onComplete(String Response) {
						if(StatisticsActivity.this != null){
							DataBaseHandler dBH = new DataBaseHandler(getApplicationContext());
							Date oldDate  = dBH.getTopDateOfStatistics(false);
							DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
							oldTextView.setText("Analytics upto "+dateFormat.format(oldDate));
						}
					}
					
				}); 
				
				// "OLD" pairs with refreshing the "Analytics upto" label, which shows the oldest
				// stored date.
				statisticsTask.execute("OLD");
			}
		});
		
		deleteButton.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				DataBaseHandler DBH = new DataBaseHandler(getApplicationContext());
				DBH.deleteTemporary();
				
			}
			
		});
	}

	/**
	 * Shows every group as an unticked multi-choice item. On OK, it joins the ids of the ticked
	 * groups into a comma-separated string and passes it to CropLenseStatistics under "GROUP_IDS".
	 */
	private void showDialogForGroups( final ArrayList<GroupStatsModel> list) {
		alertdialogbuilder = new AlertDialog.Builder(this);
		AlertDialogItems = new String[list.size()];
		Selectedtruefalse = new boolean[list.size()];

		

		for (int i = 0; i < list.size(); i++) {
			AlertDialogItems[i] = list.get(i).getGroupName();
			// Each time the dialog opens, every item starts unchecked.
			Selectedtruefalse[i] = false;
		}
		// The empty listener is enough because the dialog writes each tick back into the checked
		// array passed here, and the OK handler then reads that array.
		alertdialogbuilder.setMultiChoiceItems(AlertDialogItems,
				Selectedtruefalse, new DialogInterface.OnMultiChoiceClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which,
							boolean isChecked) {
					}

				});

		// Touching outside or pressing back does not close the dialog, so the user must choose OK
		// or Cancel.
		alertdialogbuilder.setCancelable(false);
		alertdialogbuilder.setTitle("Select Groups Here");
		alertdialogbuilder.setPositiveButton("OK",  new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				StringBuffer stringBuffer = new StringBuffer();
				for (int i = 0; i < Selectedtruefalse.length; i++) {
					boolean checked = Selectedtruefalse[i];
					if (checked) {
						stringBuffer.append(list.get(i).getGroupId()+",");
					}
				}

				Intent i = new Intent(StatisticsActivity.this,CropLenseStatistics.class);
				int len=stringBuffer.toString().length(); 
				String groups_ids=null;
				// drop the trailing comma
				if (len>0)
				{
					// For ticked ids 3 and 7, the buffer holds "3,7," with length 4, and
					// substring(0,3) gives "3,7".
					groups_ids=stringBuffer.toString().substring(0,len-1);  
				} 
				// When nothing was ticked, len is 0 and the extra is null.
				i.putExtra("GROUP_IDS", groups_ids);
				startActivity(i);
				
				

			}
		});
		// Cancel only dismisses the dialog and starts nothing.
		alertdialogbuilder.setNeutralButton("Cancel", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
			}
		});

		AlertDialog alertDialog = alertdialogbuilder.create();
		alertDialog.show();
	}
	
	
	
	
}
