/*
 * Wrapper around a list of BottomTag items, held in a final field.
 */
package event;

import java.util.List;

import model.BottomTag;

/**
 * The bottom tags the page recommends.
 */
public class RecommendTagEvent {

    public final List<BottomTag> tags;

    public RecommendTagEvent(List<BottomTag> tags) {
        this.tags = tags;
    }
}
