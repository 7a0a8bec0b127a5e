/*
 * A boolean column node built by passing 14, the contains flag and the query name to the parent
 * constructor; it stores the option map as given.
 */
package com.valsalia.sql;

import com.dorlafen.global.IntHashMap;
import com.dorlafen.global.QualifiedName;

class SubQuery extends BooleanColumn2 {
	protected IntHashMap options;

	protected SubQuery(Boolean contains, QualifiedName query, IntHashMap options) {
		super(14, contains, query);
		this.options = options;
	}
}
