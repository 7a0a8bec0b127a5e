/*
 * A statement for Word connections that passes the SQL resolved by the SQL context to the base
 * statement together with the original text, adding no behavior of its own.
 */
package com.valsalia.sql.word;

import com.dorlafen.global.AttributeHolder;
import com.dorlafen.sql.SqlContext;
import com.valsalia.sql.BaseConnection;
import com.valsalia.sql.BaseStatement;

import java.sql.SQLException;

final class WordStatement extends BaseStatement {
    protected WordStatement(BaseConnection connection, AttributeHolder holder, int mode, SqlContext sqlContext, String sql) throws SQLException {
        super(connection, holder, mode, sqlContext.resolve(sql), sqlContext, sql);
    }

    @Override
    protected BaseConnection getBaseConnection() {
        return super.getBaseConnection();
    }
}
