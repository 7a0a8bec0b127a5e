/*
 * Clause node with no state of its own that sets kind 178.
 */
package com.valsalia.sql;

class ConstantTypeBase extends Clause {

	protected ConstantTypeBase() {
		kind = 178;
	}
}
