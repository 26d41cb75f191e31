/*
 * Shows a list of SolutionObject entries as chat balloons. A row whose user id matches the
 * "UserID" stored in the "croplens" preferences sits on the right with the outgoing balloon; any
 * other row sits on the left with the incoming one. A row with no text solution shows a blank line
 * with an icon, and tapping it passes the entry's audio path to audioHandlermnager. That method
 * plays a copy found in the handler's compress directory through AudioPlayerService. Otherwise,
 * when online, it runs CreateAudioAsync, and onCompleteListener later starts the same service with
 * the path that task returns.
 */
package com.renrinex.croplense.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renrinex.croplense.R;
import com.renrinex.croplense.async.CreateAudioAsync;
import com.renrinex.croplense.async.OnCompleteListener;
import com.renrinex.croplense.notificationhandler.AudioPlayerService;
import com.renrinex.croplense.serialization.SolutionObject;
import com.renrinex.croplense.server.FileGenarateHandler;
import com.renrinex.croplense.utils.Log4j;
import com.renrinex.croplense.utils.Util;

import java.io.File;
import java.util.ArrayList;

public class Detailed_lens_view extends BaseAdapter {
	private LinearLayout layout;
	private LinearLayout layout_view;
	private SharedPreferences appSharedPrefs;
	private FileGenarateHandler handler;
	private Activity activity;
	private MediaPlayer mp;
	/**
	 * Static, so every instance shares one inflater, and each constructor call replaces it with
	 * one from its own activity.
	 */
	private static LayoutInflater inflater = null;
	private ArrayList<SolutionObject> values;
	private Activity context;
	public Detailed_lens_view(Activity activity,
			ArrayList<SolutionObject> values) {
		mp = new MediaPlayer();
		this.activity = activity;
		this.values = values;
		inflater = (LayoutInflater) this.activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Supplies the compress directory in which audio files are looked up and into which
		// CreateAudioAsync is told to write.
		handler = new FileGenarateHandler(this.activity);
		appSharedPrefs = activity.getSharedPreferences("croplens",
				Context.MODE_PRIVATE);
		context = activity;
	}

	public int getCount() {
		return values.size();
	}

