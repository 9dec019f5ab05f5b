package jb;

/**
 * A subtitle cue, placed on a line. A line of -Float.MAX_VALUE means unset.
 */
public class b_2 {

    /** Line position. */
    public final float e;
    /** How the line is counted. */
    public final int lineType;

    public b_2(float line, int lineType) {
        this.e = line;
        this.lineType = lineType;
    }

    /** A builder holding this cue's values. */
    public Builder b() {
        return new Builder(this);
    }

    public static class Builder {

        public float line;
        public int lineType;

        public Builder(b_2 cue) {
            this.line = cue.e;
            this.lineType = cue.lineType;
        }

        /** Sets the line and its type. */
        public Builder t(float line, int lineType) {
            this.line = line;
            this.lineType = lineType;
            return this;
        }

        /** Builds the cue. */
        public b_2 a() {
            return new b_2(line, lineType);
        }
    }
}
