/*
 * Drives the image offer screens from the main list: a row tapped in MainActivity yields the
 * started intent, which is fed to ImageDetailActivity or ImageAppDetailActivity built by
 * Robolectric. The tests cover downloading the image and recording its SHA-256 in the saved-file
 * table, and dropping a saved copy whose recorded hash differs. They also cover subscribing and
 * what the stub server records for it, the call-me request, and where the subscribe button's link
 * leads. Each test signs in first, and waits with await wherever a worker thread or the server
 * must catch up.
 */
package com.selsavik.dollartune;

import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.webkit.WebView;

import com.selsavik.dollartune.activity.ImageAppDetailActivity;
import com.selsavik.dollartune.activity.ImageDetailActivity;
import com.selsavik.dollartune.activity.MainActivity;
import com.selsavik.dollartune.database.DatabaseHelper;
import com.selsavik.dollartune.model.OfferModel;
import com.selsavik.dollartune.model.RetentionModel;
import com.selsavik.dollartune.utility.Utility;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ImageAdTest extends AppTestCase {

    private final DatabaseHelper db = new DatabaseHelper(RuntimeEnvironment.getApplication());

    /**
     * Lays the list out so its rows exist, clicks the card in the given row, and returns the
     * intent MainActivity started; getNextStartedActivity consumes it, so each tap is read once.
     */
    private Intent tapRow(MainActivity main, int listId, int row, int cardId) {
        OffersTest.laidOut(main, listId).getChildAt(row).findViewById(cardId).performClick();
        return shadowOf(main).getNextStartedActivity();
    }

    /**
     * The download location the image screens save to, compared against the saved-file table.
     */
    private static String savedPath() {
        return Utility.getPath() + "/DollarTune/ad.png";
    }

    @Test
    public void imageAdDownloadsShowsTheVerifiedCopyAndSubscribes() throws Exception {
        signIn();
        prefs().edit().putString("imageAdDuration", "1").apply();
        MainActivity main = OffersTest.openMain(R.id.rvAdList, 4);
        final ImageDetailActivity image = Robolectric.buildActivity(ImageDetailActivity.class,
                tapRow(main, R.id.rvAdList, 0, R.id.cardViewAdListParent)).setup().get();
        assertEquals(View.VISIBLE, image.findViewById(R.id.flOfferDetailActivityThumbImageLayout).getVisibility());
        assertEquals(View.VISIBLE, image.findViewById(R.id.llOfferDetailActivityDownload).getVisibility());

        // Tapping the thumbnail starts the download; the subscribe button appears only once it
        // completes, so the test waits for it.
        image.findViewById(R.id.flOfferDetailActivityThumbImageLayout).performClick();
        await(() -> image.btnImageDetailSubscribe.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, image.findViewById(R.id.llImageDetailMain).getVisibility());
        // The hash recorded for the saved path must equal the SHA-256 of the file actually on
        // disk.
        assertEquals(Utility.fileToSHA256(savedPath()), db.getHashValueForFilePath(savedPath()));

        image.btnImageDetailSubscribe.performClick();
        await(() -> image.btnImageDetailSubscribe.getVisibility() == View.GONE);
        // The new completed entry for C103 is checked at index 1 of the user's completed array.
        assertEquals("C103", server.user(MOBILE).getJSONArray("completed").getJSONObject(1).getString("CampaignID"));
        assertEquals(1, server.user(MOBILE).getInt("points"));
        // After subscribing, C103 must be gone from the locally stored offer list.
        for (OfferModel offer : db.getOfferList()) {
            assertFalse(offer.getCampaignID().equals("C103"));
        }
    }

    @Test
    public void aChangedSavedCopyIsDroppedForTheThumbnail() throws Exception {
        signIn();
        MainActivity main = OffersTest.openMain(R.id.rvAdList, 4);
        File saved = new File(savedPath());
        saved.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(saved);
        out.write("changed".getBytes("UTF-8"));
        out.close();
        // Records a hash beside the path that was not computed from the file's changed contents.
        db.insertIntoSavedFileTable(savedPath(), "0000");

        ImageDetailActivity image = Robolectric.buildActivity(ImageDetailActivity.class,
                tapRow(main, R.id.rvAdList, 0, R.id.cardViewAdListParent)).setup().get();
        // Opening the screen must delete both the file and its hash row, and still show the
        // thumbnail.
        assertFalse(saved.exists());
        assertNull(db.getHashValueForFilePath(savedPath()));
        assertEquals(View.VISIBLE, image.findViewById(R.id.flOfferDetailActivityThumbImageLayout).getVisibility());
    }

    @Test
    public void anImageWithNoPathLeavesNoLoadingDialogOnEitherScreen() throws Exception {
        signIn();
        MainActivity main = OffersTest.openMain(R.id.rvAdList, 4);
        Intent intent = tapRow(main, R.id.rvAdList, 0, R.id.cardViewAdListParent);
        // The offer travels as a Serializable extra; the edited copy is put back so the screen
        // reads the empty path.
        OfferModel offer = (OfferModel) intent.getSerializableExtra("selectedAdModel");
        offer.setPath("");
        Robolectric.buildActivity(ImageDetailActivity.class, intent.putExtra("selectedAdModel", offer)).setup();
        // The most recently created dialog must not be left showing after setup.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // The same check for the app-ad list, using its second row.
        main = OffersTest.openMain(R.id.rvAppAdList, 2);
        intent = tapRow(main, R.id.rvAppAdList, 1, R.id.cardViewAppAdListParent);
        offer = (OfferModel) intent.getSerializableExtra("selectedAdModel");
        offer.setPath("");
        Robolectric.buildActivity(ImageAppDetailActivity.class, intent.putExtra("selectedAdModel", offer)).setup();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void imageAppAdCallsBackAndSubscribeOpensTheLinkWithRetention() throws Exception {
        signIn();
        // The advertising id ad-42 is what the subscribe link later carries as gaid.
        prefs().edit().putString("imageAdDuration", "1").putString("AdvertisingID", "ad-42").apply();
        Settings.Global.putInt(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Global.AUTO_TIME, 1);
        MainActivity main = OffersTest.openMain(R.id.rvAppAdList, 2);
        final ImageAppDetailActivity image = Robolectric.buildActivity(ImageAppDetailActivity.class,
                tapRow(main, R.id.rvAppAdList, 1, R.id.cardViewAppAdListParent)).setup().get();

        assertEquals(View.VISIBLE, image.btnImageDetailCallMe.getVisibility());
        image.btnImageDetailCallMe.performClick();
        // The call-me button is disabled at once, before the server has answered, and the server
        // then records one request for C202.
        assertFalse(image.btnImageDetailCallMe.isEnabled());
        await(() -> server.user(MOBILE).getJSONArray("callMe").length() == 1);
        assertEquals("C202", server.user(MOBILE).getJSONArray("callMe").getJSONObject(0).getString("CampaignID"));

        image.findViewById(R.id.flOfferDetailActivityThumbImageLayout).performClick();
        await(() -> image.btnImageDetailSubscribe.getVisibility() == View.VISIBLE);
        // For this offer the subscribe button reads as going to the web, and clicking it starts an
        // outside activity.
        assertEquals(image.getString(R.string.subscribe_goto_web), image.btnImageDetailSubscribe.getText().toString());
        image.btnImageDetailSubscribe.performClick();

        Intent view = shadowOf(image).getNextStartedActivity();
        // The offer's link already has ref=dt, so the advertising id from the preferences is
        // appended as &gaid=ad-42.
        assertEquals("http://shop.example.com/recipes?ref=dt&gaid=ad-42", view.getDataString());
        assertTrue(image.isFinishing());
        ArrayList<RetentionModel> retention = db.getRetentionDetails();
        assertEquals(1, retention.size());
        // Subscribing leaves one retention row with action id 3, the server records one earning
        // entry, and the app list drops from 2 rows to 1.
        assertEquals(3, retention.get(0).getApplicationActionId());
        await(() -> server.user(MOBILE).getJSONArray("earning").length() == 1);
        assertEquals(1, OffersTest.laidOut(main, R.id.rvAppAdList).getAdapter().getItemCount());
    }

    @Test
    public void wwwLinkOpensInsideTheScreen() throws Exception {
        signIn();
        prefs().edit().putString("imageAdDuration", "0").apply();
        MainActivity main = OffersTest.openMain(R.id.rvAppAdList, 2);
        Intent intent = tapRow(main, R.id.rvAppAdList, 1, R.id.cardViewAppAdListParent);
        OfferModel offer = (OfferModel) intent.getSerializableExtra("selectedAdModel");
        // A www link with GiveGAID set to "0" and its own button text; unlike the previous test,
        // the link must load in the screen's WebView and the screen must stay open.
        offer.setLink("http://www.example.com/recipes");
        offer.setButtonText("Visit");
        offer.setGiveGAID("0");
        final ImageAppDetailActivity image = Robolectric.buildActivity(ImageAppDetailActivity.class,
                intent.putExtra("selectedAdModel", offer)).setup().get();
        image.findViewById(R.id.flOfferDetailActivityThumbImageLayout).performClick();
        await(() -> image.btnImageDetailSubscribe.getVisibility() == View.VISIBLE);
        assertEquals("Visit", image.btnImageDetailSubscribe.getText().toString());
        image.btnImageDetailSubscribe.performClick();

        WebView web = image.findViewById(R.id.wvLoadAppUrl);
        assertEquals(View.VISIBLE, web.getVisibility());
        assertEquals("http://www.example.com/recipes", shadowOf(web).getLastLoadedUrl());
        assertFalse(image.isFinishing());
    }
}
