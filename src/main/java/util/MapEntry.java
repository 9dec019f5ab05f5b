/*
 * An entry type whose equality, hash code and setValue all come from AbstractMap.SimpleEntry.
 */
package util;

import java.util.AbstractMap;

/**
 * One key and value of an indexed map.
 */
public class MapEntry<K, V> extends AbstractMap.SimpleEntry<K, V> {
    public MapEntry(K key, V value) {
        super(key, value);
    }
}
