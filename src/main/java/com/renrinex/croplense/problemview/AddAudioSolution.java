/*
 * Drives a record, stop, play and upload screen for a spoken answer to one problem. Record builds
 * a MediaRecorder that writes AAC audio to a timestamped file in the compress directory, and it
 * keeps the file name in the shared ApplicationConstants.AudioName. Stop finishes the file and
 * reveals Done, and Play replays it through a MediaPlayer. Done zips that file into CL.zip, keeps
 * the zip path in ApplicationConstants.ZipFolder, and posts it with the problem id and the stored
 * user id. A reply that parses as a JSON array returns RESULT_OK to the caller. Done appears only
 * after a recording, so objFile and AudioName are already set when it runs.
 */
package com.renrinex.croplense.problemview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.renrinex.croplense.R;
import com.renrinex.croplense.async.CreateAsyncHandler;
import com.renrinex.croplense.async.OnCompleteListener;
import com.renrinex.croplense.server.ApplicationConstants;
import com.renrinex.croplense.server.FileGenarateHandler;
import com.renrinex.croplense.utils.FileZipping;
import com.renrinex.croplense.utils.Log4j;
import com.renrinex.croplense.utils.Util;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONArray;
import org.json.JSONException;

/*
 * This activity records an audio solution and posts it to the server with the problem id.
 */
public class AddAudioSolution extends Activity implements View.OnClickListener, View.OnTouchListener {
	private Button startRecBtn, stopRecBtn, playBtn, btnclose, btndone;
	private MediaRecorder recorder = null;
	/**
	 * Full path of the current recording, built in startRecording from the compress directory plus
	 * AudioName; it is null until the first recording.
	 */
	private String FILE_PATH_NAME = null;
	private MediaPlayer player = null;
	/**
	 * Set true as soon as startRecording runs and reset only when prepare, start or stop fails;
	 * the Stop and Play branches depend on it, and Done becomes visible only through it.
	 */
	private boolean hasRecording = false;
	private SharedPreferences preferences;

	private ImageView imageView;
	private TextView recordingstate;
	private TextView textHint, textCount;

	int time = 120;

	private boolean taskFlag = false;
	/**
	 * True once a recording has been stopped, false again when a new one starts.
	 */
	private boolean recordflag = false;

	/**
	 * Comes from the "ProbId" extra, and the upload sends it as the ReportID field.
	 */
	private String probId;
	private Timer timer;
	private TimerTask task;

	/**
	 * Rebuilt at every recording start; Done reads its compress and zip directories from it.
	 */
	private FileGenarateHandler objFile;
	private String EXSISTINGAUDIO;
 
	private String audionameis;

