/*
 * Keeps a sorted TreeMap plus a list of its keys in insertion order, so entries can be read,
 * removed or searched by position, and records the largest gap between consecutively inserted
 * numeric keys.
 */
package com.talvirex.sdk.view.chart.core.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.TreeMap;

import util.MapEntry;

public class IndexXYMap<K, V> extends TreeMap<K, V>{
	public final ArrayList<K> keys = new ArrayList<K>();

	public double maxStep = 0;
	public MapEntry<K, V> entryAt(int index) {
		K key = keys.get(index);
		return new MapEntry<K, V>(key, get(key));
	}
	
	@Override
	public void clear() {
		updateMaxStep();
		super.clear();
		keys.clear();
	}
	
	public V valueAt(int index) {
		return get(keys.get(index));
	}
	
	public MapEntry<K, V> removeAt(int index) {
		K key = keys.remove(index);
		return new MapEntry<K, V>(key, remove(key));
	}
	
	
	/**
	 * 记录相邻两个键之间的最大间距
	 */
	public final void updateMaxStep(){
		if(keys.size() < 2){
			maxStep = 0;
			return;
		}
		// The last two inserted keys are cast to double, so they must be Double; puts of 1.0, 3.0
		// then 4.0 leave maxStep at 2.
		if(Math.abs((double)keys.get(keys.size() - 1) - (double)keys.get(keys.size() - 2)) > maxStep){
			maxStep = Math.abs((double)keys.get(keys.size() - 1) - (double)keys.get(keys.size() - 2));
		}
	}
	

	@Override
	public V put(K key, V value) {
		if (super.get(key) == null) {
			keys.add(key);
		}
		updateMaxStep();
		return super.put(key, value);
		
	}
	
	public int indexOf(K key) {
		// Natural-order search of the insertion-order list, valid only when keys were put in
		// ascending order; an absent key gives a negative index.
		return Collections.binarySearch(keys, key, null);
	}
	
	
	public double getMaxStep() {
		return maxStep;
	}

	public K keyAt(int index) {
		return keys.get(index);
	}
}
