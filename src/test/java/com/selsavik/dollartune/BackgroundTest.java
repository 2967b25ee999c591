/*
 * Exercises the app's broadcast-driven background work around a sponsored ringtone. Phone-state
 * broadcasts decide whether a call counts as a play, which notification is posted, and whether the
 * play is submitted to the stub server. A play that cannot be sent is queued in the database and
 * sent once MainActivity starts. The boot broadcast schedules a daily alarm whose intent resets
 * the count, and a connectivity broadcast is logged. JUnit runs AppTestCase's setup first, so the
 * server and its address exist before sponsoredRingtone signs in and installs the ringtone each
 * test relies on.
 */
package com.selsavik.dollartune;

import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.selsavik.dollartune.activity.MainActivity;
import com.selsavik.dollartune.constants.Constants;
import com.selsavik.dollartune.database.DatabaseHelper;
import com.selsavik.dollartune.model.RingtoneModel;
import com.selsavik.dollartune.utility.Utility;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class BackgroundTest extends AppTestCase {

    private final Application app = RuntimeEnvironment.getApplication();
    private final DatabaseHelper db = new DatabaseHelper(app);

    /** The sponsored ringtone "Sunrise" set as the phone's ringtone, with its RINGTONE row. */
    @Before
    public void sponsoredRingtone() throws Exception {
        // Signing in first gives the server a user under MOBILE, whose ringtonePlays and points
        // the tests inspect.
        signIn();
        File file = new File(Constants.RINGTONE_FOLDER_PATH + "Sunrise.mp3");
        // The ringtone folder may not exist in a fresh test sandbox, and FileOutputStream fails
        // without it.
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        out.write("a sponsored tune".getBytes("UTF-8"));
        out.close();
        RingtoneModel ringtone = new RingtoneModel();
        ringtone.setItemDetailID("301");
        ringtone.setItemName("Sunrise");
        ringtone.setCampaignID("C301");
        ringtone.setRewardPoints("2");
        // The stored hash is the SHA-256 of the file as just written;
        // aShortCallOrAChangedFileEarnsNothing appends one byte so the file no longer matches this
        // hash, and that call earns nothing.
        ringtone.setHashKey(Utility.fileToSHA256(file.getPath()));
        db.insertRingtoneRecord(ringtone);
        // Points the system ringtone at this file, so a ringing call is taken as playing the
        // sponsored tune.
        Settings.System.putString(app.getContentResolver(), Settings.System.RINGTONE, Uri.fromFile(file).toString());
        // ShadowMediaPlayer only prepares sources it has media info for; MediaInfo(5000, 0) gives
        // a 5000 ms duration with no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.fromFile(file)), new ShadowMediaPlayer.MediaInfo(5000, 0));
        // The campaign id matches the row's C301, and an end date far ahead keeps the campaign
        // live; the alarm test sets a past date to get the expiry notification.
        prefs().edit().putString("selectedRingtoneCampaignId", "C301").putString("selectedRingtoneEndDate", "2099-12-31").apply();
        ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_RING, 6, 0);
    }

    /**
     * Sends the broadcast and then idles the main looper, so every receiver has run before the
     * next step of a call starts.
     */
    private void phoneState(String state) {
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra(TelephonyManager.EXTRA_STATE, state));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A call that rings and lasts for the given (real) times; a play needs a second of each here. */
    private void call(int ringMillis, int talkMillis) throws InterruptedException {
        // With both thresholds at 1 second, call(1100, 1100) passes each, while a 0 ms ring or
        // talk falls short.
        prefs().edit().putInt("ring_duration", 1).putInt("call_duration", 1).apply();
        phoneState(TelephonyManager.EXTRA_STATE_RINGING);
        Thread.sleep(ringMillis);
        phoneState(TelephonyManager.EXTRA_STATE_OFFHOOK);
        Thread.sleep(talkMillis);
        phoneState(TelephonyManager.EXTRA_STATE_IDLE);
    }

    /**
     * Content text of the notification at index 0 of the shadow's list, or null if none has been
     * posted.
     */
    private String lastNotification() {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getAllNotifications().isEmpty() ? null : shadowOf(
                shadowOf(manager).getAllNotifications().get(0)).getContentText().toString();
    }

    @Test
    public void aLongCallWithTheSponsoredRingtoneCountsAndSubmitsAPlay() throws Exception {
        // A limit of 1 means the first play reaches it: the count becomes 1, the limit
        // notification is posted, and the second call leaves the count at 1.
        prefs().edit().putInt("ringtone_limit", 1).apply();
        call(1100, 1100);
        assertEquals(1, prefs().getInt("perDayRingtonePlayCount", 0));
        assertEquals(app.getString(R.string.daily_limit_for_ringtone_is_over), lastNotification());
        // Submission runs off the main thread, so the test waits for the server to record the play
        // before checking that the row's 2 reward points reached the user.
        await(() -> server.user(MOBILE).getJSONArray("ringtonePlays").length() == 1);
        assertEquals(2, server.user(MOBILE).getInt("points"));

        call(1100, 1100);
        assertEquals(1, prefs().getInt("perDayRingtonePlayCount", 0));
    }

    @Test
    public void aShortCallOrAChangedFileEarnsNothing() throws Exception {
        // A 0 ms ring is under the one-second ring threshold, so nothing is counted and the
        // missed-points notification appears instead.
        call(0, 1100);
        assertEquals(0, prefs().getInt("perDayRingtonePlayCount", 0));
        assertEquals(app.getString(R.string.you_missed_points), lastNotification());

        // Opened in append mode, so the single byte changes the file's SHA-256 away from the hash
        // stored in setup.
        FileOutputStream out = new FileOutputStream(Constants.RINGTONE_FOLDER_PATH + "Sunrise.mp3", true);
        out.write('x');
        out.close();
        call(1100, 1100);
        assertEquals(0, prefs().getInt("perDayRingtonePlayCount", 0));
    }

    @Test
    public void aRingAnsweredAtOnceAfterAnOutgoingCallEarnsNothing() throws Exception {
        // Rings and idles at once, then an off-hook and idle with no ring; the last call rings for
        // 0 ms and is answered, and must not be counted.
        call(0, 0); // a missed call
        phoneState(TelephonyManager.EXTRA_STATE_OFFHOOK); // an outgoing call
        phoneState(TelephonyManager.EXTRA_STATE_IDLE);
        call(0, 1100);
        assertEquals(0, prefs().getInt("perDayRingtonePlayCount", 0));
    }

    @Test
    public void aPlayThatCannotBeSentIsQueuedAndSentWhenTheMainScreenStarts() throws Exception {
        // Nothing is expected to accept connections on loopback port 1, so submitting fails and
        // the play is left queued in the earned-ringtone table.
        prefs().edit().putString("serverUrl", "http://127.0.0.1:1/").apply();
        call(1100, 1100);
        // The queued row keeps the ringtone's item detail id 301.
        await(() -> db.getEarnedRingtoneModelList().size() == 1);
        assertEquals("301", db.getEarnedRingtoneModelList().get(0).getItemDetailId());

        prefs().edit().putString("serverUrl", server.baseUrl()).apply();
        // setup() runs create, start and resume; starting the main screen sends the queued play,
        // after which the queue is empty and the server has one play.
        Robolectric.buildActivity(MainActivity.class).setup();
        await(() -> db.getEarnedRingtoneModelList().isEmpty());
        assertEquals(1, server.user(MOBILE).getJSONArray("ringtonePlays").length());
    }

    @Test
    public void theDailyAlarmIsSetAtBootAndResetsTheCount() {
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        // The boot broadcast must leave a repeating alarm scheduled with a one-day interval.
        assertNotNull(shadowOf(alarms).peekNextScheduledAlarm());
        assertEquals(AlarmManager.INTERVAL_DAY, shadowOf(alarms).peekNextScheduledAlarm().getIntervalMs());

        // A count of 7 and an end date in the past, so the reset and the expiry notification can
        // both be seen.
        prefs().edit().putInt("perDayRingtonePlayCount", 7).putString("selectedRingtoneEndDate", "2020-01-31").apply();
        // Broadcasts the intent saved in the alarm's PendingIntent, which stands for the alarm
        // firing.
        app.sendBroadcast(shadowOf(shadowOf(alarms).peekNextScheduledAlarm().operation).getSavedIntent());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, prefs().getInt("perDayRingtonePlayCount", -1));
        assertEquals(app.getString(R.string.change_ringtone_campaign_expired), lastNotification());
    }

    @Test
    public void connectivityChangesAreRead() {
        app.sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
        shadowOf(Looper.getMainLooper()).idle();
        // The receiver's first log line under the NetworkUtil tag reports the connection state it
        // read.
        assertEquals("Mobile data enabled", ShadowLog.getLogsForTag("NetworkUtil").get(0).msg);
    }
}
