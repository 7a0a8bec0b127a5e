package com.valsalia.sql;

/**
 * Adds an index under a name to a registry of indexes, creating the registry when there is none.
 */
public final class IndexMerger {
	private IndexMerger() {
	}

	public static IndexRegistry put(IndexRegistry registry, String name, Index index) {
		if (registry == null) {
			registry = new IndexRegistry();
		}
		registry.register(index);
		registry.register(name, registry.size() - 1);
		return registry;
	}
}
