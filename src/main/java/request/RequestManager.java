/*
 * Tracks the request phase of one recognition in a static field; only phase 1 lets a partial
 * result be asked for.
 */
package request;

import com.myhexin.recognize.library.session.CommunicationService;

/**
 * State of the requests of one recognition to the recognition service: 0 idle, 1 audio being
 * sent (partial results are asked for), 2 audio finished (the final result is awaited).
 */
public final class RequestManager {
    /**
     * Marked volatile so a state set on one thread is seen at once by the others.
     */
    public static volatile int state;

    public static void setState(int newState) {
        state = newState;
    }

    public static void finish() {
        state = 2;
    }

    public static void requestInstantResult() {
        if (state == 1) {
            // Outside state 1 the call does nothing, so no partial result is asked for after
            // finish or a token timeout.
            CommunicationService.getInstance().requestPartialResult();
        }
    }

    public static void onTokenTimeout() {
        state = 0;
    }
}
