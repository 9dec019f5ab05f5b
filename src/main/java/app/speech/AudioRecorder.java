/*
 * Each startRecord creates one AudioRecord and one reader thread. The thread copies every read
 * into the shared queue, feeds the noise detector and updates the volume. Calls go startRecord,
 * then stopRecord or release; startRecord itself releases any earlier recorder and empties the
 * queue first.
 */
package app.speech;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import util.ByteUtil;

/**
 * Records the microphone as 16 kHz mono 16-bit PCM on its own thread. Each buffer is queued for
 * SpeechSession and given to the silence detector; its level is kept for getVolume.
 */
public class AudioRecorder {
    /**
     * 16000 samples a second at 2 bytes each is 32000 bytes a second, which makes 3200 bytes 100
     * ms.
     */
    public static final int SAMPLE_RATE = 16000;
    /** 100 ms of audio: two frames of the silence detector. */
    public static final int BUFFER_SIZE = 3200;

    private final Context context;
    private final NoiseDetector noiseDetector;
    /**
     * The queue is unbounded, so offer always succeeds and the reader never blocks.
     */
    private final BlockingQueue<byte[]> audioSource = new LinkedBlockingQueue<>();
    private volatile SpeechEventListener listener;
    private volatile AudioRecord audioRecord;
    private volatile Thread thread;
    private volatile boolean recording;
    private volatile double volume;

    public AudioRecorder(Context context, NoiseDetector noiseDetector) {
        this.context = context;
        this.noiseDetector = noiseDetector;
    }

    public void setListener(SpeechEventListener listener) {
        this.listener = listener;
    }

    public BlockingQueue<byte[]> getAudioSource() {
        return audioSource;
    }

    /**
     * @return the level of the last buffer, 10·log10 of its RMS: about 15 when quiet, 35 when loud
     */
    public double getVolume() {
        return volume;
    }

    public void startRecord() {
        // Clears leftover buffers so they are not sent with the new recording.
        release();
        audioSource.clear();
        volume = 0;
        int minSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT);
        final AudioRecord record;
        try {
            // Asks for at least two buffers, 6400 bytes, when the platform minimum is smaller.
            record = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, Math.max(minSize, BUFFER_SIZE * 2));
            // Stored before the checks so that release in the catch frees a recorder that failed
            // to start.
            audioRecord = record;
            if (record.getState() != AudioRecord.STATE_INITIALIZED) {
                throw new IllegalStateException("录音初始化失败");
            }
            record.startRecording();
            if (record.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
                throw new IllegalStateException("录音启动失败");
            }
        } catch (RuntimeException e) {
            // On failure no thread starts and recording stays false.
            release();
            notifyError(e.getMessage());
            return;
        }
        // Set before the thread starts, or its loop would end at once.
        recording = true;
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                read(record);
            }
        }, "audio-recorder");
        thread.start();
    }

    private void read(AudioRecord record) {
        byte[] buffer = new byte[BUFFER_SIZE];
        boolean started = false;
        while (recording) {
            int size = record.read(buffer, 0, BUFFER_SIZE);
            // A negative result is an error code. It is reported only while recording is still
            // wanted, so a read that ends after stopRecord stays silent.
            if (size < 0) {
                if (recording) {
                    recording = false;
                    notifyError("录音读取失败：" + size);
                }
                return;
            }
            if (size == 0) {
                continue;
            }
            // The read buffer is reused, so each queued chunk needs its own copy of just the bytes
            // read.
            byte[] data = Arrays.copyOf(buffer, size);
            volume = levelOf(data);
            // started is local to the thread, so onAudioStart fires once per startRecord, on the
            // first non-empty read.
            if (!started) {
                started = true;
                SpeechEventListener current = listener;
                if (current != null) {
                    current.onAudioStart();
                }
            }
            audioSource.offer(data);
            noiseDetector.detect(data);
        }
    }

    private void notifyError(String message) {
        SpeechEventListener current = listener;
        if (current != null) {
            current.onAudioError(-2002, message);
        }
    }

    private static double levelOf(byte[] data) {
        short[] samples = ByteUtil.toShorts(data);
        double sum = 0;
        for (short sample : samples) {
            sum += (double) sample * sample;
        }
        double rms = samples.length == 0 ? 0 : Math.sqrt(sum / samples.length);
        // Below an RMS of 1 the level is 0, which also keeps log10 away from zero; an RMS of 100
        // gives 20.
        return rms < 1 ? 0 : 10 * Math.log10(rms);
    }

    public void stopRecord() {
        recording = false;
        Thread running = thread;
        thread = null;
        AudioRecord record = audioRecord;
        // stop on an uninitialized recorder would throw.
        if (record != null && record.getState() == AudioRecord.STATE_INITIALIZED) {
            record.stop();
        }
        // Waits up to 1 s, but never from the reader thread itself, which would only sit out the
        // timeout.
        if (running != null && running != Thread.currentThread()) {
            try {
                running.join(1000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    public void release() {
        stopRecord();
        AudioRecord record = audioRecord;
        // Cleared before release, so a second call finds nothing to free.
        audioRecord = null;
        if (record != null) {
            record.release();
        }
    }
}
