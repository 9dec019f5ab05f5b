/*
 * A TreeMap that also keeps its values in insertion order, so axis points can be read by position
 * and found by key with a binary search over that list.
 */
package com.talvirex.sdk.view.chart.eno.engine.entity;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.TreeMap;

import series.AxisPoint;

public class TimeAxis<K, V> extends TreeMap<K, V>{
	public ArrayList<V> values = new ArrayList<V>();
	
	public String getFirstKey() {
		// Values are cast to AxisPoint, so V must be AxisPoint; an empty axis yields "-1" here and
		// in getLastKey.
		return values.size() > 0 ? ((AxisPoint)values.get(0)).getKey() : "-1";
	}
	
	public String getLastKey() {
		return values.size() > 0 ? ((AxisPoint)values.get(values.size() - 1)).getKey() : "-1";
	}
	
	public int indexOfKey(String pKey) {
		int index = -1;
		if(!TextUtils.isEmpty(pKey)) {
			AxisPoint pointAxis = new AxisPoint();
			pointAxis.setKey(pKey);
			// Searches with a probe carrying only the key, in AxisPoint's natural order, so values
			// must be ascending in that order; a null or empty key gives -1 and an absent key a
			// negative index.
			index = Collections.binarySearch((ArrayList) values, pointAxis);
		}
		
		return index;
	}
	
	@Override
	public void clear() {
		super.clear();
		values.clear(); 
	}
	
	@Override
	public V put(K key, V value) {
		if (super.get(key) == null) {
			values.add(value);
		}
		return super.put(key, value);
	}
	
	public ArrayList<V> getValues() {
		return values;
	}
	
	public V valueAt(int index) {
		return values.get(index);
	}

	/** The value at this position; without it an int would reach TreeMap.get(Object) as a key. */
	public V get(int index) {
		return valueAt(index);
	}
	
	public void refresh() {
		for (int i = 0; i < values.size(); i++) {
		}
	}
	
	public void setValues(ArrayList<V> values) {
		this.values = values;
	}
	
	
}
