/*
 * Keeps synthesized audio as numbered mp3 files under the app's files directory. It also counts
 * response packets as they arrive, are saved and are handled, measured against the static expected
 * total that SynthesisUtils sets. initAudioDir must run first, because getAudioFile, saveAudioFile
 * and deleteAudioFiles do nothing until the directory is set. onPacketReceived turns a
 * page-relative order into a global file index using currentPage at 12 per page; once every
 * expected packet is handled it clears the sender state and marks synthesis finished. onResult, or
 * a disconnect during synthesis, stops playback, reports an error, deletes the files and resets
 * every counter.
 */
package speech.synthesis;

import android.content.Context;

import com.myhexin.synthesize.library.network.NetworkStatusReceiver;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

import callback.ResultMessage;
import control.ErrorHandler;
import transport.PacketSender;
import listener.NetworkListener;
import state.SynthesisStatus;

public class AudioFileManager implements NetworkListener {

  public static AudioFileManager instance;

  /**
   * 发送音频合成信息包总的个数
   * Note：不一定所有的包都需要保存，超出数量的包会被丢弃
   */
  public static int expectedPacketCount = 0;

  /**
   * 收到的非空音频合成包的个数
   */
  public int receivedPacketCount = 0;

  /**
   * 已保存音频文件的计数，从1开始
   */
  public int savedFileCount = 1;

  /**
   * 已处理音频合成包的个数（无论保存音频合成包成功与否处理过的都算）
   */
  public int handledCount = 0;

  /**
   * 文件存放文件夹
   */
  public File audioDir;

  /**
   * 提示音-控制器
   */
  public ErrorHandler controller;

  /**
   * 拆分后文本的总页数（每页12段）
   */
  public int totalSplitTokenCount = 1;

  /**
   * 当前需要显示的文本所在的页码
   */
  public int currentPage = 1;

  /**
   * Synchronized, so concurrent first calls build only one instance; the constructor registers
   * that instance for network callbacks.
   */
  public static synchronized AudioFileManager getInstance() {
    if (instance == null) {
      instance = new AudioFileManager();
    }
    return instance;
  }

  public AudioFileManager() {
    controller = ErrorHandler.getInstance();
    // 注册网络状态监听
    NetworkStatusReceiver.getInstance().addListener(this);
  }

  /**
   * 取得第index条音频合成语音文件对象
   *
   * @param index 索引
   * @return 语音合成文件对象
   */
  public File getAudioFile(int index) {
    // Returns null until initAudioDir has run; saveAudioFile checks the same condition first, so
    // its own call always gets a file.
    if (!isDirReady()) return null;
    // The file is named by index alone, so index 13 maps to 13.mp3 and a later save under the same
    // index replaces it.
    return new File(audioDir, index + ".mp3");
  }

  /**
   * 保存语音合成的语音
   *
   * @param index   文件编号
   * @param content 文件的字节内容
   */
  public final void saveAudioFile(int index, byte[] content) {
    if (!isDirReady()) return;
    File audioFile = getAudioFile(index);
    // Any old file is removed so that createNewFile can succeed; if creation still fails, nothing
    // is written.
    if (audioFile.exists()) {
      audioFile.delete();
    }
    try {
      boolean createResult = audioFile.createNewFile();
      if (!createResult) {
        return;
      }
      // The first 4 bytes of the packet are dropped, so a 1004-byte packet writes 1000 bytes of
      // audio.
      byte[] audioContents = new byte[content.length - 4];
      System.arraycopy(content, 4, audioContents, 0, audioContents.length);
      // 去掉前4个字节后写入文件
      RandomAccessFile file = new RandomAccessFile(audioFile, "rw");
      file.write(audioContents);
      file.close();
    } catch (IOException e) {
      // Write failures are only printed; onPacketReceived still increments savedFileCount after
      // this call.
      e.printStackTrace();
    }
  }

  /**
   * 初始化音频文件存放目录
   *
   * @param context the {@link Context}
   */
  public void initAudioDir(Context context) {
    // Audio lives in <filesDir>/synthesize/audio.
    String path = context.getFilesDir().getAbsolutePath() + "/synthesize/audio";
    audioDir = new File(path);
    if (!audioDir.exists()) {
      audioDir.mkdirs();
    }
  }

  public void onResult(ResultMessage msg) {
    // 停止当前播放，回调结果后清理文件并重置计数
    controller.stop();
    // Playback stops, the sender state clears and synthesis goes inactive before the error reaches
    // the controller. The files and counters are cleared only afterwards.
    PacketSender.setState(0);
    SynthesisStatus.setActive(false);
    controller.onError(msg.getCode(), msg.getMessage());
    deleteAudioFiles();
    reset();
  }

