package com.valsalia.sql;

import java.sql.SQLException;

/**
 * Parameter state for an insert. close may run more than once, because every field is cleared
 * after release.
 */
class InsertParameters implements Parameters {
	protected transient VariableMap variables = null;
	protected transient int[] columnIndexes;
	protected transient byte[] bytes;
	protected transient Object[] values = null;
	protected transient SelectParameters selectParameters = null;

	public void close() {
		if (variables != null) {
			if (bytes != null) {
				// The first table is released only when a row buffer was built. A failure to
				// release is ignored so that the rest of close still runs.
				try {
					variables.tables[0].release();
				} catch (SQLException exception) {}
			}
			variables.close();
			variables = null;
		}
		bytes = null;
		columnIndexes = null;
		values = null;
		if (selectParameters != null) {
			selectParameters.close();
			selectParameters = null;
		}
	}

	protected void finalize() {
		close();
	}

}
