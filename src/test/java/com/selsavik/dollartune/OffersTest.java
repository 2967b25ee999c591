/*
 * Checks the main screen's two offer lists and the app-install offer, and holds the helpers that
 * MediaAdTest and UtilityTest reuse. openMain builds MainActivity and waits for a list to reach an
 * exact row count; laidOut fetches a list by id ready for reading children; text reads a TextView
 * inside a row. Rows are found by name, since only the priority offer has a fixed position. The
 * install test walks from the detail screen to the Play Store intent, the stored pending package
 * and the package-added broadcast that completes it on the server.
 */
package com.selsavik.dollartune;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.Tracker;
import com.selsavik.dollartune.activity.ImageDetailActivity;
import com.selsavik.dollartune.activity.MainActivity;
import com.selsavik.dollartune.app.AppController;
import com.selsavik.dollartune.database.DatabaseHelper;
import com.selsavik.dollartune.fragment.ApplicationDetailFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class OffersTest extends AppTestCase {

    static RecyclerView laidOut(MainActivity main, int id) {
        return laidOut((RecyclerView) main.findViewById(id));
    }

    /**
     * The count must equal rows exactly, so a list that settles at any other count never satisfies
     * the wait. The list and its adapter are null-checked because neither exists until the layout
     * and data load.
     */
    static MainActivity openMain(int listId, int rows) throws Exception {
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        await(() -> {
            RecyclerView list = main.findViewById(listId);
            return list != null && list.getAdapter() != null && list.getAdapter().getItemCount() == rows;
        });
        return main;
    }

    /**
     * Throws if the id is missing from the row or is not a TextView.
     */
    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void offersListPutsPriorityFirstLabelsByTypeAndOpensOnTap() throws Exception {
        signIn();
        MainActivity main = openMain(R.id.rvAdList, 4);
        RecyclerView list = laidOut(main, R.id.rvAdList);

        // The priority offer, an image ad worth 1 point, must be the first row.
        View first = list.getChildAt(0);
        assertEquals("Festival Sale", text(first, R.id.tvAdListInflaterItemName));
        assertEquals(main.getString(R.string.show_image_ad_earn_point, "1"), text(first, R.id.tvAdListInflaterSubTitle));
        // The other three rows have no fixed order, so each is checked by name. The one that is
        // neither audio nor video must be the text ad worth 3.
        for (int i = 1; i < 4; i++) {
            View row = list.getChildAt(i);
            String name = text(row, R.id.tvAdListInflaterItemName);
            String label = text(row, R.id.tvAdListInflaterViewDetail);
            if (name.equals("Morning Raga")) {
                assertEquals(main.getString(R.string.listen), label);
                assertEquals(main.getString(R.string.listen_audio_ad, "5"), text(row, R.id.tvAdListInflaterSubTitle));
            } else if (name.equals("City Bikes")) {
                assertEquals(main.getString(R.string.watch), label);
            } else {
                assertEquals(main.getString(R.string.show_text_ad, "3"), text(row, R.id.tvAdListInflaterSubTitle));
            }
        }

        first.findViewById(R.id.cardViewAdListParent).performClick();
        Tracker tracker = ((AppController) main.getApplication()).getDefaultTracker();
        // The analytics stub keeps hits in memory, and the last one is the screen-name hit sent by
        // the tap.
        Map<String, String> hit = tracker.getHits().get(tracker.getHits().size() - 1);
        assertEquals("Open Image Ad : 103", hit.get("&cd"));
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(ImageDetailActivity.class.getName(), opened.getComponent().getClassName());
        assertTrue(opened.getBooleanExtra("isFromOfferFragment", false));
    }

    @Test
    public void emptyOffersShowTheEmptyText() throws Exception {
        signIn();
        // Subscribing every campaign through the server leaves the user no offers.
        for (String campaign : new String[]{"C101", "C102", "C103", "C104"}) {
            serverCall("subscribeOffer", "userId=U1&itemDetailId=1&itemTypeId=1&campaignID=" + campaign);
        }
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // openMain is not used here because it waits for rows. Instead the empty text must show
        // and the list must be hidden.
        await(() -> main.findViewById(R.id.tvAdListEmptyList).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, main.findViewById(R.id.rvAdList).getVisibility());
    }

    @Test
    public void appOfferDetailStoresThePendingInstallAndTheInstallCompletesIt() throws Exception {
        signIn();
        MainActivity main = openMain(R.id.rvAppAdList, 2);
        View first = laidOut(main, R.id.rvAppAdList).getChildAt(0);
        assertEquals("Cricket Live", text(first, R.id.tvAppAdListInflaterItemName));
        LinearLayout actions = first.findViewById(R.id.llAppAdListInflaterActionItems);
        // Each app offer has two action items, and the second names the 3-day open requirement.
        assertEquals(2, actions.getChildCount());
        assertEquals("Open it on 3 days", text(actions.getChildAt(1), R.id.tvActionItemInflaterTitle));

        first.findViewById(R.id.cardViewAppAdListParent).performClick();
        // Runs the queued fragment transaction so the detail fragment is in the container.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Fragment shown = main.getSupportFragmentManager().findFragmentById(R.id.flMainContainer);
        assertTrue(shown instanceof ApplicationDetailFragment);
        View detail = shown.getView();
        assertEquals("20", text(detail, R.id.tvDetailTitleLayoutRewardPoints));
        assertEquals(2, ((LinearLayout) detail.findViewById(R.id.llAppDetailActionItems)).getChildCount());
        assertEquals("https://play.google.com/store/apps/details?id=com.example.cricket",
                shadowOf((WebView) detail.findViewById(R.id.webViewAppDetail)).getLastLoadedUrl());

        detail.findViewById(R.id.btnAppDetail).performClick();
        assertEquals("com.example.cricket", prefs().getString("appPackageName", ""));
        assertEquals(Uri.parse("market://details?id=com.example.cricket"), shadowOf(main).getNextStartedActivity().getData());

        // A package-added broadcast for that package makes the app report the install. The server
        // then shows one earning and 20 points, the reward shown on the detail screen, and both
        // pending keys are cleared.
        deliver(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.cricket")));
        await(() -> server.user(MOBILE).getJSONArray("earning").length() == 1);
        assertEquals(20, server.user(MOBILE).getInt("points"));
        assertTrue(prefs().getString("appPackageName", "").isEmpty());
        assertTrue(prefs().getString("campaignID", "").isEmpty());
    }

    @Test
    public void offlineStartShowsWhatTheTablesHold() throws Exception {
        signIn();
        openMain(R.id.rvAdList, 4);
        // With the server stopped, the second main screen can only show what the local tables
        // hold. Deleting C104 there brings the list to 3 rows.
        server.stop();
        DatabaseHelper db = new DatabaseHelper(RuntimeEnvironment.getApplication());
        db.deleteFromAdTableId("C104");
        openMain(R.id.rvAdList, 3);
    }
}