	/**
	 * The first screen shows only Record and the hint; Stop, Play, Done and the progress image
	 * stay hidden until the recording steps reveal them.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.reporting_audio_layout);

		startRecBtn = (Button) findViewById(R.id.button_startRecordBtn);
		stopRecBtn = (Button) findViewById(R.id.button_stopRecordBtn);
		playBtn = (Button) findViewById(R.id.button_playBtn);
		imageView = (ImageView) findViewById(R.id.recorderprogress);
		recordingstate = (TextView) findViewById(R.id.recording_state);
		btndone = (Button) findViewById(R.id.btndone);
		btnclose = (Button) findViewById(R.id.btnclose);
		startRecBtn.setOnClickListener(this);
		stopRecBtn.setOnClickListener(this);
		playBtn.setOnClickListener(this);
		btndone.setVisibility(View.GONE);

		textHint = (TextView) findViewById(R.id.text3);
		textCount = (TextView) findViewById(R.id.text);
		textCount.setText("");

		Intent intent = getIntent();
		probId = intent.getStringExtra("ProbId");

		imageView.setVisibility(View.GONE);
		imageView.setVisibility(View.GONE);
		textHint.setVisibility(View.VISIBLE);
		textHint.setText(getResources().getString(R.string.please_clcik_record));
		startRecBtn.setVisibility(View.VISIBLE);
		stopRecBtn.setVisibility(View.GONE);
		playBtn.setVisibility(View.GONE);

		// The same "croplens" file from which the upload reads UserID.
		preferences = getApplicationContext().getSharedPreferences("croplens", Context.MODE_PRIVATE);

		btnclose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Close cancels any pending timer work and clears the shared audio name, then
				// finishes without uploading.
				if (timer != null) {
					timer.cancel();
				}
				if (task != null) {
					task.cancel();
				}
				ApplicationConstants.AudioName = null;
				finish();
			}
		});

		btndone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (Util.isOnline(AddAudioSolution.this)) {
					FileZipping fileZipping = new FileZipping(AddAudioSolution.this);
					// AudioName already begins with "/", so this is the same path FILE_PATH_NAME
					// holds, for example "<compress dir>/123456.mp3".
					String[] paths = { objFile.getCompresDir().getAbsolutePath() + ApplicationConstants.AudioName };
					// The archive always goes to the same CL.zip path in the zip folder.
					fileZipping.zip(paths, objFile.createZipFolder().getAbsolutePath() + "/" + "CL.zip");
					ApplicationConstants.ZipFolder = objFile.createZipFolder().getAbsolutePath() + "/" + "CL.zip";
					// That same zip is uploaded with an empty solution description.
					postSolutionDetails(new File(ApplicationConstants.ZipFolder), probId, "");
				} else {
					Util.toast(AddAudioSolution.this, getResources().getString(R.string.internet_connection));
				}
			}
		});
		btndone.setVisibility(View.GONE);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_startRecordBtn:
			// Recording starts only if Util.memoryCheck passes; otherwise a toast shows and
			// nothing else changes.
			if (!Util.memoryCheck(getApplicationContext())) {
				Util.toast(getApplicationContext(), getResources().getString(R.string.not_enough_memory));
			} else {
				startRecording();
			}
			break;
		case R.id.button_stopRecordBtn:
			stopRecording();
			break;
		case R.id.button_playBtn:
			playRecodrAudio();
			break;
		}
	}

	/**
	 * Frees the microphone and the player whenever the screen loses focus. A recording in progress
	 * is stopped first so its file is finished; when stop() fails there is no file, and hasRecording goes
	 * back to false. With recorder null, a later stop skips recorder.stop().
	 */
	protected void onPause() {
		if (recorder != null) {
			try {
				recorder.stop();
			} catch (RuntimeException e) {
				hasRecording = false;
			}
			recorder.release();
			recorder = null;
		}
		if (player != null) {
			player.release();
			player = null;
		}
		super.onPause();
	}

	/**
	 * Shows Mesg in the state label and starts the frame animation on the image background. With
	 * state 0 the posted runnable stops the animation right after starting it. Posting defers the
	 * start until the view's queue runs.
	 */
	private void animation(int state, String Mesg) {
		recordingstate.setText("" + Mesg);
		recordingstate.setTextColor(Color.BLACK);
		imageView.setBackgroundResource(R.drawable.progress);
		final AnimationDrawable progressAnimation = (AnimationDrawable) imageView.getBackground();
		imageView.post(new Runnable() {
			public void run() {
				if (progressAnimation != null) {
					progressAnimation.start();
				}
				if (state == 0) {
					progressAnimation.stop();
				}
			}
		});
	}

