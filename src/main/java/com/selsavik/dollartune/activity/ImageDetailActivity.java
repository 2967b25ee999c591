/*
 * Shows one offer's image full screen, either from a saved local copy whose SHA-256 matches the
 * hash stored in the database, or as a thumbnail scaled to 20 by 20 pixels with a download area
 * when no matching copy exists. onCreate reads the OfferModel from the intent, wires the views,
 * and then calls setImage, which chooses between these two modes. Saving and sharing go through
 * Utility.saveMediaFile, and its results come back as messages to one shared Handler. That handler
 * stores outputFilePath, shows toasts or alerts, and then either shares the file or reloads the
 * image. Once the full image loads, a delayed message reveals the subscribe button. Subscribing
 * sends an analytics event, removes the campaign from the local ad table and refreshes the offer
 * list.
 */
package com.selsavik.dollartune.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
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
import android.widget.Toast;

import com.selsavik.dollartune.R;
import com.selsavik.dollartune.app.AppController;
import com.selsavik.dollartune.database.DatabaseHelper;
import com.selsavik.dollartune.fragment.MainFragment;
import com.selsavik.dollartune.model.OfferModel;
import com.selsavik.dollartune.ui.TouchImageView;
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

public class ImageDetailActivity extends AppCompatActivity implements
		View.OnClickListener, View.OnTouchListener 
{

	// -------------------------------------------------------------------------------
	// Variable (s)
	// -------------------------------------------------------------------------------

	public static ImageDetailActivity mInstance;

	/**
	 * Starts hidden and is toggled by touches on the image; every use checks for null because
	 * getSupportActionBar can return null.
	 */
	private ActionBar actionbar;

	/**
	 * Read from the intent, and true when the extra is absent; it controls whether the subscribe
	 * button becomes visible and whether subscribing is allowed.
	 */
	private boolean isFromOfferFragment = false;

	/**
	 * Set once a subscription has been started, so further taps on the button do nothing.
	 */
	private boolean isSubscribe = false;

	/**
	 * Tells the handler whether a save result (message 0 or 1) should open the share chooser
	 * instead of the normal follow-up.
	 */
	private boolean isToShare = false;

	/**
	 * Path of the saved file, taken from msg.obj of message 0 or 1; while it is empty, the share
	 * action saves first and shares afterwards.
	 */
	private String outputFilePath = "";

	private SharedPreferences appPrefs;

	private TouchImageView ivOfferDetailActivityImage;

	private ImageView ivOfferDetailActivityThumbImage;

	private FrameLayout flOfferDetailActivityThumbImageLayout;

	private LinearLayout llImageDetailMain;
	private LinearLayout llOfferDetailActivityDownload;

	public Button btnImageDetailSubscribe;

	/**
	 * Its path serves both as the remote image URL and as the source of the local file name.
	 */
	private OfferModel model;

	/**
	 * Opened by setImage and closed by whichever loading callback fires first, or by onDestroy.
	 */
	private ProgressDialog pd;
	/**
	 * Created in the instance initializer, so it exists before onCreate. Message 0 means the file
	 * was newly saved, 1 already saved, 2 and 3 are error alerts, 4 hides the action bar, and 6
	 * reveals the subscribe button.
	 */
	private Handler handler;

	public ImageDetailActivity()
	{
		// Records the most recently constructed instance, which getInstance returns.
		mInstance = this;
	}

	// -------------------------------------------------------------------------------
	// Override Method (s)
	// -------------------------------------------------------------------------------
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Mint.initAndStartSession(ImageDetailActivity.this, "YOUR_MINT_API_KEY");
		setContentView(R.layout.activity_image_detail);

		appPrefs = PreferenceManager.getDefaultSharedPreferences(this);

		// The "appImage" preference is overwritten with 0 every time this screen is created.
		appPrefs.edit().putInt("appImage", 0).apply();

		// Order matters: setImage reads model and the view fields, so initializeValues and
		// getWidgetReferences must run before it, and bindEventHandler needs the views found
		// first.
		initializeValues();

		getWidgetReferences();

		bindEventHandler();

		setImage();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.share_menu, menu);

		// Set the respective icons for individual option menu action
		menu.findItem(R.id.action_save).setIcon(Utility.getPrintDrawableForMenuFromFontAwesome(this,R.string.icon_save));
		menu.findItem(R.id.action_share).setIcon(Utility.getPrintDrawableForMenu(this,R.string.icon_share));

		// Save is always hidden from the menu, so a plain save is reachable only by tapping the
		// thumbnail layout.
		menu.findItem(R.id.action_save).setVisible(false);

		// Share is hidden when the extra is true, which is also the default when the extra is
		// missing.
		if (getIntent() != null && getIntent().getBooleanExtra("isFromOfferFragment", true)) 
		{
			menu.findItem(R.id.action_share).setVisible(false);
		}

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		if (item.getItemId() == R.id.action_share) {

			// A known saved path is shared at once; otherwise the flag makes the handler share
			// once message 0 or 1 arrives.
			if (outputFilePath != null && outputFilePath.length() > 0) {
				share();
			} else 
			{
				isToShare = true;
				saveImage();
			}

			return true;
		} else if (item.getItemId() == R.id.action_save) {
			// A plain save never shares, whatever an earlier share left in isToShare.
			isToShare = false;
			saveImage();
		}

		// Save falls through here and returns the superclass result rather than true.
		return super.onOptionsItemSelected(item);
	}

	private void saveImage() 
	{
		// An offer with an empty path cannot be downloaded, so only a toast is shown.
		if (model.getPath().length() != 0) 
		{
			if (Utility.isOnline(ImageDetailActivity.this))
			{
				// The result is delivered to the handler
				Utility.saveMediaFile(ImageDetailActivity.this, model.getPath(),handler);
			} else 
			{
				Utility.showNetworkAlert(ImageDetailActivity.this);
			}
		} else 
		{
			Toast.makeText(this, R.string.cannot_download, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onBackPressed() {
		// Back always finishes with RESULT_OK, whatever happened on this screen.
		setResult(RESULT_OK);
		finish();
	}

	@Override
	protected void onDestroy() 
	{
		// Drops a pending subscribe-reveal message so it cannot touch the button after
		// destruction; the dialog is dismissed so its window is not left attached.
		if(handler.hasMessages(6)){
			handler.removeMessages(6);
		}
		if (pd != null && pd.isShowing()) 
		{
			pd.dismiss();
		}

		super.onDestroy();

	}

	@Override
	public void onClick(View view) {

		switch (view.getId()) 
		{
			case R.id.btnImageDetailSubscribe:
				subscribeItem();
				break;
			// A tap on the thumbnail layout downloads the full image without sharing it.
			case R.id.flOfferDetailActivityThumbImageLayout:
				isToShare = false;
				saveImage();
				break;

			default:
				break;
		}

	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {

		switch (view.getId()) 
		{
			case R.id.ivOfferDetailActivityImage:
			case R.id.ivOfferDetailActivityThumbImage:
				onShowAndHideActionBar(event);
				break;

			default:
				break;
		}

		// Returning false lets the touched view still process the event itself, so the image keeps
		// its own touch handling.
		return false;
	}

	// -------------------------------------------------------------------------------
	// Other Method (s)
	// -------------------------------------------------------------------------------

	private void initializeValues() {

		actionbar = getSupportActionBar();

		model = (OfferModel) getIntent().getSerializableExtra("selectedAdModel");
		isFromOfferFragment = getIntent().getBooleanExtra("isFromOfferFragment",true);

		if (actionbar != null) 
		{
			// The action bar starts hidden and only appears when the image is touched.
			actionbar.hide();
		}
	}

	private void getWidgetReferences() {

		ivOfferDetailActivityImage = (TouchImageView) findViewById(R.id.ivOfferDetailActivityImage);
		ivOfferDetailActivityThumbImage = (ImageView) findViewById(R.id.ivOfferDetailActivityThumbImage);

		flOfferDetailActivityThumbImageLayout = (FrameLayout) findViewById(R.id.flOfferDetailActivityThumbImageLayout);
		llImageDetailMain = (LinearLayout) findViewById(R.id.llImageDetailMain);

		llOfferDetailActivityDownload = (LinearLayout) findViewById(R.id.llOfferDetailActivityDownload);

		btnImageDetailSubscribe = (Button) findViewById(R.id.btnImageDetailSubscribe);

	}

	private void bindEventHandler() {

		ivOfferDetailActivityImage.setOnTouchListener(this);
		ivOfferDetailActivityThumbImage.setOnTouchListener(this);
		flOfferDetailActivityThumbImageLayout.setOnClickListener(this);
		btnImageDetailSubscribe.setOnClickListener(this);
	}

	private void onShowAndHideActionBar(MotionEvent event) 
	{
		// Only ACTION_DOWN toggles, so one tap toggles once and not again on each move or up
		// event.
		if (event.getAction() == MotionEvent.ACTION_DOWN && actionbar != null) 
		{
			if (actionbar.isShowing()) 
			{
				actionbar.hide();
			} else 
			{
				actionbar.show();
				// Auto-hide: a tap at t=0 shows the bar, and message 4 at t=5 s hides it if it is
				// still showing.
				handler.sendEmptyMessageDelayed(4, 5000);
			}
		}
	}

	@SuppressWarnings("deprecation")
	private void share() 
	{
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_SEND);
		intent.putExtra(Intent.EXTRA_TEXT, model.getItemName());
		File file = new File(outputFilePath);

		// The image is attached only if the saved file still exists; otherwise only the item name
		// text is sent.
		if (file.exists()) 
		{
			intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
		}

		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		intent.setType("image/*");

		startActivity(Intent.createChooser(intent, getString(R.string.share_using)));
	}

	public static synchronized ImageDetailActivity getInstance()
	{
		// Returns the last constructed instance, creating one with new only when none exists yet.
		if(mInstance == null)
		{
			mInstance = new ImageDetailActivity();
		}
		return mInstance;
	}

	{
		// The handler is bound to the looper of the thread constructing the activity.
		handler = new Handler(new Handler.Callback() {

			@Override
			public boolean handleMessage(Message msg) {
				if (msg.what == 0) {
					Toast.makeText(ImageDetailActivity.this,getString(R.string.saved), Toast.LENGTH_SHORT).show();
					outputFilePath = (String) msg.obj;
					if (isToShare) {
						share();
					} else {
						// setImage runs again so the newly saved local copy can be picked up in
						// place of the thumbnail.
						setImage();
					}
				} else if (msg.what == 1) {
					outputFilePath = (String) msg.obj;
					if (isToShare) {
						share();
					} else {
						Toast.makeText(ImageDetailActivity.this,getString(R.string.already_saved), Toast.LENGTH_SHORT).show();
					}
				} else if (msg.what == 2) {
					Utility.showAlertWithOKOnly(ImageDetailActivity.this, "",getString(R.string.try_again));
				} else if (msg.what == 3) {
					Utility.showAlertWithOKOnly(ImageDetailActivity.this, "",getString(R.string.internet_connection_error));
				} else if (msg.what == 4) {
					if (actionbar != null && actionbar.isShowing()) {
						actionbar.hide();
					}
				} else if (msg.what == 6) {
					if (isFromOfferFragment) {
						btnImageDetailSubscribe.setVisibility(View.VISIBLE);
					}
					btnImageDetailSubscribe.setEnabled(true);
				}
				// Returning false lets Handler's own handleMessage run after the callback.
				return false;
			}
		});
	}
	private void setImage() 
	{
		pd = ProgressDialog.show(this, "", getString(R.string.loading));
		pd.setIndeterminate(false);
		// Non-cancelable, so the user waits until a loading callback or the empty-path branch
		// closes it.
		pd.setCancelable(false);

		// The local path is the base folder, then the app name, then the last segment of the model
		// path, e.g. ".../img/a.jpg" gives base+"/"+app_name+"/a.jpg"; a path without "/" gives
		// lastIndexOf -1, so the whole path is used.
		String path	= Utility.getPath() + "/"
				+ getString(R.string.app_name)
				+ "/" 
 				+ model.getPath().substring(model.getPath().lastIndexOf("/") + 1);

		if (model.getPath().length() == 0) 
		{
			// No image is loaded, so no loading callback dismisses the dialog.
			pd.dismiss();
			ivOfferDetailActivityImage.setEnabled(false);
		} 
		else 
		{
			ivOfferDetailActivityImage.setEnabled(true);
			File file = new File(path);

			// With no local copy, the thumbnail mode is shown and the user can download.
			if (!file.exists())
			{
				displayThumbSizeImage(model.getPath());
			}
			else
			{

				DatabaseHelper db = new DatabaseHelper(this);
				String hashValue = db.getHashValueForFilePath(path);

				// The local file is shown only when the database has a hash for it and the
				// recomputed SHA-256 equals that hash. A mismatch, a failed hash or a missing
				// record deletes the file (and the record, if any) and falls back to the
				// thumbnail, so the next save downloads again.
				if (hashValue != null)
				{
					String localhashValue = Utility.fileToSHA256(path);

					if (localhashValue != null)
					{
						if (localhashValue.equals(hashValue))
						{
							displayData("file://" + path);
						}
						else
						{
							db.deleteFromSavedFileDetailTable(path);
							file.delete();
							displayThumbSizeImage(model.getPath());
						}
					}
					else
					{
						db.deleteFromSavedFileDetailTable(path);
						file.delete();
						displayThumbSizeImage(model.getPath());
					}
				}
				else
				{
					file.delete();
					displayThumbSizeImage(model.getPath());
				}

				// The helper is closed after every branch that opened it.
				db.close();
			}

		}
	}

	private void displayData(String imageURL) 
	{
		flOfferDetailActivityThumbImageLayout.setVisibility(View.GONE);
		llImageDetailMain.setVisibility(View.VISIBLE);

		ImageLoader imageLoader = ImageLoader.getInstance();
		// The image loader is initialized once with default configuration if nothing has
		// initialized it yet.
		if (!imageLoader.isInited()) 
		{
			ImageLoaderConfiguration config = ImageLoaderConfiguration
					.createDefault(this);
			imageLoader.init(config);
		}

		// Options: launcher icon on failure, memory and disk caching, EXIF orientation applied,
		// RGB_565 bitmaps at two bytes per pixel, and a 500 ms fade-in.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnFail(R.mipmap.ic_launcher)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new FadeInBitmapDisplayer(500))
				.build();

		if (imageURL.length() == 0) 
		{
			ivOfferDetailActivityImage.setEnabled(false);
		} 
		else 
		{
			ivOfferDetailActivityImage.setEnabled(true);
		}
		if (imageURL.length() > 0) 
		{
			imageLoader.displayImage(imageURL, ivOfferDetailActivityImage,options,
											new SimpleImageLoadingListener() {
													@Override
													public void onLoadingComplete(String imageUri,View view,Bitmap loadedImage)
													{
														if (pd != null&& pd.isShowing())
														{
															pd.dismiss();
														}
														ivOfferDetailActivityImage.setEnabled(true);

														// If the view has not been laid out yet (size 0),
														// the scaled bitmap is not set and the subscribe
														// timer is never started.
														int width = ivOfferDetailActivityImage.getWidth();
														int height = ivOfferDetailActivityImage.getHeight();
														
														if(loadedImage != null && !loadedImage.isRecycled() && width > 0 && height > 0)
														{
															ivOfferDetailActivityImage.setImageBitmap(Utility.getScaledBitmap(loadedImage,
																	width, height));
															// The delay comes from the "imageAdDuration"
															// preference string. For example, "15" gives message
															// 6 after 15000 ms, while "" or any non-number
															// throws in parseLong and falls back to 10 s (10000
															// ms).
															long durationInSeconds = 0;
															try
															{
																SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ImageDetailActivity.this);
																String durationInSecondsString = prefs.getString(
																		"imageAdDuration", "");
																durationInSeconds = Long.parseLong(durationInSecondsString);
															} catch (Exception e)
															{
																e.printStackTrace();
																durationInSeconds = 10;
															}
	
	
															handler.sendEmptyMessageDelayed(6,
																	durationInSeconds * 1000);
	
															loadedImage.recycle();
														}
													}

													@Override
													public void onLoadingFailed(String imageURL,View view, FailReason failReason) 
													{
														if (pd != null && pd.isShowing()) 
														{
															pd.dismiss();
														}

														// A failed load leaves the image disabled, and no
														// subscribe timer is scheduled.
														ivOfferDetailActivityImage.setEnabled(false);
													}
												},new ImageLoadingProgressListener() 
											      		{
														@Override
														public void onProgressUpdate(String imageUri, View view, int current,int total) 
														{

														}

													});
		}
	}

	private void displayThumbSizeImage(String imageURL)
	{
		// Thumbnail mode hides the full-image layout and shows the download area; the subscribe
		// timer is not started here, so the button appears only in full-image mode.
		flOfferDetailActivityThumbImageLayout.setVisibility(View.VISIBLE);
		llImageDetailMain.setVisibility(View.GONE);
		llOfferDetailActivityDownload.setVisibility(View.VISIBLE);

		ImageLoader imageLoader = ImageLoader.getInstance();
		if (!imageLoader.isInited()) 
		{
			ImageLoaderConfiguration config = ImageLoaderConfiguration
					.createDefault(this);
			imageLoader.init(config);
		}

		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnFail(R.mipmap.ic_launcher)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new FadeInBitmapDisplayer(500))
				.build();

		if (imageURL.length() > 0) 
		{
			// The loader targets the full image view, and onLoadingComplete copies a scaled
			// version into the thumbnail view.
			imageLoader.displayImage(imageURL, ivOfferDetailActivityImage,options,
					new SimpleImageLoadingListener()
			{
				@Override
				public void onLoadingComplete(String imageUri,View view,Bitmap loadedImage)
				{
					if (pd != null && pd.isShowing()) 
					{
						pd.dismiss();
					}

					if(loadedImage != null && !loadedImage.isRecycled())
					{
						// The loaded bitmap is reduced to 20 by 20 pixels before it is shown as
						// the thumbnail.
						loadedImage = Utility.getScaledBitmap(loadedImage, 20, 20);
						ivOfferDetailActivityThumbImage.setImageBitmap(loadedImage);
					}
				}

				@Override
				public void onLoadingFailed(String imageURL,View view, FailReason failReason) 
				{
					if (pd != null && pd.isShowing()) 
					{
						pd.dismiss();
					}
				}
			},new ImageLoadingProgressListener() 
			{
				@Override
				public void onProgressUpdate(String imageUri, View view, int current,int total) 
				{

				}
			});
		}
	}

	private void subscribeItem() 
	{
		// Subscribing happens at most once per screen, and only when opened from the offer
		// fragment.
		if (isFromOfferFragment && !isSubscribe)
		{
			try 
			{

				if (Utility.isOnline(this)) 
				{
					Tracker t = ((AppController) getApplication())
							.getDefaultTracker();
					t.send(new HitBuilders.EventBuilder()
							.setCategory("SubscribeOffer")
							.setAction("Subscribe")
							.setLabel("Image Ad").build());

					// isSubscribe is set right after SubscribeOfferUtil is constructed, not after
					// the subscription's own result.
					new SubscribeOfferUtil(this, model.getItemDetailId(),
							model.getRewardPoints(), model.getItemTypeId(),
							model.getCampaignID(), true, true);
					isSubscribe = true;

					// The database helper is built with the context returned by
					// MainActivity.getInstance().
					DatabaseHelper db = new DatabaseHelper(
							MainActivity.getInstance());

					Log.d("removed campaingnID",""+model.getCampaignID());
					db.deleteFromAdTableId(model.getCampaignID());

					db.close();

					// The main list is reloaded from local data so the removed campaign no longer
					// appears.
					MainFragment.getInstance().setListDataOffline();

				} 
			else 
				{
					Utility.showNetworkAlert(ImageDetailActivity.this);
				}
			} catch (Exception e) 
			{
				// Exceptions are printed and swallowed; if one is thrown before isSubscribe is
				// set, the user can tap again to retry.
				e.printStackTrace();
			}
		}
	}
}
