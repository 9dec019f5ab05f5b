/*
 * Feeds NoiseDetector 100 ms blocks of synthetic PCM and checks its return codes and listener
 * calls over time. setUp attaches a listener that logs each callback as text, then calls start
 * once. Each detect call stands for 100 ms of audio, so the timeouts become counts of blocks.
 */
package app.speech;

import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/**
 * Silence detection on 16 kHz PCM with RecognizeConfig's timeouts (5 s leading, 2 s trailing).
 */
public class NoiseDetectorTest {
    private final List<String> events = new ArrayList<>();
    private NoiseDetector detector;

    @Before
    public void setUp() {
        detector = new NoiseDetector();
        detector.setListener(new NoiseDetector.VadListener() {
            @Override
            public void onSpeechDetected() {
                events.add("speech");
            }

            @Override
            public void onVadError(int result) {
                events.add("end " + result);
            }
        });
        detector.start();
    }

    /** 100 ms of 16-bit PCM: a 440 Hz tone of the given amplitude, 0 for silence. */
    public static byte[] pcm(int amplitude) {
        // 1600 samples at 16000 per second make 100 ms; at two bytes per sample that is 3200
        // bytes, low byte first.
        byte[] data = new byte[3200];
        for (int i = 0; i < 1600; i++) {
            // An amplitude of 8000 keeps every sample within a short's range; 0 gives all-zero
            // bytes.
            short sample = (short) (amplitude * Math.sin(2 * Math.PI * 440 * i / 16000.0));
            data[2 * i] = (byte) sample;
            data[2 * i + 1] = (byte) (sample >> 8);
        }
        return data;
    }

    @Test
    public void leadingSilenceEndsAfterFiveSeconds() {
        // 49 silent blocks are 4.9 s, under the leading limit, so each returns 20. The 50th block
        // reaches 5.0 s and returns 21.
        for (int i = 0; i < 49; i++) {
            assertEquals(20, detector.detect(pcm(0)));
        }
        assertEquals(21, detector.detect(pcm(0)));
        // On the leading timeout the listener is called with onSpeechDetected and then
        // onVadError(21), in that order.
        assertEquals(List.of("speech", "end 21"), events.subList(events.size() - 2, events.size()));
        // Detection stops once it has ended the recording.
        assertEquals(24, detector.detect(pcm(8000)));
    }

    @Test
    public void trailingSilenceEndsTwoSecondsAfterSpeech() {
        assertEquals(20, detector.detect(pcm(0)));
        assertEquals(20, detector.detect(pcm(8000)));
        // One speech block resets the count. The 19 silent blocks after it are 1.9 s and still
        // return 20; the 20th, at 2.0 s, returns 22.
        for (int i = 0; i < 19; i++) {
            assertEquals(20, detector.detect(pcm(0)));
        }
        assertEquals(22, detector.detect(pcm(0)));
        assertEquals("end 22", events.get(events.size() - 1));
    }
}
