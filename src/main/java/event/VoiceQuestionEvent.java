/*
 * Hands a deletion request to subscribers; both strings are set once and never change.
 */
package event;

/**
 * Questions picked for deletion: their ids and texts, each joined into one string.
 */
public class VoiceQuestionEvent {

    public final String id;
    public final String question;

    public VoiceQuestionEvent(String id, String question) {
        this.id = id;
        this.question = question;
    }
}
