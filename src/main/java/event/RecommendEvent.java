/*
 * Wrapper around one TitleConfig, held in a final field.
 */
package event;

import model.TitleConfig;

/**
 * The title bar's config, with the recommended questions for the input bar.
 */
public class RecommendEvent {

    public final TitleConfig data;

    public RecommendEvent(TitleConfig data) {
        this.data = data;
    }
}
