/*
 * Fills a RecyclerView with finished offers, showing each offer's logo, link, name and earned
 * points, and lets each row be saved to the device or shared. Tapping a card goes to
 * Utility.onAdItemClick. The save and share buttons first store the row's offer in shared fields
 * and then call onSave or onShare. Saving runs asynchronously: Utility.saveMediaFile reports back
 * through the handler field, and its message code decides whether to toast, show an alert or go on
 * to share. Every row writes to the same three fields, so only the most recent button press is
 * tracked.
 */
package com.selsavik.dollartune.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selsavik.dollartune.R;
import com.selsavik.dollartune.activity.MainActivity;
import com.selsavik.dollartune.model.OfferModel;
import com.selsavik.dollartune.recycleview.CustomRecycleViewAdapter;
import com.selsavik.dollartune.utility.Utility;
import com.github.johnkil.print.PrintView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.io.File;
import java.util.ArrayList;

public class CompletedAdListAdapter extends CustomRecycleViewAdapter {
    private Context context;
    private ArrayList<OfferModel> adList;

    /**
     * The image loader is a process-wide singleton, and one set of display options is shared by
     * every row.
     */
    private ImageLoader imageLoader;
    private DisplayImageOptions options;

    /**
     * Holds the offer picked by the last save or share tap. onSave, onShare and the handler all
     * read it, so it must be set before any of them runs.
     */
    private OfferModel modelForSaveAndShare;
    /**
     * The local file that onShare attaches. A share tap sets it to the expected save location, and
     * the handler replaces it with the path it receives in msg.obj.
     */
    private String outputFilePath = "";
    /**
     * Tells the handler whether a finished save should go on to sharing. Save taps clear it; share
     * taps set it only when the file is not yet on disk.
     */
    private boolean isToShare = false;

    public CompletedAdListAdapter(Context context, ArrayList<OfferModel> adList) {
        this.context = context;
        this.adList = adList;

        imageLoader = ImageLoader.getInstance();
        // The loader is set up only once per process, using a default configuration built from
        // MainActivity's instance; later adapters find it ready and skip this step.
        if (!imageLoader.isInited()) {
            imageLoader.init(ImageLoaderConfiguration.createDefault(MainActivity.getInstance()));
        }
        // The launcher icon is shown while loading, for an empty URL and on failure. Images are
        // cached in memory and on disk, decoded as RGB_565 (two bytes per pixel) and faded in over
        // 500 ms.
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
    public CustomRecycleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The row is inflated against the parent without being attached, so it picks up the
        // RecyclerView's layout params.
        View v = LayoutInflater.from(context)
                .inflate(R.layout.inflater_completed_ad_list, parent, false);
        return new Holder(v);
    }

