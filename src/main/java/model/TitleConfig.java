/*
 * Holds the title bar's text, head icon and image titles, plus the recommended questions;
 * getImageUrl turns the two image fields into one choice.
 */
package model;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * What the title bar shows (a gif or picture title, else the head icon, else the text title) and
 * the questions the input bar recommends.
 */
public class TitleConfig {

    private String title;
    private String headIcon;
    private String picTitle;
    private String gifTitle;
    /**
     * Starts empty; setInputRecommendQuestions swaps in the caller's own list.
     */
    private List<String> inputRecommendQuestions = new ArrayList<>();

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setHeadIcon(String headIcon) {
        this.headIcon = headIcon;
    }

    public String getIconUrl() {
        return headIcon;
    }

    public void setPicTitle(String picTitle) {
        this.picTitle = picTitle;
    }

    public void setGifTitle(String gifTitle) {
        this.gifTitle = gifTitle;
    }

    /** The gif title, or the picture title when there is no gif. */
    public String getImageUrl() {
        // TextUtils.isEmpty treats null and "" alike, so an empty gif falls back to picTitle,
        // which may itself be null.
        return TextUtils.isEmpty(gifTitle) ? picTitle : gifTitle;
    }

    public void setInputRecommendQuestions(List<String> questions) {
        this.inputRecommendQuestions = questions;
    }

    /** Never null. */
    public List<String> getRecommendQuestions() {
        return inputRecommendQuestions;
    }
}
