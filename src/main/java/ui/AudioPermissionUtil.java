/*
 * Checks microphone access in two ways. isPermissionGranted asks the package manager whether
 * RECORD_AUDIO is granted, and canRecordAudio only passes that answer on. probeMicrophone instead
 * opens an AudioRecord with the static settings below and checks whether recording really starts.
 * All callers share those settings, and probeMicrophone overwrites bufferSize on every call.
 */
package ui;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Build;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.evtanix.znkflib.R;

import config.AppConfig;

public class AudioPermissionUtil {

    public static int audioSource = MediaRecorder.AudioSource.MIC;
    // 设置音频采样率
    public static int sampleRate = 44100;

    // 设置音频的录制的声道CHANNEL_IN_STEREO为双声道，CHANNEL_IN_MONO为单声道
    public static int channelConfig = AudioFormat.CHANNEL_IN_STEREO;

    // 音频数据格式:PCM 16位每个样本
    public static int audioFormat = AudioFormat.ENCODING_PCM_16BIT;

    // 缓冲区字节大小
    public static int bufferSize;

    /**
     * 通过AudioRecord录音来检测是否真的获取了录音权限
     *
     * @return 有录音权限，返回ture
     */

    public static boolean probeMicrophone(Context context) {

        bufferSize = 0;

        // This gets the minimum buffer for 44100 Hz stereo 16-bit capture. If the device rejects
        // that combination, getMinBufferSize returns a negative error code, and that code is what
        // the constructor receives.
        bufferSize = AudioRecord.getMinBufferSize(sampleRate, channelConfig, audioFormat);

        AudioRecord mAudioRecord = new AudioRecord(audioSource, sampleRate, channelConfig,
                audioFormat, bufferSize);

        try {

            mAudioRecord.startRecording();

        } catch (IllegalStateException e) {

            e.printStackTrace();

        }

        // startRecording may throw or may return without starting, so this state check is the real
        // test. When it fails, the permission tip is shown with the app name filled into the
        // string resource's format placeholder.
        if (mAudioRecord.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
            Toast.makeText(context, String.format(
                    context.getResources().getString(R.string.znkf_permission_tip), AppConfig.getInstance().getAppName()),
                    Toast.LENGTH_SHORT).show();
            // The recorder is released on both the failure and success paths so the microphone is
            // not held after the probe.
            mAudioRecord.release();
            return false;
        }

        mAudioRecord.stop();

        mAudioRecord.release();

        return true;

    }

    /**
     * 判断是否有录音权限
     */

    public static boolean canRecordAudio(Context context) {
        return isPermissionGranted(context);
    }

    /**
     * 检查录音权限是否已授予
     */
    @TargetApi(Build.VERSION_CODES.M)
    public static boolean isPermissionGranted(Context context) {
        int permissionCheck = ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO);
        if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        return false;
    }
}
