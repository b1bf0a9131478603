/*
 * Tests VPActivity, which is started with videourl and url extras. It plays the video in its
 * VideoView and, on completion, opens url (if there is one) and finishes. With no video it shows a
 * "No Video" dialog whose positive button finishes the activity.
 */
package com.ixritia.android.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowVideoView;

@RunWith(RobolectricTestRunner.class)
public class VPActivityTest {

    /**
     * setup drives the activity through create, start and resume, so the video path is already set
     * when the test reads it.
     */
    private static VPActivity play(String video, String url) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VPActivity.class)
                .putExtra("videourl", video).putExtra("url", url);
        return Robolectric.buildActivity(VPActivity.class, intent).setup().get();
    }

    @Test
    public void playsTheVideoThenOpensTheUrl() {
        VPActivity activity = play("http://localhost:8080/video/ad.mp4", "http://localhost:8080/adpage");

        ShadowVideoView video = shadowOf(activity.videoView);
        assertEquals("http://localhost:8080/video/ad.mp4", video.getVideoPath());
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
        // Completion is fired by hand through the shadow's listener, with no player passed.
        video.getOnCompletionListener().onCompletion(null);

        assertEquals("http://localhost:8080/adpage", shadowOf(activity).getNextStartedActivity().getDataString());
        assertTrue(activity.isFinishing());

        // With a null url, completion starts no activity but still finishes.
        VPActivity noPage = play("http://localhost:8080/video/ad.mp4", null);
        shadowOf(noPage.videoView).getOnCompletionListener().onCompletion(null);
        assertNull(shadowOf(noPage).getNextStartedActivity());
        assertTrue(noPage.isFinishing());
    }

    @Test
    public void withoutAVideoItSaysNoVideo() {
        VPActivity activity = play(null, "http://localhost:8080/adpage");

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("No Video", shadowOf(dialog).getMessage());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs whatever the button click posted to the main looper before isFinishing is checked.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertTrue(activity.isFinishing());
    }
}
