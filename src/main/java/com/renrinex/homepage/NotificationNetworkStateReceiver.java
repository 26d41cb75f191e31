/*
 * Listens for connectivity changes and, when the active network is connected or connecting, reads
 * the stored user id from the croplens preferences and starts MyNotificationsTask to fetch that
 * user's notifications. Every other case only logs.
 */
package com.renrinex.homepage;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.renrinex.croplense.datahelper.DataBaseHandler;
import com.renrinex.croplense.pushxmpp.MyNotificationsTask;

public class NotificationNetworkStateReceiver extends BroadcastReceiver {
    DataBaseHandler dBH;
    String USERID;
    Context context;

    @SuppressWarnings("deprecation")
	@Override
    public void onReceive(Context context, Intent intent) {
        Log.d("CHECK", "Network connectivity change");
        // Broadcasts without extras are ignored.
        if (intent.getExtras() != null) {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo ni = connectivityManager.getActiveNetworkInfo();
            if (ni != null && ni.isConnectedOrConnecting()) {
                this.context = context;
                getMyNotifications(context);
                Log.i("CHECK", "Network " + ni.getTypeName() + " connected");
            } else if (!intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, Boolean.FALSE)) {
                Log.d("CHECK", "There's might be no network connectivity");
            }
        }
    }

    private void getMyNotifications(Context context) {
        SharedPreferences appSharedPrefs = context.getSharedPreferences("croplens", Activity.MODE_PRIVATE);
        // With no stored id this is the empty string, and the task still runs with it.
        USERID = appSharedPrefs.getString("UserID", "");
        // call AsynchTask to collect my Notifications
        new MyNotificationsTask(context, USERID).execute(USERID);
    }

}
