/*
 * Shows one offer image full screen on a zoomable view and lets the user save, share or subscribe
 * to it. onCreate reads the OfferModel from the intent and then calls setImage. If a local copy's
 * SHA-256 matches the hash stored in the database, setImage shows that copy in full through
 * displayData. Otherwise it deletes the copy and shows a thumbnail through displayThumbSizeImage;
 * tapping the thumbnail saves the image, and the save reports back through the shared handler.
 * After the full image loads, a delayed handler message reveals the subscribe button, and
 * subscribeItem builds the install link and opens it in the embedded WebView or an outside viewer.
 */
package com.selsavik.dollartune.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.selsavik.dollartune.R;
import com.selsavik.dollartune.app.AppController;
import com.selsavik.dollartune.constants.Constants;
import com.selsavik.dollartune.database.DatabaseHelper;
import com.selsavik.dollartune.fragment.MainFragment;
import com.selsavik.dollartune.model.OfferModel;
import com.selsavik.dollartune.model.RetentionModel;
import com.selsavik.dollartune.ui.TouchImageView;
import com.selsavik.dollartune.utility.SubscribeCallMeUtil;
import com.selsavik.dollartune.utility.SubscribeOfferUtil;
import com.selsavik.dollartune.utility.Utility;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.rey.material.widget.Button;
import com.splunk.mint.Mint;

