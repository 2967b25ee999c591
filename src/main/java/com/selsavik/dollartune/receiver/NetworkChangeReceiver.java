/*
 * On each broadcast, asks NetworkUtil for the connectivity status of the given context; it keeps
 * no state and sends nothing on.
 */
package com.selsavik.dollartune.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.selsavik.dollartune.utility.NetworkUtil;

public class NetworkChangeReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(final Context context, final Intent intent) {

		NetworkUtil.getConnectivityStatusString(context);

		intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED);
	}
}
