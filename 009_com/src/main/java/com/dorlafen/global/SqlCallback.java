/*
 * Callback whose execute receives a ByteBuilder and may throw SQLException.
 */
package com.dorlafen.global;

import java.sql.SQLException;

public interface SqlCallback {
	public void execute(ByteBuilder sb) throws SQLException;
}
