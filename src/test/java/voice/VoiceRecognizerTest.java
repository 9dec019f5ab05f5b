/*
 * Follows a recording from the recogniser that SpeechSynthesizerFactory builds. A fake AudioRecord
 * source feeds PCM, and the test plays the recognition service's side by calling
 * CommunicationService's receive methods. The text then arrives on VoiceAssistantBus at this
 * test's subscriber methods. Each bus event is added to posted as a short string, and await idles
 * the main looper until enough have arrived. tearDown unregisters the test and clears the audio
 * source, so the next test starts without either.
 */
package voice;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.evtanix.znkflib.support.bus.VSubscribe;
import com.evtanix.znkflib.support.bus.VoiceAssistantBus;
import com.myhexin.recognize.library.session.CommunicationService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.speech.NoiseDetectorTest;
import bean.RecognizeResult;
import event.BooleanEvent;
import event.ResultEvent;
import request.RequestManager;

/**
 * The record button's path: the chat view's recogniser records, uploads and posts the text.
 */
@RunWith(RobolectricTestRunner.class)
public class VoiceRecognizerTest {
    /**
     * Written by subscriber methods that run when the main looper is idled on the test thread, so
     * no locking is needed.
     */
    private final List<String> posted = new ArrayList<>();

    @VSubscribe(specifyMethod = "voice_current_result")
    public void onCurrentResult(ResultEvent event) {
        posted.add("current " + event.result.getText());
    }

    @VSubscribe(specifyMethod = "voice_get_final_result")
    public void onFinalResult(ResultEvent event) {
        posted.add("final " + event.result.getText());
    }

    @VSubscribe(specifyMethod = "voice_touch_up")
    public void onTouchUp(BooleanEvent event) {
        posted.add("touch up " + event.value);
    }

    @After
    public void tearDown() {
        VoiceAssistantBus.getDefault().unregister(this);
        ShadowAudioRecord.clearSource();
    }

    private void await(int count) throws InterruptedException {
        // At most 500 passes of 10 ms, about five seconds. It returns without failing, so the
        // assertion after it reports the shortfall.
        for (int i = 0; i < 500 && posted.size() < count; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void recordsAndPostsPartialAndFinalText() throws Exception {
        // Every read copies from the start of this buffer, so the recording is the same data
        // repeated.
        final byte[] speech = NoiseDetectorTest.pcm(8000);
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] audioData, int offsetInBytes, int sizeInBytes, boolean isBlocking) {
                try {
                    // The pause paces reads roughly like a microphone, rather than letting the
                    // recording thread spin.
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                // When a read asks for more than speech holds, only speech.length bytes are
                // returned.
                int size = Math.min(sizeInBytes, speech.length);
                System.arraycopy(speech, 0, audioData, offsetInBytes, size);
                return size;
            }
        });
        VoiceAssistantBus.getDefault().register(this);
        VoiceRecognizer recognizer = new SpeechSynthesizerFactory().create(RuntimeEnvironment.getApplication());
        recognizer.enableDebug();
        CommunicationService service = CommunicationService.getInstance();

        recognizer.startRecord();
        // The system starts the recognition service, which begins a new recognition.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        Robolectric.buildService(CommunicationService.class, started).create().startCommand(0, 1);
        // Token 0 comes first, then a partial result, which must reach the bus as the current
        // text.
        service.receiveDecodeToken(0);
        service.receivePartialResult("今天");
        await(1);
        assertEquals(List.of("current 今天"), posted);
        // The recording thread measures the level of each buffer it reads.
        for (int i = 0; i < 500 && recognizer.getVolume() <= 35; i++) {
            Thread.sleep(10);
        }
        assertTrue(recognizer.getVolume() > 35);

        recognizer.stopRecord();
        // The session uploads what is left, then tells the service the audio is finished.
        for (int i = 0; i < 500 && RequestManager.state != 2; i++) {
            Thread.sleep(10);
        }
        assertEquals(2, RequestManager.state);
        byte[] audio = service.getAudio();
        assertTrue(audio.length >= 3200);
        // The first 3200 bytes the service received must equal the start of speech, so recording
        // passed the audio on unchanged.
        assertArrayEquals(Arrays.copyOf(speech, 3200), Arrays.copyOf(audio, 3200));
        // The final result is posted on voice_get_final_result and lands as the second entry,
        // after the partial one.
        service.receiveResult(new RecognizeResult(0, "今天天气", null));
        await(2);
        assertEquals("final 今天天气", posted.get(1));
        // With debug enabled, the library must have logged under recognize_library.
        assertFalse(ShadowLog.getLogsForTag("recognize_library").isEmpty());
        recognizer.destroy();
    }

    @Test
    public void anErrorEndsTheVoiceInput() {
        Context context = RuntimeEnvironment.getApplication();
        // A null active network means no connectivity. startRecord must then end the voice input
        // with a touch-up event carrying false, and nothing else.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        VoiceAssistantBus.getDefault().register(this);
        new SpeechSynthesizerFactory().create(context).startRecord();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("touch up false"), posted);
    }
}
