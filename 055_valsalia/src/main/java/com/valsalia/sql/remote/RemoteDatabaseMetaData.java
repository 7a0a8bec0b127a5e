package com.valsalia.sql.remote;

import com.valsalia.global.ObjectArrayList;
import com.valsalia.sql.common.DatabaseMetaDataBase;

import java.sql.SQLException;

/**
 * Database metadata of a socket connection: each catalog query is one request to the server.
 */
public class RemoteDatabaseMetaData extends DatabaseMetaDataBase {
    private final RemoteConnection2 remote;

    public RemoteDatabaseMetaData(RemoteConnection2 connection, String charSet) {
        super(connection, charSet);
        this.remote = connection;
    }

    protected ObjectArrayList rows(int code, Object[] arguments) throws SQLException {
        Object rows = arguments == null ? remote.channel.sendRequest(code) : remote.channel.sendRequestWithArg(code, arguments);
        return (ObjectArrayList) rows;
    }

    protected String productName() throws SQLException {
        return remote.channel.getServerInfoRemote();
    }
}
