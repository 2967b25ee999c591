/*
 * Shows offers as RecyclerView cards with a logo, name, reward points and a nested list of
 * actions, each with its own title and points. The constructor prepares the shared ImageLoader,
 * the display options and the Tracker. onBindViewHolder rebuilds the action rows inside the card's
 * LinearLayout on every bind. A card click sends an "Open Application Ad" screen view, then passes
 * the offer to Utility.onAdItemClick. The position is carried on the card's tag, so a click refers
 * to the row currently bound.
 */
package com.selsavik.dollartune.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.CardView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selsavik.dollartune.R;
import com.selsavik.dollartune.activity.MainActivity;
import com.selsavik.dollartune.app.AppController;
import com.selsavik.dollartune.model.ActionModel;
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

public class AppAdListAdapter extends CustomRecycleViewAdapter {

    private Context context;
    /**
     * Stored by reference; getItemCount and binds read the caller's list directly.
     */
    private ArrayList<OfferModel> appAdList;
    private ImageLoader imageLoader;
    private DisplayImageOptions options;
    private Tracker mTracker;

    public AppAdListAdapter(Context context, ArrayList<OfferModel> adList) {
        this.context = context;
        this.appAdList = adList;

        // Initializes the shared ImageLoader singleton only if no earlier code has done so.
        imageLoader = ImageLoader.getInstance();
        if (!imageLoader.isInited()) {
            imageLoader.init(ImageLoaderConfiguration.createDefault(MainActivity.getInstance()));
        }

        // Uses the launcher icon for loading, empty URL and failure, with memory plus disk
        // caching, RGB_565 decoding and a 500 ms fade-in.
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

        // Requires MainActivity's instance to exist and its Application to be an AppController.
        mTracker = ((AppController) MainActivity.getInstance().getApplication()).getDefaultTracker();
    }

    @Override
    public CustomRecycleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.inflater_app_ad_list, parent, false);
        return new Holder(view);

    }

    @Override
    public void onBindViewHolder(CustomRecycleViewHolder holder, int position) {

        final Holder adHolder = (Holder) holder;
        final OfferModel model = appAdList.get(position);
        adHolder.tvAppAdListInflaterItemName.setText(model.getItemName());
        adHolder.tvAppAdListInflaterRewardPoints.setText(model.getRewardPoints());

        // Action rows are shown only when the action list is non-null and non-empty; otherwise the
        // container is hidden, so a recycled card does not show another offer's actions.
        if (model.getActionList() != null && model.getActionList().size() > 0) {
            adHolder.llAppAdListInflaterActionItems.setVisibility(View.VISIBLE);
            // The container is cleared first because holders are recycled; without this, rows from
            // the previous bind would stay and the new ones would be appended after them.
            adHolder.llAppAdListInflaterActionItems.removeAllViews();
            System.out.println("actionsize" + model.getActionList().size());
            for (int i = 0; i < model.getActionList().size(); i++) {
                ActionModel action = model.getActionList().get(i);
                // Each action gets a freshly inflated row, so its views start with no state from
                // earlier binds.
                View view = LayoutInflater.from(context).inflate(R.layout.inflater_application_action_item, null);
                LinearLayout llActionItemInflaterLine = (LinearLayout) view.findViewById(R.id.llActionItemInflaterLine);
                TextView tvActionItemInflaterTitle = (TextView) view.findViewById(R.id.tvActionItemInflaterTitle);
                TextView tvActionItemInflaterPoints = (TextView) view.findViewById(R.id.tvActionItemInflaterPoints);
                // The divider line is hidden on the first action so lines appear only between
                // rows; for example, three actions show two dividers.
                if (i == 0)
                    llActionItemInflaterLine.setVisibility(View.GONE);
                else
                    llActionItemInflaterLine.setVisibility(View.VISIBLE);
                tvActionItemInflaterTitle.setText(action.getTitle());
                Log.d("points:", "" + action.getPoints());
                // Points must parse as an integer, or parseInt throws. A value of 0 leaves the
                // points text blank, while for example "25" is shown as "25".
                if (Integer.parseInt(action.getPoints()) == 0)
                    tvActionItemInflaterPoints.setText("");
                else
                    tvActionItemInflaterPoints.setText(action.getPoints());

                adHolder.llAppAdListInflaterActionItems.addView(view);
            }
        } else {
            adHolder.llAppAdListInflaterActionItems.setVisibility(View.GONE);
        }

        imageLoader.displayImage(model.getLogoUrl(), adHolder.ivAdAppListInflaterLogo, options, null);

        // Storing the position on the card lets onClick read the row the card is currently bound
        // to, not the one it showed when the listener was created.
        adHolder.cardViewAppAdListParent.setTag(position);
        adHolder.cardViewAppAdListParent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The screen name joins a fixed prefix with the offer's item detail id; it is sent
                // before the click is handled.
                mTracker.setScreenName("Open Application Ad : " + appAdList.get((int) v.getTag()).getItemDetailId());
                mTracker.send(new HitBuilders.ScreenViewBuilder().build());

                Utility.onAdItemClick(appAdList.get((int) v.getTag()), true, false);
            }
        });

    }

    @Override
    public int getItemCount() {
        return appAdList.size();
    }

    /**
     * Caches the card's views; the action container is filled in onBindViewHolder rather than
     * here, because its contents depend on the offer.
     */
    public class Holder extends CustomRecycleViewAdapter.CustomRecycleViewHolder {

        private ImageView ivAdAppListInflaterLogo;
        private TextView tvAppAdListInflaterItemName, tvAppAdListInflaterRewardPoints;
        private LinearLayout llAppAdListInflaterActionItems;
        private CardView cardViewAppAdListParent;

        public Holder(View itemView) {
            super(itemView);

            ivAdAppListInflaterLogo = (ImageView) itemView.findViewById(R.id.ivAdAppListInflaterLogo);
            tvAppAdListInflaterItemName = (TextView) itemView.findViewById(R.id.tvAppAdListInflaterItemName);
            tvAppAdListInflaterRewardPoints = (TextView) itemView.findViewById(R.id.tvAppAdListInflaterRewardPoints);
            llAppAdListInflaterActionItems = (LinearLayout) itemView.findViewById(R.id.llAppAdListInflaterActionItems);
            cardViewAppAdListParent = (CardView) itemView.findViewById(R.id.cardViewAppAdListParent);
        }

    }

}
