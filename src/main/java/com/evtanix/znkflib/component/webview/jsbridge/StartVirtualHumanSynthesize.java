/*
 * Plays a Base64 WAV clip from H5 through the shared MediaPlayer held by VirtualHumanAudioHelper.
 * onEventAction decodes on a new thread and hands the bytes to playByte. playByte writes them to a
 * temp file, feeds the player from that file and reports audioFinish to H5 when playback
 * completes. Each failure path that is caught calls VirtualHumanAudioHelper.stop().
 */
package com.evtanix.znkflib.component.webview.jsbridge;

import android.media.MediaPlayer;
import android.util.Base64;
import android.webkit.WebView;

import com.evtanix.android.webviewjsinterface.BaseJavaScriptInterface;
import com.evtanix.znkflib.support.log.ZnkfLog;

import audio.VirtualHumanAudioHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 虚拟人语音播放，可中断
 */

public class StartVirtualHumanSynthesize extends BaseJavaScriptInterface {
    private static final String TAG = "StartVirtualHumanSynthesize";
    private static final String KEY_RESULT = "result";

    /**
     * Malformed JSON or a missing result gives an empty string, which decodes to zero bytes.
     */
    private String parseJsMessage(String data) {
        try {
            JSONObject jsonObject = new JSONObject(data);
            return jsonObject.optString(KEY_RESULT);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 创建文件播放
     *
     * @param bytes 音频字节
     */
    private void playByte(byte[] bytes) {
        try {
            // 在缓存目录中创建文件
            File tempFile = null;
            try {
                // If the temp file cannot be created, the helper is stopped and nothing plays.
                tempFile = File.createTempFile("temp", ".wav");
                tempFile.deleteOnExit();
            } catch (IOException e) {
                VirtualHumanAudioHelper.stop();
                e.printStackTrace();
                return;
            }
            //保存到文件
            try (FileOutputStream fos = new FileOutputStream(tempFile);
                FileInputStream fis = new FileInputStream(tempFile)) {
                fos.write(bytes);
                MediaPlayer mediaPlayer = VirtualHumanAudioHelper.getMediaPlayer();
                // reset returns the shared player to the idle state that setDataSource requires
                // and drops any clip still playing, so a new clip interrupts the previous one.
                mediaPlayer.reset();
                mediaPlayer.setDataSource(fis.getFD());   //设置数据源
                mediaPlayer.prepare();          //准备播放
                // Muting only sets volume 0 before start, so the clip still runs to completion and
                // H5 still gets audioFinish.
                if (VirtualHumanAudioHelper.isMuted()) {
                    //静音
                    mediaPlayer.setVolume(0, 0);
                }
                mediaPlayer.start();
                // Returning false makes MediaPlayer also call the completion listener after an
                // error, so H5 receives audioFinish in that case too.
                mediaPlayer.setOnErrorListener((mp, what, extra) -> {
                    VirtualHumanAudioHelper.stop();
                    return false;
                });
                mediaPlayer.setOnCompletionListener(mp -> {
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("code", 0);
                        jsonObject.put("audioFinish", true);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    onActionCallBack(jsonObject);
                    ZnkfLog.d("StartVirtualHumanSynthesizeCall",jsonObject.toString());
                });
            }
        } catch (Exception e) {
            // Any exception from writing, preparing or starting lands here and stops the helper;
            // H5 gets no callback then.
            VirtualHumanAudioHelper.stop();
            e.printStackTrace();
        }
    }

    @Override
    public void onEventAction(WebView webView, String eventName, String data) {
        super.onEventAction(webView, eventName, data);
        ZnkfLog.d(TAG, "startVirtualHumanSynthesize invoke success, data = " + data);
        // Each event gets its own thread for decoding and file I/O, so the blocking prepare does
        // not run on the caller's thread.
        new Thread(() -> {
            byte[] audioByte;
            try {
                audioByte = Base64.decode(parseJsMessage(data), Base64.DEFAULT);
            } catch (IllegalArgumentException e) {
                // Not Base64: the clip fails like one that cannot be played.
                VirtualHumanAudioHelper.stop();
                e.printStackTrace();
                return;
            }
            playByte(audioByte);
        }).start();
    }
}
