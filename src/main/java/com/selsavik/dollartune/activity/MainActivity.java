/*
 * Hosts every in-app screen in one container and exposes the live instance through a static field.
 * onCreate adds MainFragment only on a fresh start and calls Utility.setRepeatingAlarm. It then
 * hands each earned ringtone row stored in DatabaseHelper to a new SubscribeRingtoneUtil. Menu
 * items and other screens go through showFragment, which replaces the container's content and
 * records the change on the back stack.
 */
package com.selsavik.dollartune.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;

import com.selsavik.dollartune.R;
import com.selsavik.dollartune.database.DatabaseHelper;
import com.selsavik.dollartune.fragment.ListScreenFragment;
import com.selsavik.dollartune.fragment.MainFragment;
import com.selsavik.dollartune.fragment.ProfileFragment;
import com.selsavik.dollartune.model.EarnedRingtoneModel;
import com.selsavik.dollartune.utility.SubscribeRingtoneUtil;
import com.selsavik.dollartune.utility.Utility;

/**
 * The main screen: the offer lists, and every in-app screen opened from them or from the menu, in
 * one container with back-stack. Its start sets the daily alarm and sends queued ringtone plays.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * Set in onCreate and cleared in onDestroy; null while no MainActivity exists, so callers of
     * getInstance must check it.
     */
    private static MainActivity instance;

    public static MainActivity getInstance() {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        setContentView(R.layout.activity_main);
        // On recreation the fragment manager restores MainFragment itself; adding it again would
        // stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.flMainContainer, new MainFragment()).commit();
        }

        Utility.setRepeatingAlarm(this);
        // Each stored row starts one SubscribeRingtoneUtil with that row's values; an empty table
        // starts none.
        for (EarnedRingtoneModel played : new DatabaseHelper(this).getEarnedRingtoneModelList()) {
            new SubscribeRingtoneUtil(this, played.getItemDetailId(), played.getRewardPoints(), played.getCampaignID(),
                    played.getEarnedDate(), true);
        }
    }

    public void showFragment(Fragment fragment) {
        // addToBackStack lets the back key undo the replace and show the previous screen again.
        getSupportFragmentManager().beginTransaction().replace(R.id.flMainContainer, fragment)
                .addToBackStack(null).commit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_profile) {
            showFragment(new ProfileFragment());
        } else if (id == R.id.action_completed_offers) {
            showFragment(ListScreenFragment.newInstance(ListScreenFragment.COMPLETED));
        } else if (id == R.id.action_earning_offers) {
            showFragment(ListScreenFragment.newInstance(ListScreenFragment.EARNING));
        } else if (id == R.id.action_earned_offers) {
            showFragment(ListScreenFragment.newInstance(ListScreenFragment.EARNED));
        } else if (id == R.id.action_redeem_history) {
            showFragment(ListScreenFragment.newInstance(ListScreenFragment.REDEEM_HISTORY));
        } else if (id == R.id.action_referrers) {
            showFragment(ListScreenFragment.newInstance(ListScreenFragment.REFERRERS));
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        // Clears the field only if it still points at this object, so an older instance destroyed
        // after a newer one was created leaves the newer reference in place.
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }
}
