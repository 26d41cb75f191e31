/*
 * Shows reports waiting in the backup root folder. A subfolder counts as one pending report when
 * it holds a .encrpt and a .zip file that both carry the folder's own name. onResume rescans the
 * folder each time the screen returns, shows the count and list, and when none remain it sets the
 * "guide" preference to false and moves on to ReportingActivity with SHARE_MAIN set.
 */
package com.renrinex.croplense.problemreporting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import com.renrinex.croplense.R;
import com.renrinex.croplense.adapters.PendingReportesAdapter;
import com.renrinex.croplense.server.FileGenarateHandler;

import java.io.File;
import java.util.ArrayList;

/**
 * 
 * 
 * Activity to show pending reports
 * 
 *
 */
public class PendingReports extends Activity {

	private TextView close, notnow;
	private ListView pendingList;
	private TextView pendingCount;
	private SharedPreferences sharedPreferences;
	private ArrayList<String> ids = new ArrayList<String>();
	PendingReportesAdapter adapter;

	/**
	 * sets up the views and the close and not-now buttons
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.pending_list_layout);
		close = (TextView) findViewById(R.id.close_pending);
		notnow = (TextView) findViewById(R.id.btndone);
		pendingList = (ListView) findViewById(R.id.listView_pending_list);
		pendingCount = (TextView) findViewById(R.id.pending_lense_count);
		close.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Leaves this screen for ReportingActivity without the SHARE_MAIN extra that the
		// empty-list path in onResume adds.
		notnow.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				startActivity(new Intent(PendingReports.this, ReportingActivity.class));
			}
		});
	}

	/**
	 * ids is cleared first so that repeated onResume calls rebuild the list instead of appending
	 * duplicates.
	 */
	private void getPendingList() {
		ids.clear();
		FileGenarateHandler fileHandler = new FileGenarateHandler(PendingReports.this);
		File directory = new File(fileHandler.rootBackupFolder().getAbsolutePath());
		File[] fList = directory.listFiles();
		for (File folder : fList) {
			// Plain files in the root are skipped; only subfolders can be reports.
			if (folder.isDirectory()) {
				checkFileType(folder.getAbsolutePath());
			}
		}
	}

	/**
	 * adds the folder name to the pending ids if the folder holds both its
	 * .encrpt and .zip file.
	 */
	private void checkFileType(String file) {
		File folder = new File(file);
		// For a folder named 123 this checks for 123/123.encrpt and 123/123.zip; if either is
		// missing the folder is not listed.
		File detailsFile = new File(folder, folder.getName() + ".encrpt");
		File zipFile = new File(folder, folder.getName() + ".zip");
		if (detailsFile.exists() && zipFile.exists()) {
			ids.add(folder.getName());
		}
	}

	@Override
	protected void onResume() {
		// Rescanning here refreshes the list and count whenever the activity comes back to the
		// foreground.
		getPendingList();
		pendingCount.setText(Html
				.fromHtml("<html><b>" + "<font color='black'>" + ids.size() + "&nbsp;" + "<font color='black'>"
						+ "<b>" + "</html> " + getResources().getString(R.string.pending_report_aval)));
		if (ids.size() > 0) {
			adapter = new PendingReportesAdapter(ids, PendingReports.this, PendingReports.this);
			pendingList.setAdapter(adapter);
		} else {
			// With no pending reports left, "guide" in the croplens preferences is set to false,
			// committed synchronously, and this screen is replaced by ReportingActivity.
			sharedPreferences = getApplicationContext().getSharedPreferences("croplens", Context.MODE_PRIVATE);
			Editor edit = sharedPreferences.edit();
			edit.putBoolean("guide", false);
			edit.commit();
			finish();
			Intent in = new Intent(PendingReports.this, ReportingActivity.class);
			in.putExtra("SHARE_MAIN", true);
			startActivity(in);
		}
		super.onResume();
	}
}
