package com.renrinex.croplense.problemview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.renrinex.croplense.R;
import com.renrinex.croplense.adapters.Detailed_lens_view;
import com.renrinex.croplense.async.CreateAudioAsync;
import com.renrinex.croplense.async.OnCompleteListener;
import com.renrinex.croplense.datahelper.DataBaseHandler;
import com.renrinex.croplense.datahelper.InflateQuries;
import com.renrinex.croplense.notificationhandler.AudioPlayerService;
import com.renrinex.croplense.serialization.SolutionObject;
import com.renrinex.croplense.server.FileGenarateHandler;
import com.renrinex.croplense.utils.ActivityConst;
import com.renrinex.croplense.utils.JsonHelper;
import com.renrinex.croplense.utils.Log4j;
import com.renrinex.croplense.utils.Util;

import java.io.File;
import java.util.ArrayList;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;

/**
 * Lens detail: the report of extra "ProbId" as stored locally (reporter, date, description, crop
 * and the other details, photos, voice note) and its solution thread. Opening it marks the
 * report read; when online the read state is sent (api/UpdateSolutionStatus), the state of the
 * solutions still unseen asked for (api/GetSolutionsByReportID) and the thread refreshed from the
 * server (api/GetThread). Photos open in NewImageViewer, "add voice solution"
 * opens AddAudioSolution, share opens ShareAndBoomarkActivity.
 */
public class Lense_View extends Activity implements OnClickListener {

	private static final int REQUEST_AUDIO_SOLUTION = 1;

	private String probId;
	private String userId;
	private String langId;
	private String reportAudio;
	private ArrayList<String> imageUrls = new ArrayList<String>();
	private ArrayList<SolutionObject> solutions = new ArrayList<SolutionObject>();
	private Detailed_lens_view objSolutionAdapter;
	private GetSolHandlerObject objSolHandler;
	private DataBaseHandler objDB;
	private FileGenarateHandler objFileHandler;
	private SharedPreferences appSharedPrefs;

