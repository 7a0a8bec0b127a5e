/*
 * Abstract operation contract: a test for more work, execution against a KeySource, and a reset.
 */
package com.valsalia.sql;

import java.sql.SQLException;

abstract class OperationBase {

	protected abstract boolean hasMore();

	protected abstract void execute(KeySource key) throws SQLException;

	protected abstract void reset();

}
