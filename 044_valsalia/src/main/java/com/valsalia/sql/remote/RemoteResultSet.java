package com.valsalia.sql.remote;

import com.valsalia.global.ObjectList;
import com.valsalia.sql.common.MemoryResultSet;

import java.sql.SQLException;

/**
 * A result that the server kept open because it was too large to send whole. Its rows are read
 * through the bridge in blocks of the fetch size, then the server's result is released and the
 * rows are held like a memory result of this statement.
 */
public class RemoteResultSet extends MemoryResultSet {

    public RemoteResultSet(RemoteCommands bridge, RemoteStatement2 statement, RemoteResultInfo info,
                           int fetchSize) throws SQLException {
        super(info.columns, fetchAll(bridge, fetchSize), 0, info.name);
        setStatement(statement);
    }

    private static ObjectList fetchAll(RemoteCommands bridge, int fetchSize) throws SQLException {
        int block = fetchSize > 0 ? fetchSize : 100;
        ObjectList rows = new ObjectList(block);
        try {
            // Each block starts with a step to the next row, so blocks follow one another.
            Object[][] part;
            do {
                part = bridge.fetchRemoteMatrix(1, block);
                for (int i = 0; i < part.length; i++) {
                    rows.add(part[i]);
                }
            } while (part.length == block);
        } finally {
            bridge.release();
        }
        return rows;
    }
}
