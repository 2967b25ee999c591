/*
 * Routes each launch and, on the sign-in path, collects a mobile number. onCreate checks two
 * preferences in a fixed order, the welcome flag first, so a user who has not passed the welcome
 * screen never reaches the main screen even when signed in. Otherwise sendOtp checks the number
 * and the connection, then posts the number to the server. On success it stores the number for
 * MobileNumberVerificationActivity and opens that screen.
 */
package com.selsavik.dollartune.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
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

import java.util.Collections;

/**
 * The launcher: the welcome screen until it has been passed, the main screen once signed in, else
 * the mobile number form that asks the server for an OTP.
 */
public class LoginActivity extends AppCompatActivity {

    private EditText etLoginMobileNumber;
    private Button btnLoginSendOtp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Defaults to true, so a fresh install goes to the welcome screen; finish plus return
        // keeps this screen off the back stack and leaves its layout uninflated.
        if (prefs.getBoolean("isToDisplayWelcomeScreen", true)) {
            startActivity(new Intent(this, WelcomeScreenActivity.class));
            finish();
            return;
        }
        // isLogin is written by MobileNumberVerificationActivity after a verified OTP.
        if (prefs.getBoolean("isLogin", false)) {
            startActivity(new Intent(this, MainActivity.class));
            finish();
            return;
        }
        setContentView(R.layout.activity_login);

        etLoginMobileNumber = (EditText) findViewById(R.id.etLoginMobileNumber);
        btnLoginSendOtp = (Button) findViewById(R.id.btnLoginSendOtp);
        btnLoginSendOtp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendOtp();
            }
        });
    }

    private void sendOtp() {
        final String mobileNumber = etLoginMobileNumber.getText().toString().trim();
        // Exactly ten digits after trimming: "9876543210" passes, while "98765 43210" or a leading
        // "+" fails.
        if (!mobileNumber.matches("[0-9]{10}")) {
            Toast.makeText(this, R.string.enter_valid_mobile_number, Toast.LENGTH_SHORT).show();
            return;
        }
        if (!Utility.isOnline(this)) {
            Utility.showNetworkAlert(this);
            return;
        }
        final ProgressDialog pd = ProgressDialog.show(this, "", getString(R.string.loading));
        ApiClient.post("sendOtp", Collections.singletonMap("mobileNumber", mobileNumber), new ApiClient.Callback() {
            @Override
            public void onSuccess(JSONObject response) {
                pd.dismiss();
                // Saved only after the server accepted the request, because the verification
                // screen sends this value back with the OTP; this screen stays open, so back
                // returns to the form.
                PreferenceManager.getDefaultSharedPreferences(LoginActivity.this).edit()
                        .putString("mobileNumber", mobileNumber).apply();
                startActivity(new Intent(LoginActivity.this, MobileNumberVerificationActivity.class));
            }

            @Override
            public void onFailure(String message) {
                pd.dismiss();
                Utility.showAlertWithOKOnly(LoginActivity.this, "", getString(R.string.try_again));
            }
        });
    }
}
