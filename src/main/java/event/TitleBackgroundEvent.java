/*
 * Carries the two bar background image URLs to subscribers; the constructor checks neither, so
 * either may be null.
 */
package event;

/**
 * The title bar's background image (imageUrl) and the bottom bar's.
 */
public class TitleBackgroundEvent {

    public final String imageUrl;
    public final String bottomImageUrl;

    public TitleBackgroundEvent(String imageUrl, String bottomImageUrl) {
        this.imageUrl = imageUrl;
        this.bottomImageUrl = bottomImageUrl;
    }
}
