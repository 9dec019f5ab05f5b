/*
 * Declares an empty marker interface carrying the ExperimentalMarker annotation.
 */
package app.marker;

import annotation.ExperimentalMarker;

@ExperimentalMarker
public interface ChartMarker {
}
