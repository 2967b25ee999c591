package com.selsavik.dollartune;

import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.selsavik.dollartune.stubserver.StubServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.io.File;
import java.time.Duration;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;
import java.util.concurrent.Callable;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Each test gets the stand-in server on a free loopback port, loaded with the sample data, and the
 * app's server address pointed at it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    protected static final String MOBILE = "9876543210";
    protected StubServer server;

    @Before
    public void startServer() throws Exception {
        server = new StubServer(0, new File("stubs/server-data/sample.json"));
        server.start();
        prefs().edit().putString("serverUrl", server.baseUrl()).apply();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    protected static android.content.SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /** Runs the main looper (its clock 20 ms a turn) until the condition holds, while worker threads and the server work. */
    protected static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("condition not met in time");
    }

    /**
     * Hands the broadcast to each receiver that the manifest registers for its action, as the
     * system does; Robolectric's own matching leaves out the data schemes of manifest filters.
     */
    protected static void deliver(Intent intent) {
        for (ShadowApplication.Wrapper receiver : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            if (receiver.intentFilter.hasAction(intent.getAction())) {
                receiver.broadcastReceiver.onReceive(receiver.context, intent);
            }
        }
    }

    /** The list measured and laid out on a 480 x 4000 screen, so that its rows exist. */
    protected static RecyclerView laidOut(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        return list;
    }

    /** A call straight to the stand-in, as the app makes it. */
    protected JSONObject serverCall(String call, String form) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(server.baseUrl() + call).openConnection();
        connection.setDoOutput(true);
        OutputStream out = connection.getOutputStream();
        out.write(form.getBytes("UTF-8"));
        out.close();
        return new JSONObject(new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A").next());
    }

    /** A user signed in through the stand-in, past the welcome screen. */
    protected String signIn() throws Exception {
        serverCall("sendOtp", "mobileNumber=" + MOBILE);
        String userId = serverCall("verifyOtp", "mobileNumber=" + MOBILE + "&otp=" + server.user(MOBILE).getString("otp")).getString("userId");
        prefs().edit().putBoolean("isToDisplayWelcomeScreen", false).putBoolean("isLogin", true).putString("userId", userId).apply();
        return userId;
    }
}
