package com.valsalia.expr;

import java.sql.SQLException;

/**
 * A value that is worked out when a statement runs: an expression, a named value (variable or
 * parameter) or a scalar subquery.
 */
public interface Evaluable {
	/** The value for the given language id and thread id. */
	Object evaluate(int languageId, String threadId) throws SQLException;

	/** The length of the value in bytes for the given language id. */
	int collate(int languageId) throws SQLException;

	/** Appends the text of this value (its SQL, or its lower-cased name). */
	StringBuffer appendTo(StringBuffer sb);

	/** The JDBC type of the value. */
	int getType();
}
