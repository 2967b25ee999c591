/*
 * Tests Utility's helpers: media download with its result codes, hashing and time formatting, and
 * the ad-click dispatch for text and audio ads. The handler on the main looper stores a copy of
 * each message it gets in answer. save clears answer, starts saveMediaFile, waits for a message
 * and returns its what code. The codes 0 to 3 cover saved, already saved, failed and offline.
 */
package com.selsavik.dollartune;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;

import com.selsavik.dollartune.activity.MainActivity;
import com.selsavik.dollartune.database.DatabaseHelper;
import com.selsavik.dollartune.fragment.AudioDetailFragment;
import com.selsavik.dollartune.model.OfferModel;
import com.selsavik.dollartune.utility.Utility;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowConnectivityManager;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class UtilityTest extends AppTestCase {

    private final Message[] answer = new Message[1];
    private final Handler handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // The copy is needed because the looper recycles the original message once this
            // callback returns.
            answer[0] = Message.obtain(msg);
            return true;
        }
    });

    private int save(String url) throws Exception {
        answer[0] = null;
        Utility.saveMediaFile(RuntimeEnvironment.getApplication(), url, handler);
        await(() -> answer[0] != null);
        return answer[0].what;
    }

    @Test
    public void saveMediaFileAnswersSavedAlreadySavedFailedAndOffline() throws Exception {
        // The file is saved in the DollarTune folder under the name taken from the URL.
        String path = Utility.getPath() + "/DollarTune/ad.png";
        assertEquals(0, save(server.baseUrl() + "media/ad.png"));
        assertEquals(path, answer[0].obj);
        assertEquals(Utility.fileToSHA256(path), new DatabaseHelper(RuntimeEnvironment.getApplication()).getHashValueForFilePath(path));
        // A second download whose stored hash matches answers 1.
        assertEquals(1, save(server.baseUrl() + "media/ad.png"));

        // Appending one byte breaks the hash match, so the next save downloads again and answers
        // 0.
        FileOutputStream out = new FileOutputStream(path, true);
        out.write(1);
        out.close();
        assertEquals(0, save(server.baseUrl() + "media/ad.png"));

        // A missing file answers 2 and leaves no partial file behind.
        assertEquals(2, save(server.baseUrl() + "media/missing.png"));
        assertTrue(!new File(Utility.getPath() + "/DollarTune/missing.png").exists());

        ShadowConnectivityManager connectivity = shadowOf((android.net.ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(android.content.Context.CONNECTIVITY_SERVICE));
        // With no active network the answer is 3, even though the server is up.
        connectivity.setActiveNetworkInfo(null);
        assertEquals(3, save(server.baseUrl() + "media/ad.png"));
    }

    @Test
    public void helpersForHashesAndTimes() {
        assertNull(Utility.fileToSHA256(Utility.getPath() + "/none"));
        // 125000 ms is 2 min 5 s; seconds are padded to two digits, minutes are not.
        assertEquals("2:05", Utility.milliSecondsToTimer(125000));
        // 999 ms is truncated to 0 seconds, not rounded up.
        assertEquals("0:00", Utility.milliSecondsToTimer(999));
        assertTrue(Utility.checkNUllableString(null));
        assertTrue(Utility.checkNUllableString(""));
        assertEquals(false, Utility.checkNUllableString("Go"));
    }

    @Test
    public void textAdOpensADialogWhoseSubscribeIsRecorded() throws Exception {
        signIn();
        MainActivity main = OffersTest.openMain(R.id.rvAdList, 4);
        OfferModel textAd = null;
        // The last offer of item type 4, the text ad, is kept; if there is none, textAd stays
        // null.
        for (OfferModel offer : new DatabaseHelper(main).getOfferList()) {
            if (offer.getItemTypeId().equals("4")) {
                textAd = offer;
            }
        }
        Utility.onAdItemClick(textAd, true, false);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(textAd.getTextAdDetail(), shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The positive button's subscribe reaches the server as 3 points and removes the offer
        // from the list.
        await(() -> server.user(MOBILE).getInt("points") == 3);
        assertEquals(3, OffersTest.laidOut(main, R.id.rvAdList).getAdapter().getItemCount());

        // With type 6, the same call opens the audio fragment, here with an options menu.
        textAd.setItemTypeId("6");
        Utility.onAdItemClick(textAd, false, true);
        shadowOf(Looper.getMainLooper()).idle();
        Fragment shown = main.getSupportFragmentManager().findFragmentById(R.id.flMainContainer);
        assertTrue(shown instanceof AudioDetailFragment);
        assertTrue(shown.hasOptionsMenu());
    }
}
