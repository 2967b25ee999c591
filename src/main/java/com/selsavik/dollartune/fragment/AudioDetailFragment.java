/*
 * Shows one audio offer, plays its audio and lets the user save, share or subscribe to it.
 * onCreateView reads the OfferModel and two origin flags from the arguments, then fills the views,
 * wires the listeners and starts a background thread. That thread picks a local copy whose SHA-256
 * matches the stored hash, or else streams model.getPath(). Player preparation, save results and
 * failures all end up as numbered messages on the main-thread handler, which also dismisses the
 * loading dialog. When opened from the offer list, a volume observer and the pauseAudio method can
 * clear isToGivePoints, which decides whether the subscribe button appears once playback
 * completes.
 */
package com.selsavik.dollartune.fragment;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selsavik.dollartune.R;
import com.selsavik.dollartune.activity.MainActivity;
import com.selsavik.dollartune.app.AppController;
import com.selsavik.dollartune.database.DatabaseHelper;
import com.selsavik.dollartune.model.OfferModel;
import com.selsavik.dollartune.ui.PlayPauseButton;
import com.selsavik.dollartune.utility.SubscribeOfferUtil;
import com.selsavik.dollartune.utility.Utility;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.rey.material.widget.Button;
import com.rey.material.widget.Slider;

import java.io.File;

public class AudioDetailFragment extends Fragment {
    /**
     * Set in onCreateView and read through getInstance, so it holds the fragment whose view was
     * created last.
     */
    public static AudioDetailFragment audioDetailFragment;
    private View view;
    private ImageView ivAudioDetailTitleLayoutLogo;
    private TextView tvAudioDetailTitleLayoutItemName, tvAudioDetailTitleLayoutRewardPoints, tvAudioDetailDescription, tvAudioDetailCurrentDuration, tvAudioDetailTotalDuration;
    private PlayPauseButton playPauseButtonAudioDetail;
    private Slider sliderAudioDetail;
    private Button btnAudioDetailBack, btnAudioDetailSubscribe;

    private OfferModel model;
    /**
     * isToGivePoints starts true and is only ever set to false in this class, so a single
     * low-volume reading or pause from outside removes the reward for the rest of this fragment's
     * life. isToShare tells the handler whether a finished save should go on to share().
     */
    private boolean isFromOfferFragment = false, isFromCompletedFragment = false, isSubscribe = false, isToShare = false, isToGivePoints = true;
    /**
     * Stays empty until a save result message (what 0 or 1) stores the saved file's path; a
     * non-empty value lets the share action skip saving.
     */
    private String outputFilePath = "";

    private MediaPlayer mediaPlayer;
    /**
     * Filled from getDuration() when message 4 arrives; until then it is 0.
     */
    private int mediaFileLengthInMilliseconds;
    private Handler audioHandler = new Handler();
    /**
     * Holds the latest progress runnable so the lifecycle callbacks can cancel the pending repost.
     */
    private Runnable audioRunnable;

    private AudioManager audioManager;
    private ContentResolver contentResolver;
    private SettingsContentObserver mSettingsContentObserver;

    private LinearLayout llAudioDetailPlayPause;
    private ProgressDialog pd;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The order below matters: widget references must exist before initializeValues styles
        // them, and the MediaPlayer created in initializeValues must exist before bindEventHandler
        // attaches listeners and setMediaPlayer prepares it.
        view = inflater.inflate(R.layout.fragment_audio_detail, null);

        AudioDetailFragment.audioDetailFragment = AudioDetailFragment.this;
        model = (OfferModel) getArguments().getSerializable("selectedAdModel");
        isFromOfferFragment = getArguments().getBoolean("isFromOfferFragment");
        isFromCompletedFragment = getArguments().getBoolean("isFromCompletedFragment");

        getWidgetReferences();
        initializeValues();
        displayData();
        bindEventHandler();
        setMediaPlayer();

