/*
 * Static helpers shared by screens and receivers: notifications and the daily alarm, connectivity
 * and auto-time checks with their alerts, menu icons, media downloads checked against a stored
 * SHA-256, bitmap scaling, time formatting, and routing an offer tap to its screen. Downloads run
 * on a new thread and answer through a Handler with codes 0 to 3. The offer routing relies on
 * MainActivity's instance, and text ads also on MainFragment's.
 */
package com.selsavik.dollartune.utility;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.NotificationCompat;
import android.widget.Toast;

import com.github.johnkil.print.PrintDrawable;
import com.google.android.gms.analytics.HitBuilders;
import com.selsavik.dollartune.R;
import com.selsavik.dollartune.activity.ImageAppDetailActivity;
import com.selsavik.dollartune.activity.ImageDetailActivity;
import com.selsavik.dollartune.activity.LoginActivity;
import com.selsavik.dollartune.activity.MainActivity;
import com.selsavik.dollartune.activity.VideoDetailActivity;
import com.selsavik.dollartune.app.AppController;
import com.selsavik.dollartune.database.DatabaseHelper;
import com.selsavik.dollartune.fragment.ApplicationDetailFragment;
import com.selsavik.dollartune.fragment.AudioDetailFragment;
import com.selsavik.dollartune.fragment.MainFragment;
import com.selsavik.dollartune.model.OfferModel;
import com.selsavik.dollartune.receiver.AlarmReceiver;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.Calendar;
import java.util.Locale;

public class Utility {

    /**
     * One channel id for every notification posted here.
     */
    private static final String NOTIFICATION_CHANNEL_ID = "dollartune";

