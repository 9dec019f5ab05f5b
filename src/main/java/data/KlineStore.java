package data;

/**
 * Holder for the K-line bars a view keeps; the view makes a fresh one on each layout.
 */
public class KlineStore {
}
