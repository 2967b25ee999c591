package com.selsavik.dollartune.constants;

import android.os.Environment;
import android.telephony.TelephonyManager;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class Constants {

    // End date of a ringtone campaign, e.g. "2026-12-31".
    public static final SimpleDateFormat CAMPAIGN_END_DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);

    // Date and time sent with a ringtone play or an app view, e.g. "2026-12-16 18:30:05".
    public static final SimpleDateFormat SUBMIT_DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);

    // The phone is idle before the first call, so a first RINGING counts as a new call.
    public static final String PHONE_STATE_DEFAULT_VALUE = TelephonyManager.EXTRA_STATE_IDLE;

    // Sponsored ringtones are kept here as <ItemName>.mp3.
    public static final String RINGTONE_FOLDER_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/DollarTune/Ringtones/";

    // Preference that overrides the server address in the server_url string.
    public static final String SERVER_URL_PREFERENCE = "serverUrl";
}
