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

        // Check for network connections
        if ( connec.getNetworkInfo(0).getState() == NetworkInfo.State.CONNECTED ||
                connec.getNetworkInfo(1).getState() == NetworkInfo.State.CONNECTED ) {

            // if connected with internet
            isInternetOn = true;

        } else if (connec.getNetworkInfo(0).getState() == NetworkInfo.State.DISCONNECTED ||
                connec.getNetworkInfo(1).getState() == NetworkInfo.State.DISCONNECTED) {

            isInternetOn = false;
        }
        return isInternetOn;
    }

}
