/*
 * Binds offers to app-offer cards showing the logo, name, reward points, an optional list of
 * action steps with their points, and a status label. A flag given at construction picks the
 * "earned" or "earning" label and is passed to Utility.onAdItemClick when a card is tapped, so the
 * same adapter can show either state. Logos load through the shared ImageLoader singleton, with
 * the launcher icon as placeholder.
 */
package com.selsavik.dollartune.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selsavik.dollartune.R;
import com.selsavik.dollartune.activity.MainActivity;
import com.selsavik.dollartune.model.ActionModel;
import com.selsavik.dollartune.model.OfferModel;
import com.selsavik.dollartune.recycleview.CustomRecycleViewAdapter;
import com.selsavik.dollartune.utility.Utility;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.ArrayList;

public class InProgressListAdapter extends CustomRecycleViewAdapter {
    private Context context;
    private ArrayList<OfferModel> inProgressAdList;
    private ImageLoader imageLoader;
    private DisplayImageOptions options;
    /**
     * Set once in the constructor and read on every bind and click; it never changes during the
     * adapter's life.
     */
    private boolean isCompleted = false;

    public InProgressListAdapter(Context context, ArrayList<OfferModel> inProgressAdList, boolean isCompleted) {
        this.context = context;
        this.inProgressAdList = inProgressAdList;
        this.isCompleted = isCompleted;

        imageLoader = ImageLoader.getInstance();
        // Initialises the loader only if no earlier adapter has already done so, using a default
        // configuration built from MainActivity's instance.
        if (!imageLoader.isInited()) {
            imageLoader.init(ImageLoaderConfiguration.createDefault(MainActivity.getInstance()));
        }
        // The launcher icon covers loading, empty-URL and failed states. Images are cached in
        // memory and on disk, decoded as RGB_565 and faded in over 500 ms.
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
    }

    @Override
    public long getItemId(int position) {
        // Each item's id is its position, so ids shift when items are inserted or moved.
        return position;
    }

    @Override
    public CustomRecycleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.inflater_app_ad_list, parent, false);
        return new HolderApp(v);
    }

    @Override
    public void onBindViewHolder(CustomRecycleViewHolder customRecycleViewHolder, int position) {
        OfferModel model = inProgressAdList.get(position);

        final HolderApp holder = (HolderApp) customRecycleViewHolder;
        holder.tvAppAdListInflaterItemName.setText(model.getItemName());
        // The points text is shown exactly as the model holds it, with no format string.
        holder.tvAppAdListInflaterRewardPoints.setText(model.getRewardPoints());
        holder.llAppAdListInflaterRoundBG.setBackgroundResource(R.drawable.circle);
        // A null or empty action list hides the container. Otherwise the container is cleared and
        // rebuilt, because a recycled holder still holds the previous row's action views.
        if (model.getActionList() != null && model.getActionList().size() > 0) {
            holder.llAppAdListInflaterActionItems.setVisibility(View.VISIBLE);
            holder.llAppAdListInflaterActionItems.removeAllViews();
            for (int i = 0; i < model.getActionList().size(); i++) {
                ActionModel actionModel = model.getActionList().get(i);

                // Inflates a new view for every action on every bind and appends it to the
                // container.
                View view = LayoutInflater.from(context).inflate(R.layout.inflater_application_action_item, null);
                LinearLayout llActionItemInflaterLine = (LinearLayout) view.findViewById(R.id.llActionItemInflaterLine);
                TextView tvActionItemInflaterTitle = (TextView) view.findViewById(R.id.tvActionItemInflaterTitle);
                TextView tvActionItemInflaterPoints = (TextView) view.findViewById(R.id.tvActionItemInflaterPoints);

                // Only the first action hides its separator, so with three actions a line appears
                // above the second and third.
                if (i == 0) {
                    llActionItemInflaterLine.setVisibility(View.GONE);
                } else {
                    llActionItemInflaterLine.setVisibility(View.VISIBLE);
                }
                tvActionItemInflaterTitle.setText(actionModel.getTitle());
                tvActionItemInflaterPoints.setText(actionModel.getPoints());

                holder.llAppAdListInflaterActionItems.addView(view);
            }
        } else {
            holder.llAppAdListInflaterActionItems.setVisibility(View.GONE);
        }

        // Made visible on every bind, so the label shows whatever state the recycled view was in
        // before.
        holder.tvAppAdListInflaterOfferStatus.setVisibility(View.VISIBLE);
        if (isCompleted) {
            holder.tvAppAdListInflaterOfferStatus.setText(context.getString(R.string.earned));
        } else {
            holder.tvAppAdListInflaterOfferStatus.setText(context.getString(R.string.earning));
        }

        loadImage(holder.ivAdAppListInflaterLogo, model.getLogoUrl());
        holder.tvAppAdListInflaterDetail.setText(context.getString(R.string.view_detail));

        // The position is kept in the tag and resolved at click time, so the listener needs no
        // reference to the model.
        holder.cardViewAppAdListParent.setTag(position);
        holder.cardViewAppAdListParent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utility.onAdItemClick(inProgressAdList.get((int) view.getTag()), false, isCompleted);
            }
        });
    }

    @Override
    public int getItemCount() {
        return inProgressAdList.size();
    }

    /**
     * Hands the URL to the shared loader, which fills the view asynchronously using the options
     * set up in the constructor.
     */
    private void loadImage(ImageView ivIcon, String logoUrl) {
        imageLoader.displayImage(logoUrl, ivIcon, options, null);
    }

    /**
     * Caches the card's views once per inflated row.
     */
    public class HolderApp extends CustomRecycleViewHolder {
        private LinearLayout llAppAdListInflaterRoundBG;
        private LinearLayout llAppAdListInflaterActionItems;
        private ImageView ivAdAppListInflaterLogo;
        private TextView tvAppAdListInflaterItemName;
        private TextView tvAppAdListInflaterRewardPoints;
        private TextView tvAppAdListInflaterOfferStatus;
        private TextView tvAppAdListInflaterDetail;
        private CardView cardViewAppAdListParent;

        public HolderApp(View itemView) {
            super(itemView);

            llAppAdListInflaterRoundBG = (LinearLayout) itemView.findViewById(R.id.llAppAdListInflaterRoundBG);
            llAppAdListInflaterActionItems = (LinearLayout) itemView.findViewById(R.id.llAppAdListInflaterActionItems);
            ivAdAppListInflaterLogo = (ImageView) itemView.findViewById(R.id.ivAdAppListInflaterLogo);
            tvAppAdListInflaterItemName = (TextView) itemView.findViewById(R.id.tvAppAdListInflaterItemName);
            tvAppAdListInflaterRewardPoints = (TextView) itemView.findViewById(R.id.tvAppAdListInflaterRewardPoints);
            tvAppAdListInflaterOfferStatus = (TextView) itemView.findViewById(R.id.tvAppAdListInflaterOfferStatus);
            tvAppAdListInflaterDetail = (TextView) itemView.findViewById(R.id.tvAppAdListInflaterDetail);
            cardViewAppAdListParent = (CardView) itemView.findViewById(R.id.cardViewAppAdListParent);
        }
    }
}
