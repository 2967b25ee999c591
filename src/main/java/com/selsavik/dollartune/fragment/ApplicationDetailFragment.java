/*
 * Shows one offer passed in the fragment arguments: its name, reward points and logo, a list of
 * its actions, and a web view of its link. onCreateView reads the "selectedAdModel" and
 * "isFromOfferFragment" arguments, then calls getWidgetReferences, bindEventHandler and
 * displayData in that order. The last two depend on the widget fields that the first one fills.
 * The install button is visible only when the offer came from the offer screen. Tapping it stores
 * the offer's identifiers, reward points and package name in default shared preferences, then
 * opens the store listing for that package.
 */
package com.selsavik.dollartune.fragment;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selsavik.dollartune.R;
import com.selsavik.dollartune.activity.MainActivity;
import com.selsavik.dollartune.model.ActionModel;
import com.selsavik.dollartune.model.OfferModel;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.rey.material.widget.Button;

public class ApplicationDetailFragment extends Fragment {

    /**
     * Read from the arguments in onCreateView; every other method assumes it is non-null.
     */
    private OfferModel model;
    private LinearLayout llAppDetailActionItems;
    private WebView webViewAppDetail;

    private ImageView ivDetailTitleLayoutLogo;
    private TextView tvDetailTitleLayoutItemName;
    private TextView tvDetailTitleLayoutRewardPoints;
    private Button btnAppDetail;
    /**
     * Kept as a field because getWidgetReferences finds every child through it.
     */
    private View view;
    /**
     * Used only by displayData to show or hide the install button.
     */
    private boolean isFromOfferFragment = false;

    public ApplicationDetailFragment() {}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_app_detail, null);

        // Arguments must exist and hold a Serializable OfferModel under this key, or the later
        // calls on model fail.
        model = (OfferModel) getArguments().getSerializable("selectedAdModel");

        // A missing key reads as false, which hides the button.
        isFromOfferFragment = getArguments().getBoolean("isFromOfferFragment");

        // Widget references must come first: bindEventHandler and displayData both dereference the
        // fields set here.
        getWidgetReferences();
        bindEventHandler();
        displayData();

        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // When this runs, it removes every item already in the menu before the default handling,
        // so this fragment adds no items of its own.
        menu.clear();
        super.onCreateOptionsMenu(menu, inflater);
    }

    private void getWidgetReferences(){
        ivDetailTitleLayoutLogo = (ImageView) view.findViewById(R.id.ivDetailTitleLayoutLogo);
        tvDetailTitleLayoutItemName = (TextView) view.findViewById(R.id.tvDetailTitleLayoutItemName);
        tvDetailTitleLayoutRewardPoints = (TextView) view.findViewById(R.id.tvDetailTitleLayoutRewardPoints);

        webViewAppDetail = (WebView) view.findViewById(R.id.webViewAppDetail);
        llAppDetailActionItems = (LinearLayout) view.findViewById(R.id.llAppDetailActionItems);

        btnAppDetail = (Button) view.findViewById(R.id.btnAppDetail);
    }

    private void bindEventHandler(){
        btnAppDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only links containing "http" and "id=" are acted on. The package name is the text
                // after the first "id=", so ".../details?id=com.x.y" yields "com.x.y".
                if (model.getLink().length() > 0 && model.getLink().contains("http") && model.getLink().contains("id=")) {
                    String appPackageName = model.getLink().substring(model.getLink().indexOf("id=") + "id=".length());

                    // Each tap overwrites the values previously saved under these fixed keys, and
                    // apply commits them in the background.
                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(MainActivity.getInstance());
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString("itemDetailId",model.getItemDetailId());
                    editor.putString("itemTypeId",model.getItemTypeId());
                    editor.putString("rewardPoints",model.getRewardPoints());
                    editor.putString("campaignID",model.getCampaignID());
                    editor.putString("appPackageName",appPackageName);
                    editor.apply();
                    // The market: URI is tried first. If no app handles it, the
                    // ActivityNotFoundException leads to the same listing as an https web URL
                    // instead.
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                    } catch (ActivityNotFoundException anfe) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                    }
                }
            }
        });

    }

    private void displayData(){
        // The button shows only when the offer came from the offer screen.
        if(isFromOfferFragment)
            btnAppDetail.setVisibility(View.VISIBLE);
        else
            btnAppDetail.setVisibility(View.GONE);

        tvDetailTitleLayoutItemName.setText(model.getItemName());
        tvDetailTitleLayoutRewardPoints.setText(model.getRewardPoints());

        ImageLoader imageLoader = ImageLoader.getInstance();
        // The shared ImageLoader is set up with its default configuration only on first use; later
        // calls reuse it.
        if(!imageLoader.isInited()){
            imageLoader.init(ImageLoaderConfiguration.createDefault(MainActivity.getInstance()));
        }
        // A failed load shows the launcher icon. Images are cached in memory and on disk, decoded
        // as RGB_565 (2 bytes per pixel instead of 4 for ARGB_8888), and faded in over 500 ms.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnFail(R.mipmap.ic_launcher)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new FadeInBitmapDisplayer(500))
                .build();

        // All listener callbacks are empty; the options above handle the failure case.
        imageLoader.displayImage(model.getLogoUrl(), ivDetailTitleLayoutLogo, options, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            }
        }, new ImageLoadingProgressListener() {
            @Override
            public void onProgressUpdate(String imageUri, View view, int current, int total) {
            }
        });


         // A null or empty action list hides the whole action container.
         if(model.getActionList() != null && model.getActionList().size() > 0){
            llAppDetailActionItems.setVisibility(View.VISIBLE);
        // Removing old rows first keeps a repeated call from stacking duplicates.
        llAppDetailActionItems.removeAllViews();
        for (int i = 0;i<model.getActionList().size();i++)
        {
            ActionModel actionModel = model.getActionList().get(i);
            LayoutInflater layoutInflater = LayoutInflater.from(MainActivity.getInstance());
            View layout = layoutInflater.inflate(R.layout.inflater_application_action_item, null);
            LinearLayout llActionItemInflaterLine = (LinearLayout)layout.findViewById(R.id.llActionItemInflaterLine);
            TextView tvActionItemInflaterTitle = (TextView)layout.findViewById(R.id.tvActionItemInflaterTitle);
            TextView tvActionItemInflaterPoints = (TextView)layout.findViewById(R.id.tvActionItemInflaterPoints);

            // The separator line is hidden on the first row so lines appear only between rows;
            // three actions give hidden, shown, shown.
            if(i==0){
                llActionItemInflaterLine.setVisibility(View.GONE);
            }else{
                llActionItemInflaterLine.setVisibility(View.VISIBLE);
            }

            tvActionItemInflaterTitle.setText(actionModel.getTitle());
            tvActionItemInflaterPoints.setText(actionModel.getPoints());

            llAppDetailActionItems.addView(layout);
        }
        }else{
            llAppDetailActionItems.setVisibility(View.GONE);
        }

        // With a WebViewClient set, links inside the page open in this WebView; onPageFinished
        // only prints the URL.
        webViewAppDetail.setWebViewClient(new WebViewClient() {
            public void onPageFinished(WebView view, String url) {
                System.out.println("inside url :: "+url);
            }
        });

        // Any link containing "http" is loaded here, with no "id=" needed as it is for the button;
        // otherwise the web view stays blank.
        if (model.getLink().length() > 0 && model.getLink().contains("http")) {
            webViewAppDetail.loadUrl(model.getLink());
        }

    }


}
