package com.valsalia.sql;

import com.valsalia.data.ConnectionUrl;
import com.valsalia.sql.common.QuerySource;

import java.sql.SQLException;

/**
 * The statement that opens a table's cursor: it gives the statement context the cursor reads
 * through, for the query's target opened in accessMode.
 */
public interface ConnectionContext {

    StatementContext openSession(Object target, QuerySource query, int accessMode, ConnectionUrl context)
            throws SQLException;
}
