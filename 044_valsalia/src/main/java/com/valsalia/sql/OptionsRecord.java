/*
 * Record of type code 159 that carries a TransactionOptions object.
 */
package com.valsalia.sql;

class OptionsRecord extends RecordBase {
	protected OptionsRecord(TransactionOptions options) {
		typeCode = 159;
		this.options = options;
	}

	TransactionOptions options;
}
