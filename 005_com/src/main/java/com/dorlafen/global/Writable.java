/*
 * Declares one action that writes into a ByteBuilder and may throw SQLException.
 */
package com.dorlafen.global;

import java.sql.SQLException;

public interface Writable {
	void execute(ByteBuilder builder) throws SQLException;
}
