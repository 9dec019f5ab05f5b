/*
 * Pairs a result list with the keyword it belongs to, both in final fields.
 */
package event;

import java.util.List;

import model.LenovoItem;

/**
 * Suggestions for the typed text, with that text as the keyword.
 */
public class LenovoEvent {

    public final List<LenovoItem> results;
    public final String keyword;

    public LenovoEvent(List<LenovoItem> results, String keyword) {
        this.results = results;
        this.keyword = keyword;
    }
}
