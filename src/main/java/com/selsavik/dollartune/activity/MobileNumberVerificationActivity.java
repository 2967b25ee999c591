/*
 * Verifies the OTP for the number LoginActivity saved under "mobileNumber". The code field is
 * filled by hand or by otpReceiver, which listens for ACTION_OTP_RECEIVE only between onResume and
 * onPause. verifyOtp checks the format and the connection, then posts the number and the OTP. On
 * success it stores userId and isLogin, the flag LoginActivity checks to skip straight to
 * MainActivity on later launches.
 */
package com.selsavik.dollartune.activity;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.rey.material.widget.Button;
import com.selsavik.dollartune.R;
import com.selsavik.dollartune.utility.ApiClient;
import com.selsavik.dollartune.utility.Utility;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Takes the OTP sent to the mobile number, typed or filled in from the SMS by IncomingSMSReceiver,
 * and verifies it with the server; a verified user is signed in and sees the main screen.
 */
public class MobileNumberVerificationActivity extends AppCompatActivity {

    /**
     * Broadcast action that carries the code in the "otp" extra; the sender and the filter in
     * onResume must use this same string.
     */
    public static final String ACTION_OTP_RECEIVE = "com.selsavik.dollartune.ACTION_OTP_RECEIVE";

    private EditText etVerificationOtp;

    /**
     * Only writes the extra into the field; nothing is verified until the user taps the verify
     * button.
     */
    private final BroadcastReceiver otpReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            etVerificationOtp.setText(intent.getStringExtra("otp"));
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mobile_number_verification);

        etVerificationOtp = (EditText) findViewById(R.id.etVerificationOtp);
        Button btnVerificationVerify = (Button) findViewById(R.id.btnVerificationVerify);
        btnVerificationVerify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                verifyOtp();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered here and removed in onPause, in matched pairs, since unregistering a receiver
        // that is not registered throws; a code broadcast while the screen is paused is not
        // received.
        registerReceiver(otpReceiver, new IntentFilter(ACTION_OTP_RECEIVE));
    }

    @Override
    protected void onPause() {
        unregisterReceiver(otpReceiver);
        super.onPause();
    }

    private void verifyOtp() {
        String otp = etVerificationOtp.getText().toString().trim();
        // Exactly six digits, e.g. "123456"; five digits or a code with a space inside is rejected
        // before any request.
        if (!otp.matches("[0-9]{6}")) {
            Toast.makeText(this, R.string.enter_valid_otp, Toast.LENGTH_SHORT).show();
            return;
        }
        if (!Utility.isOnline(this)) {
            Utility.showNetworkAlert(this);
            return;
        }
        final ProgressDialog pd = ProgressDialog.show(this, "", getString(R.string.loading));
        Map<String, String> fields = new HashMap<>();
        // Falls back to an empty string if LoginActivity never stored a number.
        fields.put("mobileNumber", PreferenceManager.getDefaultSharedPreferences(this).getString("mobileNumber", ""));
        fields.put("otp", otp);
        ApiClient.post("verifyOtp", fields, new ApiClient.Callback() {
            @Override
            public void onSuccess(JSONObject response) {
                pd.dismiss();
                PreferenceManager.getDefaultSharedPreferences(MobileNumberVerificationActivity.this).edit()
                        .putString("userId", response.optString("userId"))
                        .putBoolean("isLogin", true).apply();
                // The two flags clear the task, removing LoginActivity and this screen, so back
                // from MainActivity leaves the app.
                startActivity(new Intent(MobileNumberVerificationActivity.this, MainActivity.class)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                finish();
            }

            @Override
            public void onFailure(String message) {
                pd.dismiss();
                // Unlike LoginActivity, the server's failure message is shown as is.
                Toast.makeText(MobileNumberVerificationActivity.this, message, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
