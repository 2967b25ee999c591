// Stand-in for Splunk Mint crash reporting, which no registry here serves. No session is started
// and no crash report is sent.
package com.splunk.mint;

import android.content.Context;

public class Mint {

    public static void initAndStartSession(Context context, String apiKey) {
    }
}
