/*
 * Immutable cue with a line position and a line type. To change one, buildUpon copies its values
 * into a Builder; setLine edits the copy and build turns it into a new Cue, leaving the original
 * as it was.
 */
package subtitle;

/**
 * A subtitle cue, placed on a line. A line of -Float.MAX_VALUE means unset.
 */
public class Cue {

    /** Line position. */
    public final float line;
    /** How the line is counted. */
    public final int lineType;

    public Cue(float line, int lineType) {
        this.line = line;
        this.lineType = lineType;
    }

    /** A builder holding this cue's values. */
    public Builder buildUpon() {
        return new Builder(this);
    }

    public static class Builder {

        /**
         * Mutable copies; edits here never reach the Cue they came from.
         */
        public float line;
        public int lineType;

        public Builder(Cue cue) {
            this.line = cue.line;
            this.lineType = cue.lineType;
        }

        /** Sets the line and its type. */
        public Builder setLine(float line, int lineType) {
            this.line = line;
            this.lineType = lineType;
            return this;
        }

        /** Builds the cue. */
        public Cue build() {
            return new Cue(line, lineType);
        }
    }
}
