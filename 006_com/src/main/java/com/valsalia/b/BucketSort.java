package com.valsalia.b;

import java.util.LinkedHashMap;
import java.util.Map;

import com.dorlafen.global.IntList;

/**
 * Int values grouped by an int key, each group in the order its values were added, as the join
 * planner groups columns by score (ColumnKeys.reorderJoins, penalizeGroups): size is the number of
 * distinct keys, sortedArray gives them in ascending order and bucket the values of one key.
 */
public class BucketSort {
	private final Map<Integer, IntList> buckets;

	public BucketSort(int capacity) {
		buckets = new LinkedHashMap<Integer, IntList>(Math.max(capacity, 1) * 2);
	}

	public void add(int key, int value) {
		IntList bucket = buckets.get(Integer.valueOf(key));
		if (bucket == null) {
			bucket = new IntList();
			buckets.put(Integer.valueOf(key), bucket);
		}
		bucket.add(value);
	}

	public int size() {
		return buckets.size();
	}

	public int[] sortedArray() {
		int[] keys = new int[buckets.size()];
		int i = 0;
		for (Integer key : buckets.keySet())
			keys[i++] = key.intValue();
		java.util.Arrays.sort(keys);
		return keys;
	}

	public IntList bucket(int key) {
		return buckets.get(Integer.valueOf(key));
	}
}
