package com.valsalia.sql;

import com.valsalia.msg.MessageBundle;
import com.valsalia.sql.common.SqlColumn;

/**
 * A column of a query's result: its source column's type and size under the name the result gives
 * it, with its position in the query and in the JDBC result.
 */
public class ResultRow extends ColumnInfo {
    protected final QueryNode node;
    protected final int index;
    protected final MessageBundle messages;
    protected final int jdbcColumnIndex;
    protected final String timeZone;

    protected ResultRow(QueryNode node, int index, MessageBundle messages, int jdbcColumnIndex, String name,
            SqlColumn source, String timeZone) {
        super(source.getSqlType(), source.getPrecision(), source.getScale(), name);
        setLength(source.getLength());
        this.node = node;
        this.index = index;
        this.messages = messages;
        this.jdbcColumnIndex = jdbcColumnIndex;
        this.timeZone = timeZone;
    }

    /** The column's value in the record its query has loaded (flags and charset as it is decoded). */
    public Object readValue(int flags, String charset) throws java.sql.SQLException {
        throw new java.sql.SQLException("The column " + getName() + " is bound to no record.");
    }
}
