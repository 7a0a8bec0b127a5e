/*
 * Holds the state of a prepared insert and releases it in close, which may be called more than
 * once because each field is nulled after it is released.
 */
package com.valsalia.sql;

import java.sql.SQLException;

class InsertParameters implements Parameters {
	protected transient VariableMap variables = null;
	protected transient int[] columnNumbers;
	protected transient byte[] recordBytes;
	protected transient Object[] values = null;
	protected transient SelectParameters selectParameters = null;

	public void close() {
		if (variables != null) {
			// While recordBytes is set, record 0 of the first table is deleted before the
			// variables close; an SQLException there is swallowed so the rest of the cleanup still
			// runs.
			if (recordBytes != null) {
				try {
					variables.tables[0].deleteRecord(0);
				} catch (SQLException exception) {}
			}
			variables.close();
			variables = null;
		}
		recordBytes = null;
		columnNumbers = null;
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
