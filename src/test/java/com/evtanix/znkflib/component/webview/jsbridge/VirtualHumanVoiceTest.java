/*
 * Plays, stops and mutes the virtual human's voice through bridge commands, all on the one player
 * VirtualHumanAudioHelper shares. Every clip is reported to the shadow player as lasting 1000 ms,
 * so advancing the main looper by that long lets completion fire. Playback starts off the test
 * thread, so waitForPlayer polls the player's state before each check. The page is told the
 * outcome through bridge replies, checked by text such as audioFinish or audioStop.
 */
package com.evtanix.znkflib.component.webview.jsbridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.os.Looper;
import android.util.Base64;

import audio.VirtualHumanAudioHelper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The virtual human's voice: the page hands over audio to play, stops it and mutes it, all on the
 * one shared player.
 */
@RunWith(RobolectricTestRunner.class)
public class VirtualHumanVoiceTest {

    private BridgeTestPage page;

    @Before
    public void setUp() {
        page = new BridgeTestPage();
        // Every clip lasts 1000 ms and prepares at once, which the 1000 ms idle below depends on.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    @After
    public void tearDown() {
        page.close();
    }

    /**
     * Polls up to 500 times with 10 ms sleeps, about five seconds, and returns the state reached
     * so a timeout shows the actual state in the assertion.
     */
    private static ShadowMediaPlayer.State waitForPlayer(ShadowMediaPlayer.State state) throws InterruptedException {
        ShadowMediaPlayer player = shadowOf(VirtualHumanAudioHelper.getPlayer());
        for (int i = 0; i < 500 && player.getState() != state; i++) {
            Thread.sleep(10);
        }
        return player.getState();
    }

    @Test
    public void mutedAudioPlaysSilentlyToTheEndAndTheEndIsReported() throws Exception {
        // Muting is sent before any audio, so it must carry over to the clip that follows.
        page.send("muteVirtualHumanVoice", "{\"isMute\":true}");
        // The audio is sent as base64 of a few bytes; the shadow player does not decode it.
        String audio = Base64.encodeToString(new byte[]{82, 73, 70, 70, 0, 0, 0, 0}, Base64.NO_WRAP);
        page.send("startVirtualHumanSynthesize", "{\"result\":\"" + audio + "\"}");

        assertEquals(ShadowMediaPlayer.State.STARTED, waitForPlayer(ShadowMediaPlayer.State.STARTED));
        MediaPlayer player = VirtualHumanAudioHelper.getPlayer();
        // A muted clip still plays, at zero volume.
        assertEquals(0f, shadowOf(player).getLeftVolume(), 0f);
        // Running the main looper for the full 1000 ms clip length lets completion fire and the
        // finish reply reach the page.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1000));
        assertTrue(page.lastScript(), page.lastScript().contains("\\\"audioFinish\\\":true"));
    }

    @Test
    public void stopEndsPlaybackAndIsConfirmed() throws Exception {
        page.send("startVirtualHumanSynthesize", "{\"result\":\"UklGRg==\"}");
        assertEquals(ShadowMediaPlayer.State.STARTED, waitForPlayer(ShadowMediaPlayer.State.STARTED));

        page.send("stopVirtualHumanSynthesize", "{}");
        // Stopping resets the shared player to IDLE at once, with no waiting.
        assertEquals(ShadowMediaPlayer.State.IDLE, shadowOf(VirtualHumanAudioHelper.getPlayer()).getState());
        assertTrue(page.lastScript(), page.lastScript().contains("\\\"audioStop\\\":true"));
    }

    @Test
    public void audioThatIsNotBase64EndsTheClipWithoutACrash() throws Exception {
        page.send("startVirtualHumanSynthesize", "{\"result\":\"UklGRg==\"}");
        assertEquals(ShadowMediaPlayer.State.STARTED, waitForPlayer(ShadowMediaPlayer.State.STARTED));
        List<Throwable> crashes = new CopyOnWriteArrayList<>();
        // The default handler is swapped so an exception on any thread is recorded instead of
        // killing the run, and is restored in finally.
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            // Text that is not valid base64 ends the current clip, leaving the player in IDLE.
            page.send("startVirtualHumanSynthesize", "{\"result\":\"not base64\"}");
            assertEquals(ShadowMediaPlayer.State.IDLE, waitForPlayer(ShadowMediaPlayer.State.IDLE));
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
        // No thread crashed while handling the bad audio.
        assertEquals(List.of(), crashes);
    }
}
