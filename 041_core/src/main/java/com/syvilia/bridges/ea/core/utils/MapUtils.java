package com.syvilia.bridges.ea.core.utils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class MapUtils {

	private MapUtils() {
	}

	/**
	 * Appends the value to the list stored under the key, creating the list on first use.
	 */
	public static <K, V> void addToListMap(Map<K, List<V>> map, K key, V value) {
		map.computeIfAbsent(key, k -> new ArrayList<>()).add(value);
	}

	/**
	 * Pairs keys and values by index, keeping the order of the keys.
	 */
	public static <K, V> Map<K, V> asLinkedHashMap(List<K> keys, List<V> values) {
		if (keys.size() != values.size()) {
			throw new IllegalArgumentException("Got " + keys.size() + " keys but " + values.size() + " values");
		}
		Map<K, V> map = new LinkedHashMap<>(keys.size());
		for (int i = 0; i < keys.size(); i++) {
			map.put(keys.get(i), values.get(i));
		}
		return map;
	}
}
