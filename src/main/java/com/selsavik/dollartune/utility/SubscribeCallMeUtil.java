/*
 * Sends the callMe request through ApiClient with the item, type and campaign ids and toasts the
 * outcome on the main thread.
 */
package com.selsavik.dollartune.utility;

import android.content.Context;
import android.graphics.Color;
import android.widget.Toast;

import com.selsavik.dollartune.R;
import com.selsavik.dollartune.activity.ImageAppDetailActivity;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Constructing one asks the server for a call about the offer. The call-me button is greyed and
 * disabled meanwhile; the screen's onResume gives it back.
 */
public class SubscribeCallMeUtil {

    public SubscribeCallMeUtil(final Context context, String itemDetailId, String itemTypeId, String campaignID) {
        // Needs ImageAppDetailActivity's instance to exist; neither callback below re-enables the
        // button, whatever the answer.
        ImageAppDetailActivity.getInstance().btnImageDetailCallMe.setEnabled(false);
        ImageAppDetailActivity.getInstance().btnImageDetailCallMe.setTextColor(Color.GRAY);
        Map<String, String> fields = new HashMap<>();
        fields.put("itemDetailId", itemDetailId);
        fields.put("itemTypeId", itemTypeId);
        fields.put("campaignID", campaignID);
        ApiClient.post("callMe", fields, new ApiClient.Callback() {
            @Override
            public void onSuccess(JSONObject response) {
                // The toast uses the context passed in, so that context must be able to show
                // toasts when the answer arrives.
                Toast.makeText(context, R.string.call_me_requested, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(String message) {
                // The server's failure message is not shown; the user only sees try_again.
                Toast.makeText(context, R.string.try_again, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
