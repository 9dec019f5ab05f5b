/*
 * Binary search for a ceiling index in a sorted long array.
 */
package subtitle;

/**
 * Search helpers on sorted arrays.
 */
public final class SortedArrays {

    /**
     * Index of the first element greater than value (or equal too, when inclusive) in a sorted
     * array; a.length when there is none, or the last index when stayInBounds.
     */
    public static int binarySearchCeil(long[] a, long value, boolean inclusive, boolean stayInBounds) {
        int low = 0;
        int high = a.length;
        while (low < high) {
            // The unsigned shift halves the sum without overflowing, even for large indexes.
            int mid = (low + high) >>> 1;
            // low ends at the first index past every value that is too small. For {10, 20, 20, 30}
            // and 20, inclusive gives 1 and exclusive gives 3; 40 gives 4, or 3 with stayInBounds.
            if (a[mid] < value || (!inclusive && a[mid] == value)) {
                low = mid + 1;
            } else {
                high = mid;
            }
        }
        // On an empty array, stayInBounds yields -1.
        return stayInBounds ? Math.min(low, a.length - 1) : low;
    }
}
