package subtitle;

import yb.h0_2;

/**
 * Empty interface; its only content is the h0_2 annotation.
 */
@h0_2
public interface CueMarker {
}
