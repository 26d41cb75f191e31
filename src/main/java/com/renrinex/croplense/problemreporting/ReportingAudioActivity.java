/*
 * Records a voice note from the microphone into an AAC-in-MPEG-4 file and lets the user play it
 * back before finishing. Button clicks go through onClick to startRecording, stopRecording and
 * playRecodrAudio. These share the recorder, the player, the hasRecording flag and the file path,
 * and each one switches which of the Start, Stop and Play buttons is visible. The file name is
 * also kept in ApplicationConstants.AudioName, which the close button clears. A recording has to
 * be started before Stop or Play find a file, and onPause releases whatever media objects are
 * still held.
 */
package com.renrinex.croplense.problemreporting;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrinex.croplense.R;
import com.renrinex.croplense.server.ApplicationConstants;
import com.renrinex.croplense.server.FileGenarateHandler;
import com.renrinex.croplense.utils.Util;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

/**
 * ReportingAudioActivity is responsible for recording reported problem related
 * audio file by user.
 */
public class ReportingAudioActivity extends FragmentActivity implements
		OnClickListener, OnTouchListener {

	private MediaRecorder recorder = null;
	/**
	 * Full output path, set in startRecording as the directory from FileGenarateHandler plus the
	 * name stored in ApplicationConstants.AudioName; playback reads the file from here.
	 */
	private String FILE_PATH_NAME = null;
	private Button startRecBtn;
	private Button stopRecBtn;
	private Button playBtn;
	private MediaPlayer player = null;
	/**
	 * True once a recording has been started without a prepare or start failure; Stop and Play
	 * only act on a file when this is set.
	 */
	private boolean hasRecording = false;
	private ImageView imageView;
	private TextView recordingstate, textHint;
	private Button btndone, btnclose;
	int time = 120;
	private TextView textCount;
	private Timer timer;
	private TimerTask task;
	private boolean taskFlag = false;
	private FileGenarateHandler objFile;
	private boolean recordflag = false;
	private String EXSISTINGAUDIO;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Keeps the display on so the screen does not sleep during a long recording or playback.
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

		// The screen starts with only the Start button and the hint showing; Done appears only
		// after a recording has been stopped.
		btndone.setVisibility(View.GONE);
		textHint = (TextView) findViewById(R.id.text3);
		textCount = (TextView) findViewById(R.id.text);
		textCount.setText("");
		imageView.setVisibility(View.GONE);
		textHint.setVisibility(View.VISIBLE);
		textHint.setText(R.string.recording_hint);
		startRecBtn.setVisibility(View.VISIBLE);
		stopRecBtn.setVisibility(View.GONE);
		playBtn.setVisibility(View.GONE);

		btnclose.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clearing the shared name before closing leaves no audio attached to the report,
				// even if a file was already written.
				ApplicationConstants.AudioName = null;
				finish();
			}
		});

		btndone.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				if (hasRecording) {
					finish();
				} else {
					finish();
				}

			}
		});
	}

	/**
	 * Back presses are ignored, so the screen can only be left through the close or done buttons.
	 */
	@Override
	public void onBackPressed() {
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_startRecordBtn:
			// When Util.memoryCheck fails, the user only sees a toast, and the buttons stay as
			// they are.
			if (Util.memoryCheck(getApplicationContext())) {
				startRecording();
			} else {

				Util.toast(getApplicationContext(), getResources().getString(
						R.string.not_enough_memory));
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
	 * Releases the recorder and player whenever the activity leaves the foreground. Both fields
	 * are set to null so later null checks treat them as gone. A recording in progress is stopped
	 * first so its file is finished; when stop() fails there is no file, and hasRecording goes back to
	 * false.
	 */
	@Override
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
	 * Shows Mesg as the state text and loads the progress drawable as the image background, cast
	 * to an AnimationDrawable. Starting the animation is posted to the view so it runs on the UI
	 * thread after layout. When s is 0, the animation is started and stopped in the same run, so
	 * it does not keep cycling.
	 */
	private void animation(final int s, String Mesg) {
		recordingstate.setText("" + Mesg);
		recordingstate.setTextColor(Color.BLACK);
		imageView
				.setBackgroundResource(R.drawable.progress);
		final AnimationDrawable progressAnimation = (AnimationDrawable) imageView
				.getBackground();
		imageView.post(new Runnable() {

			public void run() {

				if (progressAnimation != null) {
					progressAnimation.start();
				}
				if (s == 0) {
					progressAnimation.stop();
				}
			}
		});
	}

	/**
	 * Used for touch outside.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A press that Util.isOutOfBounds reports as outside the window is consumed and returns
		// true; every other event returns false.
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

	/**
	 * Playing Recording file.
	 */
	private void playRecodrAudio() {
		// Without a recording the method only shows a toast; no player is created.
		if (hasRecording == false) {
			getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			Util.toast(getApplicationContext(), getResources().getString(
					R.string.no_file));
		} else {
			recordingstate
					.setText(getResources().getString(R.string.playing_audion_hint));
			// A new player is created on each Play press and replaces the one held in the field.
			// prepare() is synchronous, so start() runs only once the file is ready.
			player = new MediaPlayer();
			playBtn.setVisibility(View.GONE);
			try {
				player.setDataSource(FILE_PATH_NAME);
				player.prepare();
				player.start();

				// OnCompletionListener for Media Player
				player.setOnCompletionListener(new OnCompletionListener() {

					@Override
					public void onCompletion(MediaPlayer mp) {
						recordingstate
								.setText(getResources().getString(R.string.done_or_record));
						stopRecBtn.setVisibility(View.GONE);
						startRecBtn.setVisibility(View.GONE);
						playBtn.setVisibility(View.VISIBLE);
					}
				});

			} catch (IllegalArgumentException e) {
				
			} catch (SecurityException e) {
				
			} catch (IllegalStateException e) {
				
			} catch (IOException e) {
				
			}

			finally {
				// Runs even when playback setup throws. Stop is shown during playback, so
				// stopRecording also handles stopping the player.
				startRecBtn.setVisibility(View.GONE);
				stopRecBtn.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Stoping the recording.
	 */
	private void stopRecording() {
		try {
			// The timer and task are cancelled only when set, before the recording state is
			// checked.
			if (timer != null) {
				timer.cancel();
			}
			if (task != null) {
				task.cancel();
			}
			// With no recording there is only a toast, but the finally block still shows Play and
			// hides Stop.
			if (hasRecording == false) {
				Util.toast(getApplicationContext(), getResources().getString(
						R.string.no_file));
			}

			else {

				// When a player exists, Stop acts as a playback stop and halts it only if it is
				// playing. Without a player, the press is treated as the end of a recording.
				if (player != null) {
					if (player.isPlaying()) {
						player.stop();
						Util.toast(getApplicationContext(), getResources().getString(
								R.string.stop_player));
					}

				} else {
					Util.toast(this, getResources().getString(R.string.record_done));
				}
				startRecBtn.setText("Record");
				recordflag = true;
				textHint.setText(getResources().getString(R.string.recording_done_flag));
				textCount.setVisibility(View.GONE);
				hasRecording = true;
				btndone.setVisibility(View.VISIBLE);
				animation(0,getResources().getString(R.string.done_or_record));
				imageView.setVisibility(View.GONE);
				// The null check covers a Stop press during playback, when the recorder has
				// already been released. The steps run stop, reset and release, and then the field
				// is cleared.
				if (recorder != null) {
					recorder.stop();
					recorder.reset();
					recorder.release();
					recorder = null;
				}
			}
		} catch (Exception e) {
			Util.toast(this, getResources().getString(R.string.InValid_file_format));
		} finally {
			playBtn.setVisibility(View.VISIBLE);
			stopRecBtn.setVisibility(View.GONE);
		}
	}

	/**
	 * Starting Recording.
	 */
	@SuppressLint("InlinedApi")
	private void startRecording() {
		try {
			// Playback is stopped first so the player and the recorder do not run at the same
			// time.
			if (player != null) {
				if (player.isPlaying()) {
					player.stop();
				}
			}
			// Set before the recorder is prepared; a failed prepare or start below sets it back to
			// false, so Stop and Play then report that nothing was recorded.
			hasRecording = true;
			recordflag = false;
			textHint.setVisibility(View.VISIBLE);
			textHint.setText(R.string.recording_voice);
			textCount.setVisibility(View.VISIBLE);
			ApplicationConstants.AudioName = null;
			objFile = new FileGenarateHandler(this);
			// The path is the directory plus "/" + current milliseconds + ".mp3"; for example, a
			// directory "/d" and a time of 123 give "/d/123.mp3".
			FILE_PATH_NAME = objFile.getCompresDir().getAbsolutePath();
			ApplicationConstants.AudioName = "/"
					+ System.currentTimeMillis()
					+ ".mp3";
			FILE_PATH_NAME = FILE_PATH_NAME + ApplicationConstants.AudioName;
			animation(1, "");
			Util.toast(this, getResources().getString(R.string.start_record));
			imageView.setVisibility(View.VISIBLE);
			// MediaRecorder needs the source, then the output format, then the encoder set in this
			// order before the output file and prepare().
			recorder = new MediaRecorder();
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
			// The rate is in bits per second, so this asks for 256 kbps. The sample rate is 44100
			// Hz, on one channel.
			recorder.setAudioEncodingBitRate(256000);
			recorder.setAudioChannels(1);
			recorder.setAudioSamplingRate(44100);
			recorder.setOutputFile(FILE_PATH_NAME);
			// A prepare or start failure only clears hasRecording, and the recorder object stays
			// in the field until stop or onPause.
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
			// Whatever the outcome, only Stop is left visible.
			startRecBtn.setVisibility(View.GONE);
			playBtn.setVisibility(View.GONE);
			stopRecBtn.setVisibility(View.VISIBLE);

		}

	}

	private void pausePlayer() {

	}

	/**
	 * With a recording, only Stop is shown; without one, Stop is hidden and Play is shown.
	 */
	private void checkStopandplay() {
		if (hasRecording) {
			startRecBtn.setVisibility(View.GONE);
			stopRecBtn.setVisibility(View.VISIBLE);
			playBtn.setVisibility(View.GONE);
		} else {
			stopRecBtn.setVisibility(View.GONE);
			playBtn.setVisibility(View.VISIBLE);
		}
	}

}