	/**
	 * A touch-down that Util.isOutOfBounds reports as outside the window is consumed by returning
	 * true, and every other event returns false.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (Util.isOutOfBounds(event, this))
				return true;
		}
		return false;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return false;
	}

	/*
	 * This method is used for to play the record file.
	 */
	private void playRecodrAudio() {

		if (timer != null) {
			timer.cancel();
		}
		if (task != null) {
			task.cancel();
		}
		// hasRecording becomes true only when startRecording runs, so Play before any recording shows
		// no_file.
		if (!hasRecording) {
			Util.toast(getApplicationContext(), getResources().getString(R.string.no_file));
		} else {
			recordingstate.setText("");
			playBtn.setVisibility(View.GONE);
			startRecBtn.setVisibility(View.GONE);
			// A fresh player is built for each playback; it is the one Stop checks and onPause
			// releases.
			player = new MediaPlayer();
			try {
				player.setDataSource(FILE_PATH_NAME);
				player.prepare();
				player.start();
				// When playback completes, only Play is visible again, so the user can replay or
				// use Done.
				player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

					@Override
					public void onCompletion(MediaPlayer mp) {

						recordingstate.setText(getResources().getString(R.string.done_or_record));

						playBtn.setVisibility(View.VISIBLE);
						stopRecBtn.setVisibility(View.GONE);
						startRecBtn.setVisibility(View.GONE);

					}
				});
			} catch (IllegalArgumentException e) {
				try {
					String Message = e.getMessage();
					String ClassName = getClass().getSimpleName();
					if (Message != null && ClassName != null) {
						throw new Log4j(ClassName, this, "EXCEPTION NAME" + Message);
					}
				} catch (Log4j e1) {

				}
			} catch (SecurityException e) {
				try {
					String Message = e.getMessage();
					String ClassName = getClass().getSimpleName();
					if (Message != null && ClassName != null) {
						throw new Log4j(ClassName, this, "EXCEPTION NAME" + Message);
					}
				} catch (Log4j e1) {

				}
			} catch (IllegalStateException e) {
				try {
					String Message = e.getMessage();
					String ClassName = getClass().getSimpleName();
					if (Message != null && ClassName != null) {
						throw new Log4j(ClassName, this, "EXCEPTION NAME" + Message);
					}
				} catch (Log4j e1) {

				}
			} catch (IOException e) {
				try {
					String Message = e.getMessage();
					String ClassName = getClass().getSimpleName();
					if (Message != null && ClassName != null) {
						throw new Log4j(ClassName, this, "EXCEPTION NAME" + Message);
					}
				} catch (Log4j e1) {

				}
			} finally {
				// Whether or not playback started, Stop is shown so it can halt the player.
				startRecBtn.setVisibility(View.GONE);
				stopRecBtn.setVisibility(View.VISIBLE);
			}
		}
	}

	/*
	 * This method is used for to stop the record
	 */
	private void stopRecording() {
		if (timer != null) {
			timer.cancel();
		}
		if (task != null) {
			task.cancel();
		}
		try {
			// With no recording only the no_file toast shows, but finally still swaps Stop for
			// Play.
			if (!hasRecording) {
				Util.toast(getApplicationContext(), getResources().getString(R.string.no_file));
			} else {
				// A playing player is stopped with a toast. A player that has already finished
				// gives no toast, and record_done appears only when no player was ever created.
				if (player != null) {
					if (player.isPlaying()) {
						player.stop();
						Util.toast(getApplicationContext(), getResources().getString(R.string.stop_player));
					}
				} else {
					Util.toast(this, getResources().getString(R.string.record_done));
				}
				startRecBtn.setText("Record");
				startRecBtn.setVisibility(View.GONE);
				recordflag = true;
				textHint.setText(getResources().getString(R.string.record_done));
				textCount.setVisibility(View.GONE);
				hasRecording = true;
				btndone.setVisibility(View.VISIBLE);
				animation(0, getResources().getString(R.string.done_or_record));
				imageView.setVisibility(View.GONE);
				// The recorder is stopped after the done state is already on screen. If stop
				// throws, the catch shows unable_to_stop_file, Done stays visible, and the
				// recorder field keeps its value for onPause to release.
				if (recorder != null) {
					recorder.stop();
					recorder.reset();
					recorder.release();
					recorder = null;
				}
			}
		} catch (Exception e) {
			Util.toast(this, getResources().getString(R.string.unable_to_stop_file));
		} finally {
			// Always shows Play and hides Stop, even in the no-recording branch.
			playBtn.setVisibility(View.VISIBLE);
			stopRecBtn.setVisibility(View.GONE);
		}
	}

	/*
	 * This method is used for to start record and start time to record
	 */
	@SuppressLint("InlinedApi")
	private void startRecording() {

		try {
			time = 120;

			// Playback in progress is halted before the microphone is opened.
			if ((player != null) && (player.isPlaying())) {
				player.stop();
			}
			if (timer != null) {
				timer.cancel();
			}
			if (task != null) {
				task.cancel();
			}
			// Set before the recorder is even configured; the inner catch resets it if prepare or
			// start fails.
			hasRecording = true;
			recordflag = false;

			textHint.setVisibility(View.VISIBLE);
			textHint.setText(getResources().getString(R.string.recording_voice));
			textCount.setVisibility(View.VISIBLE);

			// Cleared first so that a failure while building the path leaves no name from the
			// previous recording.
			ApplicationConstants.AudioName = null;
			objFile = new FileGenarateHandler(this);
			FILE_PATH_NAME = objFile.getCompresDir().getAbsolutePath();
			// The name is the current time in milliseconds, for example "/123456.mp3", and
			// FILE_PATH_NAME becomes the compress directory path plus this name.
			ApplicationConstants.AudioName = "/" + System.currentTimeMillis() + ".mp3";
			FILE_PATH_NAME = FILE_PATH_NAME + ApplicationConstants.AudioName;
			animation(1, "");
			Util.toast(this, getResources().getString(R.string.start_record));
			imageView.setVisibility(View.VISIBLE);
			recorder = new MediaRecorder();
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			// MPEG-4 container with AAC encoding, one channel, sampled at 44100 Hz.
			recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
			// The encoding bit rate is given in bits per second: 256 kbps.
			recorder.setAudioEncodingBitRate(256000);
			recorder.setAudioChannels(1);
			recorder.setAudioSamplingRate(44100);
			recorder.setOutputFile(FILE_PATH_NAME);
			// A failure from prepare or start leaves no file, so hasRecording goes back to false: Stop then
			// shows no_file and Done stays hidden. The finally block still switches the UI to the
			// recording state.
			try {
				recorder.prepare();
				recorder.start();
			} catch (IllegalStateException e) {
				hasRecording = false;
			} catch (IOException e) {
				hasRecording = false;
			}
		} catch (Exception e) {
			Util.toast(this, "Recording Cancelled");
		} finally {
			// Stop is shown in every case, so the next click can clean up whatever state was
			// reached.
			startRecBtn.setVisibility(View.GONE);
			playBtn.setVisibility(View.GONE);
			stopRecBtn.setVisibility(View.VISIBLE);
		}
	}

	/*
	 * This method is used for post the solution
	 */
	private void postSolutionDetails(File AudioPath, String ReportId, String solutionDesc) {
		MultipartEntity entity = null;

		try {
			entity = new MultipartEntity();
			entity.addPart("ReportID", new StringBody(ReportId));
			entity.addPart("UserId", new StringBody(preferences.getString("UserID", "")));
			entity.addPart("SolutionDesc", new StringBody(solutionDesc, Charset.forName("UTF-8")));
			entity.addPart("image1", new FileBody(AudioPath));
			CreateAsyncHandler asyHandler = new CreateAsyncHandler(this, postSolutionListener, entity, Util.URL_POST_SOLUTION_THREAD, true);
			asyHandler.execute();

		} catch (Exception ex) {
			try {
				String Message = ex.getMessage();
				String ClassName = getClass().getSimpleName();
				if (Message != null && ClassName != null) {
					throw new Log4j(ClassName, this, "EXCEPTION NAME" + Message);
				}
			} catch (Log4j e1) {

			}
		}
	}

	private void toast(String mesg) {
		Toast.makeText(getApplicationContext(), mesg, Toast.LENGTH_LONG).show();
	}

	/**
	 * A reply counts as success if it parses as a JSON array, whatever it contains, and the raw
	 * text goes back with Audio set to Done. A reply that does not parse goes only to Log4j, and a
	 * null reply shows server_problem.
	 */
	OnCompleteListener postSolutionListener = new OnCompleteListener() {

		@Override
		public void onComplete(String Response) {
			if (Response != null) {
				try {
					JSONArray jsonArrayObj = new JSONArray(Response);
					Util.toast(AddAudioSolution.this, getResources().getString(R.string.solution_updated));
					Intent in = new Intent(AddAudioSolution.this, Lense_View.class);
					in.putExtra("Audio", "Done");
					in.putExtra("Response", Response);
					setResult(RESULT_OK, in);
					finish();
				} catch (JSONException ex) {
					try {
						String Message = ex.getMessage();
						String ClassName = getClass().getSimpleName();
						if (Message != null && ClassName != null) {
							throw new Log4j(ClassName, AddAudioSolution.this, "EXCEPTION NAME" + Message);
						}
					} catch (Log4j e1) {

					}
				}
			} else {
				Util.toast(AddAudioSolution.this, getResources().getString(R.string.server_problem));
			}
		}
	};

}
