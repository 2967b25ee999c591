/*
 * Plays one offer video passed in as an OfferModel and, for offers, decides whether the viewer may
 * subscribe for its reward. onCreate reads the intent extras, then a worker thread fetches the
 * video's duration and a frame three seconds in, and hands them to the main-thread handler as
 * message 7. Tapping the play overlay calls setVideoView, which prefers a hash-checked local copy
 * over the remote path. On completion the subscribe button appears only while isToGivePoints still
 * holds; low volume or leaving by Back clears it. Save and share pass the same handler to
 * Utility.saveMediaFile, and the handler reads codes 0 and 1 as a saved file path that drives the
 * share step.
 */
package com.selsavik.dollartune.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.selsavik.dollartune.R;
import com.selsavik.dollartune.app.AppController;
import com.selsavik.dollartune.database.DatabaseHelper;
import com.selsavik.dollartune.fragment.MainFragment;
import com.selsavik.dollartune.model.OfferModel;
import com.selsavik.dollartune.utility.SubscribeOfferUtil;
import com.selsavik.dollartune.utility.Utility;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.rey.material.widget.Button;
import com.splunk.mint.Mint;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class VideoDetailActivity extends AppCompatActivity {

    private FrameLayout flVideoActivityPlayVideo;
    private LinearLayout llVideoDetailMain;
    private OfferModel model;
    private VideoView videoViewVideoActivityDetail;
    private ProgressDialog pd;
    /**
     * isFromOfferFragment comes from the intent with a default of true, so a launch without that
     * extra counts as an offer view. isFromCompletedFragment defaults to false and only decides
     * whether a media controller is attached.
     */
    private boolean isFromOfferFragment = false, isFromCompletedFragment = false;
    /**
     * isSubscribe stops onVideoCompletion from subscribing twice in one activity instance.
     * isToShare tells the handler to open the share chooser once a save reports its path.
     */
    private boolean isSubscribe = false, isToShare = false;
    private Button btnAudioDetailBack;
    private Button btnVideoDetailSubscribe;
    private ActionBar actionbar;
    /**
     * This is set in onCreate before initializeValues runs, because that method takes the
     * low-volume toast's context from getInstance(). Nothing here clears it, so it keeps the
     * latest created instance.
     */
    public static VideoDetailActivity videoDetailActivity;
    /**
     * Starts true and is only ever cleared: by a music volume below 4 at start, by any settings
     * change while the volume is low, and by pauseVideo. Completion shows the subscribe button
     * only while it is still true.
     */
    private boolean isToGivePoints = true;
    private AudioManager audioManager;
    private SettingsContentObserver mSettingsContentObserver;
    private ContentResolver contentResolver;
    /**
     * Stays empty until handler code 0 or 1 stores a saved path. Once it is non-empty, the share
     * menu item uses it directly without saving again.
     */
    private String outputFilePath = "";
    private Bitmap videoThumbBitmapImage = null;
    private ImageView ivVideoActivityVideoThumb;
    private TextView tvVideoActivityVideoDuration;
    /**
     * Holds the duration in milliseconds as the text MediaMetadataRetriever returns. The worker
     * thread writes it and message 7 parses it, showing null as zero.
     */
    private String videoDuration;
    /**
     * The handler is created on the main thread during construction, so every message, including
     * those sent from the worker thread, runs on the UI thread where views and dialogs may be
     * touched.
     */
    private Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {

            // Every message, including the action-bar hide, first dismisses any progress dialog
            // that is showing.
            if ((pd != null) && pd.isShowing()) {
                pd.dismiss();
            }

            if (msg.what == 0) {
                // File saved. Do normal share
                // flow
                Toast.makeText(VideoDetailActivity.this, getString(R.string.saved), Toast.LENGTH_SHORT).show();
                outputFilePath = (String) msg.obj;
                if (isToShare) {
                    share();
                }

            } else if (msg.what == 1) {
                // File already exist. Do
                // normal
                // share flow
                outputFilePath = (String) msg.obj;
                if (isToShare) {
                    share();
                } else {
                    Toast.makeText(VideoDetailActivity.this, getString(R.string.already_saved), Toast.LENGTH_SHORT).show();
                }

            } else if (msg.what == 2) {
                // File not downloaded
                // properly. Show proper error
                // message

                Utility.showAlertWithOKOnly(VideoDetailActivity.this, "", getString(R.string.try_again));

            } else if (msg.what == 3) {
                // Internet connection error
                // handling
                Utility.showAlertWithOKOnly(VideoDetailActivity.this, "",
                        getString(R.string.internet_connection_error));

            } else if (msg.what == 4) {
                // This is sent five seconds after a tap shows the action bar. If a later tap has
                // already hidden it, nothing happens.
                if ((actionbar != null) && (actionbar.isShowing())) {
                    actionbar.hide();
                }

            } else if (msg.what == 5) {
                Utility.showAlertWithOKOnly(VideoDetailActivity.this, "",
                        getString(R.string.cannot_play));
            } else if (msg.what == 7) {
                long duration;
                if (videoDuration != null) {
                    duration = Long.parseLong(videoDuration);
                } else {
                    duration = 0;
                }

                // Minutes are not wrapped at 60 but seconds are. For example, 125000 ms gives
                // minutes 2 and seconds 125, shown as "Duration : 02 : 05", and 3725000 ms shows
                // as "Duration : 62 : 05".
                long minutes = TimeUnit.MILLISECONDS.toMinutes(duration);
                long seconds = TimeUnit.MILLISECONDS.toSeconds(duration);
                String timeInMinuteSecond = "Duration : " + String.format(Locale.ENGLISH, "%1$02d", minutes) + " : " + String.format(Locale.ENGLISH, "%1$02d", seconds % 60);
                tvVideoActivityVideoDuration.setText(timeInMinuteSecond);

                if (videoThumbBitmapImage != null) {
                    // The frame is shrunk to 30 by 30 pixels without filtering before it is shown.
                    ivVideoActivityVideoThumb.setImageBitmap(Bitmap.createScaledBitmap(videoThumbBitmapImage, 30, 30, false));
                }
            }

            return false;
        }
    });
    private static final String MINT_API_KEY = "YOUR_MINT_API_KEY";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Mint.initAndStartSession(this, MINT_API_KEY);
        setContentView(R.layout.activity_video_detail);
        // This must run before initializeValues, whose low-volume toast uses getInstance() as its
        // context.
        videoDetailActivity = this;
        initializeValues();
        getWidgetReferences();
        bindEventHandler();
        isFromCompletedFragment = getIntent().getBooleanExtra("isFromCompletedFragment", false);
        // Offer views keep the subscribe button disabled until the video completes while points
        // are still allowed.
        if (isFromOfferFragment) {
            btnVideoDetailSubscribe.setEnabled(false);
        }

        // On the worker thread, this dialog is dismissed by retrieveVideoFrameFromVideo, by the
        // catch below, or at once when there is no path.
        pd = ProgressDialog.show(VideoDetailActivity.this, "",
                getString(R.string.loading));
        Thread t = new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    Thread.sleep(500);
                    // With no path, no frame or duration is fetched, and the duration text and
                    // thumbnail keep their layout defaults.
                    if (model.getPath() != null && model.getPath().length() > 0) {
                        videoThumbBitmapImage = retrieveVideoFrameFromVideo(model.getPath());
                        // Message 7 is sent even when the frame is null. In that case the handler
                        // shows only the duration.
                        handler.sendEmptyMessage(7);
                    } else {
                        pd.dismiss();
                    }
                } catch (Throwable t) {
                    // Any failure in fetching the frame, including the rethrown Throwable, ends
                    // here. Only the dialog is dismissed, and no duration or thumbnail is shown.
                    t.printStackTrace();
                    if ((pd != null) && pd.isShowing()) {
                        pd.dismiss();
                    }
                }
            }
        });
        t.start();
    }

    @Override
    public void onBackPressed() {
        // Pausing here also clears isToGivePoints. The result is RESULT_OK whether or not the
        // viewer subscribed.
        pauseVideo();
        setResult(Activity.RESULT_OK);
        finish();
    }

    @Override
    protected void onDestroy() {
        // The observer is unregistered only for offer views, the same case in which
        // initializeValues registered it.
        if (isFromOfferFragment) {
            if (contentResolver != null) {
                contentResolver.unregisterContentObserver(mSettingsContentObserver);
            }
        }
        super.onDestroy();
    }

    private Bitmap retrieveVideoFrameFromVideo(String videoPath) throws Throwable {
        Bitmap bitmap = null;
        // The saved copy is named after the last path segment. A path ending in "/clips/ad.mp4"
        // maps to Utility.getPath()/<app name>/ad.mp4, and a path with no slash is used whole as
        // the file name.
        String filePath = Utility.getPath() + "/"
                + getString(R.string.app_name) + "/"
                + model.getPath().substring(model.getPath().lastIndexOf("/") + 1);

        File downloadedFile = new File(filePath);
        if (!downloadedFile.exists()) {
            MediaMetadataRetriever mediaMetadataRetriever = null;
            try {
                mediaMetadataRetriever = new MediaMetadataRetriever();
                // From API 14, the overload that takes a header map can read a network URL
                // directly, so the remote video is probed without being downloaded. Older devices
                // use the plain string overload.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                    mediaMetadataRetriever.setDataSource(videoPath, new HashMap<String, String>());
                } else {
                    mediaMetadataRetriever.setDataSource(videoPath);
                }
                videoDuration = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                // getFrameAtTime takes microseconds, so this asks for a frame near the
                // three-second mark.
                bitmap = mediaMetadataRetriever.getFrameAtTime(3000000);

                if (pd != null && pd.isShowing()) {
                    pd.dismiss();
                }

            } catch (Exception e) {
                e.printStackTrace();
                // The exception is rewrapped so that onCreate's catch handles it. The finally
                // block still releases the retriever.
                throw new Throwable("Exception in retrieveVideoFrameFromVideo(String videoPath)" + e.getMessage());
            } finally {
                if (mediaMetadataRetriever != null) {
                    mediaMetadataRetriever.release();
                }
            }
        } else {
            // A saved copy is read straight from disk. Exceptions here are not rewrapped and reach
            // onCreate's catch unchanged.
            MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
            mediaMetadataRetriever.setDataSource(filePath);
            videoDuration = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            bitmap = mediaMetadataRetriever.getFrameAtTime(3000000);
            mediaMetadataRetriever.release();

            if (pd != null && pd.isShowing()) {
                pd.dismiss();
            }

        }

        return bitmap;
    }

    /**
     * Returns the most recently created instance, or null before any onCreate has run.
     */
    public static VideoDetailActivity getInstance() {
        return videoDetailActivity;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.share_menu, menu);

        MenuItem saveMenuItem = menu.findItem(R.id.action_save);
        saveMenuItem.setIcon(Utility
                .getPrintDrawableForMenuFromFontAwesome(this,
                        R.string.icon_save));
        MenuItem shareMenuItem = menu.findItem(R.id.action_share);
        shareMenuItem.setIcon(Utility
                .getPrintDrawableForMenu(this, R.string.icon_share));

        if (getIntent() != null) {
            // The extra defaults to true here too, so share is hidden for offer views and for
            // launches without the extra. Save stays visible in every case.
            if (getIntent().getBooleanExtra("isFromOfferFragment", true)) {
                MenuItem item = menu.findItem(R.id.action_share);
                item.setVisible(false);
            }
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == R.id.action_share) {
            // A path from an earlier save is reused as it is. Otherwise the save starts with
            // isToShare set, and the handler opens the chooser on code 0 or 1.
            if (outputFilePath != null && outputFilePath.length() > 0) {
                share();
            } else {
                isToShare = true;
                saveVideo();
            }
            return true;
        }

        if (item.getItemId() == R.id.action_save) {
            // A plain save never shares, whatever an earlier share left in isToShare.
            isToShare = false;
            saveVideo();
        }

        // After a save, the result comes from super rather than a forced true.
        return super.onOptionsItemSelected(item);
    }

    private void initializeValues() {
        actionbar = getSupportActionBar();
        model = (OfferModel) getIntent().getSerializableExtra("selectedAdModel");
        isFromOfferFragment = getIntent().getBooleanExtra("isFromOfferFragment", true);

        mSettingsContentObserver = new SettingsContentObserver(new Handler());
        contentResolver = getContentResolver();
        if (isFromOfferFragment) {
            // This watches every system setting, including descendant URIs. onChange rechecks the
            // music stream volume on each change.
            contentResolver.registerContentObserver(Settings.System.CONTENT_URI, true, mSettingsContentObserver);
        }

        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        if (isFromOfferFragment) {
            // Starting an offer with music volume below 4 forfeits the points for the whole view.
            // Raising the volume later does not restore them, because nothing sets the flag back
            // to true.
            if (audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) < 4) {
                isToGivePoints = false;
                Toast.makeText(VideoDetailActivity.getInstance(), getString(R.string.you_will_not_get_points_as_volume_is_low), Toast.LENGTH_SHORT).show();
            }
        }

        if (actionbar != null) {
            // The action bar is hidden at start, and a tap on the video shows it again.
            actionbar.hide();
        }
    }

    private void getWidgetReferences() {
        videoViewVideoActivityDetail = (VideoView) findViewById(R.id.videoViewVideoActivityDetail);
        flVideoActivityPlayVideo = (FrameLayout) findViewById(R.id.flVideoActivityPlayVideo);
        llVideoDetailMain = (LinearLayout) findViewById(R.id.llVideoDetailMain);
        ivVideoActivityVideoThumb = (ImageView) findViewById(R.id.ivVideoActivityVideoThumb);
        tvVideoActivityVideoDuration = (TextView) findViewById(R.id.tvVideoActivityVideoDuration);
        btnVideoDetailSubscribe = (Button) findViewById(R.id.btnVideoDetailSubscribe);
    }

    private void bindEventHandler() {
        videoViewVideoActivityDetail.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent event) {

                // Only the down event toggles the bar, so one tap flips it once. Returning false
                // still lets VideoView handle the touch, for example to show its controller.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (actionbar != null) {
                        if (actionbar.isShowing()) {
                            actionbar.hide();
                        } else {
                            actionbar.show();
                            handler.sendEmptyMessageDelayed(4, 5000);
                        }
                    }
                }

                return false;
            }
        });

        flVideoActivityPlayVideo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The overlay and thumbnail give way to the main content before loading starts, so
                // the play overlay cannot be tapped twice.
                flVideoActivityPlayVideo.setVisibility(View.GONE);
                ivVideoActivityVideoThumb.setVisibility(View.GONE);
                llVideoDetailMain.setVisibility(View.VISIBLE);
                setVideoView();
            }
        });

        btnVideoDetailSubscribe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button only calls onVideoCompletion. The guard against a repeat subscription
                // is isSubscribe inside that method.
                if (videoViewVideoActivityDetail != null) {
                    onVideoCompletion();
                }
            }
        });
    }

    private void share() {

        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_TEXT, model.getItemName());
        File file = new File(outputFilePath);
        // If the file no longer exists, the chooser still opens with only the item name as text.
        if (file.exists()) {

            shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
        }
        shareIntent.setType("video/*");
        startActivity(Intent.createChooser(shareIntent,
                getString(R.string.share_using)));
    }

    private void saveVideo() {

        // An empty path gives a toast and saves nothing. When the device is offline, a network
        // alert is shown instead of saving.
        if (model.getPath().length() != 0) {
            if (Utility.isOnline(this)) {
                Utility.saveMediaFile(this, model.getPath(), handler);
            } else {
                Utility.showNetworkAlert(VideoDetailActivity.this);
            }
        } else {
            Toast.makeText(VideoDetailActivity.this, R.string.cannot_download,
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * A saved copy is played only if its SHA-256 matches the hash stored in the database.
     * Otherwise the copy is deleted, any stored row is removed, and the model path is streamed.
     */
    private void setVideoView() {

        // The dialog is dismissed in onPrepared just before playback starts.
        pd = ProgressDialog.show(VideoDetailActivity.this, "",
                getString(R.string.loading));
        pd.setIndeterminate(false);
        pd.setCancelable(false);
        try {
            String finalPath = Utility.getPath() + "/"
                    + getString(R.string.app_name) + "/"
                    + model.getPath().substring(model.getPath().lastIndexOf("/") + 1);

            File file = new File(finalPath);
            // With no saved copy, the remote path is streamed as it is.
            if (!file.exists()) {
                finalPath = model.getPath();
            } else {
                DatabaseHelper helper = new DatabaseHelper(this);
                String hashValue = helper.getHashValueForFilePath(finalPath);

                if (hashValue != null) {
                    String outputFileHash = Utility.fileToSHA256(finalPath);
                    if (outputFileHash != null) {
                        if (!outputFileHash.equals(hashValue)) {
                            helper.deleteFromSavedFileDetailTable(finalPath);
                            file.delete();
                            finalPath = model.getPath();
                        }
                    } else {
                        // A hash that cannot be computed is treated like a mismatch.
                        helper.deleteFromSavedFileDetailTable(finalPath);
                        file.delete();
                        finalPath = model.getPath();
                    }
                } else {
                    // A saved file with no stored hash is deleted, and there is no row to remove.
                    file.delete();
                    finalPath = model.getPath();
                }

                helper.close();
            }

            Log.d("Video", "Video Path : " + finalPath);

            Uri uri = Uri.parse(finalPath);

            // Only views from the completed list get seek controls. Offer views play without a
            // controller.
            if (isFromCompletedFragment) {
                MediaController mediaController = new MediaController(this, true);
                mediaController.setAnchorView(videoViewVideoActivityDetail);
                videoViewVideoActivityDetail.setMediaController(mediaController);
            }

            videoViewVideoActivityDetail.setVideoURI(uri);

        } catch (Exception e) {
            Log.e("Error", e.getMessage());
            e.printStackTrace();
        }

        videoViewVideoActivityDetail.requestFocus();
        videoViewVideoActivityDetail.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

            public void onPrepared(MediaPlayer mp) {
                if ((pd != null) && pd.isShowing()) {
                    pd.dismiss();
                }
                videoViewVideoActivityDetail.start();
            }
        });

        videoViewVideoActivityDetail.setOnErrorListener(new MediaPlayer.OnErrorListener() {

            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {

                // Returning true marks the error as handled, so VideoView shows no dialog of its
                // own and does not report completion. The subscribe button therefore stays hidden
                // after a playback error.
                handler.sendEmptyMessage(5);
                return true;
            }
        });

        videoViewVideoActivityDetail.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mp) {
                // Completion outside an offer view changes nothing.
                if (isFromOfferFragment) {
                    if (isToGivePoints) {
                        btnVideoDetailSubscribe.setVisibility(View.VISIBLE);
                        btnVideoDetailSubscribe.setEnabled(true);
                    }
                }
            }
        });
    }

    private void onVideoCompletion() {
        // This allows one subscription per activity instance. When offline, isSubscribe stays
        // false, so the button can be pressed again later.
        if (!isSubscribe) {
            if (Utility.isOnline(this)) {
                if (videoViewVideoActivityDetail != null && videoViewVideoActivityDetail.isPlaying()) {
                    try {
                        videoViewVideoActivityDetail.pause();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // An analytics event is sent before the subscription request is built.
                Tracker t = ((AppController) getApplication()).getDefaultTracker();
                // Build and send an Event.
                t.send(new HitBuilders.EventBuilder().setCategory("SubscribeOffer")
                        .setAction("Subscribe")
                        .setLabel("Video Ad")
                        .build());
                new SubscribeOfferUtil(VideoDetailActivity.this, model.getItemDetailId(), model.getRewardPoints(), model.getItemTypeId(), model.getCampaignID(), true, true);
                isSubscribe = true;
                // The database helper uses MainActivity's instance as its context rather than this
                // activity.
                DatabaseHelper helper = new DatabaseHelper(MainActivity.getInstance());
                Log.d("removed campaingnID", model.getCampaignID() + "");
                // The offer row is removed by campaign id, and MainFragment is then asked to
                // rebuild its list.
                helper.deleteFromAdTableId(model.getCampaignID());
                helper.close();
                MainFragment.getInstance().setListDataOffline();
            } else {
                Utility.showNetworkAlert(VideoDetailActivity.this);
            }
        }
    }

    public void pauseVideo() {
        // Every pause through this method, which Back uses, forfeits the points, even if the video
        // is not playing.
        isToGivePoints = false;
        if (videoViewVideoActivityDetail != null) {
            if (videoViewVideoActivityDetail.isPlaying()) {
                videoViewVideoActivityDetail.pause();
            }
        }
    }

    private class SettingsContentObserver extends ContentObserver {
        public SettingsContentObserver(Handler handler) {
            super(handler);
        }

        @Override
        public boolean deliverSelfNotifications() {
            return super.deliverSelfNotifications();
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);

            // This runs through the main-thread handler given at construction. Every settings
            // change while the music volume is low clears the flag and shows the toast again.
            if (audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) < 4) {
                isToGivePoints = false;
                Toast.makeText(VideoDetailActivity.this, getString(R.string.you_will_not_get_points_as_volume_is_low), Toast.LENGTH_SHORT).show();
            }

        }
    }

}
