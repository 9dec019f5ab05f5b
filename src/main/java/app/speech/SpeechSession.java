/*
 * Only one upload thread runs at a time. start stops any earlier one, then captures the current
 * queue and listener, so later setters affect only the next start. The caller must set recording
 * to true before start and false when recording ends. The thread finishes only after a 40 ms poll
 * comes back empty with recording off, so every buffer queued earlier is sent first.
 */
package app.speech;

import com.myhexin.recognize.library.session.CommunicationService;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import request.RequestManager;
import state.RecognizeState;

/**
 * Uploads the recorded audio: a thread hands each queued buffer to the recognition service; once
 * recording has stopped and the queue is empty, it reports onFinish.
 */
public class SpeechSession {
    private BlockingQueue<byte[]> audioSource;
    private SessionListener listener;
    private volatile boolean recording;
    private volatile Thread thread;

    public void setAudioSource(BlockingQueue<byte[]> audioSource) {
        this.audioSource = audioSource;
    }

    public void setListener(SessionListener listener) {
        this.listener = listener;
    }

    public void setRecording(boolean recording) {
        this.recording = recording;
    }

    public synchronized void start() {
        stop();
        RequestManager.setState(1);
        RecognizeState.setActive(true);
        final BlockingQueue<byte[]> source = audioSource;
        final SessionListener sessionListener = listener;
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                upload(source, sessionListener);
            }
        }, "speech-session");
        thread.start();
    }

    private void upload(BlockingQueue<byte[]> source, SessionListener sessionListener) {
        Thread self = Thread.currentThread();
        try {
            // stop clears thread, so an old loop exits at its next check even if it never sees the
            // interrupt.
            while (thread == self) {
                byte[] data = source.poll(40, TimeUnit.MILLISECONDS);
                if (data != null) {
                    CommunicationService.getInstance().sendAudio(data);
                } else if (!recording) {
                    // Checked again so that a session stopped in the meantime ends without
                    // onFinish.
                    if (thread == self && sessionListener != null) {
                        sessionListener.onFinish();
                    }
                    return;
                }
            }
        } catch (InterruptedException e) {
            // stopped
        }
    }

    public synchronized void stop() {
        Thread running = thread;
        // Cleared before interrupting, so the stopped thread also fails its own check and reports
        // nothing.
        thread = null;
        if (running != null) {
            running.interrupt();
        }
    }

    public interface SessionListener {
        void onFinish();
    }
}
