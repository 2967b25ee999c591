/*
 * When the installed package matches the one stored under appPackageName, it logs a SubscribeOffer
 * analytics event and starts the offer subscription with the stored item, reward and campaign
 * values. It then removes those stored values. Broadcasts for any other package are ignored.
 */
package com.selsavik.dollartune.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.selsavik.dollartune.activity.MainActivity;
import com.selsavik.dollartune.app.AppController;
import com.selsavik.dollartune.utility.SubscribeOfferUtil;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.splunk.mint.Mint;

public class PackageChangedReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {

		Mint.initAndStartSession(context, "YOUR_MINT_API_KEY");

		// A package broadcast carries a URI of the form package:name, so its scheme-specific part
		// is the bare package name.
		String pkgName = intent.getData().getEncodedSchemeSpecificPart();

		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		String appPackageName = prefs.getString("appPackageName", "");

		// The installed package is the one advertised in the offer
		if (appPackageName.equals(pkgName)) {
			// The tracker is reached through the running MainActivity's application, so the event
			// is sent only while that instance exists.
			if (MainActivity.getInstance() != null) {
				Tracker tracker = ((AppController) MainActivity.getInstance()
						.getApplication()).getDefaultTracker();
				tracker.send(new HitBuilders.EventBuilder().setCategory(
						"SubscribeOffer").setAction(
						"Subscribe").setLabel(
						"Application Ad").build());
			}
			new SubscribeOfferUtil(
					MainActivity.getInstance(),
					prefs.getString("itemDetailId", ""), prefs.getString(
							"rewardPoints", ""), prefs.getString("itemTypeId",
							""), prefs.getString("campaignID", ""), false,
					false);

			// With the offer keys removed, a later broadcast for the same package no longer
			// matches.
			SharedPreferences.Editor editor = prefs.edit();
			editor.remove("itemDetailId");
			editor.remove("rewardPoints");
			editor.remove("itemTypeId");
			editor.remove("campaignID");
			editor.remove("appPackageName");
			editor.apply();
		}
	}
}