    /**
     * A status-bar notification with the app name and the text; the same text replaces its
     * earlier notification.
     */
    public static void postNotification(Context context, String message) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Runs on every post from Android 8 on; creating a channel with an id that already
            // exists does not reset the user's settings for it.
            manager.createNotificationChannel(new NotificationChannel(NOTIFICATION_CHANNEL_ID,
                    context.getString(R.string.ringtone_channel), NotificationManager.IMPORTANCE_DEFAULT));
        }
        // Tapping opens LoginActivity; FLAG_UPDATE_CURRENT reuses the single request-code-0
        // intent, and FLAG_IMMUTABLE is required from Android 12.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, new Intent(context, LoginActivity.class),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, NOTIFICATION_CHANNEL_ID)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(message)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setContentIntent(contentIntent)
                .setAutoCancel(true);
        // The id is the text's hash, so equal texts share one notification while different texts
        // stack; two texts with the same hash would also replace each other.
        manager.notify(message.hashCode(), builder.build());
    }

    /**
     * Delivers AlarmReceiver once a day from the next midnight on; setting it again replaces it.
     */
    public static void setRepeatingAlarm(Context context) {
        // Tomorrow at 00:00:00.000 local time, e.g. a call at 14:30 on the 5th first fires at
        // 00:00 on the 6th; a call just after midnight still waits almost a full day.
        Calendar midnight = Calendar.getInstance();
        midnight.add(Calendar.DAY_OF_YEAR, 1);
        midnight.set(Calendar.HOUR_OF_DAY, 0);
        midnight.set(Calendar.MINUTE, 0);
        midnight.set(Calendar.SECOND, 0);
        midnight.set(Calendar.MILLISECOND, 0);
        // Same request code and intent on every call, so the one PendingIntent is reused and
        // setRepeating replaces the earlier alarm.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, new Intent(context, AlarmReceiver.class),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // RTC_WAKEUP wakes the device; from API 19 repeating alarms are inexact, so delivery may
        // drift from midnight.
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, midnight.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingIntent);
    }

    /**
     * Flags 0 only checks that the package exists; on Android 11 and later a package the app can't
     * see reads as not installed.
     */
    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Lower-case hex SHA-256 of the file's bytes, or null when the file can't be read.
     */
    public static String fileToSHA256(String filePath) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            InputStream in = new FileInputStream(filePath);
            try {
                // Reads 8 KB at a time, so large media files are never held in memory whole.
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    digest.update(buffer, 0, read);
                }
            } finally {
                in.close();
            }
            StringBuilder hex = new StringBuilder();
            for (byte b : digest.digest()) {
                // %02x pads each byte to two digits, e.g. 0x0a becomes "0a", giving 64 characters
                // in all.
                hex.append(String.format(Locale.ENGLISH, "%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * True only for an active, connected network; it does not check that the server answers.
     */
    public static boolean isOnline(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * An alert on a screen; a toast where there is none (a receiver's context).
     */
    public static void showNetworkAlert(Context context) {
        // An AlertDialog needs a screen's window, so other contexts get a short toast with the
        // same error text.
        if (context instanceof Activity) {
            showAlertWithOKOnly(context, context.getString(R.string.no_internet), context.getString(R.string.internet_connection_error));
        } else {
            Toast.makeText(context, R.string.internet_connection_error, Toast.LENGTH_SHORT).show();
        }
    }

    public static void showAlertWithOKOnly(Context context, String title, String message) {
        new AlertDialog.Builder(context).setTitle(title).setMessage(message)
                .setPositiveButton(R.string.ok, null).show();
    }

    /**
     * Reads the global auto-time setting; a missing value counts as off.
     */
    public static boolean isTimeAutomatic(Context context) {
        return Settings.Global.getInt(context.getContentResolver(), Settings.Global.AUTO_TIME, 0) == 1;
    }

    /**
     * Settings opens the system date screen and Cancel just closes; like the other dialogs here it
     * needs a screen context.
     */
    public static void showAlertWithAutoTime(final Context context) {
        new AlertDialog.Builder(context).setMessage(R.string.auto_time_required)
                .setPositiveButton(R.string.settings, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        context.startActivity(new Intent(Settings.ACTION_DATE_SETTINGS));
                    }
                })
                .setNegativeButton(R.string.cancel, null).show();
    }

    /**
     * A white menu icon from the icon string, in the default icon font.
     */
    public static PrintDrawable getPrintDrawableForMenu(Context context, int iconTextRes) {
        return new PrintDrawable.Builder(context).iconTextRes(iconTextRes)
                .iconColorRes(R.color.white).iconSizeDp(24).build();
    }

    /**
     * The same 24dp white icon, but from the Font Awesome font in the app's assets.
     */
    public static PrintDrawable getPrintDrawableForMenuFromFontAwesome(Context context, int iconTextRes) {
        return new PrintDrawable.Builder(context).iconTextRes(iconTextRes).iconFont("fonts/fontawesome-webfont.ttf")
                .iconColorRes(R.color.white).iconSizeDp(24).build();
    }

    /**
     * True for null or "", false for " " because whitespace isn't trimmed.
     */
    public static boolean checkNUllableString(String value) {
        return value == null || value.length() == 0;
    }

    /**
     * Downloads the URL on a worker thread to getPath()/<app name>/<last path segment>, records
     * its SHA-256 and answers the handler: 0 saved, 1 already saved (obj: the path for both), 2
     * the download failed, 3 no connection.
     */
    public static void saveMediaFile(final Context context, final String url, final Handler handler) {
        // The file name is everything after the URL's last slash, query included, e.g.
        // ".../a/song.mp3?x=1" gives "song.mp3?x=1"; a URL with no slash keeps its whole text.
        final String outputPath = getPath() + "/" + context.getString(R.string.app_name) + "/" + url.substring(url.lastIndexOf("/") + 1);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Checked on the worker thread before the database or disk is touched.
                if (!isOnline(context)) {
                    handler.sendEmptyMessage(3);
                    return;
                }
                DatabaseHelper db = new DatabaseHelper(context);
                File file = new File(outputPath);
                String savedHash = db.getHashValueForFilePath(outputPath);
                // Reuses the file only if it exists, has a stored hash and still hashes to it; a
                // changed or partly written file is downloaded again.
                if (file.exists() && savedHash != null && savedHash.equals(fileToSHA256(outputPath))) {
                    handler.obtainMessage(1, outputPath).sendToTarget();
                    return;
                }
                try {
                    // Creates the <storage>/<app name> folder on first use; if that fails, opening
                    // the file throws and the catch reports 2.
                    file.getParentFile().mkdirs();
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    // Any status other than 200, e.g. 404, throws into the catch and reports 2.
                    if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                        throw new java.io.IOException("HTTP " + connection.getResponseCode());
                    }
                    InputStream in = connection.getInputStream();
                    OutputStream out = new FileOutputStream(file);
                    byte[] buffer = new byte[8192];
                    int read;
                    while ((read = in.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                    }
                    out.close();
                    in.close();
                    // The old row for the path is deleted before inserting, so the table keeps one
                    // hash per path.
                    db.deleteFromSavedFileDetailTable(outputPath);
                    // Hashes the written file again, reading it back from disk.
                    db.insertIntoSavedFileTable(outputPath, fileToSHA256(outputPath));
                    handler.obtainMessage(0, outputPath).sendToTarget();
                } catch (Exception e) {
                    e.printStackTrace();
                    // Deletes whatever is at the path, partial download or earlier copy, so
                    // nothing half-written stays behind.
                    file.delete();
                    handler.sendEmptyMessage(2);
                }
            }
        }).start();
    }

    /**
     * Root of shared external storage; saveMediaFile builds its paths under it.
     */
    public static String getPath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    /**
     * A new bitmap: the given one scaled, keeping its proportions, to the largest size that fits
     * the box (callers recycle the given one).
     */
    public static Bitmap getScaledBitmap(Bitmap bitmap, int width, int height) {
        // The smaller factor makes both sides fit, e.g. 400x200 into a 100x100 box uses 0.25 and
        // gives 100x50.
        float ratio = Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
        // At least 1 pixel each way, since createScaledBitmap rejects 0, e.g. 1000x1 into 100x100
        // would otherwise round to 100x0.
        int scaledWidth = Math.max(1, Math.round(bitmap.getWidth() * ratio));
        int scaledHeight = Math.max(1, Math.round(bitmap.getHeight() * ratio));
        // An unchanged size still returns a copy, so the caller can recycle the original in every
        // case.
        if (scaledWidth == bitmap.getWidth() && scaledHeight == bitmap.getHeight()) {
            return bitmap.copy(bitmap.getConfig(), false);
        }
        return Bitmap.createScaledBitmap(bitmap, scaledWidth, scaledHeight, true);
    }

    /**
     * 125000 -> "2:05".
     */
    public static String milliSecondsToTimer(long milliseconds) {
        // Whole seconds only, and minutes aren't split into hours, so 3725000 gives "62:05".
        long seconds = milliseconds / 1000;
        return String.format(Locale.ENGLISH, "%d:%02d", seconds / 60, seconds % 60);
    }

    /**
     * Opens an offer by its item type: 1 and 6 audio, 2 video, 3 image, 4 text (a dialog), 5 app
     * offer (its image screen when it has an image, else its detail).
     */
    public static void onAdItemClick(final OfferModel model, boolean isFromOfferFragment, boolean isFromCompletedFragment) {
        // Needs MainActivity's instance; fragments open inside it and activities start from it.
        final MainActivity activity = MainActivity.getInstance();
        String itemTypeId = model.getItemTypeId();
        Bundle arguments = new Bundle();
        // The model travels as Serializable along with both flags, for fragments and activities
        // alike.
        arguments.putSerializable("selectedAdModel", model);
        arguments.putBoolean("isFromOfferFragment", isFromOfferFragment);
        arguments.putBoolean("isFromCompletedFragment", isFromCompletedFragment);

        // itemTypeId must be non-null; a type outside 1 to 6 does nothing.
        if (itemTypeId.equals("1") || itemTypeId.equals("6")) {
            openFragment(new AudioDetailFragment(), arguments);
        } else if (itemTypeId.equals("2")) {
            activity.startActivity(new Intent(activity, VideoDetailActivity.class).putExtras(arguments));
        } else if (itemTypeId.equals("3")) {
            activity.startActivity(new Intent(activity, ImageDetailActivity.class).putExtras(arguments));
        } else if (itemTypeId.equals("4")) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity).setTitle(model.getItemName())
                    .setMessage(model.getTextAdDetail()).setNegativeButton(R.string.cancel, null);
            // Subscribe is offered only when opened from the offer list; otherwise the dialog has
            // Cancel alone.
            if (isFromOfferFragment) {
                builder.setPositiveButton(R.string.subscribe, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        subscribeTextAd(activity, model);
                    }
                });
            }
            builder.show();
        } else if (itemTypeId.equals("5")) {
            // getPath() must be non-null; an empty path sends the app offer to its detail
            // fragment.
            if (model.getPath().length() > 0) {
                activity.startActivity(new Intent(activity, ImageAppDetailActivity.class).putExtras(arguments));
            } else {
                openFragment(new ApplicationDetailFragment(), arguments);
            }
        }
    }

    private static void openFragment(Fragment fragment, Bundle arguments) {
        fragment.setArguments(arguments);
        // Lets the opened detail fragment add its own menu items.
        fragment.setHasOptionsMenu(true);
        MainActivity.getInstance().showFragment(fragment);
    }

    private static void subscribeTextAd(MainActivity activity, OfferModel model) {
        // When offline it alerts and stops, so nothing is tracked, submitted or removed.
        if (!isOnline(activity)) {
            showNetworkAlert(activity);
            return;
        }
        ((AppController) activity.getApplication()).getDefaultTracker().send(new HitBuilders.EventBuilder()
                .setCategory("SubscribeOffer").setAction("Subscribe").setLabel("Text Ad").build());
        // Shows the wait dialog and toasts the result later; the steps below run at once without
        // waiting for the server's answer.
        new SubscribeOfferUtil(activity, model.getItemDetailId(), model.getRewardPoints(), model.getItemTypeId(), model.getCampaignID(), true, true);
        DatabaseHelper db = new DatabaseHelper(activity);
        // Called with the campaign id, and the helper is closed before the main list reloads from
        // local data.
        db.deleteFromAdTableId(model.getCampaignID());
        db.close();
        MainFragment.getInstance().setListDataOffline();
    }
}
