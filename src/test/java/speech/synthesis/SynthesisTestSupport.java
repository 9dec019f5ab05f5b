/*
 * Prepares each synthesis test. The constructor clears the library's static instances, starts a
 * TtsServer on a free loopback port and sets tts.host and tts.port to it. close stops the server
 * and clears those properties. pump plays Android's part in starting CommunicationService and
 * moves the main looper's clock until a condition holds.
 */
package speech.synthesis;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.myhexin.synthesize.library.network.NetworkStatusReceiver;
import com.myhexin.synthesize.library.session.CommunicationService;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import control.ErrorHandler;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import synthesis.session.SynthesisEntry;
import ttsserver.TtsServer;

/** Runs the TTS stand-in server on loopback and plays Android's part in starting the service. */
public class SynthesisTestSupport {

    public final Application app = RuntimeEnvironment.getApplication();
    public TtsServer server;
    public ServiceController<CommunicationService> service;
    public int startId;

    public SynthesisTestSupport(boolean refuseTokens) throws Exception {
        // Every static instance on the synthesis path is reset before the new server starts.
        ErrorHandler.instance = null;
        AudioFileManager.instance = null;
        TextPager.instance = null;
        SynthesisEntry.synthesisEntry = null;
        CommunicationService.instance = null;
        NetworkStatusReceiver.instance = null;
        // Port 0 lets the server choose a free port, read back through getPort; refuseTokens is
        // passed to the server as given.
        server = new TtsServer(0, refuseTokens);
        System.setProperty("tts.host", "127.0.0.1");
        System.setProperty("tts.port", String.valueOf(server.getPort()));
    }

    /** Idles the main looper (moving its clock) and starts each requested service until done. */
    public void pump(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 60_000;
        while (!done.getAsBoolean()) {
            // Robolectric only records startService intents, so each one is delivered by hand. The
            // service is created once, then every intent gets its own start command with a rising
            // start id.
            Intent intent = shadowOf(app).getNextStartedService();
            if (intent != null) {
                if (service == null) {
                    service = Robolectric.buildService(CommunicationService.class, intent).create();
                }
                service.withIntent(intent).startCommand(0, ++startId);
            }
            // idleFor moves the looper's clock 50 ms per round, letting delayed steps such as the
            // end of playback run. The short real sleep gives the server and network threads time
            // to work.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
            // A 60-second wall-clock limit keeps a condition that never holds from hanging the
            // run.
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
        }
    }

    /** A text of the given number of sentences, each long enough to be one packet. */
    public static String sentences(int count) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < count; i++) {
            // The sentence number makes each sentence's text different; the full stop closes each
            // sentence.
            text.append("第").append(i + 1).append("句今天的天气很好我们一起去公园散步看看湖边的花草树木")
                    .append("听听小鸟唱歌然后回家吃晚饭好不好呀大家高高兴兴。");
        }
        return text.toString();
    }

    public void close() throws Exception {
        // Clears the properties so the next test's support sets its own port.
        server.close();
        System.clearProperty("tts.host");
        System.clearProperty("tts.port");
    }
}
