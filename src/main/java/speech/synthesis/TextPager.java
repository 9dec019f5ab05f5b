/*
 * Holds the full array of regrouped chunks and hands out one page of up to 12 at a time. The page
 * number and the expected total live in AudioFileManager. getCurrentSendTexts reads both, so
 * setTexts and the expected count must be set before it runs.
 */
package speech.synthesis;

public class TextPager {
  public static TextPager instance;

  public static TextPager getInstance() {
    if (instance == null) {
      // The instance is created on the first call, under a lock on the class.
      synchronized (TextPager.class) {
        if (instance == null) {
          instance = new TextPager();
        }
      }
    }
    return instance;
  }

  public String[] texts;

  public void setTexts(String[] texts) {
    this.texts = texts;
    // The page count rounds up: 24 chunks give 2 pages and 25 give 3.
    if (this.texts.length % 12 == 0) {
      /*
       * 每页发送12段文本，总页数按12向上取整
       * */
      AudioFileManager.getInstance()
          .setTotalSplitTokenCount(texts.length / 12);
    } else {
      AudioFileManager.getInstance()
          .setTotalSplitTokenCount(texts.length / 12 + 1);
    }
  }

  public String[] getCurrentSendTexts() {
    int currNeedSendLength = AudioFileManager.expectedPacketCount;
    // With 30 expected packets, page 1 gets 12 and page 3 gets 30 - 24 = 6; a total of 12 or fewer
    // is sent whole.
    if (AudioFileManager.expectedPacketCount > 12) {
      if (AudioFileManager.expectedPacketCount > AudioFileManager.getInstance()
          .getCurrentPage() * 12) {
        currNeedSendLength = 12;
      } else {
        currNeedSendLength = AudioFileManager.expectedPacketCount
                - (AudioFileManager.getInstance().getCurrentPage() - 1) * 12;
      }
    }

    SynthesisLog.error("getCurrSendTextArray currNeedSendLength -> " +
            currNeedSendLength);

    String[] texts = new String[currNeedSendLength];
    // With more than 12 stored chunks, copying starts at offset (page - 1) * 12; otherwise it
    // starts at 0.
    if (this.texts.length > 12) {
      int i = (AudioFileManager.getInstance().getCurrentPage() - 1) * 12;
      if (i < 0) { // 页码异常时从0开始
        SynthesisLog.error("getCurrSendTextArray i < 0 -> " + i);
        i = 0;
      }
      SynthesisLog.error("getCurrSendTextArray i -> " + i);
      for (int k = 0; k < currNeedSendLength; k++, i++) {
        texts[k] = this.texts[i];
      }
    } else {
      for (int k = 0; k < currNeedSendLength; k++) {
        texts[k] = this.texts[k];
      }
    }
    return texts;
  }
}
