/*
 * Shows a welcome screen whose single button records that it has been seen and moves on to login.
 * The click stores the preference, starts LoginActivity and finishes this screen.
 */
package com.selsavik.dollartune.activity;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.selsavik.dollartune.R;
import com.rey.material.widget.Button;

public class WelcomeScreenActivity extends AppCompatActivity {

    private Button btnWelcomeGetStarted;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome_screen);

        getWidgetReferences();
        bindEventHandler();
    }

    private void getWidgetReferences() {
        btnWelcomeGetStarted = (Button) findViewById(R.id.btnWelcomeGetStarted);
    }

    private void bindEventHandler() {
        btnWelcomeGetStarted.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // apply writes in the background. From now on the flag reads false for any code
                // that checks isToDisplayWelcomeScreen.
                PreferenceManager.getDefaultSharedPreferences(WelcomeScreenActivity.this)
                        .edit().putBoolean("isToDisplayWelcomeScreen", false).apply();
                startActivity(new Intent(WelcomeScreenActivity.this, LoginActivity.class));
                // Finishing here means Back from the login screen does not return to this screen.
                finish();
            }
        });
    }

}
