/*
 * Posts subscribeRingtone with item, points, campaign and play date, then updates the
 * EarnedRingtone queue by source and outcome. Of the four cases, only a queued success (delete)
 * and a fresh failure (insert) touch the database.
 */
package com.selsavik.dollartune.utility;

import android.content.Context;

import com.selsavik.dollartune.database.DatabaseHelper;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Constructing one submits a counted ringtone play. A fresh play that can't be submitted is kept
 * in EarnedRingtone; a queued one (isFromQueue) that goes through is removed from it.
 */
public class SubscribeRingtoneUtil {

    public SubscribeRingtoneUtil(Context context, final String itemDetailID, final String rewardPoints, final String campaignID,
                                 final String playedDate, final boolean isFromQueue) {
        // The callbacks use the application context, which outlives the screen or receiver that
        // made the call.
        final Context appContext = context.getApplicationContext();
        Map<String, String> fields = new HashMap<>();
        fields.put("itemDetailId", itemDetailID);
        fields.put("rewardPoints", rewardPoints);
        fields.put("campaignID", campaignID);
        fields.put("playedDate", playedDate);
        ApiClient.post("subscribeRingtone", fields, new ApiClient.Callback() {
            @Override
            public void onSuccess(JSONObject response) {
                if (isFromQueue) {
                    // The queued row is matched by item, points and play date; the campaign id is
                    // not passed to the delete.
                    new DatabaseHelper(appContext).deleteFromEarnedRingtoneTable(itemDetailID, rewardPoints, playedDate);
                }
            }

            @Override
            public void onFailure(String message) {
                if (!isFromQueue) {
                    // A queued play that fails again is not inserted a second time, so its
                    // existing row stays as the only copy.
                    new DatabaseHelper(appContext).insertRecordIntoEarnedRingtoneTable(itemDetailID, rewardPoints, campaignID, playedDate);
                }
            }
        });
    }
}
