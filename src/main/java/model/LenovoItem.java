/*
 * Holds one suggestion for the typed text; outside this class only the suggested text can be read
 * back, and the other fields are written through setters.
 */
package model;

/**
 * One suggestion for the typed text.
 */
public class LenovoItem {

    private String drooping;
    private String lenovoText;
    private String standardNo;
    private String standardText;
    private String directModel;
    /**
     * Stays 0.0 until setScore runs.
     */
    private double score;

    public void setDrooping(String drooping) {
        this.drooping = drooping;
    }

    public void setLenovoText(String lenovoText) {
        this.lenovoText = lenovoText;
    }

    /** The suggested text shown in the list. */
    public String getText() {
        return lenovoText;
    }

    public void setStandardNo(String standardNo) {
        this.standardNo = standardNo;
    }

    public void setStandardText(String standardText) {
        this.standardText = standardText;
    }

    public void setDirectModel(String directModel) {
        this.directModel = directModel;
    }

    public void setScore(double score) {
        this.score = score;
    }
}
