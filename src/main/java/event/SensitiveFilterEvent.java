/*
 * Carries the sensitive-word filter's answer for one question to bus subscribers.
 */
package event;

import model.SensitiveFilterResult;

public class SensitiveFilterEvent {

    public final SensitiveFilterResult result;

    public SensitiveFilterEvent(SensitiveFilterResult result) {
        this.result = result;
    }
}
