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
     * Indices 0 and 1 are ConnectivityManager.TYPE_MOBILE and TYPE_WIFI; the result is true if
     * either one is connected.
     */
    public final boolean isInternetOn() {

        // Stays false for every other state, so CONNECTING counts as offline.
        boolean isInternetOn = false;
        ConnectivityManager connec = (ConnectivityManager)_context.
                getSystemService(Context.CONNECTIVITY_SERVICE);

        // Check for network connections; a type the device lacks (no mobile radio) has no info.
        NetworkInfo mobile = connec.getNetworkInfo(0), wifi = connec.getNetworkInfo(1);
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
