/*
 * onCreate builds the overlay: window parameters for the running SDK, the inflated bubble with its
 * touch handling, and the window itself. It then wires two feeds: a preference listener that
 * redraws the count and activity lifecycle callbacks that show or hide the bubble. onDestroy
 * undoes both registrations and removes the window. START_STICKY asks the system to recreate the
 * service after it is killed.
 */
package com.renrinex.croplense.notificationhandler;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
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
import com.renrinex.croplense.utils.UtilSystemServices;

/**
 * A floating app icon, a bubble in the app's colour (pref FLOATING_COLOR), drawn over other apps
 * while notifications are enabled (Settings) and none of the app's screens is in view. It shows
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
	 * The app's screens now started; the bubble shows only while there is none. A screen in front
	 * when the service starts counts as one.
	 */
	private int startedScreens;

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

	/**
	 * Only started and stopped matter here. When one screen opens another, the new screen starts
	 * before the old one stops, so the count goes 1, 2, 1 and the bubble stays hidden.
	 */
	private Application.ActivityLifecycleCallbacks screenWatcher = new Application.ActivityLifecycleCallbacks() {
		@Override
		public void onActivityStarted(Activity activity) {
			startedScreens++;
			showBubble();
		}

		@Override
		public void onActivityStopped(Activity activity) {
			// The clamp covers screens that were already started but counted as one. With two such
			// screens, stopping both would give 1, 0, -1; the clamp keeps it at 0, so the bubble
			// shows.
			startedScreens = Math.max(0, startedScreens - 1);
			showBubble();
		}

		@Override
		public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
		}

		@Override
		public void onActivityResumed(Activity activity) {
		}

		@Override
		public void onActivityPaused(Activity activity) {
		}

		@Override
		public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
		}

		@Override
		public void onActivityDestroyed(Activity activity) {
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
		appSharedPrefs = getSharedPreferences("croplens", MODE_PRIVATE);
		windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
		// From Android O on, overlays must use TYPE_APPLICATION_OVERLAY; older versions use
		// TYPE_PHONE.
		int type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
				? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
				: WindowManager.LayoutParams.TYPE_PHONE;
		params = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT, type,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
		// With top-left gravity, x and y are plain offsets from the screen corner, so drag deltas
		// can be added to them directly.
		params.gravity = Gravity.TOP | Gravity.LEFT;
		params.x = 0;
		params.y = 100;

		LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		view = layoutInflater.inflate(R.layout.floating_service_layout, null);
		countView = (TextView) view.findViewById(R.id.floating_count);
		GradientDrawable bubble = new GradientDrawable();
		bubble.setShape(GradientDrawable.OVAL);
		bubble.setColor(appSharedPrefs.getInt("FLOATING_COLOR", Color.BLUE));
		view.findViewById(R.id.floating_icon).setBackgroundDrawable(bubble);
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
					// Raw screen coordinates are used because the window moves under the finger,
					// and view-local positions would shift with it.
					touchX = event.getRawX();
					touchY = event.getRawY();
					moved = false;
					return true;
				case MotionEvent.ACTION_MOVE:
					int dx = (int) (event.getRawX() - touchX);
					int dy = (int) (event.getRawY() - touchY);
					int slop = ViewConfiguration.get(FloatingService.this).getScaledTouchSlop();
					// Once past the slop, the drag stays on. With a slop of 24, a 10-pixel wiggle
					// leaves the bubble in place and still counts as a tap, while a 30-pixel move
					// shifts it by 30 from where it started.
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
		// The count is drawn before the listener is registered, so it shows the current value even
		// if SCOUNT never changes.
		showCount();
		appSharedPrefs.registerOnSharedPreferenceChangeListener(countListener);
		startedScreens = UtilSystemServices.isAppisRunning(this) ? 1 : 0;
		showBubble();
		getApplication().registerActivityLifecycleCallbacks(screenWatcher);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		// Both listeners are removed before the window, so neither runs against a removed view.
		appSharedPrefs.unregisterOnSharedPreferenceChangeListener(countListener);
		getApplication().unregisterActivityLifecycleCallbacks(screenWatcher);
		if (view != null) {
			windowManager.removeView(view);
			// Clearing view makes a late showBubble call do nothing.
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
		// A count of 0 hides the badge; SCOUNT 3 shows "3".
		countView.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
	}

	private void showBubble() {
		if (view != null) {
			view.setVisibility(startedScreens == 0 ? View.VISIBLE : View.GONE);
		}
	}

	private void openDashboard() {
		Intent intent = new Intent(this, Dashboard.class);
		// A Service context needs NEW_TASK to start an activity. CLEAR_TOP brings an existing
		// dashboard forward and drops the screens above it.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}
}
