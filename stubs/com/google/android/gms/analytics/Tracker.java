// Stand-in for Google Analytics' tracker: each hit, with the screen name set at the time, is kept
// in memory and logged; nothing is sent.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {

    private final List<Map<String, String>> hits = new ArrayList<>();
    private String screenName;

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void send(Map<String, String> params) {
        Map<String, String> hit = new HashMap<>(params);
        if (screenName != null) {
            hit.put("&cd", screenName);
        }
        hits.add(hit);
        Log.i("Tracker", hit.toString());
    }

    public List<Map<String, String>> getHits() {
        return hits;
    }
}
