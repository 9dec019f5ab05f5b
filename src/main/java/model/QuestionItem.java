/*
 * Holds one past question for a list that can be ticked; checked starts false, so every item
 * begins unticked.
 */
package model;

/**
 * A question the user asked before, and whether it is ticked in the list.
 */
public class QuestionItem {

    private String id;
    private String question;
    private String source;
    private String userId;
    private boolean checked;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
