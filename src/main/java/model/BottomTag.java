/*
 * Holds one bottom tag and its sub-tags as plain fields with getters and setters. Several getters
 * read the same field under another name, so code that reads a tag may use any of them.
 */
package model;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A bottom tag the page recommends. Model (type) "1" sends its question; "2" opens its sub-tags.
 */
public class BottomTag {

    private String labelModel;
    private String labelName;
    private String question;
    private String isDelete;
    private String redPoint;
    private String id;
    private String orderId;
    private int entranceId;
    private JSONObject addInfo;
    private String reported = "0";
    /**
     * The list is final and has no setter, so the same list lives as long as the tag.
     */
    private final List<SubTag> subTags = new ArrayList<>();

    public String getLabelModel() {
        return labelModel;
    }

    public void setLabelModel(String labelModel) {
        this.labelModel = labelModel;
    }

    /**
     * Reads labelModel, so it always agrees with getLabelModel.
     */
    public String getType() {
        return labelModel;
    }

    public String getLabelName() {
        return labelName;
    }

    public void setLabelName(String labelName) {
        this.labelName = labelName;
    }

    /** The label, as the tag shows it. */
    public String getContent() {
        // Returns the same value as getLabelName and getName.
        return labelName;
    }

    public String getName() {
        return labelName;
    }

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public String getIsDelete() {
        return isDelete;
    }

    public void setIsDelete(String isDelete) {
        this.isDelete = isDelete;
    }

    public void setRedPoint(String redPoint) {
        this.redPoint = redPoint;
    }

    /** "0" shows the red dot. */
    public String getReadFlag() {
        // Reads redPoint, the field that setRedPoint writes.
        return redPoint;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getStatisticsId() {
        // Returns the tag's id under the name used for statistics.
        return id;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setEntranceId(int entranceId) {
        this.entranceId = entranceId;
    }

    public JSONObject getAddInfo() {
        return addInfo;
    }

    public void setAddInfo(JSONObject addInfo) {
        this.addInfo = addInfo;
    }

    /** "0" until the tap has been reported. */
    public String getReported() {
        return reported;
    }

    public void setReported(String reported) {
        this.reported = reported;
    }

    /** Never null; the parser adds to it. */
    public List<SubTag> getSubTags() {
        return subTags;
    }

    /**
     * A second-level entry under a type "2" tag, with its own question, label and extra JSON.
     */
    public static class SubTag {

        private String question;
        private String sublabelName;
        private JSONObject addInfo;

        public String getQuestion() {
            return question;
        }

        public void setQuestion(String question) {
            this.question = question;
        }

        public String getSubLabelName() {
            return sublabelName;
        }

        /**
         * The setter is spelled with a lower-case l while the getter is getSubLabelName; both work
         * on sublabelName.
         */
        public void setSublabelName(String sublabelName) {
            this.sublabelName = sublabelName;
        }

        public JSONObject getAddInfo() {
            return addInfo;
        }

        public void setAddInfo(JSONObject addInfo) {
            this.addInfo = addInfo;
        }
    }
}
