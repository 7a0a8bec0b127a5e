package com.valsalia.sql;

/**
 * Virtual paths name tables that live only as definitions: they lie under a folder named
 * "_memory_".
 */
public final class VirtualPaths {
	private VirtualPaths() {
	}

	public static boolean isVirtual(String path) {
		String p = path.replace('\\', '/');
		return p.startsWith("_memory_/") || p.contains("/_memory_/");
	}
}
