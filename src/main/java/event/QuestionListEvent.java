/*
 * Event whose list reference is fixed when it is constructed.
 */
package event;

import java.util.List;

import model.QuestionItem;

/**
 * The questions the user asked before.
 */
public class QuestionListEvent {

    public final List<QuestionItem> questions;

    public QuestionListEvent(List<QuestionItem> questions) {
        this.questions = questions;
    }
}
