/*
 * Declares the callbacks of one recognition: recording start and stop, partial text while
 * speaking, then a final result or an error.
 */
package api;

import bean.RecognizeResult;

/**
 * Results and state of a recognition, called on the main thread.
 */
public interface RecognizeListener {
    void onResult(RecognizeResult result);

    void onPartialResult(String content);

    /**
     * @param code 21 leading silence, 22 trailing silence, 23 speech timeout, 24 stopped by the
     *             user, 25 silence detection failed to start
     */
    void onRecordStop(int code);

    void onRecordStart();

    void onError(int errorCode, String errorMessage);
}
