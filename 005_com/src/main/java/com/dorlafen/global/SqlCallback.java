/*
 * Declares one callback taking a handler, builder and text, possibly throwing SQLException.
 */
package com.dorlafen.global;

import java.sql.SQLException;

public abstract interface SqlCallback {
	public abstract void invoke(SqlErrorHandler handler, CharBuilder builder, String text)
			throws SQLException;
}
