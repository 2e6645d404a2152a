/*
 * Reports whether the device has a connected active network, asking the system connectivity
 * service anew on each call.
 */
package com.bit.shwavan.manthan2015;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells whether the device has a network connection to load events over.
 */
public class ConnectionStatus {
    private final Context context;

    public ConnectionStatus(Context context) {
        this.context = context;
    }

    public boolean isConnectingToInternet() {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivity.getActiveNetworkInfo();
        // No active network gives null, which counts as not connected.
        return info != null && info.isConnected();
    }
}
