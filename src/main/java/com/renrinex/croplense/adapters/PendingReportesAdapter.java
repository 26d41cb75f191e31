/*
 * Lists pending reports whose ids are millisecond timestamps; each row shows "On:" and the date
 * derived from the id. Where a readable file exists, the row also shows the description from a
 * serialized SendLaterReport, read from a folder named after that id under the backup root.
 * Tapping a row opens ViewPendingLense with the id as the "FileID" extra.
 */
package com.renrinex.croplense.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renrinex.croplense.R;
import com.renrinex.croplense.problemreporting.ViewPendingLense;
import com.renrinex.croplense.serialization.SendLaterReport;
import com.renrinex.croplense.server.FileGenarateHandler;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.StreamCorruptedException;
import java.util.ArrayList;
import java.util.Date;

public class PendingReportesAdapter extends BaseAdapter {
	/**
	 * Each entry serves both as an epoch-millisecond value for the date and as the folder and file
	 * name of the report.
	 */
	private ArrayList<String> id;
	private Activity activity;
	private Context context;

	public PendingReportesAdapter(ArrayList<String> lenses, Context context,
			Activity activity) {
		this.id = lenses;
		this.activity = activity;
		this.context = context;
	}

	@Override
	public int getCount() {
		return id.size();
	}

	@Override
	public Object getItem(int position) {
		return id.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so item ids cannot tell rows apart.
		return 0;
	}

	@SuppressLint("ViewHolder")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		LayoutInflater inflater = (LayoutInflater) this.activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.pending_reportrs_layout, null);
		TextView reportName = (TextView) view
				.findViewById(R.id.pednijg_report_item);
		TextView reportDescrption = (TextView) view
				.findViewById(R.id.descrption_date);
		// Concatenation turns the Spanned result into plain text, so the row reads On: followed by
		// the date string.
		reportName.setText(Html
				.fromHtml("<html><b><font color='#0080FF'>On:</font></b></html>")
				+ getdateFromMillSec(id.get(position)));
		// The file is deserialized once for the null check and again for the text; if it cannot be
		// read, the layout's default description stays.
		if (getOtherDetailsFromFile(id.get(position)) != null) {
			reportDescrption.setText(getOtherDetailsFromFile(id.get(position))
					.getReportdescr());
		}
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity, ViewPendingLense.class);
				intent.putExtra("FileID", "" + id.get(position));
				activity.startActivity(intent);
			}
		});
		return view;
	}

	/**
	 * For id "123", this reads <backup root>/123/123.encrpt with Java object serialization,
	 * expecting a SendLaterReport.
	 */
	private SendLaterReport getOtherDetailsFromFile(String folderImage) {
		FileGenarateHandler handler = new FileGenarateHandler(activity);
		File moreinfo = new File(handler.rootBackupFolder() + "/" + folderImage
				+ "/", folderImage.concat(".encrpt"));

		SendLaterReport pendingObject = null;
		ObjectInputStream input = null;

		// Any read or class failure is printed and gives null, and the finally block closes the
		// stream whether or not reading succeeded.
		try {
			input = new ObjectInputStream(new FileInputStream(moreinfo));
			pendingObject = (SendLaterReport) input.readObject();

		} catch (StreamCorruptedException e) {
			e.printStackTrace();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} finally {
			try {
				if (input != null) {
					input.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return pendingObject;
	}

	/**
	 * The id must parse as a long, or NumberFormatException propagates out of getView;
	 * Date.toString formats in the device's default time zone.
	 */
	private String getdateFromMillSec(String millis) {
		return new Date(Long.parseLong(millis)).toString();
	}
}
