/*
 * Resets the daily ringtone play counter, then posts a campaign-expired notification if today is
 * later than the selected ringtone's stored campaign end date. If the end date cannot be parsed,
 * the exception is printed and no notification is posted.
 */
package com.selsavik.dollartune.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.selsavik.dollartune.R;
import com.selsavik.dollartune.constants.Constants;
import com.selsavik.dollartune.utility.Utility;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class AlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(context);
        // Setting perDayRingtonePlayCount to zero lets ringtone plays count again, because
        // PhoneStateReceiverNew stops once the count reaches ringtone_limit.
        prefs.edit().putInt("perDayRingtonePlayCount", 0).apply();

		try {
			Date campaignEndDate = Constants.CAMPAIGN_END_DATE_FORMAT.parse(prefs.getString("selectedRingtoneEndDate", ""));
			DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			String currentTime = sdf.format(new Date());
			System.out.println(sdf.format(new Date()));
			// Formatting and then parsing drops the time of day, so compareTo > 0 holds only from
			// the day after the end date.
			Date currentdate = sdf.parse(currentTime);
			System.out.print("currentdate"+currentdate);
			System.out.print("campaignEndDate"+campaignEndDate);
			if(currentdate.compareTo(campaignEndDate) > 0){
				Utility.postNotification(context, context.getString(R.string.change_ringtone_campaign_expired));
		    }
		} catch (ParseException e) {
			e.printStackTrace();
		}
    }
}
