package com.renrinex.croplense.problemreporting;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrinex.croplense.R;
import com.renrinex.croplense.async.CreateAsyncHandler;
import com.renrinex.croplense.async.CreateBackUpAsync;
import com.renrinex.croplense.async.GetLensesAndMappings;
import com.renrinex.croplense.async.ImageStoreAsync;
import com.renrinex.croplense.async.OnCaptureCompleteListener;
import com.renrinex.croplense.async.OnCompleteListener;
import com.renrinex.croplense.datahelper.DataBaseHandler;
import com.renrinex.croplense.datahelper.InflateQuries;
import com.renrinex.croplense.problemview.NewImageViewer;
import com.renrinex.croplense.serialization.SendLaterReport;
import com.renrinex.croplense.serialization.TermAndCondition;
import com.renrinex.croplense.server.ApplicationConstants;
import com.renrinex.croplense.server.FileGenarateHandler;
import com.renrinex.croplense.utils.ActivityConst;
import com.renrinex.croplense.utils.FileZipping;
import com.renrinex.croplense.utils.JsonHelper;
import com.renrinex.croplense.utils.Log4j;
import com.renrinex.croplense.utils.Util;
import com.renrinex.homepage.CropLenseHomePageActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;

/**
 * The report hub: up to five photos (camera or gallery, compressed and kept in
 * ActivityConst.CompressImageURL), a voice note (ReportingAudioActivity), the details
 * (ReportingInfoActivity) and the recipients (ContactsActivity). Send zips the photos and
 * the voice note and posts them with the details to api/Lense; offline the report is saved as a
 * pending report instead, and the SMS-cost notice offers the SMS way.
 *
 * Extras: SHARE_MAIN (after sending, go to the home screen), GROUP_SHARE with GROUP_ID and
 * GROUP_NAME (the report goes to that group), USER_TYPE "PUBLIC" (a public report), CONTACT_NO (the
 * report goes to that contact unless other recipients are picked). Once a report
 * is sent the caller gets LENSE_INSERTED=true back.
 */
public class ReportingActivity extends Activity implements OnClickListener, OnCaptureCompleteListener {

	private static final int REQUEST_CAMERA = 1;
	private static final int REQUEST_GALLERY = 2;
	private static final int REQUEST_CONTACTS = 3;
	/** Longest side, in pixels, of a photo after compression. */
	private static final int MAX_IMAGE_SIDE = 1024;
	private static final int JPEG_QUALITY = 80;

	private ImageView[] objSlots = new ImageView[5];
	private TextView objHeader, objAudioState, objInfoState, objRecipientsState;
	private View objRecipientsRow;
	private FileGenarateHandler objFileHandler;
	private SharedPreferences appSharedPrefs;
	private TermAndCondition objTerms;