	public Object getItem(int position) {
		return values.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call and convertView is ignored, so the views and
		// listeners set below belong to this row alone; layout and layout_view only keep the last
		// row built.
		View vi = inflater.inflate(R.layout.detailed_lens_view_inflate, null);
		layout = (LinearLayout) vi.findViewById(R.id.wrapper);
		layout_view = (LinearLayout) vi.findViewById(R.id.wrapper_dasd);
		TextView tvproblem = (TextView) vi.findViewById(R.id.tv_problemview);
		TextView tvname = (TextView) vi.findViewById(R.id.tv_problem_posted);
		TextView date = (TextView) vi
				.findViewById(R.id.duration_lens_data_solution);
		TextView seenUnseen = (TextView) vi
				.findViewById(R.id.seenUnseenState);
		seenUnseen.setTextSize(14);
		date.setTextSize(10);
		tvname.setTextSize(10);
		tvname.setPadding(6, 2, 2, 2);
		date.setPadding(2, 2, 2, 6);
		// When no "UserID" is stored, the default is the empty string, so only entries with an
		// empty user id count as the current user's.
		if (values
				.get(position)
				.getUserId()
				.equalsIgnoreCase(
						appSharedPrefs.getString("UserID",
								""))) {
			layout_view
					.setBackgroundResource(R.drawable.balloon_broadcast_outgoing_normal);
			layout.setGravity(Gravity.RIGHT);
			// A solution counts as missing when it is empty or the literal text "null" in any
			// case; only then is the row made clickable for audio.
			if (!values.get(position).getSolution().equalsIgnoreCase("")
					&& !values.get(position).getSolution()
							.equalsIgnoreCase("null"))
				tvproblem.setText(values.get(position).getSolution());
			else {
				tvproblem.setText(" ______________________");
				tvproblem.setTextColor(Color.BLUE);
				tvproblem.setTextSize(16);
				tvproblem.setCompoundDrawablesWithIntrinsicBounds(
						R.drawable.record_black, 0, 0, 0);
				// The listener captures this row's position, so a later tap reads the audio path
				// of the entry shown here.
				layout_view.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						String filename = values.get(position)
								.getSolutionAudioPath();
						audioHandlermnager(filename);
					}
				});
			}

			// Outgoing rows use the tag_me label with a space before the colon; the incoming
			// branch uses tag_by with no space.
			tvname.setText(context.getResources()
					.getString(R.string.tag_me)
					+ " :" + values.get(position).getReportedBy());
			// The string concatenation turns the date into text, so a null value is shown as
			// "null".
			date.setText("" + values.get(position).getSolvedDate());
			// Only a status equal to "Unseen", ignoring case, shows "Unseen". Any other value shows
			// a check mark.
			if (values.get(position).getSolutionStatus()
					.equalsIgnoreCase("Unseen"))
				seenUnseen.setText("Unseen");
			else
				seenUnseen.setText("\u2713");	

		} else {
			// Mirrors the outgoing branch, except for the left gravity, the incoming balloon, the
			// ic_voice_note icon and the tag_by label.
			layout_view
					.setBackgroundResource(R.drawable.balloon_incoming_overlay_pressed);
			layout.setGravity(Gravity.LEFT);
			if (!values.get(position).getSolution().equalsIgnoreCase("")
					&& !values.get(position).getSolution()
							.equalsIgnoreCase("null"))
				tvproblem.setText(values.get(position).getSolution());
			else {
				tvproblem.setText(" ______________________");
				tvproblem.setTextColor(Color.BLUE);
				tvproblem.setTextSize(16);
				tvproblem.setCompoundDrawablesWithIntrinsicBounds(
						R.drawable.ic_voice_note, 0, 0, 0);
				layout_view.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						String filename = values.get(position)
								.getSolutionAudioPath();
						audioHandlermnager(filename);

					}
				});
			}
			tvname.setText(context.getResources()
					.getString(R.string.tag_by)
					+ ":" + values.get(position).getReportedBy());
			date.setText("" + values.get(position).getSolvedDate());
			if (values.get(position).getSolutionStatus()
					.equalsIgnoreCase("Unseen"))
				seenUnseen.setText("Unseen");
			else
				seenUnseen.setText("\u2713");	
		}

		return vi;
	}

	/**
	 * Takes the text after the last "/" as the local file name, so "a/b/c.mp3" gives "c.mp3"; a
	 * path with no slash gives lastIndexOf -1, start index 0 and the whole string.
	 */
	private void audioHandlermnager(String filename) {
		String name = filename.substring(filename.lastIndexOf("/") + 1,
				filename.length());
		File file = new File(handler.getCompresDir(), name);
		// A local copy is played at once, with no network check.
		if (file.exists()) {
			Intent intent = new Intent(context, AudioPlayerService.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("URL", file.getAbsolutePath());
			context.startService(intent);

		} else {
			// Offline with no local copy, the only result is a toast; nothing is queued for later.
			if (Util.isOnline(context)) {
				// Passes the full remote path, the target directory and the bare name, so the task
				// can place its file where the exists() check above will find it on the next tap.
				CreateAudioAsync async = new CreateAudioAsync(
						activity, onCompleteListener, filename, handler
								.getCompresDir().getAbsolutePath(), name);

				async.execute();
			} else
				Util.toast(
						context,
						context.getResources().getString(
								R.string.internet_connection));
		}
	}

	/**
	 * Receives the path from CreateAudioAsync; a null or empty response means no file, and the
	 * user sees the file_not_avl_server toast.
	 */
	OnCompleteListener onCompleteListener = new OnCompleteListener() {

		public void onComplete(String Response) {

			if (Response != null && !Response.equals("")) {
				try {
					Intent intent = new Intent(context,
							AudioPlayerService.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.putExtra("URL", Response);
					context.startService(intent);
				} catch (Exception e) {
					// If starting the service fails, the user sees the invalid-format toast; a
					// Log4j carrying the message is thrown only when the message is non-null, and
					// it is caught at once, so nothing propagates.
					Util.toast(
							context,
							context.getResources().getString(
									R.string.InValid_file_format));
					try {
						String Message = e.getMessage();
						String ClassName = this.getClass().getSimpleName();
						if (Message != null && ClassName != null)
							throw new Log4j(ClassName, context, "EXCEPTION NAME"
									+ Message);
					} catch (Log4j f) {

					}
				}
			} else
				Util.toast(
						context,
						context.getResources().getString(
								R.string.file_not_avl_server));
		}
	};

}
