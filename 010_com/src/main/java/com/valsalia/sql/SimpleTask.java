/*
 * Passes the statement to ObjectBase together with the constant 13.
 */
package com.valsalia.sql;

class SimpleTask extends ObjectBase {
	protected SimpleTask(com.valsalia.sql.StatementInfo table) {
		super(13, table);
	}
}
