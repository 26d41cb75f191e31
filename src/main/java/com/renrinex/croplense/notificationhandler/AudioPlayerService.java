/*
 * Plays a local audio file in an overlay window that the service adds through the WindowManager.
 * onStartCommand passes the "URL" extra to addPlayerLayout, which inflates the player layout,
 * wires the play and stop buttons and the seek bar, adds the view and starts playback through
 * audioHandlermnager. The MediaPlayer field mp is shared by all these paths and is replaced on
 * every play. Meanwhile mUpdateTimeTask polls it every 100 ms on the handler to refresh the time
 * labels and the bar. Tapping the overlay calls onDestroy, which stops polling, removes the view
 * and releases the player.
 */
package com.renrinex.croplense.notificationhandler;

import android.app.Service;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.IBinder;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.renrinex.croplense.R;
import com.renrinex.croplense.utils.Util;

import java.io.File;

/**
 * 
 * This is AudioPlayerService Class which play the audio inside WindowManager
 * 
 */
public class AudioPlayerService extends Service implements
		OnSeekBarChangeListener {
	/**
	 * Created with the service; audioHandlermnager releases and replaces it on every play, so
	 * callbacks must always read the current instance through this field.
	 */
	private MediaPlayer mp = new MediaPlayer();
	private Handler handler = new Handler();
	private Utilities utilities = new Utilities();
	private SeekBar bar;
	private TextView currentduration, totalduration;
	private View view;
	private ImageView play, stop;
	private LinearLayout closelayout;
	private WindowManager windowManager;
	/**
	 * The play and stop buttons set this before audioHandlermnager runs, and its value decides
	 * whether playback restarts or only stops.
	 */
	private boolean isPlaying = true;

	@Override
	public IBinder onBind(Intent intent) {
		// Returns null, so the service can only be started, not bound.
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A sticky restart after the system killed the service brings no intent: nothing to play.
		if (intent == null) {
			stopSelf();
			return START_NOT_STICKY;
		}
		addPlayerLayout(intent.getStringExtra("URL"));
		return START_STICKY;
	}

	@Override
	public void onCreate() {

	}

	@Override
	public void onDestroy() {
		// Also runs when the overlay is tapped, and again when the service then stops.
		// windowManager is cleared after removing the view and releasing the player, so a second
		// call does neither again.
		handler.removeCallbacks(mUpdateTimeTask);
		if (windowManager != null && mp.isPlaying()) {
			mp.stop();
		}
		if (windowManager != null) {
			windowManager.removeView(view);
			windowManager = null;
			mp.release();
		}
		this.stopSelf();
		super.onDestroy();
	}

	@SuppressWarnings("static-access")
	private void addPlayerLayout(final String Url) {
		// A second start while the overlay is showing removes the old view first. The label resets
		// touch that old view, which the newly inflated one then replaces.
		if (windowManager != null) {
			windowManager.removeView(view);
			currentduration.setText("0:00");
			totalduration.setText("0:00");

		}
		if (mp.isPlaying()) {
			mp.stop();
			currentduration.setText("0:00");
			totalduration.setText("0:00");
		}
		windowManager = (WindowManager) getSystemService(Service.WINDOW_SERVICE);
		WindowManager.LayoutParams params = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_PHONE,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
				PixelFormat.TRANSLUCENT);
		// Pinned to the top centre, with x and y nudging it 35 pixels from that spot.
		params.gravity = Gravity.TOP | Gravity.CENTER;
		params.x = 35;
		params.y = 35;
		LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		// Inflated with no parent; the params passed to addView size and place it.
		view = layoutInflater.inflate(R.layout.service_player_layout, null);
		play = (ImageView) view.findViewById(R.id.play_button_service);
		totalduration = (TextView) view.findViewById(R.id.cout_curent_serv);
		currentduration = (TextView) view.findViewById(R.id.tot_medi_count);
		bar = (SeekBar) view.findViewById(R.id.seekBar1_service);
		bar.setOnSeekBarChangeListener(this);
		stop = (ImageView) view.findViewById(R.id.play_pause);
		// Stop sets isPlaying false, so audioHandlermnager only stops the player. A later play
		// builds a fresh player and starts from the beginning.
		stop.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				isPlaying = false;
				stop.setVisibility(View.GONE);
				play.setVisibility(View.VISIBLE);
				audioHandlermnager(Url);
			}
		});
		play.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				isPlaying = true;
				stop.setVisibility(View.VISIBLE);
				play.setVisibility(View.GONE);
				audioHandlermnager(Url);
			}
		});
		windowManager.addView(view, params);
		// Tapping anywhere else on the overlay closes it by calling onDestroy directly.
		view.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				onDestroy();
			}
		});
		// Starts in the playing state: the stop button is visible, play is hidden, and playback
		// begins at once.
		isPlaying = true;
		stop.setVisibility(View.VISIBLE);
		play.setVisibility(View.GONE);
		audioHandlermnager(Url);

	}

	public void updateProgressBar() {
		// The task re-posts itself every 100 ms and keeps running until a seek-bar touch or the
		// service's end removes it.
		handler.postDelayed(mUpdateTimeTask, 100);
	}

	private Runnable mUpdateTimeTask = new Runnable() {
		public void run() {
			long totalDuration = mp.getDuration();
			long currentDuration = mp.getCurrentPosition();
			// Once the player has stopped, both values become 0. getProgressPercentage then
			// divides 0 by 0 as a double, giving NaN, and NaN's intValue is 0, so the bar resets
			// without an exception.
			if (!mp.isPlaying()) {
				totalDuration = 0;
				currentDuration = 0;
			}
			// Updating progress bar
			totalduration.setText(""
					+ utilities.milliSecondsToTimer(totalDuration));
			currentduration.setText(""
					+ utilities
							.milliSecondsToTimer(currentDuration));
			int progress = utilities.getProgressPercentage(
					currentDuration, totalDuration);
			bar.setProgress(progress);
			handler.postDelayed(this, 100);
		}
	};

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromTouch) {
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		// Stops polling so the task does not move the bar while the user drags it.
		handler.removeCallbacks(mUpdateTimeTask);
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		handler.removeCallbacks(mUpdateTimeTask);
		// Converts the bar's percentage back to milliseconds, seeks there, then resumes polling.
		int totalDuration = mp.getDuration();
		int currentPosition = utilities.progressToTimer(
				seekBar.getProgress(), totalDuration);
		// forward or backward to certain seconds
		mp.seekTo(currentPosition);
		// update timer progress again
		updateProgressBar();
	}

	private void audioHandlermnager(String Url) {
		play.setBackgroundResource(R.drawable.img_btn_pause);
		// The Url extra is used as a local file path; if the file is missing, only a toast is
		// shown.
		final File file = new File(Url);
		if (file.exists()) {
			try {
				// With isPlaying false the player is only stopped, not released; the next play
				// releases it.
				if (!isPlaying)
					mp.stop();
				else {
					if (mp.isPlaying()) {
						mp.stop();
					}

					// A new player is prepared from the file each time, so pressing play after
					// stop starts again from the beginning. The old one is released.
					mp.release();
					mp = new MediaPlayer();

					mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

						@Override
						public void onCompletion(MediaPlayer mp) {
							// The parameter shadows the field. When the track ends naturally, this
							// flips the buttons and stops the service, whose onDestroy then
							// removes the overlay.
							if (mp != null) {
								play.setVisibility(View.VISIBLE);
								stop.setVisibility(View.GONE);
								AudioPlayerService.this.stopSelf();
							}
						}

					});
					mp.setDataSource(file.getAbsolutePath());
					mp.prepare();
					mp.start();
					updateProgressBar();
				}

			} catch (Exception e) {
				// Failures from setDataSource or prepare are printed and swallowed, so the overlay
				// stays up with nothing playing.
				e.printStackTrace();

			}
		} else {
			Util.toast(getBaseContext(), getResources().getString(R.string.file_not_avl_server));
		}
	}

	protected class Utilities {
		public String milliSecondsToTimer(long milliseconds) {
			String finalTimerString = "";
			String secondsString = "";
			// Example: 3,725,000 ms gives hours 1, minutes 2 and seconds 5, shown as "1:2:05".
			// Minutes are not zero-padded, and the hour part appears only when it is nonzero, so
			// 75,000 ms shows as "1:15".
			int hours = (int) (milliseconds / (1000 * 60 * 60));
			int minutes = (int) (milliseconds % (1000 * 60 * 60))
					/ (1000 * 60);
			int seconds = (int) ((milliseconds % (1000 * 60 * 60)) % (1000 * 60) / 1000);
			if (hours > 0) {
				finalTimerString = hours + ":";
			}
			if (seconds < 10) {
				secondsString = "0" + seconds;
			} else {
				secondsString = "" + seconds;
			}
			finalTimerString = finalTimerString + minutes + ":"
					+ secondsString;

			return finalTimerString;
		}

		public int getProgressPercentage(long currentDuration, long totalDuration) {
			Double percentage = (double) 0;
			// Both values are cut to whole seconds before dividing, so 45,900 ms of 180,500 ms
			// becomes 45/180, which is 25.
			long currentSeconds = (int) (currentDuration / 1000);
			long totalSeconds = (int) (totalDuration / 1000);

			percentage = (((double) currentSeconds) / totalSeconds) * 100;

			return percentage.intValue();
		}

		public int progressToTimer(int progress, int totalDuration) {
			int currentDuration = 0;
			// Works in whole seconds, so the result is always a multiple of 1000 ms. For example,
			// 25 on a 180,500 ms track gives 45 s, returned as 45,000 ms.
			totalDuration = totalDuration / 1000;
			currentDuration = (int) ((((double) progress) / 100) * totalDuration);
			return currentDuration * 1000;
		}
	}

}
