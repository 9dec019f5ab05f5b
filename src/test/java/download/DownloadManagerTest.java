/*
 * Checks that DownloadManager.release cancels a download in progress, reports stop through the
 * callback, and leaves no file behind. A loopback socket server sends an HTTP header promising
 * 20000 bytes, delivers half, then waits on a latch. The test releases the manager after the first
 * progress event and only then lets the server send the rest.
 */
package download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.evtanix.znkflib.util.download.FileInfo;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class DownloadManagerTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void releaseStopsTheRunningDownloadAndLeavesNoFile() throws Exception {
        // Holds the second half back until after release, so the download is certainly unfinished
        // when release runs.
        CountDownLatch released = new CountDownLatch(1);
        // A blocking queue lets the test wait for callbacks in the order they were made.
        LinkedBlockingQueue<String> events = new LinkedBlockingQueue<>();
        // Port 0 picks a free port, and a backlog of 1 covers the single connection.
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            // A server that sends the first part of a long file and the rest only after release.
            Thread serving = new Thread(() -> {
                try (Socket socket = server.accept(); OutputStream out = socket.getOutputStream()) {
                    out.write("HTTP/1.1 200 OK\r\nContent-Length: 20000\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                    out.write(new byte[10000]);
                    out.flush();
                    // The wait is capped at ten seconds, so the thread still ends if the test
                    // fails before counting down.
                    released.await(10, TimeUnit.SECONDS);
                    out.write(new byte[10000]);
                } catch (Exception ignored) {
                    // The client may hang up once stopped.
                }
            });
            serving.start();
            FileInfo info = new FileInfo("http://127.0.0.1:" + server.getLocalPort() + "/big.bin", folder.getRoot().getPath(), "big.bin");
            DownloadManager.getInstance().download(info, new DownloadCallback() {
                @Override
                public void onFinish(FileInfo info) {
                    events.add("finish");
                }

                @Override
                public void onStop(boolean retry) {
                    events.add("stop");
                }

                @Override
                public void onProgress(String store, boolean reDown, long total, long load) {
                    events.add("progress");
                }

                @Override
                public void onError(int errType, FileInfo info) {
                    events.add("error " + errType);
                }
            });
            // One progress event shows that bytes from the first 10000 arrived before release.
            assertEquals("progress", events.poll(10, TimeUnit.SECONDS));
            DownloadManager.release();
            released.countDown();
            String last;
            // Progress events already queued may come before the stop, so they are skipped. The
            // first other event must be stop, not finish or an error.
            do {
                last = events.poll(10, TimeUnit.SECONDS);
            } while ("progress".equals(last));
            assertEquals("stop", last);
            // A bounded join, so a stuck server thread cannot hang the test.
            serving.join(10000);
        }
        // Neither the target file nor any other file may remain in the folder.
        assertFalse(new File(folder.getRoot(), "big.bin").exists());
        assertTrue(folder.getRoot().list().length == 0);
    }
}