import java.io.File;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class ImageAppDetailActivity extends AppCompatActivity implements View.OnClickListener, View.OnTouchListener
{
    /**
     * Zoomable view for the full image; displayThumbSizeImage also loads the remote image into it
     * before scaling a copy into the thumbnail view.
     */
    private TouchImageView ivOfferDetailActivityImage;
    private ImageView ivOfferDetailActivityThumbImage;
    /**
     * Thumbnail container; it is visible only while no verified local copy exists, and clicking it
     * starts a save without sharing.
     */
    private FrameLayout flOfferDetailActivityThumbImageLayout;
    private LinearLayout llImageDetailMain, llOfferDetailActivityDownload;
    /**
     * Public so other classes can reach them through mInstance; onResume re-enables the call-me
     * button.
     */
    public Button btnImageDetailSubscribe, btnImageDetailCallMe;
    private ActionBar actionbar;

    /**
     * Offer read from the intent extra "selectedAdModel" in initializeValues; almost every later
     * method reads it, so it must be set before getWidgetReferences runs.
     */
    private OfferModel model;

    /**
     * Loading dialog created in setImage and dismissed by the image loader callbacks, the
     * empty-path branch or onBackPressed.
     */
    private ProgressDialog pd;

    /**
     * Read from the intent with a default of true; gates the delayed subscribe button,
     * subscribeItem and hiding the share menu item.
     */
    private boolean isFromOfferFragment = false;
    /**
     * Set before a save that was started by the share item, so the handler shares once the save
     * reports back instead of refreshing the view.
     */
    private boolean isToShare = false;
    /**
     * Becomes true on the first subscribe attempt that goes through, so later taps on the
     * subscribe button do nothing.
     */
    private boolean isSubscribe = false;

    /**
     * Path of the saved image as reported in handler messages 0 and 1; while it is empty, the
     * share item saves the image first.
     */
    private String outputFilePath = "";

    /**
     * Points at the most recently constructed instance, because the constructor assigns it.
     */
    public static ImageAppDetailActivity mInstance;
    private SharedPreferences appPrefs;
    /**
     * Appended to the install link when the offer asks for them; deviceId is empty when the
     * telephony lookup throws.
     */
    private String advertisingId, deviceId;
    private boolean optOutEnabled;

    /**
     * Clock time taken in addRetentionDetails and formatted into viewDateTime for each retention
     * row.
     */
    private Date networkDateTime;
    private String viewDateTime;

    private WebView wvLoadAppUrl;
    /**
     * Offer link plus the optional advertising-id and device-id parameters, built in
     * subscribeItem.
     */
    private String installLink;

    /**
     * Returns mInstance, constructing a new activity object only when no instance has been
     * constructed yet.
     */
    public static synchronized ImageAppDetailActivity getInstance()
    {
        if (mInstance == null)
        {
            mInstance = new ImageAppDetailActivity();
        }

        return mInstance;
    }

    public ImageAppDetailActivity()
    {
        mInstance = this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Starts the crash-reporting session before any layout or model work, so failures later in
        // onCreate are covered.
        Mint.initAndStartSession(this, "YOUR_MINT_API_KEY");

        setContentView(R.layout.activity_image_app_detail);

        appPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Writes 1 under the "appImage" key of the default preferences each time the activity is
        // created.
        appPrefs.edit().putInt("appImage",1).apply();
        advertisingId = appPrefs.getString("AdvertisingID", "");
        optOutEnabled = appPrefs.getBoolean("OptOutEnabled", false);

        // getDeviceId needs the phone-state permission and throws a SecurityException without it;
        // the catch falls back to an empty id so the install link can still be built.
        try
        {
            TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            deviceId = tm.getDeviceId();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            deviceId = "";
        }

        // Order matters: initializeValues loads model, getWidgetReferences reads
        // model.getGiveCallMe, bindEventHandler needs the views, and setImage needs both.
        initializeValues();
        getWidgetReferences();
        bindEventHandler();
        setImage();
    }

    /**
     * Single dispatcher for UI work: save results (0 already stored, 1 already saved, 2 retry, 3
     * no network), 4 to auto-hide the action bar and 6 to reveal the subscribe button after the ad
     * delay. Returning false also lets Handler's own handleMessage run.
     */
    private Handler handler = new Handler(new Handler.Callback()
    {
        @Override
        public boolean handleMessage(Message msg)
        {
            if (msg.what == 0)
            {
                Toast.makeText(ImageAppDetailActivity.this, getString(R.string.saved), Toast.LENGTH_SHORT).show();
                outputFilePath = (String) msg.obj;

                if (isToShare)
                {
                    share();
                }
                else
                {
                    // Runs setImage again so the view is rebuilt from the file now on disk, going
                    // through the hash check again.
                    setImage();
                }
            }
            else if (msg.what == 1)
            {
                // An existing copy still sets the path, so a pending share can go ahead without a
                // second download.
                outputFilePath = (String) msg.obj;

                if (isToShare)
                {
                    share();
                }
                else
                {
                    Toast.makeText(ImageAppDetailActivity.this, getString(R.string.already_saved), Toast.LENGTH_SHORT).show();
                }
            }
            else if (msg.what == 2)
            {
                Utility.showAlertWithOKOnly(ImageAppDetailActivity.this, "", getString(R.string.try_again));
            }
            else if (msg.what == 3)
            {
                Utility.showAlertWithOKOnly(ImageAppDetailActivity.this, "", getString(R.string.internet_connection_error));
            }
            else if (msg.what == 4)
            {
                // Sent 5 s after onShowAndHideActionBar shows the bar; the isShowing check makes a
                // late message harmless if the user already hid it.
                if (actionbar != null)
                {
                    // to hide action bar
                    if (actionbar.isShowing())
                    {
                        actionbar.hide();
                    }
                }
            }
            else if (msg.what == 6)
            {
                // Sent only from displayData's onLoadingComplete, so the button appears only after
                // the full image has been shown and the delay has passed.
                if(isFromOfferFragment)
                {
                    // When Utility.checkNUllableString reports false for the model's button text,
                    // that trimmed text labels the button. Otherwise the label depends on whether
                    // the link points at the Play Store.
                    if (!Utility.checkNUllableString(model.getButtonText()))
                    {
                        btnImageDetailSubscribe.setVisibility(View.VISIBLE);
                        btnImageDetailSubscribe.setEnabled(true);
                        btnImageDetailSubscribe.setText(model.getButtonText().trim());
                    }
                    else
                    {
                        if (model.getLink().contains("play.google.com"))
                        {
                            System.out.println("inside:play");
                            btnImageDetailSubscribe.setVisibility(View.VISIBLE);
                            btnImageDetailSubscribe.setEnabled(true);
                            btnImageDetailSubscribe.setText(getResources().getString(R.string.subscribe_download));
                        }
                        else
                        {
                            System.out.println("inside:web");
                            btnImageDetailSubscribe.setVisibility(View.VISIBLE);
                            btnImageDetailSubscribe.setEnabled(true);
                            btnImageDetailSubscribe.setText(getResources().getString(R.string.subscribe_goto_web));
                        }
                    }
                }
            }

            return false;
        }
    });

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.share_menu, menu);
        menu.findItem(R.id.action_save).setIcon(Utility.getPrintDrawableForMenuFromFontAwesome(this, R.string.icon_save));
        menu.findItem(R.id.action_share).setIcon(Utility.getPrintDrawableForMenu(this, R.string.icon_share));

        // The save item is always hidden; saving is reached by tapping the thumbnail.
        menu.findItem(R.id.action_save).setVisible(false);

        if (getIntent() != null)
        {
            // Default true matches initializeValues, so when the extra is missing the share item
            // is hidden as well.
            if (getIntent().getBooleanExtra("isFromOfferFragment", true))
            {
                menu.findItem(R.id.action_share).setVisible(false);
            }
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if (item.getItemId() == R.id.action_share)
        {
            // Shares at once when an earlier save already gave a path; otherwise it saves first
            // and lets handler message 0 or 1 call share.
            if (outputFilePath != null && outputFilePath.length() > 0)
            {
                share();
            }
            else
            {
                isToShare = true;
                saveImage();
            }

            return true;
        }

        if (item.getItemId() == R.id.action_save)
        {
            // A plain save never shares, whatever an earlier share left in isToShare.
            isToShare = false;
            saveImage();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed()
    {
        // Dismissing here keeps the dialog from outliving the finished activity's window while an
        // image is still loading.
        if (pd != null)
        {
            if (pd.isShowing())
            {
                pd.dismiss();
            }
        }

        // Always reports RESULT_OK to the caller, whether or not anything was saved or subscribed.
        setResult(RESULT_OK);

        finish();
    }

    @Override
    protected void onDestroy()
    {
        // Drops the pending subscribe-button reveal so it cannot touch views of a destroyed
        // activity; other pending messages are left queued.
        if (handler.hasMessages(6))
        {
            handler.removeMessages(6);
        }

        super.onDestroy();
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.flOfferDetailActivityThumbImageLayout:
                isToShare = false;
                saveImage();
                break;
            case R.id.btnImageDetailSubscribe:
                subscribeItem();
                break;
            case R.id.btnImageDetailCallMe:
                // The helper is built and not kept; it receives the offer's detail, type and
                // campaign ids.
                new SubscribeCallMeUtil(this,model.getItemDetailId(),model.getItemTypeId(),model.getCampaignID());
                break;
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event)
    {
        // Both image views share one toggle; the thumbnail layout's click is handled separately in
        // onClick.
        switch (v.getId())
        {
            case R.id.ivOfferDetailActivityImage:
            case R.id.ivOfferDetailActivityThumbImage:
                onShowAndHideActionBar(event);
                break;
        }

        // Returning false leaves the touch unconsumed, so the views' own handling (zoom and pan,
        // clicks) still receives it.
        return false;
    }

    private void initializeValues()
    {
        // Can be null when the theme has no action bar, which is why every use is null-checked.
        actionbar = getSupportActionBar();

        model = (OfferModel) getIntent().getSerializableExtra("selectedAdModel");
        isFromOfferFragment = getIntent().getBooleanExtra("isFromOfferFragment", true);

        // The image starts full screen; a tap on an image brings the bar back.
        if (actionbar != null)
        {
            // to hide action bar
            actionbar.hide();
        }
    }

    private void getWidgetReferences()
    {
        ivOfferDetailActivityImage = (TouchImageView) findViewById(R.id.ivOfferDetailActivityImage);
        ivOfferDetailActivityThumbImage = (ImageView) findViewById(R.id.ivOfferDetailActivityThumbImage);
        flOfferDetailActivityThumbImageLayout = (FrameLayout) findViewById(R.id.flOfferDetailActivityThumbImageLayout);
        llImageDetailMain = (LinearLayout) findViewById(R.id.llImageDetailMain);
        llOfferDetailActivityDownload = (LinearLayout) findViewById(R.id.llOfferDetailActivityDownload);
        btnImageDetailSubscribe = (Button) findViewById(R.id.btnImageDetailSubscribe);
        btnImageDetailCallMe = (Button) findViewById(R.id.btnImageDetailCallMe);
        // Call-me is offered only when getGiveCallMe equals "1", ignoring case; its label comes
        // from the "callMeText" preference, with the string resource as the default.
        final SharedPreferences defSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        if(model.getGiveCallMe().equalsIgnoreCase("1"))
        {
            btnImageDetailCallMe.setVisibility(View.VISIBLE);
            btnImageDetailCallMe.setText(defSharedPreferences.getString("callMeText", getResources().getString(R.string.subscribe_call_me)));
        }
        else
        {
            btnImageDetailCallMe.setVisibility(View.GONE);
        }
        wvLoadAppUrl = (WebView) findViewById(R.id.wvLoadAppUrl);
        // The WebView stays hidden until subscribeItem loads an install link containing "www".
        wvLoadAppUrl.setVisibility(View.GONE);
    }

    private void bindEventHandler()
    {
        // Touch listeners, not click listeners, on the images, so the toggle runs on ACTION_DOWN
        // and onTouch can pass the event on.
        ivOfferDetailActivityImage.setOnTouchListener(this);
        ivOfferDetailActivityThumbImage.setOnTouchListener(this);
        flOfferDetailActivityThumbImageLayout.setOnClickListener(this);
        btnImageDetailSubscribe.setOnClickListener(this);
        btnImageDetailCallMe.setOnClickListener(this);
    }

    /**
     * Acts only on ACTION_DOWN, so each tap toggles once instead of once per move or up event.
     * Pending hide messages are never removed, so if the bar is shown again within 5 s, the
     * earliest pending message hides it.
     */
    private void onShowAndHideActionBar(MotionEvent event)
    {
        if (event.getAction() == MotionEvent.ACTION_DOWN)
        {
            if (actionbar != null)
            {
                if (actionbar.isShowing())
                {
                    // to hide action bar
                    actionbar.hide();
                }
                else
                {
                    //to display action bar
                    actionbar.show();

                    // to send message to hide action bar automatically after 5 seconds
                    handler.sendEmptyMessageDelayed(4, 5 * 1000);
                }
            }
        }
    }

    private void share()
    {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, model.getItemName());

        File file = new File(outputFilePath);
        if (file.exists())
        {
            sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
        }

        // Lets the receiving app read the attached URI.
        sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        sendIntent.setType("image/*");
        startActivity(Intent.createChooser(sendIntent, getString(R.string.share_using)));
    }

    /**
     * An empty model path shows "cannot download"; when offline it shows the network alert;
     * otherwise saveMediaFile is given the handler, whose codes 0 to 3 cover the outcomes.
     */
    private void saveImage()
    {
        if (model.getPath().length() != 0)
        {
            if (Utility.isOnline(this))
            {
                Utility.saveMediaFile(this, model.getPath(), handler);
            }
            else
            {
                Utility.showNetworkAlert(this);
            }
        }
        else
        {
            Toast.makeText(this, R.string.cannot_download, Toast.LENGTH_SHORT).show();
        }
    }

    private void setImage()
    {
        // Not cancelable; the image-loading callbacks dismiss it, or the empty-path branch below.
        pd = ProgressDialog.show(this, "", getString(R.string.loading));
        pd.setIndeterminate(false);
        pd.setCancelable(false);
        // Local copy name is the part of the model path after its last '/'. For example
        // "ads/banner.png" gives <storage>/<app name>/banner.png; with no '/', lastIndexOf returns
        // -1, so the whole path is used.
        String filePath = Utility.getPath() + "/" + getString(R.string.app_name) + "/" + model.getPath().substring(model.getPath().lastIndexOf("/") + 1);
        Log.d("MODEL PATH SETIMAGE", model.getPath());
        // An empty path has nothing to load, so the dialog is closed here; in every other branch a
        // loader callback closes it.
        if (model.getPath().length() == 0)
        {
            pd.dismiss();
            ivOfferDetailActivityImage.setEnabled(false);
        }
        else
        {
            ivOfferDetailActivityImage.setEnabled(true);
            File file = new File(filePath);

            if (!file.exists())
            {
                displayThumbSizeImage(model.getPath());
            }
            else
            {
                // The stored hash is what a saved file is checked against; without one, the file
                // cannot be verified and is treated as invalid.
                DatabaseHelper databaseHelper = new DatabaseHelper(this);
                String hashedValue = databaseHelper.getHashValueForFilePath(filePath);

                if (hashedValue != null)
                {
                    String newlyHashedValue = Utility.fileToSHA256(filePath);

                    if (newlyHashedValue != null)
                    {
                        // Only a file whose freshly computed SHA-256 equals the stored value is
                        // shown from disk.
                        if (newlyHashedValue.equals(hashedValue))
                        {
                            displayData("file://" + filePath);
                        }
                        else
                        {
                            // On a mismatch or a failed hash, both the database row and the file
                            // are removed so the next save starts clean.
                            databaseHelper.deleteFromSavedFileDetailTable(filePath);
                            file.delete();
                            displayThumbSizeImage(model.getPath());
                        }
                    }
                    else
                    {
                        databaseHelper.deleteFromSavedFileDetailTable(filePath);
                        file.delete();
                        displayThumbSizeImage(model.getPath());
                    }
                }
                else
                {
                    file.delete();
                    displayThumbSizeImage(model.getPath());
                }

                // Closed after every branch, once the helper's work is done.
                databaseHelper.close();
            }
        }
    }

    /**
     * Shows a verified image in the main layout, hiding the thumbnail layout; the full image, not
     * the thumbnail, starts the subscribe-button timer.
     */
    private void displayData(String imageFilePath)
    {
        flOfferDetailActivityThumbImageLayout.setVisibility(View.GONE);
        llImageDetailMain.setVisibility(View.VISIBLE);

        ImageLoader imageLoader = ImageLoader.getInstance();

        // ImageLoader is a process-wide singleton; it is initialised with the default
        // configuration only if nothing has done so yet.
        if (!imageLoader.isInited())
        {
            imageLoader.init(ImageLoaderConfiguration.createDefault(this));
        }

        // Uses memory and disk caches, EXIF rotation and the launcher icon on failure. RGB_565
        // takes 2 bytes per pixel instead of 4, so a 1080×1920 image needs about 4 MB instead of 8
        // MB.
        DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnFail(R.mipmap.ic_launcher).cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).displayer(new FadeInBitmapDisplayer(500)).build();

        if (imageFilePath.length() == 0)
        {
            ivOfferDetailActivityImage.setEnabled(false);
        }
        else
        {
            ivOfferDetailActivityImage.setEnabled(true);
        }

        if (imageFilePath.length() > 0)
        {
            imageLoader.displayImage(imageFilePath, ivOfferDetailActivityImage, options, new SimpleImageLoadingListener()
            {
                @Override
                public void onLoadingStarted(String imageUri, View view)
                {

                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason)
                {
                    // Failure still closes the dialog and disables the view, so the screen is not
                    // left blocked.
                    if (pd != null)
                    {
                        if (pd.isShowing())
                        {
                            pd.dismiss();
                        }
                    }

                    ivOfferDetailActivityImage.setEnabled(false);
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage)
                {
                    if (pd != null)
                    {
                        if (pd.isShowing())
                        {
                            pd.dismiss();
                        }
                    }

                    ivOfferDetailActivityImage.setEnabled(true);

                    // The scaled bitmap is fitted to the view's measured size; before layout,
                    // these values are 0.
                    final int containerWidth = ivOfferDetailActivityImage.getWidth();
                    final int containerHeight = ivOfferDetailActivityImage.getHeight();

                    if (loadedImage != null)
                    {
                        // When the view is not measured yet or the bitmap is already recycled,
                        // nothing is set and message 6 is never scheduled, so the subscribe button
                        // is not revealed on this load.
                        if (!loadedImage.isRecycled() && containerWidth > 0 && containerHeight > 0)
                        {
                            ivOfferDetailActivityImage.setImageBitmap(Utility.getScaledBitmap(loadedImage, containerWidth, containerHeight));

                             // Delay comes from the "imageAdDuration" preference in seconds. For
                             // example "5" becomes 5000 ms; a missing value ("") or non-number
                             // fails to parse and falls back to 10, which is 10000 ms.
                             long delayMillis;
                            try {
                                SharedPreferences defSharedPreferences = PreferenceManager.getDefaultSharedPreferences(ImageAppDetailActivity.this);
                                String adDuration = defSharedPreferences.getString("imageAdDuration", "");
                                delayMillis = Long.parseLong(adDuration);
                            } catch (Exception e) {
                                e.printStackTrace();
                                delayMillis = 10;
                            }
                            handler.sendEmptyMessageDelayed(6, delayMillis * 1000);
                            if (loadedImage != null)
                            {
                                if (!loadedImage.isRecycled())
                                {
                                    loadedImage.recycle();
                                }
                            }
                        }
                    }
                }
            }, new ImageLoadingProgressListener()
            {
                @Override
                public void onProgressUpdate(String imageUri, View view, int current, int total)
                {

                }
            });
        }
    }

    /**
     * Shows the download prompt with a thumbnail when no verified local copy exists; this path
     * never schedules message 6.
     */
    private void displayThumbSizeImage(String imageFilePath)
    {
        flOfferDetailActivityThumbImageLayout.setVisibility(View.VISIBLE);
        llImageDetailMain.setVisibility(View.GONE);
        llOfferDetailActivityDownload.setVisibility(View.VISIBLE);

        ImageLoader imageLoader = ImageLoader.getInstance();

        if (!imageLoader.isInited())
        {
            imageLoader.init(ImageLoaderConfiguration.createDefault(this));
        }

        DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnFail(R.mipmap.ic_launcher).cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).displayer(new FadeInBitmapDisplayer(500)).build();

        if (imageFilePath.length() > 0)
        {
            // The remote image is loaded into the main view, and the thumbnail gets a copy scaled
            // to 20×20 pixels in onLoadingComplete.
            imageLoader.displayImage(imageFilePath, ivOfferDetailActivityImage, options, new SimpleImageLoadingListener()
            {
                @Override
                public void onLoadingStarted(String imageUri, View view)
                {

                }

                // Only the dialog is handled on failure; the thumbnail stays as it was.
                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason)
                {
                    if (pd != null)
                    {
                        if (pd.isShowing())
                        {
                            pd.dismiss();
                        }
                    }
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage)
                {
                    if (pd != null)
                    {
                        if (pd.isShowing())
                        {
                            pd.dismiss();
                        }
                    }

                    if (loadedImage != null)
                    {
                        if (!loadedImage.isRecycled())
                        {
                            ivOfferDetailActivityThumbImage.setImageBitmap(Utility.getScaledBitmap(loadedImage, 20, 20));
                        }
                    }
                }
            }, new ImageLoadingProgressListener()
            {
                @Override
                public void onProgressUpdate(String imageUri, View view, int current, int total)
                {

                }
            });
        }
    }

    /**
     * Runs only for offers opened from the offer list and only once per activity, because of
     * isSubscribe. Any exception is printed and swallowed; if it is thrown after isSubscribe is
     * set, later taps do nothing.
     */
    private void subscribeItem()
    {
        if(isFromOfferFragment)
        {
            try
            {
                if (!isSubscribe)
                {
                    if (Utility.isOnline(ImageAppDetailActivity.this))
                    {
                        // Records a "SubscribeOffer"/"Subscribe"/"Image Ad" analytics event before
                        // the subscription helper is created.
                        Tracker t = ((AppController) getApplication()).getDefaultTracker();
                        t.send(new HitBuilders.EventBuilder().setCategory("SubscribeOffer").setAction("Subscribe").setLabel("Image Ad").build());
                        new SubscribeOfferUtil(ImageAppDetailActivity.this, model.getItemDetailId(), model.getRewardPoints(), model.getItemTypeId(), model.getCampaignID(), false, true);
                        isSubscribe = true;
                        if (isSubscribe) {
                            // Removes this campaign's row from the app table, using MainActivity's
                            // instance as the context.
                            DatabaseHelper helper = new DatabaseHelper(MainActivity.getInstance());
                            helper.deleteFromAppTableId(model.getCampaignID());
                            helper.close();

                            Intent viewIntent = new Intent(Intent.ACTION_VIEW);
                            // Install link: the offer link, plus the trimmed GAID field and
                            // advertisingId when getGiveGAID is "1", plus the device field and
                            // deviceId when getGiveDeviceID is "1". For example link L with field
                            // "&g=" and id "42" gives L&g=42.
                            installLink = model.getLink();
                            if (model.getGiveGAID().equalsIgnoreCase("1")) {
                                String parameterForAd = model.getGaidField().trim();
                                Log.v("link", "link: parameterForAd- " + parameterForAd);
                                installLink += parameterForAd + advertisingId;
                            }
                            if (model.getGiveDeviceID().equalsIgnoreCase("1")) {
                                String parameterForDevice = model.getDeviceidField().trim();
                                installLink += parameterForDevice + deviceId;
                            }
                            Log.v("link", "link: " + installLink);
                            // Links containing "www" open in the embedded WebView and the activity
                            // stays open; any other link records retention rows, opens an
                            // ACTION_VIEW intent and finishes.
                            if (installLink.length() > 0 && installLink.contains("www")) {
                                wvLoadAppUrl.setVisibility(View.VISIBLE);
                                startWebView(installLink);
                            } else {
                                wvLoadAppUrl.setVisibility(View.GONE);
                                addRetentionDetails();
                                viewIntent.setData(Uri.parse(installLink));
                                startActivity(viewIntent);
                                finish();
                            }
                    }
                    // Runs after either branch, as long as the device was online.
                    MainFragment.getInstance().setListDataOffline();
                    }
                    else
                    {
                        Utility.showNetworkAlert(ImageAppDetailActivity.this);
                    }
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }
        /**
         * Keeps navigation inside the WebView and shows a dialog while a page loads; JavaScript is
         * turned on before the first load.
         */
        private void startWebView(String urlForWebView) {
            wvLoadAppUrl.setWebViewClient(new WebViewClient() {
                ProgressDialog progressDialog;

                //If you will not use this method url links are open in new browser not in webview
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Loading the URL here and returning true keeps redirects inside this WebView
                    // instead of handing them to another app.
                    view.loadUrl(url);
                    return true;
                }

                //Show loader on url load
                public void onLoadResource(WebView view, String url) {
                    // Only the first resource after a finished page creates a dialog; the null
                    // check stops one dialog opening per resource.
                    if (progressDialog == null) {
                        progressDialog = new ProgressDialog(ImageAppDetailActivity.this);
                        progressDialog.setMessage("Loading...");
                        progressDialog.show();
                    }
                }

                public void onPageFinished(WebView view, String url) {
                    // Setting the field to null lets the next page show a new dialog. The try also
                    // covers a page that finishes before any resource load created a dialog, when
                    // progressDialog is still null.
                    try {
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                            progressDialog = null;
                        }
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
                }

            });
            // Javascript enabled on webview
            wvLoadAppUrl.getSettings().setJavaScriptEnabled(true);

            //Load url in webview
            wvLoadAppUrl.loadUrl(urlForWebView);
        }

    /**
     * Needs automatic network time, otherwise it shows the auto-time alert; it also needs a
     * connection, otherwise it shows the network alert. Either failure writes no rows.
     */
    private void addRetentionDetails(){

        if(Utility.isTimeAutomatic(ImageAppDetailActivity.this)) {
            if (Utility.isOnline(ImageAppDetailActivity.this)) {
                Calendar calendar = Calendar.getInstance();
                // The time zone changes only the printed hour and minute; getTime returns the same
                // instant either way, so the stored text depends on the zone of
                // Constants.SUBMIT_DATE_FORMAT.
                calendar.setTimeZone(TimeZone.getTimeZone("IST"));
                System.out.println(calendar.get(Calendar.HOUR_OF_DAY) + ":" + calendar.get(Calendar.MINUTE) + ":" + calendar.getActualMinimum(Calendar.SECOND));
                networkDateTime = calendar.getTime();
                viewDateTime = Constants.SUBMIT_DATE_FORMAT.format(networkDateTime);
                // One retention row per action whose id is not 1. A non-numeric id throws
                // NumberFormatException, which reaches subscribeItem's catch before the link is
                // opened.
                for (int i = 0; i < model.getActionList().size(); i++) {
                    int applicationActionId = Integer.parseInt(model.getActionList().get(i).getApplicationActionID());
                    if (applicationActionId != 1) {
                        RetentionModel retentionModel = new RetentionModel();
                        retentionModel.setCampaignID(model.getCampaignID());
                        retentionModel.setRetentionDays(model.getRetentionDays());
                        retentionModel.setAppUseTime(model.getAppUseTimes());
                        retentionModel.setPlayStoreUrl(model.getPlayStoreUrl());
                        retentionModel.setApplicationActionId(applicationActionId);
                        retentionModel.setAppViewDate(viewDateTime);
                        // New rows start with no install call made and a view status of 1.
                        retentionModel.setInstallApiCall(0);
                        retentionModel.setViewStatus(1);

                        // Each row opens and closes its own database helper.
                        DatabaseHelper helper = new DatabaseHelper(MainActivity.getInstance());
                        helper.insertRetentionAppDetails(retentionModel);
                        helper.close();
                    }
                }
            } else {
                Utility.showNetworkAlert(ImageAppDetailActivity.this);
            }
        }else{
            Utility.showAlertWithAutoTime(ImageAppDetailActivity.this);
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // Goes through the static instance, which the constructor points at the most recently
        // constructed activity, and resets the call-me button to enabled with white text on every
        // resume.
        ImageAppDetailActivity.getInstance().btnImageDetailCallMe.setEnabled(true);
        ImageAppDetailActivity.getInstance().btnImageDetailCallMe.setTextColor(Color.WHITE);
    }
}
