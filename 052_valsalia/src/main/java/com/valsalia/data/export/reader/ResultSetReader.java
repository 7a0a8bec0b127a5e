/*
 * A Table that also exposes a ResultSet through getResultSet.
 */
package com.valsalia.data.export.reader;

import com.valsalia.data.export.l.model.Table;

import java.sql.ResultSet;

public interface ResultSetReader extends Table {
	ResultSet getResultSet();
}
