package com.renrinex.croplense.notificationhandler;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.TextView;

import com.renrinex.croplense.Dashboard;
import com.renrinex.croplense.R;

/**
 * A floating app icon drawn over other apps while notifications are enabled (Settings), showing
 * the count of notifications that arrived since the dashboard was last opened (pref SCOUNT,
 * counted by Notifier). It can be dragged; a tap opens the dashboard, which resets the count and
 * stops this service.
 */
public class FloatingService extends Service {

	private WindowManager windowManager;
	private View view;
	private TextView countView;
	private WindowManager.LayoutParams params;
	private SharedPreferences appSharedPrefs;

	/**
	 * Kept in a field: SharedPreferences holds its listeners weakly.
	 */
	private SharedPreferences.OnSharedPreferenceChangeListener countListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
		@Override
		public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
			if ("SCOUNT".equals(key)) {
				showCount();
			}
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate() {
		super.onCreate();
		appSharedPrefs = getSharedPreferences("croplens", 0);
		windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
		int type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
				? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
				: WindowManager.LayoutParams.TYPE_PHONE;
		params = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT, type,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
		params.gravity = Gravity.TOP | Gravity.LEFT;
		params.x = 0;
		params.y = 100;

		LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		view = layoutInflater.inflate(R.layout.floating_service_layout, null);
		countView = (TextView) view.findViewById(R.id.floating_count);
		view.setOnTouchListener(new View.OnTouchListener() {
			private int startX, startY;
			private float touchX, touchY;
			private boolean moved;

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					startX = params.x;
					startY = params.y;
					touchX = event.getRawX();
					touchY = event.getRawY();
					moved = false;
					return true;
				case MotionEvent.ACTION_MOVE:
					int dx = (int) (event.getRawX() - touchX);
					int dy = (int) (event.getRawY() - touchY);
					int slop = ViewConfiguration.get(FloatingService.this).getScaledTouchSlop();
					if (moved || Math.abs(dx) > slop || Math.abs(dy) > slop) {
						moved = true;
						params.x = startX + dx;
						params.y = startY + dy;
						windowManager.updateViewLayout(view, params);
					}
					return true;
				case MotionEvent.ACTION_UP:
					if (!moved) {
						openDashboard();
					}
					return true;
				}
				return false;
			}
		});
		windowManager.addView(view, params);
		showCount();
		appSharedPrefs.registerOnSharedPreferenceChangeListener(countListener);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		appSharedPrefs.unregisterOnSharedPreferenceChangeListener(countListener);
		if (view != null) {
			windowManager.removeView(view);
			view = null;
		}
		super.onDestroy();
	}

	/**
	 * The bubble's count shows only when there is something new.
	 */
	private void showCount() {
		int count = appSharedPrefs.getInt("SCOUNT", 0);
		countView.setText(String.valueOf(count));
		countView.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
	}

	private void openDashboard() {
		Intent intent = new Intent(this, Dashboard.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}
}
