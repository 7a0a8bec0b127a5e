/*
 * Declares the key-building, probing, record-encoding and byte-search steps that concrete cursors
 * supply. It adds two helpers that apply those steps to the current key from getBytes.
 */
package com.valsalia.sql;

import java.sql.ResultSet;
import java.sql.SQLException;

public abstract class ParamEncoder extends AbstractExpression {

    protected ParamEncoder(String tableName) {
        super(tableName);

    }

    protected abstract byte[] buildKeyBytes(com.valsalia.sql.Column[] pairs,
                                            Object[] sortColumns,
                                            ColumnFilter paramdef) throws
        SQLException;

    protected void prepareKey(com.valsalia.sql.Column[] pairs, Object[] sortColumns,
                            ColumnFilter paramdef) throws SQLException {
        // The key bytes built here are dropped, so only the side effects of buildKeyBytes remain.
        buildKeyBytes(pairs, sortColumns, paramdef);
    }

    protected abstract int probeRow(com.valsalia.sql.Column[] pairs, ResultSet rs) throws
        SQLException;

    protected abstract byte[] encodeRecord(byte[] key,
                                            Object dbUri,
                                            Object[] row,
                                            Object[] currentValues,
                                            int[] types,
                                            boolean checkDeleted) throws
        SQLException;

    protected abstract boolean searchBytes(byte[] key, boolean forward) throws
        SQLException;

    protected boolean seekCurrent(boolean b) throws SQLException {
        // Looks up the current key bytes, passing b on as the second argument of searchBytes.
        return searchBytes(getBytes(), b);
    }

    protected boolean matchRecord(Object dbUri, Object[] row,
                                Object[] currentValues,
                                int[] types,
                                boolean checkDeleted) throws SQLException {
        // Success means encodeRecord returned a non-null buffer for the current key; the encoded
        // bytes themselves are not kept.
        byte[] buffer = encodeRecord(getBytes(), dbUri, row, currentValues,
                                  types, checkDeleted);
        return buffer != null;
    }

}
