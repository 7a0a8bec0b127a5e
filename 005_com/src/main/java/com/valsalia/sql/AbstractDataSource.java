/*
 * Declares the abstract operations a data source subclass supplies: processing into a result set,
 * reset, readiness, current value, length and bytes.
 */
package com.valsalia.sql;

import java.sql.SQLException;

abstract class AbstractDataSource {
	protected abstract void process(AbstractMetaDataSet result) throws SQLException;

	protected abstract void reset();
	protected abstract boolean isReady();
	protected abstract Object current();
	protected abstract long getLength();
	protected abstract byte[] getBytes();
}
