/*
 * Adds no state; code, content and filtered content go straight to RecognitionResult.
 */
package bean;

import voice.RecognitionResult;

/**
 * Final result of one recognition, as the recognition service hands it over.
 */
public class RecognizeResult extends RecognitionResult {

    public RecognizeResult(int code, String content, String filteredContent) {
        super(code, content, filteredContent);
    }
}