    @Override
    public void onBindViewHolder(CustomRecycleViewHolder customRecycleViewHolder, int position) {
        Holder holder = (Holder) customRecycleViewHolder;

        OfferModel model = adList.get(position);

        // Types "1" to "4" tint both icons with the audio, video, image or text-ad colour. Any
        // other type leaves whatever tint the recycled holder had last.
        String itemTypeID = model.getItemTypeId();
        if (itemTypeID.equalsIgnoreCase("1")) {
            holder.iconCompletedAdListInflaterSave.setIconColor(ContextCompat.getColor(context, R.color.audio_color));
            holder.iconCompletedAdListInflaterShare.setIconColor(ContextCompat.getColor(context, R.color.audio_color));
        } else if (itemTypeID.equalsIgnoreCase("2")) {
            holder.iconCompletedAdListInflaterSave.setIconColor(ContextCompat.getColor(context, R.color.video_color));
            holder.iconCompletedAdListInflaterShare.setIconColor(ContextCompat.getColor(context, R.color.video_color));
        } else if (itemTypeID.equalsIgnoreCase("3")) {
            holder.iconCompletedAdListInflaterSave.setIconColor(ContextCompat.getColor(context, R.color.image_color));
            holder.iconCompletedAdListInflaterShare.setIconColor(ContextCompat.getColor(context, R.color.image_color));
        } else if (itemTypeID.equalsIgnoreCase("4")) {
            holder.iconCompletedAdListInflaterSave.setIconColor(ContextCompat.getColor(context, R.color.text_ad_color));
            holder.iconCompletedAdListInflaterShare.setIconColor(ContextCompat.getColor(context, R.color.text_ad_color));
        }

        holder.tvCompletedAdListInflaterAdLink.setText(model.getWebsiteURL());

        // Only the exact text "1" picks the singular string; values such as "0" or "25" use the
        // plural one.
        if (model.getRewardPoints().equalsIgnoreCase("1")) {
            holder.tvAdListInflaterRewardPoints.setText(context.getString(R.string.earned_reward_point, model.getRewardPoints()));
        } else {
            holder.tvAdListInflaterRewardPoints.setText(context.getString(R.string.earned_reward_points, model.getRewardPoints()));
        }
        holder.tvAdListInflaterItemName.setText(model.getItemName());
        // The loader fills the view asynchronously, and the launcher icon shows until the logo
        // arrives.
        imageLoader.displayImage(model.getLogoUrl(), holder.ivAdListInflaterLogo, options, null);

        // The position is stored on the card and read back at click time, so the listener looks up
        // the offer in the list instead of holding a reference to it.
        holder.cardViewAdListParent.setTag(position);
        holder.cardViewAdListParent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utility.onAdItemClick(adList.get((int) view.getTag()), false, true);
            }
        });

        holder.llCompletedAdListInflaterSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A save tap always clears isToShare, so a download that finishes after this tap
                // only toasts.
                modelForSaveAndShare = model;
                isToShare = false;

                onSave();
            }
        });

        holder.llCompletedAdListInflaterShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                modelForSaveAndShare = model;
                // Points at where a saved copy would live: the last segment of the offer's path,
                // inside the app-named folder under Utility.getPath(). For example, a path ending
                // "media/song.mp3" gives Utility.getPath() + "/" + app name + "/song.mp3". A path
                // with no slash is used whole, because lastIndexOf returns -1 and substring then
                // starts at 0.
                outputFilePath = Utility.getPath() + "/" + context.getString(R.string.app_name) + "/" + model.getPath().substring(model.getPath().lastIndexOf("/") + 1);

                // If the file is already on disk it is shared at once. Otherwise it is downloaded
                // first, and the handler shares it when the result comes back.
                if (outputFilePath.length() > 0 && new File(outputFilePath).exists()) {
                    onShare();
                } else {
                    isToShare = true;
                    onSave();
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return adList.size();
    }

    /**
     * Builds an ACTION_SEND intent with the offer's name as text and opens the system chooser. It
     * reads modelForSaveAndShare and outputFilePath, so both must be set before the call.
     */
    private void onShare() {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_TEXT, modelForSaveAndShare.getItemName());
        File file = new File(outputFilePath);
        // When the file is missing, only the text is sent and no stream is attached.
        if (file.exists())
            intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // The type follows the offer: audio for types 1 and 6, video for 2, an image otherwise.
        String itemTypeID = modelForSaveAndShare.getItemTypeId();
        intent.setType(itemTypeID.equalsIgnoreCase("2") ? "video/*" : itemTypeID.equalsIgnoreCase("1") || itemTypeID.equalsIgnoreCase("6") ? "audio/*" : "image/*");
        context.startActivity(Intent.createChooser(intent, context.getString(R.string.share_using)));
    }

    /**
     * Checks before downloading: an empty path shows the cannot-download toast, and with no
     * connection Utility shows its network alert. Only when both checks pass does
     * Utility.saveMediaFile start, reporting to the handler.
     */
    private void onSave() {
        if (modelForSaveAndShare.getPath().length() != 0) {

            if (Utility.isOnline(context)) {
                Utility.saveMediaFile(context, modelForSaveAndShare.getPath(), handler);
            } else {
                Utility.showNetworkAlert(context);
            }
        } else {
            Toast.makeText(context, R.string.cannot_download, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Receives the save result on the looper of the thread that created the adapter. Codes 0 and 1
     * both store msg.obj as the file path and share when isToShare is set. Code 0 always toasts
     * "saved"; code 1 toasts "already saved" only when not sharing. Codes 2 and 3 show a retry
     * alert or a connection alert, and any other code is ignored.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Download succeeded
            if (msg.what == 0) {
                Toast.makeText(context, context.getString(R.string.saved), Toast.LENGTH_SHORT).show();
                outputFilePath = (String) msg.obj;
                if (isToShare) {
                    onShare();
                }
            } else if (msg.what == 1) {
                outputFilePath = (String) msg.obj;
                if (isToShare) {
                    onShare();
                } else {
                    Toast.makeText(context, context.getString(R.string.already_saved), Toast.LENGTH_SHORT).show();
                }
            } else if (msg.what == 2) {
                Utility.showAlertWithOKOnly(context, "", context.getString(R.string.try_again));
            } else if (msg.what == 3) {
                Utility.showAlertWithOKOnly(context, "", context.getString(R.string.internet_connection_error));
            }
            // Returning false lets the Handler's own handleMessage run after this callback.
            return false;
        }
    });

    /**
     * Looks up a row's views once, when the row is inflated, so binding needs no further
     * findViewById calls.
     */
    public class Holder extends CustomRecycleViewHolder {
        private ImageView ivAdListInflaterLogo;
        private TextView tvAdListInflaterItemName;
        private TextView tvAdListInflaterRewardPoints;
        private TextView tvCompletedAdListInflaterAdLink;
        private CardView cardViewAdListParent;
        private LinearLayout llCompletedAdListInflaterSave;
        private LinearLayout llCompletedAdListInflaterShare;
        private PrintView iconCompletedAdListInflaterSave;
        private PrintView iconCompletedAdListInflaterShare;

        public Holder(View itemView) {
            super(itemView);

            ivAdListInflaterLogo = (ImageView) itemView.findViewById(R.id.ivCompletedAdListInflaterLogo);
            tvAdListInflaterItemName = (TextView) itemView.findViewById(R.id.tvCompletedAdListInflaterItemName);
            tvCompletedAdListInflaterAdLink = (TextView) itemView.findViewById(R.id.tvCompletedAdListInflaterAdLink);
            tvAdListInflaterRewardPoints = (TextView) itemView.findViewById(R.id.tvCompletedAdListInflaterRewardPoints);
            cardViewAdListParent = (CardView) itemView.findViewById(R.id.cardViewCompletedAdListParent);
            llCompletedAdListInflaterSave = (LinearLayout) itemView.findViewById(R.id.llCompletedAdListInflaterSave);
            llCompletedAdListInflaterShare = (LinearLayout) itemView.findViewById(R.id.llCompletedAdListInflaterShare);
            iconCompletedAdListInflaterShare = (PrintView) itemView.findViewById(R.id.iconCompletedAdListInflaterShare);
            iconCompletedAdListInflaterSave = (PrintView) itemView.findViewById(R.id.iconCompletedAdListInflaterSave);
        }
    }
}
