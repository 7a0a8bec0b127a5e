package com.syvilia.bridges.ea.core.internal.utils;

import java.util.HashMap;
import java.util.Map;

/**
 * A hash map that also keeps the inverse mapping, so keys can be looked up by their values.
 * Values are expected to be unique; a value put under a second key moves there.
 */
@SuppressWarnings("serial")
public class SimpleBiMap<K, V> extends HashMap<K, V> {

	private final Map<V, K> inverse = new HashMap<>();

	@Override
	public V put(K key, V value) {
		V old = super.put(key, value);
		if (old != null) {
			inverse.remove(old);
		}
		K oldKey = inverse.put(value, key);
		if (oldKey != null && !oldKey.equals(key)) {
			super.remove(oldKey);
		}
		return old;
	}

	@Override
	public V remove(Object key) {
		V old = super.remove(key);
		if (old != null) {
			inverse.remove(old);
		}
		return old;
	}

	@Override
	public void clear() {
		super.clear();
		inverse.clear();
	}

	@Override
	public boolean containsValue(Object value) {
		return inverse.containsKey(value);
	}

	public K getInverse(V value) {
		return inverse.get(value);
	}
}
