/*
 * Binds a list of OfferModel offers into RecyclerView cards, each showing a logo, name, reward
 * points and an action label styled by the offer's item type id. The constructor prepares the
 * shared ImageLoader, the display options and the analytics Tracker once. onCreateViewHolder
 * inflates a card, Holder caches its views, and onBindViewHolder fills them and attaches a click
 * listener. A click first records a screen view through sendAnalytics and then hands the offer to
 * Utility.onAdItemClick. The list is stored by reference, so changes the caller makes to it show
 * up in getItemCount and in later binds.
 */
package com.selsavik.dollartune.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selsavik.dollartune.R;
import com.selsavik.dollartune.activity.MainActivity;
import com.selsavik.dollartune.app.AppController;
import com.selsavik.dollartune.model.OfferModel;
import com.selsavik.dollartune.recycleview.CustomRecycleViewAdapter;
import com.selsavik.dollartune.utility.Utility;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.ArrayList;

public class AdListAdapter extends CustomRecycleViewAdapter {

    /**
     * Used for inflating rows and for resolving strings, colors and drawables during binds.
     */
    private Context context;
    /**
     * Offers in display order; the adapter position indexes straight into this list.
     */
    private ArrayList<OfferModel> adList;
    private ImageLoader imageLoader;
    /**
     * Built once in the constructor and reused for every logo load.
     */
    private DisplayImageOptions options;
    /**
     * Analytics tracker taken from the application and shared by every click on this list.
     */
    private Tracker mTracker;
    private int adCount = 0;
    private SharedPreferences appPrefs;

    public AdListAdapter(Context context, ArrayList<OfferModel> adList) {
        this.context = context;
        this.adList = adList;

        // ImageLoader is a process-wide singleton; the isInited check initializes it only if no
        // earlier code has, using the default configuration built from the MainActivity instance.
        imageLoader = ImageLoader.getInstance();
        if (!imageLoader.isInited()) {
            imageLoader.init(ImageLoaderConfiguration.createDefault(MainActivity.getInstance()));
        }

        // Every state without a real image (loading, empty or missing URL, failed load) falls back
        // to the launcher icon. Bitmaps are cached in memory and on disk and decoded as RGB_565,
        // which uses 2 bytes per pixel instead of the 4 of ARGB_8888. Each image fades in over 500
        // ms.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.mipmap.ic_launcher)
                .showImageForEmptyUri(R.mipmap.ic_launcher)
                .showImageOnFail(R.mipmap.ic_launcher)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new FadeInBitmapDisplayer(500))
                .build();

