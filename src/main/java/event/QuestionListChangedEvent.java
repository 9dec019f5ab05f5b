/*
 * Event wrapping one QuestionData object in a final field.
 */
package event;

import model.QuestionData;

public class QuestionListChangedEvent {

    public final QuestionData questionData;

    public QuestionListChangedEvent(QuestionData questionData) {
        this.questionData = questionData;
    }
}
