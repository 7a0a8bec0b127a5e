/*
 * Base for query-executor tables that report they are not a single table file and refuse to open
 * an output stream; constructor arguments go straight to QueryExecutor.
 */
package com.valsalia.sql;

import com.dorlafen.io.AbstractLobStream;
import java.sql.SQLException;

public abstract class AbstractSimpleTable extends QueryExecutor {
    protected AbstractSimpleTable(String name, String url, int mode, int output, int flags, int resultCount) throws SQLException {
        super(name, url, mode, output, flags, resultCount);
    }

    @Override
    public final boolean isSingleTableFile() {
        return false;
    }

    @Override
    protected final AbstractLobStream openOutputStream() throws SQLException {
        throw new UnsupportedOperationException("Needn't to be supported.");
    }
}
