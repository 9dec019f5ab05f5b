/*
 * Holds the two bar background image URLs as they were set; both are null until then.
 */
package model;

/**
 * Background images of the title bar (top) and the bottom bar.
 */
public class TitleBackground {

    private String topBgImg;
    private String bottomBgImg;

    public String getTopBgImg() {
        return topBgImg;
    }

    public void setTopBgImg(String topBgImg) {
        this.topBgImg = topBgImg;
    }

    public String getBottomBgImg() {
        return bottomBgImg;
    }

    public void setBottomBgImg(String bottomBgImg) {
        this.bottomBgImg = bottomBgImg;
    }
}