        // Requires MainActivity.getInstance() to return a live activity whose Application is an
        // AppController, so this adapter must be created after MainActivity exists.
        mTracker = ((AppController) MainActivity.getInstance().getApplication()).getDefaultTracker();
        appPrefs = PreferenceManager.getDefaultSharedPreferences(MainActivity.getInstance());
    }

    @Override
    public CustomRecycleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing parent with attachToRoot false lets the card take the parent's layout params,
        // while RecyclerView attaches the view itself.
        View view = LayoutInflater.from(context).inflate(R.layout.inflater_ad_list, parent, false);
        return new Holder(view);

    }

    @Override
    public void onBindViewHolder(CustomRecycleViewHolder holder, int position) {

        // The cast holds because onCreateViewHolder only returns this adapter's Holder.
        final Holder adHolder = (Holder) holder;
        final OfferModel model = adList.get(position);
        // The type id, compared case-insensitively, picks the action label, its color, the round
        // background and the subtitle string: "1" listen with audio styling, "2" watch with video
        // styling, "3" view with image styling, "4" view with text styling. Any other id sets none
        // of these views in this bind, so they keep what the recycled holder last showed.
        String adTypeId = model.getItemTypeId();
        if (adTypeId.equalsIgnoreCase("1")) {
            adHolder.tvAdListInflaterViewDetail.setText(context.getString(R.string.listen));
            adHolder.tvAdListInflaterViewDetail.setTextColor(ContextCompat.getColor(context, R.color.audio_color));
            adHolder.llAdListInflaterRoundBG.setBackgroundResource(R.drawable.circle_audio);
            // Each branch chooses between two subtitle strings. When the reward points text is
            // "1", the _earn_point variant is used; otherwise the plain one is. Both get the
            // points text as a format argument, e.g. points "5" formats listen_audio_ad with "5".
            if (model.getRewardPoints().equalsIgnoreCase("1")){
                adHolder.tvAdListInflaterSubTitle.setText(context.getString(R.string.listen_audio_ad_earn_point, model.getRewardPoints()));
            }
            else{
                adHolder.tvAdListInflaterSubTitle.setText(context.getString(R.string.listen_audio_ad, model.getRewardPoints()));
            }
        } else if (adTypeId.equalsIgnoreCase("2")) {
            adHolder.tvAdListInflaterViewDetail.setText(context.getString(R.string.watch));
            adHolder.tvAdListInflaterViewDetail.setTextColor(ContextCompat.getColor(context, R.color.video_color));
            adHolder.llAdListInflaterRoundBG.setBackgroundResource(R.drawable.circle_video);
            if (model.getRewardPoints().equalsIgnoreCase("1")){
                adHolder.tvAdListInflaterSubTitle.setText(context.getString(R.string.watch_video_ad_earn_point, model.getRewardPoints()));
            }
            else{
                adHolder.tvAdListInflaterSubTitle.setText(context.getString(R.string.watch_video_ad, model.getRewardPoints()));
            }

        } else if (adTypeId.equalsIgnoreCase("3")) {
            adHolder.tvAdListInflaterViewDetail.setText(context.getString(R.string.view));
            adHolder.tvAdListInflaterViewDetail.setTextColor(ContextCompat.getColor(context, R.color.image_color));
            adHolder.llAdListInflaterRoundBG.setBackgroundResource(R.drawable.circle_image);
            if (model.getRewardPoints().equalsIgnoreCase("1")){
                adHolder.tvAdListInflaterSubTitle.setText(context.getString(R.string.show_image_ad_earn_point, model.getRewardPoints()));
            }
            else{
                adHolder.tvAdListInflaterSubTitle.setText(context.getString(R.string.show_image_ad, model.getRewardPoints()));
            }
        } else if (adTypeId.equalsIgnoreCase("4")) {
            adHolder.tvAdListInflaterViewDetail.setText(context.getString(R.string.view));
            adHolder.tvAdListInflaterViewDetail.setTextColor(ContextCompat.getColor(context, R.color.text_ad_color));
            adHolder.llAdListInflaterRoundBG.setBackgroundResource(R.drawable.circle_text);
            if (model.getRewardPoints().equalsIgnoreCase("1")){
                adHolder.tvAdListInflaterSubTitle.setText(context.getString(R.string.show_text_ad_earn_point, model.getRewardPoints()));
            }
            else{
                adHolder.tvAdListInflaterSubTitle.setText(context.getString(R.string.show_text_ad, model.getRewardPoints()));
            }

        }

        adHolder.tvAdListInflaterItemName.setText(model.getItemName());
        // The points text is shown as given; it is not parsed here.
        adHolder.tvAdListInflaterRewardPoints.setText(model.getRewardPoints());

        // Loads asynchronously; a null or empty URL shows the launcher icon, as set in options.
        imageLoader.displayImage(model.getLogoUrl(), adHolder.ivAdListInflaterLogo, options, null);

        // The position is stored on the card and read back in onClick, so a click acts on the row
        // most recently bound to this card rather than on a captured value. For example, if this
        // card is recycled from row 2 to row 7, the tag becomes 7 and a click uses adList.get(7).
        adHolder.cardViewAdListParent.setTag(position);
        adHolder.cardViewAdListParent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Analytics is recorded before Utility.onAdItemClick runs, so the screen view is
                // sent even if handling the click fails afterwards.
                sendAnalytics(adList.get((int) v.getTag()).getItemTypeId(), adList.get((int) v.getTag()).getItemDetailId());
                Utility.onAdItemClick(adList.get((int) v.getTag()), true, false);
            }
        });

    }

    @Override
    public int getItemCount() {
        return adList.size();
    }

    /**
     * Caches the card's child views once per inflated row, so binds avoid repeated findViewById
     * lookups; each id must exist in inflater_ad_list, or the matching field is null.
     */
    public class Holder extends CustomRecycleViewAdapter.CustomRecycleViewHolder {

        private ImageView ivAdListInflaterLogo;
        private TextView tvAdListInflaterItemName, tvAdListInflaterSubTitle, tvAdListInflaterRewardPoints, tvAdListInflaterViewDetail;
        private CardView cardViewAdListParent;
        private LinearLayout llAdListInflaterRoundBG;

        public Holder(View itemView) {
            super(itemView);

            ivAdListInflaterLogo = (ImageView) itemView.findViewById(R.id.ivAdListInflaterLogo);
            tvAdListInflaterItemName = (TextView) itemView.findViewById(R.id.tvAdListInflaterItemName);
            tvAdListInflaterSubTitle = (TextView) itemView.findViewById(R.id.tvAdListInflaterSubTitle);
            tvAdListInflaterRewardPoints = (TextView) itemView.findViewById(R.id.tvAdListInflaterRewardPoints);
            tvAdListInflaterViewDetail = (TextView) itemView.findViewById(R.id.tvAdListInflaterViewDetail);
            cardViewAdListParent = (CardView) itemView.findViewById(R.id.cardViewAdListParent);
            llAdListInflaterRoundBG = (LinearLayout) itemView.findViewById(R.id.llAdListInflaterRoundBG);
        }

    }

    /**
     * Maps the same type ids as onBindViewHolder to a screen name made of the ad kind plus the
     * item detail id. For example, type "2" with detail id "42" sends a screen view named "Open
     * Video Ad : 42", and an unrecognised type sends nothing. setScreenName sets the tracker's
     * current screen, which the following ScreenViewBuilder hit reports.
     */
    private void sendAnalytics(String adTypeId, String itemDetailId) {

        if (adTypeId.equalsIgnoreCase("1")) {

            mTracker.setScreenName("Open Audio Ad : " + itemDetailId);
            mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        } else if (adTypeId.equalsIgnoreCase("2")) {

            mTracker.setScreenName("Open Video Ad : " + itemDetailId);
            mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        } else if (adTypeId.equalsIgnoreCase("3")) {

            mTracker.setScreenName("Open Image Ad : " + itemDetailId);
            mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        } else if (adTypeId.equalsIgnoreCase("4")) {

            mTracker.setScreenName("Open Text Ad : " + itemDetailId);
            mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        }

    }

}
