/*
 * Each time this receiver fires, it sets the app's repeating alarm again through
 * Utility.setRepeatingAlarm.
 */
package com.selsavik.dollartune.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.selsavik.dollartune.utility.Utility;

public class DeviceBootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Utility.setRepeatingAlarm(context);
    }
}
