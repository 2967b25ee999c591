/*
 * Drives the video and audio offer screens end to end against the test server, after signing in
 * and waiting for the four-row offer list. openVideo registers fake duration and frame metadata
 * for both places a clip can come from. It then taps the "City Bikes" row, builds
 * VideoDetailActivity from the intent that tap started, waits for the duration label and presses
 * play. Tests fire the player's completion listener by hand, then check whether the subscribe
 * button appears and what the server recorded. Music volume and a ringing-call broadcast decide
 * that outcome.
 */
package com.selsavik.dollartune;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.AudioManager;
import android.support.v4.app.Fragment;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import com.selsavik.dollartune.activity.MainActivity;
import com.selsavik.dollartune.activity.VideoDetailActivity;
import com.selsavik.dollartune.database.DatabaseHelper;
import com.selsavik.dollartune.fragment.AudioDetailFragment;
import com.selsavik.dollartune.fragment.MainFragment;
import com.selsavik.dollartune.model.OfferModel;
import com.selsavik.dollartune.utility.Utility;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MediaAdTest extends AppTestCase {

    private MainActivity main;

    @Before
    public void openOffers() throws Exception {
        signIn();
        // Each test starts from a main screen whose offer list holds exactly four rows; the 3
        // asserted after a subscribe is measured against this.
        main = OffersTest.openMain(R.id.rvAdList, 4);
    }

    /**
     * Flag 0 sets the music stream without showing any volume UI. Tests use 5 where a completed
     * video must earn and 2 where it must not.
     */
    private static void setMusicVolume(int volume) {
        ((AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE))
                .setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
    }

    /**
     * Only children the list has laid out are searched, so a row off screen would not be found. A
     * missing name fails with an AssertionError carrying that name. The card view is returned
     * because it is the view that takes the click.
     */
    private View row(String name) {
        android.support.v7.widget.RecyclerView list = OffersTest.laidOut(main, R.id.rvAdList);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (OffersTest.text(list.getChildAt(i), R.id.tvAdListInflaterItemName).equals(name)) {
                return list.getChildAt(i).findViewById(R.id.cardViewAdListParent);
            }
        }
        throw new AssertionError(name);
    }

    /** Opens the video offer, waits for its thumbnail and duration, and taps play. */
    private VideoDetailActivity openVideo() throws Exception {
        // Metadata is registered for the server URL and the saved-file path alike, so the shadow
        // retriever knows whichever source the activity picks.
        for (String source : new String[]{server.baseUrl() + "media/clip.mp4", savedVideo()}) {
            // 3000 ms is what the duration label shows as "Duration : 00 : 03" below.
            ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(source), MediaMetadataRetriever.METADATA_KEY_DURATION, "3000");
            // Frame time is in microseconds, so 3000000 is the same 3 s as the duration.
            ShadowMediaMetadataRetriever.addFrame(DataSource.toDataSource(source), 3000000, Bitmap.createBitmap(60, 40, Bitmap.Config.RGB_565));
        }
        row("City Bikes").performClick();
        // Robolectric records the started intent but does not launch it, so the activity is built
        // here from that intent. The call also removes the intent from the queue.
        Intent intent = shadowOf(main).getNextStartedActivity();
        final VideoDetailActivity video = Robolectric.buildActivity(VideoDetailActivity.class, intent).setup().get();
        await(() -> ((TextView) video.findViewById(R.id.tvVideoActivityVideoDuration)).getText().toString().equals("Duration : 00 : 03"));
        video.findViewById(R.id.flVideoActivityPlayVideo).performClick();
        return video;
    }

    private static String savedVideo() {
        return Utility.getPath() + "/DollarTune/clip.mp4";
    }

    @Test
    public void videoPlayedThroughAtVolumeSubscribes() throws Exception {
        setMusicVolume(5);
        final VideoDetailActivity video = openVideo();
        VideoView player = video.findViewById(R.id.videoViewVideoActivityDetail);
        assertEquals(server.baseUrl() + "media/clip.mp4", shadowOf(player).getVideoURIString());
        // Completion is fired with a null MediaPlayer, so this works only while the listener does
        // not use its argument.
        shadowOf(player).getOnCompletionListener().onCompletion(null);
        View subscribe = video.findViewById(R.id.btnVideoDetailSubscribe);
        assertEquals(View.VISIBLE, subscribe.getVisibility());

        subscribe.performClick();
        // The subscribe reaches the server asynchronously, so the test waits on the user record
        // rather than asserting at once.
        await(() -> server.user(MOBILE).getJSONArray("completed").length() == 2);
        assertEquals(8, server.user(MOBILE).getInt("points"));
        // Once subscribed, the video offer drops out of the list, and 4 rows become 3.
        assertEquals(3, OffersTest.laidOut(main, R.id.rvAdList).getAdapter().getItemCount());
    }

    @Test
    public void videoAtLowVolumeOrPausedByACallEarnsNothing() throws Exception {
        setMusicVolume(2);
        VideoDetailActivity video = openVideo();
        // At volume 2 a full playback still leaves subscribe hidden.
        shadowOf((VideoView) video.findViewById(R.id.videoViewVideoActivityDetail)).getOnCompletionListener().onCompletion(null);
        assertEquals(View.GONE, video.findViewById(R.id.btnVideoDetailSubscribe).getVisibility());

        setMusicVolume(5);
        video = openVideo();
        // A fresh activity plays at a volume that would earn, and a ringing phone-state broadcast
        // arrives during playback.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING));
        // Idling the main looper delivers the broadcast to its receiver before completion is
        // fired.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        shadowOf((VideoView) video.findViewById(R.id.videoViewVideoActivityDetail)).getOnCompletionListener().onCompletion(null);
        assertEquals(View.GONE, video.findViewById(R.id.btnVideoDetailSubscribe).getVisibility());
    }

    @Test
    public void aVerifiedSavedVideoIsPlayedFromStorage() throws Exception {
        String saved = savedVideo();
        // FileOutputStream does not create folders, so the DollarTune folder is made first.
        new File(saved).getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(saved);
        out.write(new byte[]{1, 2, 3});
        out.close();
        // Storing the file's SHA-256 beside its path marks the three-byte file as verified, so the
        // activity plays it instead of the server URL.
        new DatabaseHelper(main).insertIntoSavedFileTable(saved, Utility.fileToSHA256(saved));

        VideoDetailActivity video = openVideo();
        assertEquals(saved, shadowOf((VideoView) video.findViewById(R.id.videoViewVideoActivityDetail)).getVideoURIString());
        // The verified file is kept after it is chosen for playback.
        assertTrue(new File(saved).exists());
    }

    @Test
    public void aVideoWithNoPathLeavesNoLoadingDialog() throws Exception {
        row("City Bikes").performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        OfferModel offer = (OfferModel) intent.getSerializableExtra("selectedAdModel");
        // The offer is pulled from the intent, given an empty path and put back under the same
        // key, so the activity starts with nothing to play.
        offer.setPath("");
        Robolectric.buildActivity(VideoDetailActivity.class, intent.putExtra("selectedAdModel", offer)).setup();
        // The latest dialog is the loading dialog, and the test passes once it is no longer
        // showing.
        await(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void audioPlaysWithTimesAndSubscribesAfterCompletion() throws Exception {
        setMusicVolume(5);
        // Robolectric's media player plays only sources registered with MediaInfo: this one is
        // 3000 ms long and ready with 0 delay. 3000 ms reads as "0:03" in the total-duration
        // label.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(server.baseUrl() + "media/tune.wav"), new ShadowMediaPlayer.MediaInfo(3000, 0));
        row("Morning Raga").performClick();
        // Idling commits the fragment transaction the tap queued, so the container holds the audio
        // fragment.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Fragment shown = main.getSupportFragmentManager().findFragmentById(R.id.flMainContainer);
        assertTrue(shown instanceof AudioDetailFragment);
        final View view = shown.getView();
        await(() -> ((TextView) view.findViewById(R.id.tvAudioDetailTotalDuration)).getText().toString().equals("0:03"));
        await(() -> view.findViewById(R.id.btnAudioDetailSubscribe).getVisibility() == View.VISIBLE);

        view.findViewById(R.id.btnAudioDetailSubscribe).performClick();
        // The 5 points match the "5" in the row's listen subtitle checked in OffersTest.
        await(() -> server.user(MOBILE).getInt("points") == 5);
        assertEquals("C101", server.user(MOBILE).getJSONArray("completed").getJSONObject(1).getString("CampaignID"));
    }

    @Test
    public void leavingTheAudioAdJustAfterItLoadsIsSafe() throws Exception {
        // A one-element array lets the create-listener lambda hand out the shadow it receives.
        final ShadowMediaPlayer[] player = new ShadowMediaPlayer[1];
        ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> {
            shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT); // as a device does
            player[0] = shadow;
        });
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(server.baseUrl() + "media/tune.wav"), new ShadowMediaPlayer.MediaInfo(3000, 0));
        row("Morning Raga").performClick();
        // Back is pressed only once the player reaches PREPARED, just after the audio loads.
        await(() -> player[0] != null && player[0].getState() == ShadowMediaPlayer.State.PREPARED);
        main.onBackPressed();
        // Running two seconds of posted and delayed main-looper work after leaving lets any late
        // player calls happen. With ASSERT set, a call made in an invalid state would fail the
        // test. The main fragment must then be back in the container.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.flMainContainer) instanceof MainFragment);
    }
}
