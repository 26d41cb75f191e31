package com.renrinex.croplense.pushxmpp;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import com.renrinex.croplense.GroupChatActivity;
import com.renrinex.croplense.R;
import com.renrinex.croplense.groups.GroupModel;
import com.renrinex.croplense.problemview.Lense_View;
import com.renrinex.croplense.utils.ActivityConst;
import com.renrinex.homepage.CropLenseHomePageActivity;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Posts a server notification in the status bar. The uri is a routing code that picks the screen
 * a tap opens:
 * "1", "2", "9" a group (its screen, from the GroupModel);
 * "10", "11" a lens (its detail screen; the model's group id holds the ReportId);
 * "99" the app's store page, to update;
 * anything else ("3" group deleted, "6" join request, "" or raw text) the home screen.
 */
public class Notifier {

	/**
	 * Each notification gets its own id, so a new one never replaces one still shown.
	 */
	private static final AtomicInteger NEXT_ID = new AtomicInteger(
			(int) (System.currentTimeMillis() / 1000 % 100000) * 100);

	private Context context;
	private SharedPreferences appSharedPrefs;
	private NotificationManager notificationManager;

	public Notifier(Context context) {
		this.context = context;
		this.appSharedPrefs = context.getSharedPreferences("croplens", Context.MODE_PRIVATE);
		this.notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	public void notify(String notificationId, String apiKey, String title, String message, String uri) {
		notify(notificationId, apiKey, title, message, uri, null);
	}

	/**
	 * notificationId is the notification's tag; apiKey names the sender and is not needed to post.
	 * Nothing is posted when alerts are switched off in Settings. Every posted notification adds
	 * one to the new-notification count (pref SCOUNT) that the floating bubble shows.
	 */
	public void notify(String notificationId, String apiKey, String title, String message, String uri,
			GroupModel model) {
		if (!appSharedPrefs.getBoolean(ActivityConst.ALERTCHECKED, true)) {
			return;
		}
		int id = NEXT_ID.incrementAndGet();
		Intent intent = getTargetIntent(uri, model);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		PendingIntent contentIntent = PendingIntent.getActivity(context, id, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);

		NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
		builder.setSmallIcon(R.drawable.ic_launcher);
		builder.setContentTitle(title);
		builder.setContentText(message);
		builder.setTicker(title);
		builder.setStyle(new NotificationCompat.BigTextStyle().bigText(message));
		builder.setDefaults(Notification.DEFAULT_ALL);
		builder.setAutoCancel(true);
		builder.setWhen(System.currentTimeMillis());
		builder.setContentIntent(contentIntent);
		notificationManager.notify(notificationId, id, builder.build());

		appSharedPrefs.edit().putInt("SCOUNT", appSharedPrefs.getInt("SCOUNT", 0) + 1).commit();
	}

	private Intent getTargetIntent(String uri, GroupModel model) {
		String code = uri == null ? "" : uri.trim();
		if (model != null && (code.equals("1") || code.equals("2") || code.equals("9"))) {
			Intent intent = new Intent(context, GroupChatActivity.class);
			intent.putExtra("GROUP_ID", model.getGroupID());
			intent.putExtra("GROUP_NAME", model.getGroupName());
			intent.putExtra("GROUP_DESC", model.getGroupDescription());
			intent.putExtra("GROUP_TYPE", model.isPublic());
			intent.putExtra("GROUP_LOGO", model.getGroupLogo());
			return intent;
		}
		if (model != null && (code.equals("10") || code.equals("11"))) {
			Intent intent = new Intent(context, Lense_View.class);
			intent.putExtra("ProbId", model.getGroupID());
			return intent;
		}
		if (code.equals("99")) {
			return new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
		}
		return new Intent(context, CropLenseHomePageActivity.class);
	}
}
