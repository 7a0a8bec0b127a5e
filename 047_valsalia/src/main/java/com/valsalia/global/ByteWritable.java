package com.valsalia.global;

import java.sql.SQLException;

/**
 * A value that writes its own object record (its tag, then its content) into a ByteBuilder, as
 * xml.Sequence does; ByteBuilder.appendObject hands such values to it.
 */
public interface ByteWritable {
	void serialize(ByteBuilder builder) throws SQLException;
}
