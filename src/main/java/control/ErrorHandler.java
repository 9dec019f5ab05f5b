/*
 * Singleton state machine for one synthesis playback. onServiceStarted sets playing, and
 * onFirstPacket resets the counters and posts playNext. From then on playNext drives itself
 * through handler reposts and through the MediaPlayer completion and error listeners. The counters
 * change under the instance lock, while playing and finished are volatile flags set from other
 * threads. stop clears playing and the pending posts, so any later playNext returns at once.
 */
package control;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

import java.io.File;

import callback.SynthesisCallback;
import speech.synthesis.AudioFileManager;
import speech.synthesis.SynthesisLog;
import synthesis.session.SynthesisEntry;

/**
 * 语音合成的播放控制器：按序号依次播放 AudioFileManager 保存的 1.mp3、2.mp3……，
 * 文件尚未保存时等待；一页播完且还有下一页时请求下一页；结束或出错时通知合成回调。
 * MediaPlayer 与回调都在主线程上运行。
 */
public class ErrorHandler {

    /** 等待下一个音频文件时的检查间隔（毫秒） */
    public static final long WAIT_INTERVAL = 100L;

    public static ErrorHandler instance;

    /**
     * Bound to the main looper, so every post and postDelayed here, including the retries of
     * playNext, runs on the main thread.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    public Context context;
    public MediaPlayer player;
    /** 正在播放的文件序号，0 表示尚未开始 */
    public int playIndex;
    /** 整段文本的音频包总数 */
    public int expectedCount;
    /** 已请求的最大页码 */
    public int requestedPage;
    /** 所有音频包都已处理 */
    public volatile boolean finished;
    /** 从开始合成到播放完毕、停止或出错 */
    public volatile boolean playing;

    public static synchronized ErrorHandler getInstance() {
        if (instance == null) {
            instance = new ErrorHandler();
        }
        return instance;
    }

    /**
     * 翻页时重新发起合成要用的上下文
     */
    public void setContext(Context context) {
        // Keeping the application context means the static singleton holds no activity.
        this.context = context.getApplicationContext();
    }

    /**
     * 已把合成请求交给通讯服务
     */
    public void onServiceStarted() {
        playing = true;
    }

    /**
     * 一页的第一个音频包已到达
     */
    public void onPageStart() {
        SynthesisLog.debug("语音合成--第" + AudioFileManager.getInstance().getCurrentPage() + "页开始");
    }

    /**
     * 第一个音频包已保存，开始按序播放（stop 之后不再播放）
     *
     * @param expectedCount 整段文本的音频包总数
     */
    public void onFirstPacket(int expectedCount) {
        synchronized (this) {
            this.expectedCount = expectedCount;
            playIndex = 0;
            requestedPage = 1;
        }
        // Posted rather than called, so playback starts on the main thread whichever thread
        // delivered the first packet.
        handler.post(this::playNext);
    }

    public void setFinished(boolean finished) {
        this.finished = finished;
    }

    public boolean isPlaying() {
        return playing;
    }

    /**
     * 停止播放并释放播放器
     */
    public synchronized void stop() {
        playing = false;
        // Dropping all pending posts also cancels a playNext that is waiting for the next file.
        handler.removeCallbacksAndMessages(null);
        if (player != null) {
            player.release();
            player = null;
        }
    }

    /**
     * 结束本次合成，在主线程上把错误交给合成回调
     */
    public void onError(final int code, final String message) {
        SynthesisLog.error("语音合成--错误 " + code + " " + message);
        playing = false;
        final SynthesisCallback callback = SynthesisEntry.getInstance().getCallback();
        if (callback != null) {
            handler.post(() -> callback.onError(code, message));
        }
    }

    /**
     * 播放下一个文件；文件未到时稍后再查，一页结束时请求下一页
     */
    public synchronized void playNext() {
        // After stop or an error, playing is false and the chain of reposts ends here.
        if (!playing) {
            return;
        }
        AudioFileManager manager = AudioFileManager.getInstance();
        int next = playIndex + 1;
        // Once every expected file has been played, onFinish is reported only if finished is also
        // set.
        if (next > expectedCount) {
            if (finished) {
                release();
                playing = false;
                SynthesisCallback callback = SynthesisEntry.getInstance().getCallback();
                if (callback != null) {
                    callback.onFinish();
                }
            }
            return;
        }
        // Twelve files make one page: next 1 to 12 is page 1, next 13 gives 12/12 + 1 = 2, and
        // next 25 gives 3.
        int page = (next - 1) / 12 + 1;
        // requestedPage makes this request once per page, when the page's first file is reached,
        // and never past getTotalSplitTokenCount().
        if (page > requestedPage && page <= manager.getTotalSplitTokenCount()) {
            // 上一页已播完，请求下一页
            requestedPage = page;
            SynthesisEntry entry = SynthesisEntry.getInstance();
            entry.startSynthesis(context, entry.getToken(), entry.getCallback(), true);
        }
        File file = manager.getAudioFile(next);
        // A file is played only when savedFileCount is above next or all packets are done;
        // otherwise the same index is checked again after 100 ms.
        if (file == null || (manager.savedFileCount <= next && !finished)) {
            handler.postDelayed(this::playNext, WAIT_INTERVAL);
            return;
        }
        // playIndex advances before the file is checked, so a missing file is skipped by the
        // recursive call instead of being retried.
        playIndex = next;
        if (!file.exists()) {
            playNext();
            return;
        }
        try {
            // One player is created on first use and reused for every file. Its listeners move on
            // to the next file on completion and on a playback error, and return true to mark the
            // error handled.
            if (player == null) {
                player = new MediaPlayer();
                player.setOnCompletionListener(mp -> playNext());
                player.setOnErrorListener((mp, what, extra) -> {
                    playNext();
                    return true;
                });
            }
            // reset returns the reused player to idle so that a new data source can be set.
            player.reset();
            player.setDataSource(file.getAbsolutePath());
            player.prepare();
            player.start();
        } catch (Exception e) {
            SynthesisLog.error("语音合成--播放失败 " + file + " " + e);
            // A file that fails to prepare or start is skipped on the next turn of the main
            // thread.
            handler.post(this::playNext);
        }
    }

    /**
     * Releases only the player; unlike stop, it leaves playing and the pending posts as they are.
     */
    public final void release() {
        if (player != null) {
            player.release();
            player = null;
        }
    }
}
