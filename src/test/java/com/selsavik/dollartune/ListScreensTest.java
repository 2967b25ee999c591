/*
 * Opens each list screen from MainActivity's options menu into flMainContainer and checks the rows
 * built from the stub server's data. The screens covered are completed offers and the detail modes
 * they open, sharing a completed image or audio, earning and earned app offers, redeem history,
 * referrers, and the profile form. Before each test, the user signs in and the main screen opens.
 * open() selects a menu item, idles the looper so the fragment transaction commits, waits for the
 * list's adapter and lays the list out so getChildAt returns rows. Data the screens should show is
 * first created with serverCall straight to the server.
 */
package com.selsavik.dollartune;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.selsavik.dollartune.activity.ImageDetailActivity;
import com.selsavik.dollartune.activity.MainActivity;
import com.selsavik.dollartune.fragment.ApplicationDetailFragment;
import com.selsavik.dollartune.fragment.AudioDetailFragment;
import com.selsavik.dollartune.utility.Utility;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ListScreensTest extends AppTestCase {

    private MainActivity main;

    @Before
    public void openMain() throws Exception {
        signIn();
        main = OffersTest.openMain(R.id.rvAdList, 4);
    }

    /** Opens a screen from the options menu and waits for its list to load. */
    private View open(int menuItem) throws Exception {
        // RoboMenuItem carries only the id, which is all the activity's menu handling reads here.
        main.onOptionsItemSelected(new RoboMenuItem(menuItem));
        shadowOf(Looper.getMainLooper()).idle();
        final View screen = main.getSupportFragmentManager().findFragmentById(R.id.flMainContainer).getView();
        // The adapter is attached only after the list has loaded from the server, so its presence
        // marks the end of loading.
        await(() -> ((RecyclerView) screen.findViewById(R.id.rvList)).getAdapter() != null);
        laidOut((RecyclerView) screen.findViewById(R.id.rvList));
        return screen;
    }

    private static RecyclerView list(View screen) {
        return screen.findViewById(R.id.rvList);
    }

    @Test
    public void completedOffersListTheSubscribedOneAndOpenInCompletedMode() throws Exception {
        // Subscribes image offer 101 (type 1, campaign C101) at the server so it appears among
        // completed offers.
        serverCall("subscribeOffer", "userId=U1&itemDetailId=101&itemTypeId=1&campaignID=C101");
        View screen = open(R.id.action_completed_offers);
        // Two completed rows: the image just subscribed at index 0 and an audio offer at index 1.
        assertEquals(2, list(screen).getAdapter().getItemCount());
        View audioRow = list(screen).getChildAt(1);
        assertEquals("Morning Raga", OffersTest.text(audioRow, R.id.tvCompletedAdListInflaterItemName));
        assertEquals(main.getString(R.string.earned_reward_points, "5"), OffersTest.text(audioRow, R.id.tvCompletedAdListInflaterRewardPoints));

        // Tapping the audio row replaces the container with AudioDetailFragment in completed mode:
        // play and pause shown, subscribe hidden.
        audioRow.findViewById(R.id.cardViewCompletedAdListParent).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment audio = main.getSupportFragmentManager().findFragmentById(R.id.flMainContainer);
        assertTrue(audio instanceof AudioDetailFragment);
        assertEquals(View.VISIBLE, audio.getView().findViewById(R.id.llAudioDetailPlayPause).getVisibility());
        assertEquals(View.GONE, audio.getView().findViewById(R.id.btnAudioDetailSubscribe).getVisibility());

        // The list is reopened because the container now holds the audio fragment; its image row
        // starts ImageDetailActivity flagged as coming from the completed list, not the offer
        // list.
        list(open(R.id.action_completed_offers)).getChildAt(0).findViewById(R.id.cardViewCompletedAdListParent).performClick();
        Intent image = shadowOf(main).getNextStartedActivity();
        assertEquals(ImageDetailActivity.class.getName(), image.getComponent().getClassName());
        assertFalse(image.getBooleanExtra("isFromOfferFragment", true));
        assertTrue(image.getBooleanExtra("isFromCompletedFragment", false));
    }

    @Test
    public void completedRowSavesAndShares() throws Exception {
        serverCall("subscribeOffer", "userId=U1&itemDetailId=101&itemTypeId=1&campaignID=C101");
        View screen = open(R.id.action_completed_offers);
        View row = list(screen).getChildAt(0);
        // Sharing saves the image first and only then starts the chooser, so the test waits for
        // the started intent.
        row.findViewById(R.id.llCompletedAdListInflaterShare).performClick();
        final File saved = new File(Utility.getPath() + "/DollarTune/ad.png");
        // A one-element array lets the lambda store the intent it consumes, since
        // getNextStartedActivity returns each intent only once.
        final Intent[] chooser = new Intent[1];
        await(() -> (chooser[0] = shadowOf(main).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_CHOOSER, chooser[0].getAction());
        Intent share = chooser[0].getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Welcome Poster", share.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("image/*", share.getType());
        assertTrue(saved.exists());
        assertEquals(Utility.fileToSHA256(saved.getPath()),
                new com.selsavik.dollartune.database.DatabaseHelper(main).getHashValueForFilePath(saved.getPath()));

        list(screen).getChildAt(1).findViewById(R.id.llCompletedAdListInflaterShare).performClick();
        await(() -> (chooser[0] = shadowOf(main).getNextStartedActivity()) != null);
        assertEquals("audio/*", ((Intent) chooser[0].getParcelableExtra(Intent.EXTRA_INTENT)).getType());
    }

    @Test
    public void earningAndEarnedAppOffersOpenWithoutTheStoreButton() throws Exception {
        // One subscribe puts app offer 201 in earning, a second moves it to earned, and earning is
        // then empty.
        serverCall("subscribeOffer", "userId=U1&itemDetailId=201&itemTypeId=5&campaignID=C201");
        View screen = open(R.id.action_earning_offers);
        View row = list(screen).getChildAt(0);
        assertEquals(main.getString(R.string.earning), OffersTest.text(row, R.id.tvAppAdListInflaterOfferStatus));
        row.findViewById(R.id.cardViewAppAdListParent).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment detail = main.getSupportFragmentManager().findFragmentById(R.id.flMainContainer);
        assertTrue(detail instanceof ApplicationDetailFragment);
        // Opened from the earning list, the app detail hides its store button.
        assertEquals(View.GONE, detail.getView().findViewById(R.id.btnAppDetail).getVisibility());

        serverCall("subscribeOffer", "userId=U1&itemDetailId=201&itemTypeId=5&campaignID=C201");
        screen = open(R.id.action_earned_offers);
        assertEquals(main.getString(R.string.earned), OffersTest.text(list(screen).getChildAt(0), R.id.tvAppAdListInflaterOfferStatus));

        screen = open(R.id.action_earning_offers);
        // An empty list shows the empty text and hides the RecyclerView.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.tvListEmpty).getVisibility());
        assertEquals(View.GONE, list(screen).getVisibility());
    }

    @Test
    public void redeemHistoryAndReferrersShowTheirRows() throws Exception {
        View row = list(open(R.id.action_redeem_history)).getChildAt(0);
        assertEquals(main.getString(R.string.paytm_transaction_id, "TXN1001"), OffersTest.text(row, R.id.tvPaytmDetailsInflaterTransactionID));
        // The amount is formatted from the integer 50, not a string.
        assertEquals(main.getString(R.string.paytm_transaction_amount, 50), OffersTest.text(row, R.id.tvPaytmDetailsInflaterAmount));

        row = list(open(R.id.action_referrers)).getChildAt(0);
        assertEquals("Asha", OffersTest.text(row, R.id.tvReferrerListInflaterName));
        assertEquals("2026-11-20 18:02:11", OffersTest.text(row, R.id.tvReferrerListInflaterDateTime));
    }

    @Test
    public void profileCitiesFollowTheStateAndTheSaveReachesTheServer() throws Exception {
        // The profile screen has spinners and no rvList, so it is opened directly instead of
        // through open().
        main.onOptionsItemSelected(new RoboMenuItem(R.id.action_profile));
        shadowOf(Looper.getMainLooper()).idle();
        View screen = main.getSupportFragmentManager().findFragmentById(R.id.flMainContainer).getView();
        final Spinner ageGroup = screen.findViewById(R.id.spProfileAgeGroup);
        final Spinner state = screen.findViewById(R.id.spProfileState);
        final Spinner city = screen.findViewById(R.id.spProfileCity);
        // Both spinners fill asynchronously: 2 cities for the first state and 3 age groups.
        await(() -> city.getCount() == 2 && ageGroup.getCount() == 3);
        assertEquals("Bengaluru", cityName(city, 0));

        // Choosing state index 1 reloads the cities, and Mumbai becomes the first entry.
        state.setSelection(1);
        await(() -> city.getCount() == 2 && cityName(city, 0).equals("Mumbai"));
        ageGroup.setSelection(1);
        city.setSelection(1);
        screen.findViewById(R.id.btnProfileSave).performClick();
        await(() -> server.user(MOBILE).has("profile"));
        // The chosen positions map to ids: age group 1 gives "2", state 1 gives "2", and city 1 of
        // that state gives "22".
        assertEquals("{\"ageGroupID\":\"2\",\"stateID\":\"2\",\"cityID\":\"22\"}", server.user(MOBILE).getJSONObject("profile").toString());
    }

    /**
     * Renders the adapter's view for the position and reads its text, since the spinner shows
     * cities through the tvTextInflaterName layout.
     */
    private static String cityName(Spinner city, int position) {
        View row = city.getAdapter().getView(position, null, city);
        return ((TextView) row.findViewById(R.id.tvTextInflaterName)).getText().toString();
    }
}