  /**
   * Empty packets skip saving and notifications but still count toward handledCount. A non-empty
   * packet is saved under (currentPage - 1) * 12 + packageOrder, so packet 3 on page 2 becomes
   * 15.mp3.
   */
  public void onPacketReceived(byte[] content, int packageOrder) {
    SynthesisLog.debug( content.length + "数据包长度");
    if(content.length > 0){
      receivedPacketCount++;

      // packageOrder是当前页内的序号
      SynthesisLog.debug("packageOrder before：" + packageOrder);
      // 根据每页12项计算全局序号
      int realOrder = (currentPage - 1) * 12 + packageOrder;
      SynthesisLog.debug("收到语音数据包：" + receivedPacketCount);
      SynthesisLog.debug("packageOrder after：" + realOrder);

      // Global order 1 occurs only for the first packet of page 1, so leftover files from an
      // earlier run are cleared then and never on later pages.
      if (realOrder == 1) {
        //第一个包到达时先清空旧文件
        deleteAudioFiles();
      }

      // Fires on the first packet of every page, including page 1.
      if (packageOrder == 1) {
        //页内第一个包到达
        controller.onPageStart();
      }

      //只保存不超过期望数量的包
      if (shouldSavePacket()) {
        // Saving is skipped once more non-empty packets arrive than expected, but the packet is
        // still counted as handled below.
        saveAudioFile(realOrder, content);
        savedFileCount++;
      }

      // Runs after the save attempt and passes the expected total for the whole text.
      if (realOrder == 1 && controller != null) { // 第一个包保存后发通知
        controller.onFirstPacket(expectedPacketCount);
      }

      // True once savedFileCount has been incremented exactly expectedPacketCount times.
      if (isAllProcessed()) {
        SynthesisLog.verbose("处理的数据包数量：" + (savedFileCount - 1));
      }
    }

    // Completion uses ==, so it triggers only once per run, even if more packets arrive before
    // reset.
    handledCount++;

    // 所有包都已处理时重置状态
    if (handledCount == expectedPacketCount) {
      SynthesisLog.verbose("接收到数据包的数量：" + handledCount);
      PacketSender.setState(0);
      ErrorHandler.getInstance().setFinished(true);
      SynthesisStatus.setActive(false);
    }
  }

  public void setTotalSplitTokenCount(int totalSplitTokenCount) {
    this.totalSplitTokenCount = totalSplitTokenCount;
    SynthesisLog.error("setTotalSpiltTokenCount mTotalSpiltTokenCount -> " + this.totalSplitTokenCount);
  }

  /**
   * expectedPacketCount is static, so this also clears the total that SynthesisUtils stores and
   * TextPager reads.
   */
  public void reset() {
    expectedPacketCount = 0;
    receivedPacketCount = 0;
    savedFileCount = 1;
    handledCount = 0;
    totalSplitTokenCount = 1;
    currentPage = 1;
  }

  /**
   * Removes every file in the audio directory, not only ones written by saveAudioFile.
   */
  public void deleteAudioFiles() {
    if (!isDirReady()) return;
    SynthesisLog.debug("deleteAudioFiles");
    File[] files = audioDir.listFiles();
    for (File file : files) {
      if (file.exists()) {
        file.delete();
      }
    }
  }

  /**
   * Pages only move forward here; reset is what returns them to 1.
   */
  public synchronized void advancePage() {
    currentPage++;
  }

  public int getTotalSplitTokenCount() {
    return totalSplitTokenCount;
  }

  public int getCurrentPage() {
    return currentPage;
  }

  /**
   * 判断文件夹有无初始化
   *
   * @return true->正常状态可以操作；false->非正常状态不可以操作
   */
  public final boolean isDirReady() {
    if (audioDir == null) {
      SynthesisLog.error("wav 文件路径未初始化");
      return false;
    }
    return true;
  }

  @Override
  public void onNetworkConnected() {
    // do nothing
  }

  @Override
  public void onNetworkDisconnected() {
    SynthesisLog.error("语音合成--网络连接已断开");
    // 判断当前状态为合成状态，并停止
    if (handledCount < expectedPacketCount) {
      SynthesisLog.error("语音合成--停止播放");
      controller.stop();
      // Reports error code -2001 together with the network-unavailable message.
      controller.onError(-2001, "网络状态不可用");
      SynthesisStatus.setActive(false);
      deleteAudioFiles();
      reset();
    }
  }

  public final boolean isAllProcessed() {
    // savedFileCount starts at 1, so with 5 expected packets this is true after the fifth save,
    // when the count reaches 6.
    return savedFileCount == expectedPacketCount + 1;
  }

  public final boolean shouldSavePacket() {
    // With 3 expected packets, a fourth non-empty packet makes receivedPacketCount 4, so it is not
    // saved.
    return receivedPacketCount <= expectedPacketCount && savedFileCount <= expectedPacketCount;
  }
}
