/*
 * Drives SynthesisEntry and SpeechSession in a SynthesisTestSupport setup and checks each failure.
 * A refused token, a port with no listener or lost connectivity reaches the caller as one code and
 * message. A reset connection or a stream cleared between header bytes ends the session's state or
 * thread. Each test builds its own support object, and tearDown closes it. Socket tests point the
 * "tts.port" system property at a local ServerSocket before connecting. The callback collects
 * errors, and support.pump waits until the given condition holds.
 */
package synthesis.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

import callback.SynthesisCallback;
import speech.synthesis.AudioFileManager;
import speech.synthesis.SynthesisTestSupport;

/** Errors reach the SynthesisCallback handed to startSynthesis. */
@RunWith(RobolectricTestRunner.class)
public class SynthesisErrorsTest {

    private SynthesisTestSupport support;
    /**
     * Filled by onError as "code message". The assertions compare its toString, so each test
     * expects exactly one entry.
     */
    private final List<String> errors = new ArrayList<>();
    private final SynthesisCallback callback = new SynthesisCallback() {
        @Override
        public void onFinish() {
        }

        @Override
        public void onError(int code, String message) {
            errors.add(code + " " + message);
        }
    };

    @After
    public void tearDown() throws Exception {
        support.close();
    }

    @Test
    public void refusedTokenReportsPermissionError() throws Exception {
        // Passing true is the only setup difference from the other tests, and it leads to the
        // permission error asserted below.
        support = new SynthesisTestSupport(true);
        SynthesisEntry.getInstance().startSynthesis(support.app, "你好", callback, false);
        support.pump(() -> !errors.isEmpty());
        assertEquals("[-2101 权限校验未通过]", errors.toString());
    }

    @Test
    public void unreachableServerReportsNetworkError() throws Exception {
        support = new SynthesisTestSupport(false);
        // Port 0 gets a free port. Closing the socket at the end of the try leaves that port with
        // no listener, so the connection is refused.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("tts.port", String.valueOf(closed.getLocalPort()));
        }
        SynthesisEntry.getInstance().startSynthesis(support.app, "你好", callback, false);
        support.pump(() -> !errors.isEmpty());
        assertEquals("[-2001 网络连接不可用]", errors.toString());
    }

    /** The network goes while page 2 of 13 packets is still to come. */
    @Test
    public void lostNetworkStopsSynthesis() throws Exception {
        support = new SynthesisTestSupport(false);
        // The wait below lets 12 packets be handled before connectivity goes, leaving the last one
        // still to come.
        SynthesisEntry.getInstance().startSynthesis(support.app, SynthesisTestSupport.sentences(13), callback, false);
        support.pump(() -> AudioFileManager.getInstance().handledCount == 12);

        ConnectivityManager connectivity = (ConnectivityManager) support.app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Changing the shadow's active network sends no broadcast by itself, so the test sends
        // CONNECTIVITY_ACTION on the next step.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        support.app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        support.pump(() -> !errors.isEmpty());

        assertEquals("[-2001 网络状态不可用]", errors.toString());
        // Once the network goes and the synthesis stops, the manager's handled count must be back
        // at 0, not 12.
        assertEquals(0, AudioFileManager.getInstance().handledCount);
    }

    /** The server resets the connection: the next packet's write fails, and the session reports it (6). */
    @Test
    public void aFailedWriteEndsTheSession() throws Exception {
        support = new SynthesisTestSupport(false);
        // The listener is called from the session's own threads while the test reads the list, so
        // it must allow adds during reads.
        List<Integer> states = new CopyOnWriteArrayList<>();
        try (ServerSocket server = new ServerSocket(0)) {
            System.setProperty("tts.port", String.valueOf(server.getLocalPort()));
            SpeechSession session = new SpeechSession(0);
            session.setStateListener((s, state) -> states.add(state));
            session.connect();
            try (Socket accepted = server.accept()) {
                // SO_LINGER with a timeout of 0 makes close send a TCP reset instead of a normal
                // close, so the session's later writes fail.
                accepted.setSoLinger(true, 0);
            }
            // Up to 250 tries 20 ms apart, about five seconds. The first writes may still succeed
            // because the reset has not arrived yet.
            for (int i = 0; i < 250 && !states.contains(6); i++) {
                session.send(new byte[8], new byte[] {1});
                Thread.sleep(20);
            }
            // The listener must see exactly 3 and then 6, with nothing before, between or after.
            assertEquals(List.of(3, 6), states);
        }
    }

    /** closeSocket() runs while the receive thread is between two header bytes: the thread ends. */
    @Test
    public void theReceiveThreadEndsWhenTheStreamGoesBetweenHeaderBytes() throws Exception {
        support = new SynthesisTestSupport(false);
        try (ServerSocket server = new ServerSocket(0)) {
            System.setProperty("tts.port", String.valueOf(server.getLocalPort()));
            SpeechSession session = new SpeechSession(0);
            session.connect();
            try (Socket accepted = server.accept()) {
                // One header byte is sent. The loop then waits until the receive thread has stored
                // it in header[0], so the thread sits between the two reads.
                accepted.getOutputStream().write(7);
                for (int i = 0; i < 250 && session.header[0] != 7; i++) {
                    Thread.sleep(20);
                }
                // Input is cleared while the thread is between bytes. Writing the second byte lets
                // its pending read return, so it then reaches the cleared stream.
                session.input = null;
                accepted.getOutputStream().write(8);
                // The 5 s limit on join means a thread that keeps running fails the assertion
                // instead of hanging the test.
                session.receiveThread.join(5000);
                assertFalse(session.receiveThread.isAlive());
            }
        }
    }
}
