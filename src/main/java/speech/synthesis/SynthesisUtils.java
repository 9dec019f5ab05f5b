/*
 * Prepares text for network synthesis. It counts the packets the text needs, splits it at
 * punctuation, merges short pieces up to 50 characters and cuts pieces over 100 into 100-character
 * chunks, then sends one page of up to 12 chunks through PacketSender with a session request.
 * countPackets and regroupSegments walk the same pieces with the same thresholds. regroupSegments
 * sizes its output from AudioFileManager.expectedPacketCount, so synthesize stores the count
 * before regrouping. A page-change call only advances the page in AudioFileManager and sends the
 * next slice that TextPager holds.
 */
package speech.synthesis;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import control.ErrorHandler;
import packet.PacketBuilder;
import callback.SynthesisCallback;
import transport.PacketSender;

/**
 * 语音合成技术辅助类
 */
public class SynthesisUtils {
    /**
     * 语音合成
     *
     * @param text 合成的文字内容
     * @param callback 合成回调
     * @param speed 发送时附带的参数
     * @param isUserChange 为true时只翻到下一页，不重新拆分文本
     */
    public static void synthesize(String text, SynthesisCallback callback, int speed, boolean isUserChange) {

        // Clears the finished flag; onPacketReceived sets it again after all expected packets are
        // handled.
        ErrorHandler.getInstance().setFinished(false);

        //会话请求包
        byte[] byteSession = PacketBuilder.buildRequest(PacketBuilder.CMD_SYNTHESIZE);

        //对要合成的字符串进行预处理
        text = text.trim();
        // Trimming comes first, so the packet count and the under-50 check both measure text
        // without surrounding whitespace.
        SynthesisLog.verbose("获得文本长度为：" + text.length());

        //计算包数
        int currentPackageCount = countPackets(text);
        SynthesisLog.verbose("认为要发送的数据包的数量：" + currentPackageCount);
        int textLength = text.length();

        /*
        * 翻页时只推进页码，否则重新记录总包数并拆分文本
        * */
        if (isUserChange) {
            // A page change leaves both the expected total and the stored chunks untouched; only
            // the slice returned below moves.
            AudioFileManager.getInstance().advancePage();
        } else {
            // Must come before regroupSegments, which allocates its result array from this value.
            AudioFileManager.expectedPacketCount = currentPackageCount;
            TextPager.getInstance().setTexts(regroupSegments(splitBySentence(text)));
        }

        String[] textSplit = TextPager.getInstance().getCurrentSendTexts();

        // Holds at most 12 chunks, taken from the stored array at the current page.
        SynthesisLog.verbose("拆分数组的长度：" + textSplit.length);
        int packCount = textSplit.length;

        SynthesisLog.verbose("实际要发送的数据包的数量：" + packCount);
        //文本过短时整段作为一个包发送
        if (textLength < 50) {
            // Text under 50 characters goes out whole as token 1, bypassing the split array, and
            // the method returns.
            byte[] byteToken = PacketBuilder.buildTokenPacket(1, packCount, callback, text);
            PacketSender.send(byteSession, byteToken, speed);
            return;
        }
        for (int i = 0; i < packCount; i++) {
            // Tokens are numbered from 1 within the page; AudioFileManager adds (page - 1) * 12,
            // so the first token on page 2 is saved as file 13.
            byte[] byteToken = PacketBuilder.buildTokenPacket(i + 1, packCount, callback, textSplit[i]);
            PacketSender.send(byteSession, byteToken, speed);
        }
    }

