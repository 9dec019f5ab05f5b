/*
 * Checks SpeechSynthesizer against a loopback TTS server. Speaking 13 sentences must play 13
 * downloaded mp3 files in order across two pages, and stop must end the media player after the
 * first file. Robolectric's media player gets a provider that records each data source and reports
 * 300 ms of audio. Playback therefore advances as SynthesisTestSupport.pump moves the main
 * looper's clock.
 */
package speech.synthesis;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import control.ErrorHandler;

@RunWith(RobolectricTestRunner.class)
public class SpeechSynthesizerTest {

    /**
     * A fresh instance per test; its constructor resets the shared singletons and starts a new
     * server.
     */
    private SynthesisTestSupport support;
    /**
     * Data sources in the order the player loaded them.
     */
    private final List<DataSource> played = Collections.synchronizedList(new ArrayList<>());

    @Before
    public void setUp() throws Exception {
        support = new SynthesisTestSupport(false);
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played.add(source);
            // 300 ms of audio with no preparation delay, so each file ends once the looper clock
            // has moved 300 ms.
            return new ShadowMediaPlayer.MediaInfo(300, 0);
        });
    }

    @After
    public void tearDown() throws Exception {
        support.close();
    }

    /**
     * Audio files are numbered from 1 under synthesize/audio in the app's files directory.
     */
    private DataSource audioFile(int index) {
        return DataSource.toDataSource(new File(support.app.getFilesDir(), "synthesize/audio/" + index + ".mp3")
                .getAbsolutePath());
    }

    /** 13 packets: page 1 holds 12, page 2 is asked for when page 1 has played; all play in order. */
    @Test
    public void speakPlaysTheServersAudioInOrderAcrossPages() throws Exception {
        SpeechSynthesizer speaker = new SpeechSynthesizerFactory().create(support.app);
        speaker.speak(SynthesisTestSupport.sentences(13));
        assertTrue(speaker.isPlaying());

        // Pumping runs the service's start commands and advances the clock until playback has
        // ended.
        support.pump(() -> !speaker.isPlaying());

        List<DataSource> expected = new ArrayList<>();
        for (int i = 1; i <= 13; i++) {
            expected.add(audioFile(i));
        }
        assertEquals(expected, played);
        // Page 2 being current shows that the second page was requested.
        assertEquals(2, AudioFileManager.getInstance().getCurrentPage());
        byte[] mp3 = Files.readAllBytes(new File(support.app.getFilesDir(), "synthesize/audio/13.mp3").toPath());
        // The last file must hold real audio: over 1000 bytes and starting with the 11 set bits of
        // an MPEG frame header.
        assertTrue(mp3.length > 1000);
        assertEquals(0xff, mp3[0] & 0xff); // mp3 frame sync
        assertEquals(0xe0, mp3[1] & 0xe0);
    }

    @Test
    public void stopEndsPlayback() throws Exception {
        SpeechSynthesizer speaker = new SpeechSynthesizerFactory().create(support.app);
        speaker.speak(SynthesisTestSupport.sentences(3));
        support.pump(() -> !played.isEmpty());
        // The player is reached through ErrorHandler's instance field.
        ShadowMediaPlayer player = shadowOf(ErrorHandler.getInstance().player);
        assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
        assertEquals(audioFile(1), player.getDataSource());

        speaker.stop();
        assertFalse(speaker.isPlaying());
        assertEquals(ShadowMediaPlayer.State.END, player.getState());
        // Waits until all three packets are handled, so a late playback would have been recorded;
        // only the first file ever played.
        support.pump(() -> AudioFileManager.getInstance().handledCount == 3);
        assertArrayEquals(new Object[] {audioFile(1)}, played.toArray());
    }
}
