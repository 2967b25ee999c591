/*
 * Posts form fields to the server on a new thread for each call and hands the parsed JSON back on
 * the main looper. The address is the SERVER_URL_PREFERENCE preference, or the server_url string
 * when that is unset, with the call name appended, and the stored userId always goes first in the
 * form. HTTP error statuses still have their body parsed, so the server's message can reach
 * onFailure; network and parse exceptions pass their own text instead.
 */
package com.selsavik.dollartune.utility;

import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.selsavik.dollartune.R;
import com.selsavik.dollartune.app.AppController;
import com.selsavik.dollartune.constants.Constants;

import org.json.JSONObject;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Scanner;

/**
 * Every call to the app's server: a form POST to <server address><call> with the signed-in user's
 * id, made off the main thread; the JSON answer comes back on the main thread. An answer whose
 * "status" is not "success", or no answer at all, goes to onFailure with its message.
 */
public class ApiClient {

    public interface Callback {
        void onSuccess(JSONObject response);

        void onFailure(String message);
    }

    /**
     * Needs AppController's instance to exist, since the preferences and the fallback address are
     * read through it on the calling thread.
     */
    public static void post(final String call, Map<String, String> fields, final Callback callback) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(AppController.getInstance());
        final String url = prefs.getString(Constants.SERVER_URL_PREFERENCE,
                AppController.getInstance().getString(R.string.server_url)) + call;
        // LinkedHashMap keeps userId first, then the caller's fields in their own map's order; a
        // caller key named userId replaces the stored value but keeps the first position.
        final Map<String, String> body = new LinkedHashMap<>();
        body.put("userId", prefs.getString("userId", ""));
        body.putAll(fields);
        final Handler handler = new Handler(Looper.getMainLooper());

        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject response = null;
                String error;
                try {
                    StringBuilder form = new StringBuilder();
                    for (Map.Entry<String, String> field : body.entrySet()) {
                        // Pairs are joined with "&" after the first, each key and value
                        // URL-encoded; a null value is sent as empty, so {a=null} becomes
                        // "userId=...&a=".
                        form.append(form.length() > 0 ? "&" : "")
                                .append(URLEncoder.encode(field.getKey(), "UTF-8")).append('=')
                                .append(URLEncoder.encode(field.getValue() == null ? "" : field.getValue(), "UTF-8"));
                    }
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setConnectTimeout(15000);
                    connection.setReadTimeout(30000);
                    connection.setRequestMethod("POST");
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    OutputStream out = connection.getOutputStream();
                    out.write(form.toString().getBytes("UTF-8"));
                    out.close();
                    // Statuses of 400 and above are read from the error stream, so a JSON body the
                    // server sends with an error status still yields its message.
                    InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
                    // The \A delimiter makes next() return the whole body as one token; an empty
                    // body throws and lands in the catch below.
                    response = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
                    // Kept for every parsed answer, but only onFailure ever receives it.
                    error = response.optString("message", "");
                } catch (Exception e) {
                    e.printStackTrace();
                    // The exception text, such as a timeout's, becomes the failure message.
                    error = e.toString();
                }
                final JSONObject answer = response;
                final String message = error;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // With no callback the answer is dropped; the request has still been sent.
                        if (callback == null) {
                            return;
                        }
                        // Only a status of exactly "success" counts; a parsed answer with any
                        // other or no status goes to onFailure with its message, or with an empty
                        // string when it has none.
                        if (answer != null && "success".equals(answer.optString("status"))) {
                            callback.onSuccess(answer);
                        } else {
                            callback.onFailure(message);
                        }
                    }
                });
            }
        }).start();
    }
}