    /**
     * 网络状态检测
     *
     * @param context 上下文
     * @return true网络已连接/false网络未连接
     */
    public static boolean isNetworkAvailable(Context context) {
        // Returns true only when the connectivity service exists and its active network reports
        // connected.
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

            if (networkInfo != null && networkInfo.isConnected()) {
                return true;
            }
        }
        return false;
    }

    /**
     * 250 characters give 3 parts: [0,100), [100,200) and [200,250). An exact multiple of 100,
     * such as 200, yields a trailing empty string.
     */
    public static String[] splitTextInChunks(String text) {
        int num = text.length() / 100 + 1;
        String[] splitTexts = new String[num];
        for (int i = 0; i < num; i++) {
            if (i != num - 1) {
                splitTexts[i] = text.substring(i * 100, (i + 1) * 100);
            } else {
                splitTexts[i] = text.substring(i * 100, text.length());
            }
        }
        return splitTexts;
    }

    /**
     * The result length is expectedPacketCount; any slots not filled stay null.
     */
    public static String[] regroupSegments(String[] segments) {
        String[] splitSegments = new String[AudioFileManager.expectedPacketCount];

        StringBuffer buffer = new StringBuffer();
        int currentPosition = 0;
        for (int i = 0; i < segments.length; i++) {
            // A lone delimiter piece is appended to the buffer without closing it.
            if (isPunctuation(segments[i])) {
                buffer.append(segments[i]);
                continue;
            }
            // The buffer is flushed, then the piece is cut into 100-character chunks and all but
            // the last are emitted. A 230-character piece emits two chunks and keeps 30 characters
            // in the buffer to merge with what follows.
            if (segments[i].length() > 100) {
                if (buffer.length() != 0) {
                    SynthesisLog.verbose(buffer.toString());
                    splitSegments[currentPosition] = buffer.toString();
                    buffer.setLength(0);
                    currentPosition++;
                }

                buffer.append(segments[i]);
                String[] result = splitTextInChunks(buffer.toString());
                for (int j = 0; j < result.length; j++) {
                    if (j != result.length - 1) {
                        SynthesisLog.verbose(result[j]);
                        splitSegments[currentPosition] = result[j];
                        currentPosition++;
                    } else {
                        buffer.setLength(0);
                        buffer.append(result[j]);
                    }
                }
            } else if (segments[i].length() < 50) {
                // Short pieces join the buffer while its total stays within 50. With 40 buffered
                // and a 15-character piece, the 40 are emitted and the 15 start a new buffer.
                if (buffer.length() < 50 && buffer.length() + segments[i].length() <= 50) {
                    buffer.append(segments[i]);
                } else {
                    SynthesisLog.verbose(buffer.toString());
                    splitSegments[currentPosition] = buffer.toString();
                    buffer.setLength(0);
                    buffer.append(segments[i]);
                    currentPosition++;
                }
            } else {
                // A 50–100 character piece forces any buffered text out and then waits in the
                // buffer itself; with an empty buffer it is emitted at once.
                if (buffer.length() != 0) {
                    SynthesisLog.verbose(buffer.toString());
                    splitSegments[currentPosition] = buffer.toString();
                    buffer.setLength(0);
                    buffer.append(segments[i]);
                } else {
                    buffer.append(segments[i]);
                    SynthesisLog.verbose(buffer.toString());
                    splitSegments[currentPosition] = buffer.toString();
                    buffer.setLength(0);
                }
                currentPosition++;
            }

            // After the last piece, whatever remains in the buffer becomes the final entry.
            if (i == segments.length - 1) {
                if (buffer.length() != 0) {
                    SynthesisLog.verbose(buffer.toString());
                    splitSegments[currentPosition] = buffer.toString();
                    buffer.setLength(0);
                }
            }
        }

        return splitSegments;
    }

    /**
     * Null or empty text gives an empty array. Each split piece gets the i-th matched delimiter
     * back, so "a，，b" becomes "a，", "，", "b". Trailing empty pieces are dropped by String.split.
     */
    public static String[] splitBySentence(String text) {
        if (!TextUtils.isEmpty(text)) {
            Pattern pattern = Pattern.compile("[?;!，。？！； ]");

            Matcher matcher = pattern.matcher(text);
            String[] strings = pattern.split(text);
            if (strings.length > 0) {
                for (int i = 0; i < strings.length; i++) {
                    if (matcher.find()) {
                        strings[i] = strings[i] + matcher.group();
                    }
                }
            }

            return strings;
        } else {
            return new String[0];
        }
    }

    /**
     * Mirrors regroupSegments without building strings; segmentCount stands for the characters
     * held in the buffer. Pieces of 30 and 30 give 2, since 30 + 30 exceeds 50.
     */
    public static int countPackets(String text) {
        if (text.length() < 50) {
            return 1;
        }

        String[] sentencesArray = splitBySentence(text);
        int currentPackageCount = 0;
        int segmentCount = 0; // 段落的长度取决于标点位置，可能片段较小，所以预留计数用于累加
        for (int i = 0; i < sentencesArray.length; i++) {
            // Adds 1 for the single delimiter character that regroupSegments appends to its
            // buffer.
            if (isPunctuation(sentencesArray[i])) {
                segmentCount++;
                continue;
            }
            if (sentencesArray[i].length() > 100) {
                if (segmentCount != 0) {
                    currentPackageCount++;
                    segmentCount = 0;
                }
                // A 230-character piece adds 2 packets and carries 30 characters forward.
                currentPackageCount += sentencesArray[i].length() / 100;
                segmentCount += sentencesArray[i].length() % 100;
            } else if (sentencesArray[i].length() >= 50) {
                if (segmentCount != 0) {
                    currentPackageCount++;
                    segmentCount = sentencesArray[i].length();
                } else {
                    currentPackageCount++;
                }
            } else {
                if (segmentCount >= 50 || segmentCount + sentencesArray[i].length() > 50) {
                    currentPackageCount++;
                    segmentCount = sentencesArray[i].length();
                } else {
                    segmentCount += sentencesArray[i].length();
                }
            }

            // Any carried characters after the last piece make one more packet.
            if (i == sentencesArray.length - 1) {
                if (segmentCount != 0) {
                    currentPackageCount++;
                    segmentCount = 0;
                }
            }
        }

        return currentPackageCount;
    }

    /**
     * True only when the whole string is a single delimiter, as produced between two consecutive
     * delimiters in splitBySentence.
     */
    public static boolean isPunctuation(String s) {
        return "，".equals(s) || "。".equals(s) || "！".equals(s) || "!".equals(s)
                || "?".equals(s) || "？".equals(s) || "；".equals(s) || ";".equals(s)
                || " ".equals(s);
    }

    /**
     * 根据合成引擎编号返回引擎名称
     *
     * @return 引擎名称，未知编号返回空串
     */
    public static String getEngineName(int engineId) {
        // Only engine 0 has a name; every other id returns an empty string.
        if (engineId == 0) {
            return "语音合成";
        } else {
            return "";
        }
    }
}
