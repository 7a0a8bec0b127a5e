package com.valsalia.sql.access;

import com.valsalia.global.ObjectList;

/**
 * The names of the stored queries (views), by index. Written from its callers (JoinTree).
 */
class ViewCatalog {
	final ObjectList names = new ObjectList();

	String nameOf(int index) {
		return (String) names.get(index);
	}
}
