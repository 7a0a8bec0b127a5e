/*
 * A Command with type code 167 that carries one TransactionSpec in value.
 */
package com.valsalia.sql;

class ResultHandle extends Command {
	TransactionSpec value;

	protected ResultHandle(TransactionSpec value) {
		this.type = 167;
		this.value = value;
	}
}
