package com.valsalia.sql.dbf;

import com.valsalia.concurrent.ConnectionSpec;
import com.valsalia.msg.Request;
import com.valsalia.sql.BaseConnection;
import com.valsalia.sql.common.TableInfo;

/**
 * Makes the record a cursor of a .dbf table keeps of it: its name, request, connection and the
 * charset the connection reads its text in.
 */
final class DbfStoreFactory {
    private DbfStoreFactory() {
    }

    static TableInfo create(BaseConnection connection, String name, Request request, int mode, ConnectionSpec spec) {
        return new TableInfo(connection, name, request, spec == null ? null : spec.charset);
    }
}
