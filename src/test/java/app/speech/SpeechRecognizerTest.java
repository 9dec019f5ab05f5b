/*
 * Runs SpeechRecognizer against Robolectric's AudioRecord, connectivity and main looper to check
 * how each recording ends. setUp attaches a RecognizeListener that logs every callback as a short
 * string. A test installs an audio source with speak, calls startRecognize, then uses awaitCalls
 * to sleep and run the main looper by turns until enough callbacks are logged. Failures are fed in
 * from outside through ConnectivityManager's shadow, NetworkStatusReceiver and the
 * CommunicationService singleton. tearDown cancels any recording and clears the audio source, so
 * the next test starts from the default source.
 */
package app.speech;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.AudioRecord;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.myhexin.recognize.library.network.NetworkStatusReceiver;
import com.myhexin.recognize.library.session.CommunicationService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import api.RecognizeListener;
import bean.RecognizeResult;

/**
 * How a recording ends: by silence, and by the errors the recogniser reports.
 */
@RunWith(RobolectricTestRunner.class)
public class SpeechRecognizerTest {
    private final List<String> calls = new ArrayList<>();
    private Context context;
    private SpeechRecognizer recognizer;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        recognizer = new SpeechRecognizer(context);
        recognizer.setListener(new RecognizeListener() {
            @Override
            public void onResult(RecognizeResult result) {
                calls.add("result " + result.getText());
            }

            @Override
            public void onPartialResult(String content) {
                calls.add("partial " + content);
            }

            @Override
            public void onRecordStop(int code) {
                calls.add("stop " + code);
            }

            @Override
            public void onRecordStart() {
                calls.add("start");
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                calls.add("error " + errorCode);
            }
        });
    }

    @After
    public void tearDown() {
        recognizer.cancelRecognition();
        ShadowAudioRecord.clearSource();
    }

    /** Plays the given number of 100 ms buffers of speech, then silence, ten times as fast as real time. */
    private static void speak(final int buffers) {
        // Every read call advances reads whatever its size, so buffers counts reads. Each read
        // copies at most one 3200-byte block, cut to sizeInBytes if the recorder asks for less.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            private int reads;

            @Override
            public int readInByteArray(byte[] audioData, int offsetInBytes, int sizeInBytes, boolean isBlocking) {
                try {
                    // A 10 ms pause for each 100 ms block plays the recording at ten times real
                    // time.
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                byte[] pcm = NoiseDetectorTest.pcm(reads++ < buffers ? 8000 : 0);
                int size = Math.min(sizeInBytes, pcm.length);
                System.arraycopy(pcm, 0, audioData, offsetInBytes, size);
                return size;
            }
        });
    }

    /**
     * Gives up after 500 rounds of 10 ms, about 5 s, without failing; the assertions that follow
     * then report the missing callback.
     */
    private void awaitCalls(int count) throws InterruptedException {
        for (int i = 0; i < 500 && calls.size() < count; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void trailingSilenceStopsTheRecording() throws Exception {
        speak(3);
        recognizer.startRecognize();
        awaitCalls(2);
        // Three reads of tone, then silence: the recording reports start, then stops with 22, the
        // code NoiseDetectorTest expects for trailing silence.
        assertEquals(List.of("start", "stop 22"), calls);
        assertFalse(recognizer.isRecording);
    }

    @Test
    public void noNetworkIsRefused() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, startRecognize refuses at once: only error -2001 is logged, with
        // no start.
        shadowOf(manager).setActiveNetworkInfo(null);
        recognizer.startRecognize();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("error -2001"), calls);
        assertFalse(recognizer.isRecording);
    }

    @Test
    public void aBusyMicrophoneIsRefusedAndLosingTheNetworkEndsTheRecording() throws Exception {
        // Integer.MAX_VALUE keeps the source speaking for the whole test, so silence never ends
        // the recording.
        speak(Integer.MAX_VALUE);
        recognizer.startRecognize();
        awaitCalls(1);
        // A second start while recording is refused with -2003 and leaves the first recording
        // running.
        recognizer.startRecognize();
        awaitCalls(2);
        assertEquals(List.of("start", "error -2003"), calls);
        assertTrue(recognizer.isRecording);

        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(null);
        // Delivers a connectivity broadcast by hand to the receiver's singleton; with no active
        // network, the running recording ends with -2001.
        NetworkStatusReceiver.getInstance().onReceive(context, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        awaitCalls(3);
        assertEquals("error -2001", calls.get(2));
        assertFalse(recognizer.isRecording);
    }

    @Test
    public void theNetworkReceiverLetsGoOfADestroyedRecognizer() throws Exception {
        // After destroy, no strong reference may remain anywhere, the network receiver included.
        // Once the only local reference is dropped, up to 50 rounds of gc must clear the weak
        // reference.
        SpeechRecognizer screen = new SpeechRecognizer(context);
        WeakReference<SpeechRecognizer> kept = new WeakReference<>(screen);
        screen.destroy();
        screen = null;
        for (int i = 0; i < 50 && kept.get() != null; i++) {
            System.gc();
            Thread.sleep(10);
        }
        assertNull(kept.get());
    }

    @Test
    public void serviceRefusalAndErrorsEndTheRecording() throws Exception {
        speak(Integer.MAX_VALUE);
        recognizer.startRecognize();
        awaitCalls(1);
        // A negative token from the service refuses the session: error -2101 ends the recording.
        CommunicationService.getInstance().receiveDecodeToken(-2101);
        awaitCalls(2);
        assertEquals(List.of("start", "error -2101"), calls);
        assertFalse(recognizer.isRecording);

        recognizer.startRecognize();
        awaitCalls(3);
        // Token 0 lets the second session go on, so the later receiveError(-3001, ...) is what
        // ends it.
        CommunicationService.getInstance().receiveDecodeToken(0);
        CommunicationService.getInstance().receiveError(-3001, "识别失败");
        awaitCalls(4);
        assertEquals(List.of("start", "error -2101", "start", "error -3001"), calls);
        assertFalse(recognizer.isRecording);
    }

    @Test
    public void aFailingMicrophoneEndsTheRecording() throws Exception {
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] audioData, int offsetInBytes, int sizeInBytes, boolean isBlocking) {
                // Every read fails, so the recognizer reports -2002 without ever calling
                // onRecordStart.
                return AudioRecord.ERROR_INVALID_OPERATION;
            }
        });
        recognizer.startRecognize();
        awaitCalls(1);
        assertEquals(List.of("error -2002"), calls);
        assertFalse(recognizer.isRecording);
    }
}
