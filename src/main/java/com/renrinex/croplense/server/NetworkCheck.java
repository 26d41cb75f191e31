package com.renrinex.croplense.server;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkCheck {

    private Context _context;

    public NetworkCheck(Context context){
        this._context = context;
    }

    /**
     * True if the mobile or the Wi-Fi network is connected.
     */
    public final boolean isInternetOn() {

        // Stays false for every other state, so CONNECTING counts as offline.
        boolean isInternetOn = false;
        ConnectivityManager connec = (ConnectivityManager)_context.
                getSystemService(Context.CONNECTIVITY_SERVICE);

        // Check for network connections; a type the device lacks (no mobile radio) has no info.
        NetworkInfo mobile = connec.getNetworkInfo(ConnectivityManager.TYPE_MOBILE), wifi = connec.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if ( (mobile != null && mobile.getState() == NetworkInfo.State.CONNECTED) ||
                (wifi != null && wifi.getState() == NetworkInfo.State.CONNECTED) ) {

            // if connected with internet
            isInternetOn = true;

        } else if ((mobile != null && mobile.getState() == NetworkInfo.State.DISCONNECTED) ||
                (wifi != null && wifi.getState() == NetworkInfo.State.DISCONNECTED)) {

            isInternetOn = false;
        }
        return isInternetOn;
    }

}
