/*
 * Declares a value that loads from a BinaryBuffer or builds from bytes, using a CustomCodec.
 */
package com.dorlafen.global;

import java.sql.SQLException;

public interface BinaryValue extends AbstractResultSetBase {
	public void load(final BinaryBuffer buff, final CustomCodec codec) throws SQLException;

	public BinaryValue fromBytes(final byte[] bytes, final MutableInt size, final CustomCodec codec) throws SQLException;
}
