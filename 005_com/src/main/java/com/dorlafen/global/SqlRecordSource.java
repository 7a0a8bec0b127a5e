/*
 * Supplies rows as bytes: readRow writes one into a ByteBuilder, and fromBytes builds a source
 * from a byte array.
 */
package com.dorlafen.global;

import java.sql.SQLException;

public interface SqlRecordSource extends ByteSupplier {
    void readRow(ByteBuilder out, CustomTypeHandler customTypeHandler) throws SQLException;
    SqlRecordSource fromBytes(byte[] data, int[] offset, CustomTypeHandler customTypeHandler) throws SQLException;
}
