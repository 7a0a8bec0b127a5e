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
}
