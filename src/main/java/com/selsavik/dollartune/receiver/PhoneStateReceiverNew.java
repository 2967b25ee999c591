/*
 * Follows each call across broadcasts by keeping the last two phone states, the ring and answer
 * times and the ring volumes in default SharedPreferences. When a call that rang and was answered
 * goes idle, it works out ring and call durations in seconds and checks the campaign date. If the
 * device ringtone is the campaign file with a matching SHA-256 hash and the call met the duration
 * and volume thresholds, the play is counted and then submitted, or queued when offline. Every
 * idle broadcast clears the stored times and durations.
 */
package com.selsavik.dollartune.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;

import com.selsavik.dollartune.R;
import com.selsavik.dollartune.activity.VideoDetailActivity;
import com.selsavik.dollartune.constants.Constants;
import com.selsavik.dollartune.constants.SharedPreferenceConstants;
import com.selsavik.dollartune.database.DatabaseHelper;
import com.selsavik.dollartune.fragment.AudioDetailFragment;
import com.selsavik.dollartune.model.RingtoneModel;
import com.selsavik.dollartune.utility.SubscribeRingtoneUtil;
import com.selsavik.dollartune.utility.Utility;
import com.splunk.mint.Mint;

import java.io.File;
import java.text.ParseException;
import java.util.Date;

public class PhoneStateReceiverNew extends BroadcastReceiver {

	String incomingNumber;

	@Override
	public void onReceive(Context context, Intent intent) {

		System.out.println("insidebroadcast");

		Mint.initAndStartSession(context, "YOUR_MINT_API_KEY");

		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);

		int ringtoneLimit = prefs.getInt("ringtone_limit", 10);

		// Tracking stops if ringtones are disabled, the user is not logged in, today's play count
		// has reached ringtone_limit (AlarmReceiver resets it), or either of the listed packages
		// is installed.
		if (!prefs.getBoolean("isRingtoneEnable", true)
				|| !prefs.getBoolean("isLogin", false)
				|| prefs.getInt("perDayRingtonePlayCount", 0) >= ringtoneLimit
				|| Utility.isAppInstalled(context, "com.paytunes")
				|| Utility.isAppInstalled(context, "com.aspeage.paytunez"))
			return;

		// A broadcast whose long "subscription" extra is at least Integer.MAX_VALUE is dropped.
		// When the extra is missing, the Long.MIN_VALUE default lets the broadcast through.
		if (intent.getLongExtra("subscription", Long.MIN_VALUE) >= Integer.MAX_VALUE)
			return;

