/*
 * Reports the active network as one of three fixed strings and also logs it under the tag
 * NetworkUtil.
 */
package com.selsavik.dollartune.utility;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

public class NetworkUtil {

    /**
     * Describes the current connection: "Wifi enabled", "Mobile data enabled" or "Not connected to
     * Internet".
     */
    public static String getConnectivityStatusString(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        String status = "Not connected to Internet";
        if (activeNetwork != null && activeNetwork.isConnected()) {
            // A connected network of any other type, such as Ethernet, leaves the default and is
            // reported as "Not connected to Internet".
            if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
                status = "Wifi enabled";
            } else if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE) {
                status = "Mobile data enabled";
            }
        }
        Log.d("NetworkUtil", status);
        return status;
    }
}