	private TextView tvReporter, tvDate, tvDescription, tvCrop, tvSoil, tvSeason, tvIrrigation, tvSeverity,
			tvPriority, tvAudio, tvNoSolutions;
	private LinearLayout llImages;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.lense_view);
		appSharedPrefs = getApplicationContext().getSharedPreferences("croplens", Context.MODE_PRIVATE);
		userId = appSharedPrefs.getString("UserID", "");
		langId = appSharedPrefs.getString("LANG_ID", "1");
		probId = getIntent().getStringExtra("ProbId");
		objDB = new DataBaseHandler(this);
		objFileHandler = new FileGenarateHandler(this);
		objSolHandler = new GetSolHandlerObject(this);

		ListView lvSolutions = (ListView) findViewById(R.id.lense_view_solutions);
		View details = LayoutInflater.from(this).inflate(R.layout.lense_view_details, lvSolutions, false);
		lvSolutions.addHeaderView(details, null, false);
		tvReporter = (TextView) details.findViewById(R.id.lense_view_reporter);
		tvDate = (TextView) details.findViewById(R.id.lense_view_date);
		tvDescription = (TextView) details.findViewById(R.id.lense_view_description);
		tvCrop = (TextView) details.findViewById(R.id.lense_view_crop);
		tvSoil = (TextView) details.findViewById(R.id.lense_view_soil);
		tvSeason = (TextView) details.findViewById(R.id.lense_view_season);
		tvIrrigation = (TextView) details.findViewById(R.id.lense_view_irrigation);
		tvSeverity = (TextView) details.findViewById(R.id.lense_view_severity);
		tvPriority = (TextView) details.findViewById(R.id.lense_view_priority);
		tvAudio = (TextView) details.findViewById(R.id.lense_view_audio);
		tvNoSolutions = (TextView) details.findViewById(R.id.lense_view_no_solutions);
		llImages = (LinearLayout) details.findViewById(R.id.lense_view_images);

		findViewById(R.id.lense_view_back).setOnClickListener(this);
		findViewById(R.id.lense_view_share).setOnClickListener(this);
		findViewById(R.id.lense_view_add_audio).setOnClickListener(this);
		tvAudio.setOnClickListener(this);

		objSolutionAdapter = new Detailed_lens_view(this, solutions);
		lvSolutions.setAdapter(objSolutionAdapter);

		bindReport();
		bindSolutions();
		// Opening the lens marks it read locally; the home tabs show read states, so they reload.
		objDB.addSeenUnseenState(probId, "true");
		appSharedPrefs.edit().putBoolean("REFRESH_GROUP", true).putBoolean("REFRESH_PUBLIC_LENSE", true)
				.putBoolean("REFRESH_CONTACTS", true).commit();
		if (Util.isOnline(this)) {
			// The tasks run one after another: the server marks the others' solutions seen, the
			// solutions still unseen here get their state from the server, then the thread is
			// fetched and shown.
			objSolHandler.sendSeenUnseen(probId, userId);
			objSolHandler.getUnSeenLense(Util.URL_GET_SEEN);
			fetchSolutions();
		}
	}

	/**
	 * Fills the details from tblReports, the attribute rows and the image rows of this report.
	 */
	private void bindReport() {
		Cursor cursor = null;
		try {
			SQLiteDatabase db = DataBaseHandler.openDataBase();
			cursor = db.rawQuery("select reportedby, reporteddate, reportcomments, reportaudiopath from tblReports"
					+ " where reportid = ?", new String[] { probId });
			if (cursor.moveToFirst()) {
				tvReporter.setText(cursor.getString(0));
				tvDate.setText(cursor.getString(1));
				tvDescription.setText(cursor.getString(2));
				reportAudio = cursor.getString(3);
			}
		} catch (Exception e) {
			logException(e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			DataBaseHandler.closedatabase();
		}

		tvCrop.setText(objDB.getCropFromID(probId, langId));
		tvSoil.setText(objDB.getLookUpvalueFromID(probId, langId, JsonHelper.LOOKUP_SOIL_ID));
		tvSeason.setText(objDB.getLookUpvalueFromID(probId, langId, JsonHelper.LOOKUP_SEASON_ID));
		tvIrrigation.setText(objDB.getLookUpvalueFromID(probId, langId, JsonHelper.LOOKUP_IRRIGATION_ID));
		tvSeverity.setText(objDB.getLookUpvalueFromID(probId, langId, JsonHelper.LOOKUP_SEVERITY_ID));
		tvPriority.setText(objDB.getLookUpvalueFromID(probId, langId, JsonHelper.LOOKUP_PRITORY_ID));

		// Both "" and the text "null" mean the report has no voice note.
		boolean hasAudio = reportAudio != null && !reportAudio.trim().equals("")
				&& !reportAudio.trim().equalsIgnoreCase("null");
		tvAudio.setVisibility(hasAudio ? View.VISIBLE : View.GONE);

		try {
			imageUrls = objDB.getImageURLS(InflateQuries.getReportImageURLS(probId));
			// A lens the server sent without images has one empty path stored; it has no photo to show.
			imageUrls.remove("");
		} catch (Exception e) {
			logException(e);
		}
		llImages.removeAllViews();
		int size = getResources().getDimensionPixelSize(R.dimen.lense_view_thumb_size);
		int margin = getResources().getDimensionPixelSize(R.dimen.lense_view_thumb_margin);
		for (int i = 0; i < imageUrls.size(); i++) {
			ImageView thumb = new ImageView(this);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
			params.setMargins(margin, margin, margin, margin);
			thumb.setLayoutParams(params);
			thumb.setScaleType(ImageView.ScaleType.CENTER_CROP);
			thumb.setOnClickListener(imageClick);
			Util.loadNetworkThumNail(this, thumb, imageUrls.get(i));
			llImages.addView(thumb);
		}
	}

	/**
	 * Shows the solutions stored for this report.
	 */
	private void bindSolutions() {
		solutions.clear();
		solutions.addAll(objSolHandler.getSolFromSQlite(probId));
		objSolutionAdapter.notifyDataSetChanged();
		tvNoSolutions.setVisibility(solutions.size() == 0 ? View.VISIBLE : View.GONE);
	}

	/**
	 * Asks the server for the thread of this report; the reply is stored and shown.
	 */
	private void fetchSolutions() {
		try {
			MultipartEntity entity = new MultipartEntity();
			entity.addPart("ReportID", new StringBody(probId));
			entity.addPart("UserId", new StringBody(userId));
			new AsyncCheckSol(this, solutionsListener, entity, Util.URL_GET_SOLUTION).execute();
		} catch (Exception e) {
			logException(e);
		}
	}

	private OnCompleteListener solutionsListener = new OnCompleteListener() {

		@Override
		public void onComplete(String result) {
			// AsyncCheckSol passes "" when the server could not be reached.
			if (result != null && !result.equals("")) {
				objSolHandler.insertSoluSQlite(result, probId);
				bindSolutions();
			}
		}
	};

	private OnClickListener imageClick = new OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(Lense_View.this, NewImageViewer.class);
			intent.putStringArrayListExtra(ActivityConst.IMAGE_VIEW, imageUrls);
			startActivity(intent);
		}
	};

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.lense_view_back) {
			finish();
		} else if (id == R.id.lense_view_share) {
			Intent intent = new Intent(this, ShareAndBoomarkActivity.class);
			intent.putExtra("probid", probId);
			intent.putExtra("UserId", userId);
			startActivity(intent);
		} else if (id == R.id.lense_view_add_audio) {
			Intent intent = new Intent(this, AddAudioSolution.class);
			intent.putExtra("ProbId", probId);
			startActivityForResult(intent, REQUEST_AUDIO_SOLUTION);
		} else if (id == R.id.lense_view_audio) {
			playReportAudio();
		}
	}

	/**
	 * AddAudioSolution returns the server's reply, the updated thread, which is stored and shown.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_AUDIO_SOLUTION && resultCode == RESULT_OK && data != null
				&& "Done".equals(data.getStringExtra("Audio"))) {
			objSolHandler.insertSoluSQlite(data.getStringExtra("Response"), probId);
			bindSolutions();
		}
	}

	/**
	 * Plays the report's voice note: a copy in the compress folder (named by the URL's last
	 * segment) is used when present, otherwise it is downloaded first.
	 */
	private void playReportAudio() {
		String name = reportAudio.substring(reportAudio.lastIndexOf("/") + 1);
		File file = new File(objFileHandler.getCompresDir(), name);
		if (file.exists()) {
			startPlayer(file.getAbsolutePath());
		} else if (Util.isOnline(this)) {
			new CreateAudioAsync(this, audioListener, reportAudio, objFileHandler.getCompresDir().getAbsolutePath(),
					name).execute();
		} else {
			Util.toast(this, getResources().getString(R.string.internet_connection));
		}
	}

	private OnCompleteListener audioListener = new OnCompleteListener() {

		@Override
		public void onComplete(String result) {
			if (result != null && !result.equals("")) {
				startPlayer(result);
			} else {
				Util.toast(Lense_View.this, getResources().getString(R.string.file_not_avl_server));
			}
		}
	};

	private void startPlayer(String path) {
		Intent intent = new Intent(this, AudioPlayerService.class);
		intent.putExtra("URL", path);
		startService(intent);
	}

	private void logException(Exception e) {
		try {
			String message = e.getMessage();
			String className = getClass().getSimpleName();
			if (message != null && className != null) {
				throw new Log4j(className, this, "EXCEPTION NAME" + message);
			}
		} catch (Log4j e1) {
		}
	}
}