	private boolean isShareMain, isGroupShare, isPublic;
	private String groupId, groupName;
	/** Recipients returned by ContactsActivity: comma-terminated group ids and numbers. */
	private String strExperts = "", strContacts = "";
	/** The slot the next photo goes into, and the camera's output file. */
	private int pendingSlot = -1;
	private String captureFile;
	private LocationManager objLocationManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.reporting_layout);
		objFileHandler = new FileGenarateHandler(this);
		appSharedPrefs = getApplicationContext().getSharedPreferences("croplens", Context.MODE_PRIVATE);
		objTerms = new TermAndCondition(this);

		Intent intent = getIntent();
		isShareMain = intent.getBooleanExtra("SHARE_MAIN", false);
		isGroupShare = intent.getBooleanExtra("GROUP_SHARE", false);
		groupId = intent.getStringExtra("GROUP_ID");
		groupName = intent.getStringExtra("GROUP_NAME");
		isPublic = "PUBLIC".equals(intent.getStringExtra("USER_TYPE"));

		if (savedInstanceState == null) {
			// A new report starts empty: the callers do not clear what an earlier report left in
			// the shared statics.
			Util.clearExsistingDetails();
			// A contact's thread names its contact, recorded as ContactsActivity records a picked one.
			if (intent.getStringExtra("CONTACT_NO") != null) {
				strContacts = intent.getStringExtra("CONTACT_NO") + ",";
			}
		} else {
			pendingSlot = savedInstanceState.getInt("pendingSlot", -1);
			captureFile = savedInstanceState.getString("captureFile");
			strExperts = savedInstanceState.getString("experts", "");
			strContacts = savedInstanceState.getString("contacts", "");
		}

		objHeader = (TextView) findViewById(R.id.reporting_header);
		objSlots[0] = (ImageView) findViewById(R.id.reporting_image1);
		objSlots[1] = (ImageView) findViewById(R.id.reporting_image2);
		objSlots[2] = (ImageView) findViewById(R.id.reporting_image3);
		objSlots[3] = (ImageView) findViewById(R.id.reporting_image4);
		objSlots[4] = (ImageView) findViewById(R.id.reporting_image5);
		objAudioState = (TextView) findViewById(R.id.reporting_audio_state);
		objInfoState = (TextView) findViewById(R.id.reporting_info_state);
		objRecipientsState = (TextView) findViewById(R.id.reporting_recipients_state);
		objRecipientsRow = findViewById(R.id.reporting_recipients_row);

		for (int i = 0; i < objSlots.length; i++) {
			objSlots[i].setTag(Integer.valueOf(i));
			objSlots[i].setOnClickListener(this);
		}
		findViewById(R.id.reporting_close).setOnClickListener(this);
		findViewById(R.id.reporting_audio_row).setOnClickListener(this);
		findViewById(R.id.reporting_info_row).setOnClickListener(this);
		objRecipientsRow.setOnClickListener(this);
		findViewById(R.id.reporting_send).setOnClickListener(this);

		if (isGroupShare) {
			objHeader.setText(getResources().getString(R.string.reporting_header_group, groupName));
			objRecipientsRow.setVisibility(View.GONE);
		} else if (isPublic) {
			objHeader.setText(R.string.reporting_header_public);
			objRecipientsRow.setVisibility(View.GONE);
		} else {
			objHeader.setText(R.string.reporting_header);
		}

		if (appSharedPrefs.getBoolean("LOCATION_REQUIRED", false)) {
			if (appSharedPrefs.getBoolean("GPSTC", false)) {
				requestLocation();
			} else {
				// Agree stores GPSTC=true; disagree closes this screen.
				objTerms.showGpsTermsandCondtions();
			}
		}
		if (!appSharedPrefs.getBoolean("guide", false)) {
			// PendingReports clears "guide" when a new report starts; OK stores it again.
			objTerms.captureGuide();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The other report screens work on the shared statics, so the state is shown afresh.
		bindSlots();
		bindStates();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("pendingSlot", pendingSlot);
		outState.putString("captureFile", captureFile);
		outState.putString("experts", strExperts);
		outState.putString("contacts", strContacts);
	}

	@Override
	protected void onDestroy() {
		if (objLocationManager != null) {
			objLocationManager.removeUpdates(locationListener);
		}
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (v.getTag() instanceof Integer) {
			onSlotClick(((Integer) v.getTag()).intValue());
		} else if (id == R.id.reporting_close) {
			finish();
		} else if (id == R.id.reporting_audio_row) {
			startActivity(new Intent(this, ReportingAudioActivity.class));
		} else if (id == R.id.reporting_info_row) {
			startActivity(new Intent(this, ReportingInfoActivity.class));
		} else if (id == R.id.reporting_recipients_row) {
			startActivityForResult(new Intent(this, ContactsActivity.class), REQUEST_CONTACTS);
		} else if (id == R.id.reporting_send) {
			send();
		}
	}

	/**
	 * An empty slot asks for a photo source; a filled slot offers zoom and delete.
	 */
	private void onSlotClick(final int slot) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		if (ActivityConst.CompressImageURL[slot] == null) {
			builder.setTitle(R.string.reporting_add_photo);
			builder.setItems(R.array.reporting_image_sources, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					pendingSlot = slot;
					if (which == 0) {
						openCamera();
					} else {
						openGallery();
					}
				}
			});
		} else {
			builder.setItems(R.array.reporting_image_actions, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (which == 0) {
						zoomImage(slot);
					} else {
						deleteImage(slot);
					}
				}
			});
		}
		builder.show();
	}

	private void openCamera() {
		File file = new File(objFileHandler.getOriginalImageDir(), System.currentTimeMillis() + ".jpg");
		captureFile = file.getAbsolutePath();
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
		try {
			startActivityForResult(intent, REQUEST_CAMERA);
		} catch (ActivityNotFoundException e) {
			Util.toast(this, getResources().getString(R.string.reporting_no_camera));
		}
	}

	private void openGallery() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		try {
			startActivityForResult(intent, REQUEST_GALLERY);
		} catch (ActivityNotFoundException e) {
			Util.toast(this, getResources().getString(R.string.reporting_no_gallery));
		}
	}

	private void zoomImage(int slot) {
		ArrayList<String> images = new ArrayList<String>();
		images.add(ApplicationConstants.FILETAG
				+ new File(objFileHandler.getCompresDir(), ActivityConst.CompressImageURL[slot]).getAbsolutePath());
		Intent intent = new Intent(this, NewImageViewer.class);
		intent.putStringArrayListExtra(ActivityConst.IMAGE_VIEW, images);
		startActivity(intent);
	}

	private void deleteImage(int slot) {
		new File(objFileHandler.getCompresDir(), ActivityConst.CompressImageURL[slot]).delete();
		ActivityConst.CompressImageURL[slot] = null;
		bindSlots();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode != RESULT_OK) {
			return;
		}
		if (requestCode == REQUEST_CAMERA && captureFile != null) {
			File original = new File(captureFile);
			try {
				storeImage(readAll(new FileInputStream(original)));
			} catch (IOException e) {
				logException(e);
				Util.toast(this, getResources().getString(R.string.InValid_file_format));
			}
			// Only the compressed copy is kept.
			original.delete();
			captureFile = null;
		} else if (requestCode == REQUEST_GALLERY && data != null && data.getData() != null) {
			try {
				storeImage(readAll(getContentResolver().openInputStream(data.getData())));
			} catch (IOException e) {
				logException(e);
				Util.toast(this, getResources().getString(R.string.InValid_file_format));
			}
		} else if (requestCode == REQUEST_CONTACTS && data != null) {
			// ContactsActivity returns {numbers, group ids}, both comma-terminated.
			String[] recipients = data.getStringArrayExtra("Contacts");
			strContacts = recipients[0];
			strExperts = recipients[1];
			bindStates();
		}
	}

	/**
	 * Compresses the photo and lets ImageStoreAsync write it into the pending slot.
	 */
	private void storeImage(byte[] original) {
		byte[] compressed = compressImage(original);
		if (compressed == null || pendingSlot < 0) {
			Util.toast(this, getResources().getString(R.string.InValid_file_format));
			return;
		}
		String name = System.currentTimeMillis() + ".jpg";
		new ImageStoreAsync(this, this, name, compressed, objSlots[pendingSlot]).execute();
	}

	/**
	 * Scales the photo down so its longest side is at most MAX_IMAGE_SIDE and encodes it as JPEG;
	 * null when the bytes are no image.
	 */
	private byte[] compressImage(byte[] original) {
		BitmapFactory.Options bounds = new BitmapFactory.Options();
		bounds.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(original, 0, original.length, bounds);
		if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
			return null;
		}
		int sample = 1;
		while (Math.max(bounds.outWidth, bounds.outHeight) / (sample * 2) >= MAX_IMAGE_SIDE) {
			sample = sample * 2;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = sample;
		Bitmap bitmap = BitmapFactory.decodeByteArray(original, 0, original.length, options);
		if (bitmap == null) {
			return null;
		}
		int longest = Math.max(bitmap.getWidth(), bitmap.getHeight());
		if (longest > MAX_IMAGE_SIDE) {
			float scale = (float) MAX_IMAGE_SIDE / longest;
			Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
					Math.round(bitmap.getHeight() * scale), true);
			bitmap.recycle();
			bitmap = scaled;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out);
		bitmap.recycle();
		return out.toByteArray();
	}

	private byte[] readAll(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int count;
			while ((count = in.read(buffer)) != -1) {
				out.write(buffer, 0, count);
			}
			return out.toByteArray();
		} finally {
			in.close();
		}
	}

	/**
	 * ImageStoreAsync has written the compressed photo into the compress folder; the slot (the
	 * view's tag) now holds its name.
	 */
	@Override
	public void onComplete(String filePath, String fileName, ImageView view) {
		int slot = ((Integer) view.getTag()).intValue();
		ActivityConst.CompressImageURL[slot] = fileName;
		pendingSlot = -1;
		Util.loadDiskThumbnail(this, view, new File(objFileHandler.getCompresDir(), fileName));
	}

	private void bindSlots() {
		for (int i = 0; i < objSlots.length; i++) {
			if (ActivityConst.CompressImageURL[i] == null) {
				objSlots[i].setImageResource(R.drawable.reporting_add_photo);
			} else {
				Util.loadDiskThumbnail(this, objSlots[i],
						new File(objFileHandler.getCompresDir(), ActivityConst.CompressImageURL[i]));
			}
		}
	}

	private void bindStates() {
		objAudioState.setText(ApplicationConstants.AudioName != null ? R.string.reporting_voice_added
				: R.string.reporting_voice_none);
		if (ApplicationConstants.Value != null && !ApplicationConstants.Value.equals("")) {
			objInfoState.setText(ApplicationConstants.Value);
		} else if (ApplicationConstants.cropvalue != null && !ApplicationConstants.cropvalue.equals("")) {
			objInfoState.setText(ApplicationConstants.cropvalue);
		} else {
			objInfoState.setText(R.string.reporting_details_none);
		}
		int groups = splitList(strExperts).length;
		int contacts = splitList(strContacts).length;
		if (groups + contacts == 0) {
			objRecipientsState.setText(R.string.reporting_recipients_none);
		} else {
			objRecipientsState.setText(getResources().getString(R.string.reporting_recipients_count, groups, contacts));
		}
	}

	/** "a,b," gives {"a","b"}; "" gives {}. */
	private static String[] splitList(String list) {
		String trimmed = stripLast(list);
		return trimmed.equals("") ? new String[0] : trimmed.split(",");
	}

	/** Drops the trailing separator the recipient picker leaves. */
	private static String stripLast(String list) {
		if (list == null) {
			return "";
		}
		return list.endsWith(",") ? list.substring(0, list.length() - 1) : list;
	}

	private static String notNull(String value) {
		return value == null ? "" : value;
	}

	/**
	 * Zips the photos and the voice note, then posts the report when online, or keeps it as a
	 * pending report (PendingReports / ViewPendingLense send it later).
	 */
	private void send() {
		String compressDir = objFileHandler.getCompresDir().getAbsolutePath();
		ArrayList<String> files = new ArrayList<String>();
		for (int i = 0; i < ActivityConst.CompressImageURL.length; i++) {
			if (ActivityConst.CompressImageURL[i] != null) {
				files.add(compressDir + "/" + ActivityConst.CompressImageURL[i]);
			}
		}
		if (files.size() == 0) {
			Util.toast(this, getResources().getString(R.string.reporting_photo_required));
			return;
		}
		if (!isGroupShare && !isPublic && splitList(strExperts).length + splitList(strContacts).length == 0) {
			Util.toast(this, getResources().getString(R.string.please_select_to_whom));
			return;
		}
		if (ApplicationConstants.AudioName != null) {
			// AudioName already starts with "/".
			files.add(compressDir + ApplicationConstants.AudioName);
		}
		if (appSharedPrefs.getBoolean("LOCATION_REQUIRED", false) && appSharedPrefs.getBoolean("GPSTC", false)) {
			readLastLocation();
		}

		String zipPath = objFileHandler.createZipFolder().getAbsolutePath() + ApplicationConstants.CLZIP;
		new FileZipping(this).zip(files.toArray(new String[files.size()]), zipPath);
		ApplicationConstants.ZipFolder = zipPath;
		File zip = new File(zipPath);
		SendLaterReport report = prepareReport(zip);

		if (Util.isOnline(this)) {
			new CreateAsyncHandler(this, sendListener, prepareMultiPart(report, zip), Util.URL_POST_LENSE, true).execute();
		} else {
			// The pending folder's name must be a millisecond time: the pending list shows it as
			// the report's date.
			new CreateBackUpAsync(this, backupListener, report, String.valueOf(System.currentTimeMillis()), zip)
					.execute();
		}
	}

	/**
	 * Every field is a non-null string, as the pending-report screen and the multipart need.
	 * expert holds the recipients in three comma-separated slots (groups, contact numbers,
	 * public), each a colon-separated list or "0" for none; the pending-report screen names the
	 * groups from the first and the contacts from contact ("n1,n2").
	 */
	private SendLaterReport prepareReport(File zip) {
		String groups = isGroupShare ? notNull(groupId) : stripLast(strExperts);
		String contacts = isGroupShare || isPublic ? "" : stripLast(strContacts);
		String expert = (groups.equals("") ? "0" : groups.replace(",", ":")) + ","
				+ (contacts.equals("") ? "0" : contacts.replace(",", ":")) + "," + (isPublic ? "1" : "0");

		SendLaterReport report = new SendLaterReport();
		report.setUserId(appSharedPrefs.getString("UserID", ""));
		report.setFilename(zip);
		report.setReportdescr(notNull(ApplicationConstants.Value));
		report.setExperts(expert);
		report.setContact(contacts);
		report.setCrop(notNull(ApplicationConstants.croptype));
		report.setSoil(notNull(ApplicationConstants.soiltype));
		report.setIrrigation(notNull(ApplicationConstants.irrigationtype));
		report.setSeverity(notNull(ApplicationConstants.sevioritytype));
		report.setSeason(notNull(ApplicationConstants.seasontype));
		report.setPrority(notNull(ApplicationConstants.prioritytype));
		report.setLatitude(String.valueOf(ActivityConst.getInstance().getLatitude()));
		report.setLongitude(String.valueOf(ActivityConst.getInstance().getLongitude()));
		report.setExpertNames(isGroupShare ? notNull(groupName) : "");
		report.setContactNames(contacts);
		return report;
	}

	/**
	 * The same parts, in the same order, as a pending report is sent with.
	 */
	private MultipartEntity prepareMultiPart(SendLaterReport report, File zip) {
		MultipartEntity entity = null;
		try {
			entity = new MultipartEntity();
			entity.addPart(JsonHelper.REPORTING_FILE, new FileBody(zip));
			entity.addPart(JsonHelper.REPORTING_DESCR, new StringBody(report.getReportdescr(), Charset.forName("UTF-8")));
			entity.addPart(JsonHelper.REPORTING_USERID, new StringBody(report.getUserId()));
			entity.addPart(JsonHelper.REPORTING_EXPERT, new StringBody(report.getExpert()));
			entity.addPart(JsonHelper.REPORTING_CONTACT, new StringBody(report.getContact()));
			entity.addPart(JsonHelper.REPORTING_CROP, new StringBody(report.getCrop()));
			entity.addPart(JsonHelper.REPORTING_SOIL, new StringBody(report.getSoil()));
			entity.addPart(JsonHelper.REPORTING_IRRIGATION, new StringBody(report.getIrrigation()));
			entity.addPart(JsonHelper.REPORTING_SEVERITY, new StringBody(report.getSeverity()));
			entity.addPart(JsonHelper.REPORTING_SEASON, new StringBody(report.getSeason()));
			entity.addPart(JsonHelper.REPORTING_PRIORITY, new StringBody(report.getPrority()));
			entity.addPart(JsonHelper.REPORTING_LATITUDE, new StringBody(report.getLatitude()));
			entity.addPart(JsonHelper.REPORTING_LONGITUDE, new StringBody(report.getLongitude()));
		} catch (Exception e) {
			logException(e);
		}
		return entity;
	}

	/**
	 * null means the server could not be reached, "Invalid" a refused request; any other reply
	 * is a stored report.
	 */
	private OnCompleteListener sendListener = new OnCompleteListener() {

		@Override
		public void onComplete(String response) {
			if (response == null) {
				Util.toast(ReportingActivity.this, getResources().getString(R.string.server_problem));
			} else if (response.equals(JsonHelper.JSON_INVALID_RESP)) {
				Util.toast(ReportingActivity.this, getResources().getString(R.string.internet_connection));
			} else {
				Util.toast(ReportingActivity.this, getResources().getString(R.string.reported_successfully));
				Util.clearExsistingDetails();
				// The public, group and contact lists are read from the database, so the new lens
				// and its shares are fetched (every share type) before the caller reloads them.
				setResult(RESULT_OK, new Intent().putExtra("LENSE_INSERTED", true));
				DataBaseHandler objDB = new DataBaseHandler(ReportingActivity.this);
				String reportId = objDB.getSingleValue(InflateQuries.maxReportsQuery);
				new GetLensesAndMappings(ReportingActivity.this, lensesListener, Util.LENSES,
						appSharedPrefs.getString("UserID", ""), reportId, "1", 0, "").execute();
			}
		}
	};

	private OnCompleteListener lensesListener = new OnCompleteListener() {

		@Override
		public void onComplete(String result) {
			finishReport();
		}
	};

	private OnCompleteListener backupListener = new OnCompleteListener() {

		@Override
		public void onComplete(String result) {
			if (result == null) {
				Util.toast(ReportingActivity.this, getResources().getString(R.string.reporting_not_saved));
				return;
			}
			Util.toast(ReportingActivity.this, getResources().getString(R.string.reporting_saved_pending));
			Util.clearExsistingDetails();
			strExperts = "";
			strContacts = "";
			bindSlots();
			bindStates();
			// The report waits in PendingReports; the notice offers to ask by SMS meanwhile, so
			// this screen stays open under it.
			objTerms.chargerApply();
		}
	};

	private void finishReport() {
		if (isShareMain) {
			Intent intent = new Intent(this, CropLenseHomePageActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}
		finish();
	}

	/**
	 * Starts one location fix per enabled provider; the last known fix is used until one arrives.
	 */
	private void requestLocation() {
		objLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		readLastLocation();
		try {
			for (String provider : objLocationManager.getProviders(true)) {
				objLocationManager.requestSingleUpdate(provider, locationListener, null);
			}
		} catch (SecurityException e) {
			logException(e);
		}
	}

	private void readLastLocation() {
		LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		try {
			Location best = null;
			for (String provider : manager.getProviders(true)) {
				Location location = manager.getLastKnownLocation(provider);
				if (location != null && (best == null || location.getTime() > best.getTime())) {
					best = location;
				}
			}
			if (best != null) {
				ActivityConst.getInstance().setLatitude(best.getLatitude());
				ActivityConst.getInstance().setLongitude(best.getLongitude());
			}
		} catch (SecurityException e) {
			logException(e);
		}
	}

	private LocationListener locationListener = new LocationListener() {

		@Override
		public void onLocationChanged(Location location) {
			ActivityConst.getInstance().setLatitude(location.getLatitude());
			ActivityConst.getInstance().setLongitude(location.getLongitude());
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}
	};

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
