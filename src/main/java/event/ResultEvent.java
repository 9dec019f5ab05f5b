/*
 * Carries one recognition result to bus subscribers; the field is fixed once built.
 */
package event;

import voice.RecognitionResult;

/**
 * A recognition result: partial, final, or sent to the page.
 */
public class ResultEvent {

    public final RecognitionResult result;

    public ResultEvent(RecognitionResult result) {
        this.result = result;
    }
}
