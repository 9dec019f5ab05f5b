/*
 * Holds a question that was not understood, its title and icon, the types offered to pick from,
 * and which of them was picked. getEntries and getTypes return the same list, and select only
 * records an index into it.
 */
package model;

import java.util.ArrayList;
import java.util.List;

/**
 * A question the assistant did not understand, with the types offered to pick from. No type is
 * picked (-1) until {@link #select(int)}.
 */
public class QuestionData {

    private String question;
    private String titleContent;
    private String titleImageUrl;
    /**
     * Starts empty; setSelectList takes the caller's list itself, so later changes to that list
     * show here too.
     */
    private List<Entry> selectList = new ArrayList<>();
    /**
     * select stores any int without checking it, so check the bounds before indexing the list with
     * it.
     */
    private int selectedIndex = -1;

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public void setTitleContent(String titleContent) {
        this.titleContent = titleContent;
    }

    public String getTitle() {
        return titleContent;
    }

    public void setTitleImageUrl(String titleImageUrl) {
        this.titleImageUrl = titleImageUrl;
    }

    public String getIconUrl() {
        return titleImageUrl;
    }

    public void setSelectList(List<Entry> selectList) {
        this.selectList = selectList;
    }

    public List<Entry> getEntries() {
        return selectList;
    }

    public List<Entry> getTypes() {
        return selectList;
    }

    public void select(int index) {
        this.selectedIndex = index;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    /**
     * One type that can be picked: a type code, its text (getContent) and its image (getIcon).
     */
    public static class Entry {

        private String type;
        private String text;
        private String image;

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public void setText(String text) {
            this.text = text;
        }

        public String getContent() {
            return text;
        }

        public void setImage(String image) {
            this.image = image;
        }

        public String getIcon() {
            return image;
        }
    }
}
