package com.valsalia.expression;

import java.sql.SQLException;

/**
 * A step the engine's row builders (ExpressionBinder2's nested, join and order stages) run on a
 * finished row before it goes into its BinaryWriter: the row's key and value bytes, their length
 * (keys and values together), and the statement's mode and charset.
 */
public interface RowProcessor {
    void process(byte[] row, int length, int mode, String encoding) throws SQLException;
}
