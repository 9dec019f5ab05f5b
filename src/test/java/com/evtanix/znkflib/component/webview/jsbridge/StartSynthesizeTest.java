/*
 * Checks that a startSynthesize command drives speech output with the real synthesizer, backed by
 * SynthesisTestSupport and Robolectric's shadow media player. Every data source the player
 * prepares is recorded in played, and playback is judged by ErrorHandler's isPlaying flag. With
 * the sound switch off, nothing plays or is recorded.
 */
package com.evtanix.znkflib.component.webview.jsbridge;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.evtanix.znkflib.ZnkfConfig;

import config.AppConfig;

import control.ErrorHandler;

import init.SingleProcessSdkInit;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import speech.synthesis.SynthesisTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** The page has an answer read aloud: startSynthesize hands its text to the speech synthesizer. */
@RunWith(RobolectricTestRunner.class)
public class StartSynthesizeTest {

    private SynthesisTestSupport support;
    private BridgeTestPage page;
    /**
     * Collects every source the shadow player prepares; it is synchronized because it is written
     * inside the player's info callback and read by the test.
     */
    private final List<DataSource> played = Collections.synchronizedList(new ArrayList<>());

    @Before
    public void setUp() throws Exception {
        support = new SynthesisTestSupport(false);
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played.add(source);
            // Each clip lasts 300 ms and prepares without delay, so playback ends soon and the
            // pump can finish.
            return new ShadowMediaPlayer.MediaInfo(300, 0);
        });
        new SingleProcessSdkInit().init(RuntimeEnvironment.getApplication(), new ZnkfConfig(), true);
        page = new BridgeTestPage();
    }

    @After
    public void tearDown() throws Exception {
        page.close();
        // The page goes first so no command reaches the bridge after the synthesizer support is
        // shut down.
        support.close();
    }

    @Test
    public void startSynthesizeReadsTheTextAloud() throws Exception {
        page.send("startSynthesize", "{\"result\":\"您好，这是您要的答案。\"}");
        // Playback is already flagged as running when send returns.
        assertTrue(ErrorHandler.getInstance().isPlaying());

        // Runs the synthesizer until playback stops; only then has a clip been prepared and
        // recorded.
        support.pump(() -> !ErrorHandler.getInstance().isPlaying());
        assertFalse(played.isEmpty());
    }

    @Test
    public void nothingIsSpokenWithTheSoundSwitchOff() throws Exception {
        // AppConfig is a singleton, so the finally block must turn the switch back on for later
        // tests.
        AppConfig.getInstance().setSoundSwitch(false);
        try {
            page.send("startSynthesize", "{\"result\":\"您好，这是您要的答案。\"}");
            assertFalse(ErrorHandler.getInstance().isPlaying());
            assertTrue(played.isEmpty());
        } finally {
            AppConfig.getInstance().setSoundSwitch(true);
        }
    }
}
