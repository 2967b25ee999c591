/*
 * Posts subscribeOffer with the item, reward points, type and campaign ids through ApiClient. Both
 * callbacks run on the main thread, close the optional wait dialog first, and do anything more
 * only when isFromScreen is set.
 */
package com.selsavik.dollartune.utility;

import android.app.ProgressDialog;
import android.content.Context;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Toast;

import com.rey.material.widget.Button;
import com.selsavik.dollartune.R;
import com.selsavik.dollartune.activity.ImageAppDetailActivity;
import com.selsavik.dollartune.activity.ImageDetailActivity;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Constructing one submits a completed offer to the server, which credits its points.
 * isToShowProgress shows a wait dialog on the calling screen; isFromScreen tells the user the
 * result and, on success, hides the subscribe button of the image screen that asked (pref
 * "appImage": 0 ImageDetailActivity, 1 ImageAppDetailActivity). A receiver passes neither.
 */
public class SubscribeOfferUtil {

    public SubscribeOfferUtil(final Context context, String itemDetailId, final String rewardPoints, String itemTypeId,
                              String campaignID, boolean isToShowProgress, final boolean isFromScreen) {
        // With isToShowProgress the dialog is shown over the given context, so that context must
        // be a screen; otherwise pd stays null and dismiss skips it.
        final ProgressDialog pd = isToShowProgress ? ProgressDialog.show(context, "", context.getString(R.string.loading)) : null;
        Map<String, String> fields = new HashMap<>();
        fields.put("itemDetailId", itemDetailId);
        fields.put("rewardPoints", rewardPoints);
        fields.put("itemTypeId", itemTypeId);
        fields.put("campaignID", campaignID);
        ApiClient.post("subscribeOffer", fields, new ApiClient.Callback() {
            @Override
            public void onSuccess(JSONObject response) {
                dismiss(pd);
                if (isFromScreen) {
                    // The same rewardPoints text sent to the server fills the points_credited
                    // placeholder, e.g. "50".
                    Toast.makeText(context, context.getString(R.string.points_credited, rewardPoints), Toast.LENGTH_SHORT).show();
                    // A missing pref reads as 0, so the image screen is the default; any value
                    // other than 0 picks the app-image screen.
                    int appImage = PreferenceManager.getDefaultSharedPreferences(context).getInt("appImage", 0);
                    // Null when the chosen screen's instance is gone, in which case nothing is
                    // hidden.
                    Button subscribe = appImage == 0
                            ? (ImageDetailActivity.mInstance == null ? null : ImageDetailActivity.mInstance.btnImageDetailSubscribe)
                            : (ImageAppDetailActivity.mInstance == null ? null : ImageAppDetailActivity.mInstance.btnImageDetailSubscribe);
                    if (subscribe != null) {
                        subscribe.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onFailure(String message) {
                // The dialog closes on failure too, so it never stays up once an answer or error
                // has come back.
                dismiss(pd);
                if (isFromScreen) {
                    Toast.makeText(context, context.getString(R.string.try_again), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Checks isShowing so a dialog already closed, for example with its screen, isn't dismissed a
     * second time.
     */
    private static void dismiss(ProgressDialog pd) {
        if (pd != null && pd.isShowing()) {
            pd.dismiss();
        }
    }
}
