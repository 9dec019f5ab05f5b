/*
 * Static precondition check that throws an IllegalArgumentException with no message when the
 * condition is false.
 */
package subtitle;

/**
 * Argument checks.
 */
public final class Assertions {

    /** Throws IllegalArgumentException when the expression is false. */
    public static void checkArgument(boolean expression) {
        if (!expression) {
            throw new IllegalArgumentException();
        }
    }
}
