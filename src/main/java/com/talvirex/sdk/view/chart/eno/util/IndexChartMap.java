/*
 * A TreeMap that also keeps its keys in a list, so entries can be reached by position as well as
 * by key. Keys join the list when put adds a key whose current value is null (appended) or through
 * putAt (inserted at a given index). clear and removeAt keep the list and the map in step.
 */
package com.talvirex.sdk.view.chart.eno.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TreeMap;

import util.MapEntry;

public class IndexChartMap<K,V> extends TreeMap<K,V> {
    /**
     * Holds keys in the order they were added or placed, not in the map's sorted order.
     */
    public final List<K> keys = new ArrayList<>();

    public MapEntry<K,V> entryAt(int index) {
        K key = keys.get(index);
        MapEntry<K,V> entry = new MapEntry<>(key, get(key));
        return entry;
    }

    public V valueAt(int index){
        return get(keys.get(index));
    }

    @Override
    public void clear() {
        super.clear();
        keys.clear();
    }

    public V valueByIndex(int index) {
        K key = keys.get(index);
        return get(key);
    }

    /**
     * Inserts into the key list only when the key is not yet mapped; an existing key keeps its
     * list position and only its value changes.
     */
    public V putAt(K k, V v, int index) {
        if (get(k) == null)
            keys.add(index , k);
        return super.put(k,v);
    }

    /**
     * Removes by position first, then drops the same key from the map.
     */
    public MapEntry<K,V> removeAt(int index) {
        K key = keys.remove(index);
        MapEntry<K,V> entry = new MapEntry<>(key, remove(key));
        return entry;
    }

    @Override
    public V put(K k, V v) {
        if (get(k) == null)
            keys.add(k);
        return super.put(k,v);
    }

    public K keyAt(int i) {
        return keys.get(i);
    }

    public int indexOf(K key) {
        // binarySearch with a null comparator uses natural ordering, so the result is valid only
        // when keys is ascending; a missing key returns -(insertion point) - 1.
        int i = Collections.binarySearch(keys, key, null);
        return i;
    }

    public K getKey(int index) {
        return keys.get(index);
    }

}