		String stateStr = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
		incomingNumber = intent
				.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);

		try {
			if (stateStr.equals(TelephonyManager.EXTRA_STATE_RINGING)) { // For ringing

				// A new call record starts only when ringing follows an idle state, so repeated
				// RINGING broadcasts keep the first ring time and volume.
				if (prefs.getString(
						SharedPreferenceConstants.LAST_PHONE_STATE,
						Constants.PHONE_STATE_DEFAULT_VALUE).equals(
						TelephonyManager.EXTRA_STATE_IDLE)) {

					AudioManager audioManager = (AudioManager) context
							.getSystemService(Context.AUDIO_SERVICE);
					// The volume when ringing starts is stored apart from the volume read on
					// answer, and both must be at least 4 for a play to count.
					prefs.edit()
							.putInt(SharedPreferenceConstants.RING_VOLUME_AT_RINGING,
									audioManager
											.getStreamVolume(AudioManager.STREAM_RING))
							.apply();

					// When phone is ringing
					prefs.edit()
							.putBoolean(
									SharedPreferenceConstants.IS_ONLY_INCOMING_CALL,
									true).apply();
					prefs.edit()
							.putLong(
									SharedPreferenceConstants.TIME_WHEN_PHONE_RINGING,
									System.currentTimeMillis()).apply();

					// Pausing media is best effort: an exception is printed and the state updates
					// below still run.
					try {
						if (VideoDetailActivity.getInstance() != null) {
							VideoDetailActivity.getInstance().pauseVideo();
						}

						if (AudioDetailFragment.getInstance() != null) {
							AudioDetailFragment.getInstance().pauseAudio();
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// SECOND_LAST_PHONE_STATE stays RINGING through the answer, because only IDLE
				// overwrites it; this lets the idle branch tell a call that rang from an off-hook
				// period that never rang.
				prefs.edit()
						.putString(
								SharedPreferenceConstants.SECOND_LAST_PHONE_STATE,
								TelephonyManager.EXTRA_STATE_RINGING).apply();
				prefs.edit()
						.putString(SharedPreferenceConstants.LAST_PHONE_STATE,
								TelephonyManager.EXTRA_STATE_RINGING).apply();
			} else if (stateStr.equals(TelephonyManager.EXTRA_STATE_OFFHOOK)) { // For off hook state

				// Answer volume and time are recorded only when off-hook directly follows ringing.
				if (prefs.getString(SharedPreferenceConstants.LAST_PHONE_STATE,
						Constants.PHONE_STATE_DEFAULT_VALUE).equals(
						TelephonyManager.EXTRA_STATE_RINGING)) {

					AudioManager audioManager = (AudioManager) context
							.getSystemService(Context.AUDIO_SERVICE);
					prefs.edit()
							.putInt(SharedPreferenceConstants.RING_VOLUME,
									audioManager
											.getStreamVolume(AudioManager.STREAM_RING))
							.apply();
					prefs.edit()
							.putLong(
									SharedPreferenceConstants.TIME_WHEN_PHONE_RECEIVED,
									System.currentTimeMillis()).apply();
				}

				prefs.edit()
						.putString(SharedPreferenceConstants.LAST_PHONE_STATE,
								TelephonyManager.EXTRA_STATE_OFFHOOK).apply();
			} else if (stateStr.equals(TelephonyManager.EXTRA_STATE_IDLE)) { // When phone state is idle

				// If the second-last state is RINGING and the last is still RINGING, the call
				// ended unanswered. If the last is OFFHOOK, the call was answered and then hung
				// up.
				if (prefs
						.getString(
								SharedPreferenceConstants.SECOND_LAST_PHONE_STATE,
								Constants.PHONE_STATE_DEFAULT_VALUE).equals(
								TelephonyManager.EXTRA_STATE_RINGING)) {

					if (prefs.getString(
							SharedPreferenceConstants.LAST_PHONE_STATE,
							Constants.PHONE_STATE_DEFAULT_VALUE).equals(
							TelephonyManager.EXTRA_STATE_RINGING)) {

						System.out.println("Missed Call");

					} else if (prefs.getString(
							SharedPreferenceConstants.LAST_PHONE_STATE,
							Constants.PHONE_STATE_DEFAULT_VALUE).equals(
							TelephonyManager.EXTRA_STATE_OFFHOOK)) {

						System.out.println("Received");
						prefs.edit()
								.putLong(
										SharedPreferenceConstants.TIME_WHEN_PHONE_CUT,
										System.currentTimeMillis()).apply();

						// Integer division gives whole seconds. Ringing at 10,000 ms, an answer at
						// 19,500 and a hang-up at 40,000 give a ring duration of 9 and a call
						// duration of 20.
						long ringDuration = (prefs
								.getLong(
										SharedPreferenceConstants.TIME_WHEN_PHONE_RECEIVED,
										0) - prefs
								.getLong(
										SharedPreferenceConstants.TIME_WHEN_PHONE_RINGING,
										0)) / 1000;
						long callDuration = (prefs.getLong(
								SharedPreferenceConstants.TIME_WHEN_PHONE_CUT,
								0) - prefs
								.getLong(
										SharedPreferenceConstants.TIME_WHEN_PHONE_RECEIVED,
										0)) / 1000;

						// checkRingtoneConditions reads these totals, so they must be stored
						// before onPhoneStateIdle runs.
						prefs.edit()
								.putLong(
										SharedPreferenceConstants.TOTAL_RING_DURATION,
										ringDuration).apply();
						prefs.edit()
								.putLong(
										SharedPreferenceConstants.TOTAL_CALL_DURATION,
										callDuration).apply();
						// A failure here must not skip the resets below.
						try {
							onPhoneStateIdle(context);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
					// This runs on every idle broadcast, answered or not: both states go back to
					// IDLE and all times and durations go to zero, so the next call starts fresh.
					prefs.edit()
							.putString(
									SharedPreferenceConstants.SECOND_LAST_PHONE_STATE,
									TelephonyManager.EXTRA_STATE_IDLE).apply();
					prefs.edit()
							.putString(
									SharedPreferenceConstants.LAST_PHONE_STATE,
									TelephonyManager.EXTRA_STATE_IDLE).apply();
					prefs.edit()
							.putLong(
									SharedPreferenceConstants.TIME_WHEN_PHONE_RINGING,
									0).apply();
					prefs.edit()
							.putLong(
									SharedPreferenceConstants.TIME_WHEN_PHONE_RECEIVED,
									0).apply();
					prefs.edit()
							.putLong(SharedPreferenceConstants.TIME_WHEN_PHONE_CUT,
									0).apply();
					prefs.edit()
							.putLong(
									SharedPreferenceConstants.TOTAL_RING_DURATION,
									0).apply();
					prefs.edit()
							.putLong(
									SharedPreferenceConstants.TOTAL_CALL_DURATION,
									0).apply();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Formats and parses the current time with CAMPAIGN_END_DATE_FORMAT, which cuts it to that
	 * format's precision, and compares it with the stored end date. After the end date it posts a
	 * campaign-expired notice; otherwise it checks the ringtone play. If the end date cannot be
	 * parsed, it prints the exception and does neither.
	 */
	private void onPhoneStateIdle(Context context) {

		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);

		try {
			Date campaignEndDate = Constants.CAMPAIGN_END_DATE_FORMAT
					.parse(prefs.getString("selectedRingtoneEndDate", ""));
			Date currentdate = new Date();
			String currentTime = Constants.CAMPAIGN_END_DATE_FORMAT
					.format(currentdate.getTime());
			currentdate = Constants.CAMPAIGN_END_DATE_FORMAT.parse(currentTime);
			System.out.print("currentdate" + currentdate);
			System.out.print("campaignEndDate" + campaignEndDate);
			if (currentdate.compareTo(campaignEndDate) > 0) {
				Utility.postNotification(context,
						context.getString(R.string.change_ringtone_campaign_expired));
			} else {
				checkRingtoneConditions(context);
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Fetches the selected campaign's ringtone record and goes on only if the title of the current
	 * default ringtone equals the record's item name plus ".mp3". A call below the duration or
	 * volume thresholds may post a missed-points notice. A call that meets them counts the play
	 * only if the file's SHA-256 matches the stored hash key.
	 */
	private void checkRingtoneConditions(Context context) {

		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);

		String currentRingtone = getCurrentRingtoneName(context);
		String campaignId = prefs.getString("selectedRingtoneCampaignId", "");

		DatabaseHelper db = new DatabaseHelper(context);
		RingtoneModel ringtoneModel = db.getRecord(campaignId);
		db.close();
		String selectedRingtoneName = ringtoneModel.getItemName() + ".mp3";
		if (currentRingtone.equals(selectedRingtoneName)) {
			String fullFilePath = Constants.RINGTONE_FOLDER_PATH
					+ ringtoneModel.getItemName() + ".mp3";

			final long ringDuration = prefs.getLong(
					SharedPreferenceConstants.TOTAL_RING_DURATION, 0);
			final long callDuration = prefs.getLong(
					SharedPreferenceConstants.TOTAL_CALL_DURATION, 0);

			// The play only counts if the phone rang and the call lasted long enough at audible volume
			if (!(ringDuration >= prefs.getInt("ring_duration", 8)
					&& callDuration >= prefs.getInt("call_duration", 15)
					&& prefs.getInt(SharedPreferenceConstants.RING_VOLUME, 0) >= 4
					&& prefs.getInt(SharedPreferenceConstants.RING_VOLUME_AT_RINGING, 0) >= 4)) {

				// The missed-points notice also needs at least one file in the ringtone folder and
				// isToDisplayNotification not set to false.
				File dir = new File(Constants.RINGTONE_FOLDER_PATH);

				File[] fileArray = dir.listFiles();

				if (fileArray != null && fileArray.length > 0
						&& prefs.getBoolean("isToDisplayNotification", true)) {

					Utility.postNotification(context,
							context.getString(R.string.you_missed_points));
				}

			} else {

				// The file on disk is hashed and compared with the record's hash key, so a
				// different file under the same name is not counted.
				String hashString = Utility.fileToSHA256(fullFilePath);

				if (ringtoneModel.getItemName().length() > 0
						&& ringtoneModel.getHashKey().equals(hashString)) {
					int countOfPlays = prefs.getInt("perDayRingtonePlayCount",
							0);
					prefs.edit()
							.putInt("perDayRingtonePlayCount", countOfPlays + 1)
							.apply();
					int limitForRingtone = prefs.getInt("ringtone_limit", 10);
					// Because the test is ==, the limit notice fires only on the play that reaches
					// the limit, for example the tenth with the default limit of 10. Later calls
					// are stopped by the early return in onReceive.
					if (prefs.getInt("perDayRingtonePlayCount", 0) == limitForRingtone) {
						Utility.postNotification(context,
								context.getString(R.string.daily_limit_for_ringtone_is_over));
					}

					if (!Utility.isOnline(context)) {
						// Queued, as a failed submit is, and sent when the main screen starts
						new DatabaseHelper(context).insertRecordIntoEarnedRingtoneTable(
								ringtoneModel.getItemDetailID(),
								ringtoneModel.getRewardPoints(),
								ringtoneModel.getCampaignID(),
								Constants.SUBMIT_DATE_FORMAT.format(new Date()));
						Utility.showNetworkAlert(context);
						return;
					} else {
						new SubscribeRingtoneUtil(
								context,
								ringtoneModel.getItemDetailID(),
								ringtoneModel.getRewardPoints(),
								ringtoneModel.getCampaignID(),
								Constants.SUBMIT_DATE_FORMAT.format(new Date()),
								false);

					}

				}
			}

		}
	}

	/**
	 * Reads the actual default ringtone URI and returns the title RingtoneManager reports for that
	 * ringtone; checkRingtoneConditions compares it with the item name plus ".mp3".
	 */
	private String getCurrentRingtoneName(Context context) {
		return RingtoneManager.getRingtone(context,
				RingtoneManager.getActualDefaultRingtoneUri(
						context.getApplicationContext(),
						RingtoneManager.TYPE_RINGTONE)).getTitle(context);
	}
}
