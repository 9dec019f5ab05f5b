/*
 * The callbacks cover streamed partial text, the final result, and failures with a code and
 * message.
 */
package callback;

import bean.RecognizeResult;

/**
 * Results the recognition service returns for the uploaded audio.
 */
public interface ResultListener {
    void onPartialResult(String content);

    void onResult(RecognizeResult result);

    void onError(int errorCode, String errorMessage);
}