        return view;
    }


    public static AudioDetailFragment getInstance() {
        return AudioDetailFragment.audioDetailFragment;
    }

    @Override
    public void onDestroy() {
        if (audioRunnable != null) {
            audioHandler.removeCallbacks(audioRunnable);
        }

        if (mediaPlayer != null) {
            mediaPlayer.release();
        }

        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // Unregistered under the same condition as in initializeValues, because the observer is
        // registered only for offers opened from the offer list.
        if(isFromOfferFragment && contentResolver!=null) {
            contentResolver.unregisterContentObserver(mSettingsContentObserver);
        }

        if (audioRunnable != null) {
            audioHandler.removeCallbacks(audioRunnable);
        }

        // A pending "prepared" message would read the player released below.
        handler.removeMessages(4);
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }

        super.onDestroyView();
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The menu is cleared first so the share menu replaces any items an activity or earlier
        // fragment inflated.
        menu.clear();
        inflater.inflate(R.menu.share_menu, menu);
        menu.findItem(R.id.action_save).setIcon(Utility.getPrintDrawableForMenuFromFontAwesome(MainActivity.getInstance(), R.string.icon_save));
        menu.findItem(R.id.action_share).setIcon(Utility.getPrintDrawableForMenu(MainActivity.getInstance(), R.string.icon_share));

        // Offers opened from the offer list keep Save but hide Share.
        if (getArguments() != null && getArguments().getBoolean("isFromOfferFragment")) {
            menu.findItem(R.id.action_share).setVisible(false);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_share) {
            // With a known saved path, share at once; otherwise mark the share as pending and save
            // first, and the handler calls share() when message 0 or 1 brings back the path.
            if (outputFilePath != null && outputFilePath.length() > 0) {
                share();
            } else {
                isToShare = true;
                saveAudioAd();
            }

            return true;
        } else if (item.getItemId() == R.id.action_save) {
            // A plain save never shares, whatever an earlier share left in isToShare.
            isToShare = false;
            saveAudioAd();
        }
        return super.onOptionsItemSelected(item);
    }

    private void share() {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_TEXT, model.getItemName());

        File file = new File(outputFilePath);
        // If the file is gone, the chooser still opens with only the item name as text.
        if (file.exists()) {
            intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
        }
        intent.setType("audio/*");
        startActivity(Intent.createChooser(intent, getString(R.string.share_using)));
    }

    private void saveAudioAd() {
        // An empty path shows a toast; with no network a network alert is shown instead of
        // starting the download.
        if (model.getPath().length() != 0) {
            if (Utility.isOnline(MainActivity.getInstance())) {
                // The result comes back asynchronously through handler as message what 0 (newly
                // saved) or 1 (already saved), both with the path in obj, or 2 and 3 for alerts.
                Utility.saveMediaFile(MainActivity.getInstance(), model.getPath(), handler);
            } else {
                Utility.showNetworkAlert(MainActivity.getInstance());
            }
        } else {
            Toast.makeText(MainActivity.getInstance(), R.string.cannot_download, Toast.LENGTH_SHORT).show();
        }
    }

    private void getWidgetReferences() {
        ivAudioDetailTitleLayoutLogo = (ImageView) view.findViewById(R.id.ivAudioDetailTitleLayoutLogo);
        tvAudioDetailTitleLayoutItemName = (TextView) view.findViewById(R.id.tvAudioDetailTitleLayoutItemName);
        tvAudioDetailTitleLayoutRewardPoints = (TextView) view.findViewById(R.id.tvAudioDetailTitleLayoutRewardPoints);
        tvAudioDetailCurrentDuration = (TextView) view.findViewById(R.id.tvAudioDetailCurrentDuration);
        tvAudioDetailTotalDuration = (TextView) view.findViewById(R.id.tvAudioDetailTotalDuration);
        tvAudioDetailDescription = (TextView) view.findViewById(R.id.tvAudioDetailDescription);
        llAudioDetailPlayPause = (LinearLayout) view.findViewById(R.id.llAudioDetailPlayPause);
        btnAudioDetailSubscribe = (Button) view.findViewById(R.id.btnAudioDetailSubscribe);
        sliderAudioDetail = (Slider) view.findViewById(R.id.sliderAudioDetail);
        playPauseButtonAudioDetail = (PlayPauseButton) view.findViewById(R.id.playPauseButtonAudioDetail);

        LinearLayout llAudioDetailTitleLayoutCircle = (LinearLayout) view.findViewById(R.id.llAudioDetailTitleLayoutCircle);
        // The circle background is set in code here rather than by the layout.
        llAudioDetailTitleLayoutCircle.setBackgroundResource(R.drawable.circle_audio);
    }

    private void initializeValues() {
        mediaPlayer = new MediaPlayer();
        mSettingsContentObserver = new SettingsContentObserver(new Handler());
        contentResolver = MainActivity.getInstance().getApplicationContext().getContentResolver();
        if(isFromOfferFragment) {
            // Passing true also reports changes under child URIs of Settings.System, so every
            // system setting change triggers a volume recheck, not only volume changes.
            contentResolver.registerContentObserver(Settings.System.CONTENT_URI, true, mSettingsContentObserver);
        }

        audioManager = (AudioManager) MainActivity.getInstance().getSystemService(Context.AUDIO_SERVICE);
        // A music volume below 4 at open time removes the reward straight away; the observer
        // repeats this check on later setting changes.
        if(isFromOfferFragment && audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)<4) {
            isToGivePoints = false;
            Toast.makeText(MainActivity.getInstance(), getString(R.string.you_will_not_get_points_as_volume_is_low), Toast.LENGTH_SHORT).show();
        }

        playPauseButtonAudioDetail.setColor(ContextCompat.getColor(MainActivity.getInstance(), R.color.colorPrimary));
        // Play controls are shown only for completed offers, which also hide the subscribe button;
        // in other cases the controls stay hidden and the button keeps its layout visibility.
        if (isFromCompletedFragment) {
            llAudioDetailPlayPause.setVisibility(View.VISIBLE);
            btnAudioDetailSubscribe.setVisibility(View.GONE);
        } else {
            llAudioDetailPlayPause.setVisibility(View.GONE);
        }
    }

    private void bindEventHandler() {
        playPauseButtonAudioDetail.setOnControlStatusChangeListener(new PlayPauseButton.OnControlStatusChangeListener() {
            @Override
            public void onStatusChange(View view, boolean status) {
                try {
                    // Controls act only when the model has a path; exceptions from start or pause,
                    // such as calls before preparation, are printed and ignored.
                    if (model.getPath().length() > 0) {
                        if (status) {
                            mediaPlayer.start();
                        } else {
                            mediaPlayer.pause();
                        }

                        // Restarts the 50 ms progress loop after a play; after a pause it only
                        // updates the slider once, because isPlaying is false.
                        primarySeekBarProgressUpdater();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        sliderAudioDetail.setOnPositionChangeListener(new Slider.OnPositionChangeListener() {
            @Override
            public void onPositionChanged(Slider view, boolean fromUser, float oldPos, float newPos, int oldValue, int newValue) {
                // fromUser separates user drags, which seek, from programmatic setValue calls made
                // by primarySeekBarProgressUpdater, which only refresh the elapsed-time label.
                if (fromUser) {
                    if (model.getPath().length() > 0) {
                        if (mediaPlayer.isPlaying()) {
                            // The slider runs from 0 to 100. Integer division happens first, so
                            // with a 123456 ms track and value 50 the seek target is 1234 * 50 =
                            // 61700 ms. Seeking is ignored while paused.
                            int playPositionInMillseconds = (mediaFileLengthInMilliseconds / 100) * newValue;
                            mediaPlayer.seekTo(playPositionInMillseconds);
                        }
                    }
                } else {
                    if (model.getPath().length() > 0) {
                        tvAudioDetailCurrentDuration.setText(Utility.milliSecondsToTimer(mediaPlayer.getCurrentPosition()));
                    }
                }
            }
        });

        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // Returning true marks the error as handled, so MediaPlayer does not go on to call
                // the completion listener and the subscribe button is not revealed by a failed
                // playback.
                handler.sendEmptyMessage(6);
                return true;
            }
        });

        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // The duration read and any autoplay wait one second on the main thread;
                // onDestroyView removes this message if the view goes away first.
                handler.sendEmptyMessageDelayed(4, 1000);
            }
        });

        mediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(MediaPlayer mp, int percent) {

            }
        });

        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // On completion the track is rewound to the start and the play/pause button flips
                // back, so the user can replay it.
                if (mediaPlayer != null) {
                    mediaPlayer.pause();
                    mediaPlayer.seekTo(0);

                    playPauseButtonAudioDetail.setPlayed(!playPauseButtonAudioDetail.isPlayed());
                    playPauseButtonAudioDetail.startAnimation();
                }

                // The subscribe button appears only here, after a full playback, and only if the
                // volume stayed high enough and no pauseAudio call happened.
                if (isFromOfferFragment && isToGivePoints) {
                    btnAudioDetailSubscribe.setVisibility(View.VISIBLE);
                    btnAudioDetailSubscribe.setEnabled(true);
                }
            }
        });

        btnAudioDetailSubscribe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                subscribeItem();
            }
        });
    }

    private void subscribeItem() {
        // Items with type id "6" never subscribe, and a second click does nothing once isSubscribe
        // is set, so each fragment sends at most one subscription.
        if (!model.getItemTypeId().equalsIgnoreCase("6")) {
            if (isFromOfferFragment) {
                if (!isSubscribe) {
                    if (Utility.isOnline(MainActivity.getInstance())) {
                        Tracker mTracker = ((AppController) MainActivity.getInstance().getApplication()).getDefaultTracker();
                        mTracker.send(new HitBuilders.EventBuilder().setCategory("SubscribeOffer").setAction("Subscribe").setLabel("Audio AD").build());

                        // After the analytics event, the subscription is sent, the campaign row is
                        // removed from the local table and MainFragment reloads its list from the
                        // database so the offer disappears from it.
                        new SubscribeOfferUtil(MainActivity.getInstance(), model.getItemDetailId(), model.getRewardPoints(), model.getItemTypeId(), model.getCampaignID(), true, true);
                        isSubscribe = true;

                        DatabaseHelper dbHelper = new DatabaseHelper(MainActivity.getInstance());
                        Log.d("removed campaingnID", model.getCampaignID() + "");
                        dbHelper.deleteFromAdTableId(model.getCampaignID());
                        dbHelper.close();

                        MainFragment.getInstance().setListDataOffline();
                    } else {
                        Utility.showNetworkAlert(MainActivity.getInstance());
                    }
                }
            }
        }
    }

    private void setMediaPlayer() {
        // The dialog is dismissed by the first message of any kind that reaches handler, which is
        // the prepared (4), setup failure (5) or playback error (6) message.
        pd = ProgressDialog.show(MainActivity.getInstance(), "", getString(R.string.loading));
        new Thread(new Runnable() {
            @Override
            public void run() {
                // An empty path sends message 5 straight away, which disables the slider and play
                // button.
                if (model.getPath().length() > 0) {
                    // This local variable hides the outputFilePath field, so the field is not set
                    // here. The name after the last "/" of the path goes under Utility.getPath()
                    // and the app-name folder, so "a/b/tune.mp3" maps to that folder plus
                    // "tune.mp3".
                    String outputFilePath = Utility.getPath() + File.separator + getString(R.string.app_name) + File.separator + model.getPath().substring(model.getPath().lastIndexOf("/") + 1);
                    File file = new File(outputFilePath);
                    if (!file.exists()) {
                        setPathFromServer();
                    } else {
                        DatabaseHelper dbHelper = new DatabaseHelper(MainActivity.getInstance());
                        String fileHash = dbHelper.getHashValueForFilePath(outputFilePath);
                        // A local file is played only if a hash is recorded for it and its SHA-256
                        // equals that hash; a missing hash, a failed hash computation or a
                        // mismatch deletes the file and streams from the server instead.
                        if (fileHash != null) {
                            String fileSHA256 = Utility.fileToSHA256(outputFilePath);
                            if (fileSHA256 != null) {
                                if (fileSHA256.equals(fileHash)) {
                                    setPathFromSDCard(outputFilePath);
                                } else {
                                    // The stale hash record is removed with the file so a later
                                    // save does not find an entry for a deleted file.
                                    dbHelper.deleteFromSavedFileDetailTable(outputFilePath);
                                    file.delete();
                                    setPathFromServer();
                                }
                            } else {
                                dbHelper.deleteFromSavedFileDetailTable(outputFilePath);
                                file.delete();
                                setPathFromServer();
                            }
                        } else {
                            // With no stored hash there is no database row to remove, so only the
                            // file is deleted.
                            file.delete();
                            setPathFromServer();
                        }

                        dbHelper.close();
                    }
                } else {
                    handler.sendEmptyMessage(5);
                }
            }
        }).start();
    }

    /**
     * Runs on the background thread from setMediaPlayer; prepareAsync returns at once and the
     * player reports back through the prepared or error listener. Any exception while setting up
     * sends message 5.
     */
    private void setPathFromServer() {
        try {
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setDataSource(model.getPath());
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
            handler.sendEmptyMessage(5);
        }
    }

    /**
     * Same setup as setPathFromServer but with the verified local file path as the data source.
     */
    private void setPathFromSDCard(String path) {
        try {
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setDataSource(path);
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
            handler.sendEmptyMessage(5);
        }
    }

    private void primarySeekBarProgressUpdater() {
        try {
            // The slider value is the played share as a percentage: at 30000 ms of a 120000 ms
            // track it is 0.25 * 100 = 25. The false argument is passed to setValue and the call
            // reaches the slider listener with fromUser false, which refreshes the elapsed-time
            // label.
            sliderAudioDetail.setValue((int) (((float) mediaPlayer.getCurrentPosition() / mediaFileLengthInMilliseconds) * 100), false);
            // The method reposts itself every 50 ms only while playing, so pausing or completion
            // ends the loop without an explicit cancel.
            if (mediaPlayer.isPlaying()) {
                audioRunnable = new Runnable() {
                    @Override
                    public void run() {
                        primarySeekBarProgressUpdater();
                    }
                };

                audioHandler.postDelayed(audioRunnable, 50);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void displayData() {
        tvAudioDetailTitleLayoutItemName.setText(model.getItemName());
        tvAudioDetailTitleLayoutRewardPoints.setText(model.getRewardPoints());
        tvAudioDetailDescription.setText(model.getTextAdDetail());

        ImageLoader imageLoader = ImageLoader.getInstance();
        // ImageLoader is a shared singleton, so it is initialised with the default configuration
        // only on first use.
        if (!imageLoader.isInited()) {
            ImageLoaderConfiguration config = ImageLoaderConfiguration.createDefault(MainActivity.getInstance());
            imageLoader.init(config);
        }

        // Falls back to the launcher icon on failure, caches in memory and on disk, decodes as
        // RGB_565 and fades the image in over 500 ms.
        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder().
                showImageOnFail(R.mipmap.ic_launcher).
                cacheInMemory(true).
                cacheOnDisk(true).
                considerExifParams(true).
                bitmapConfig(Bitmap.Config.RGB_565).
                displayer(new FadeInBitmapDisplayer(500)).
                build();

        imageLoader.displayImage(model.getLogoUrl(), ivAudioDetailTitleLayoutLogo, defaultOptions, null);
    }

    /**
     * Public entry point for pausing from outside this class; it also takes away the reward for
     * this playback, since isToGivePoints is never set back to true.
     */
    public void pauseAudio() {
        isToGivePoints = false;
        if (mediaPlayer != null) {
            mediaPlayer.pause();
        }
    }

    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            // Each message dismisses the loading dialog before it is handled.
            if (pd != null && pd.isShowing()) {
                pd.dismiss();
            }

            if (message.what == 0) {
                Toast.makeText(MainActivity.getInstance(), getString(R.string.saved), Toast.LENGTH_SHORT).show();
                outputFilePath = (String) message.obj;
                // what 0 is a fresh save with a toast; what 1 reuses an existing file and shows a
                // toast only when no share is pending.
                if (isToShare) {
                    share();
                }
            } else if (message.what == 1) {
                outputFilePath = (String) message.obj;
                if (isToShare) {
                    share();
                } else {
                    Toast.makeText(MainActivity.getInstance(), getString(R.string.already_saved), Toast.LENGTH_SHORT).show();
                }
            } else if (message.what == 2) {
                Utility.showAlertWithOKOnly(MainActivity.getInstance(), "", getString(R.string.try_again));
            } else if (message.what == 3) {
                Utility.showAlertWithOKOnly(MainActivity.getInstance(), "", getString(R.string.internet_connection_error));
            } else if (message.what == 4) {
                // what 4 comes from the prepared listener. Only items with type id "1" start
                // playing by themselves; other items wait for the play button.
                mediaFileLengthInMilliseconds = mediaPlayer.getDuration(); // gets the media length in milliseconds

                tvAudioDetailTotalDuration.setText(Utility.milliSecondsToTimer(mediaFileLengthInMilliseconds));
                if (model.getItemTypeId().equalsIgnoreCase("1")) {
                    mediaPlayer.start();
                    playPauseButtonAudioDetail.setPlayed(true);

                    playPauseButtonAudioDetail.startAnimation();

                    primarySeekBarProgressUpdater();
                }
            } else if (message.what == 5) {
                // what 5 leaves the screen without working playback controls after any setup
                // failure.
                sliderAudioDetail.setEnabled(false);
                playPauseButtonAudioDetail.setEnabled(false);
            } else if (message.what == 6) {
                Utility.showAlertWithOKOnly(MainActivity.getInstance(), "", getString(R.string.cannot_play));
            }
            // Returning false lets the Handler's own handleMessage run as well after this
            // callback.
            return false;
        }
    });

    /**
     * Runs on the Handler created in initializeValues, which is on the main thread, so it can
     * change isToGivePoints and show a toast directly.
     */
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

            // Any settings change, even one not tied to volume, rechecks the music stream; a
            // reading below 4 clears the reward and shows the toast again on each change while
            // volume stays low.
            if (audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) < 4) {
                isToGivePoints = false;

                Toast.makeText(MainActivity.getInstance(), getString(R.string.you_will_not_get_points_as_volume_is_low), Toast.LENGTH_SHORT).show();
            }
        }
    }
}
