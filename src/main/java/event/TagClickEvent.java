/*
 * Carries a bottom-tag tap to subscribers; which constructor ran shows in the fields.
 */
package event;

import model.BottomTag;

/**
 * A tapped bottom tag at its position, or a tapped sub-tag with the tag it belongs to.
 */
public class TagClickEvent {

    public final int position;
    public final BottomTag tag;
    public final BottomTag.SubTag item;

    /**
     * A main-tag tap leaves item null, so a non-null item marks a sub-tag tap.
     */
    public TagClickEvent(int position, BottomTag tag) {
        this.position = position;
        this.tag = tag;
        this.item = null;
    }

    public TagClickEvent(BottomTag label, BottomTag.SubTag item) {
        // A sub-tag tap carries -1 as position, so only main-tag taps hold a real index.
        this.position = -1;
        this.tag = label;
        this.item = item;
    }

    public BottomTag getLabel() {
        return tag;
    }
}
