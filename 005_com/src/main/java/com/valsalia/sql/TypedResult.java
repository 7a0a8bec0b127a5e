/*
 * A BooleanNode built with the fixed code 6 that also carries a map of options.
 */
package com.valsalia.sql;

import com.dorlafen.global.IntHashMap;
import com.dorlafen.global.QualifiedName;

class TypedResult extends BooleanNode {
	protected IntHashMap options;

	protected TypedResult(Boolean mergedFile, QualifiedName output, IntHashMap options) {
		super(6, mergedFile, output);
		this.options = options;
	}
}
