package com.valsalia.sql;

import com.dorlafen.global.ErrorFactory;
import com.valsalia.storage.PositionedStorage;
import com.valsalia.storage.StorageFactory;
import com.valsalia.storage.VfsEntry;

import java.sql.SQLException;

/** The commands that work on a table's file as a whole. */
final class TableCommands {
    private TableCommands() {
    }

    /**
     * RENAME TABLE: the table's file takes the new name's file; 1, or 0 for a missing table under
     * IF EXISTS. A missing table, or a new name whose file exists, is error 212992.
     */
    static int rename(AbstractConnection conn, boolean ifExists, StatementInfo table, StatementInfo newName) throws SQLException {
        VfsEntry source = conn.openTableFile2(table);
        if (!source.exists()) {
            if (ifExists)
                return 0;
            throw ErrorFactory.create("Failed to rename table " + source + " because it doesn't exist.", 212992);
        }
        VfsEntry target = conn.openTableFile2(newName);
        if (target.exists())
            throw ErrorFactory.create("Failed to rename table " + source + " to " + target + " because it exists.", 212992);
        return source.renameTo(target) ? 1 : 0;
    }

    /** COPY TABLE: the table file's bytes are written to the target's file; copying a table onto itself is error 270336. */
    static int copy(AbstractConnection conn, StatementInfo table, StatementInfo target) throws SQLException {
        VfsEntry source = conn.openTableFile2(table);
        VfsEntry dest = conn.openTableFile2(target);
        if (source.equals(dest))
            throw ErrorFactory.create("COPY TABLE can not clone self for " + target.getTableName(), 270336);
        PositionedStorage in = StorageFactory.open(source, 6, 0, conn.getConfig());
        byte[] bytes;
        try {
            bytes = new byte[(int) in.getSize()];
            in.readFully(0L, bytes);
        } finally {
            in.close();
        }
        StorageFactory.writeAll(dest, bytes, 0, conn.getConfig());
        return 1;
    }

    /**
     * CHECK TABLE: the table is opened, which reads its header and indexes and reports a damaged
     * file, and released again; 1. A missing table is error 212992, or 0 under the statement's
     * option, read as the other table commands' IF EXISTS.
     */
    static int check(AbstractConnection conn, boolean ifExists, StatementInfo table) throws SQLException {
        AbstractTable t;
        try {
            t = conn.openTable(22, table, 3, 0, false);
        } catch (SQLException e) {
            if (ifExists && e.getErrorCode() == 212992)
                return 0;
            throw e;
        }
        ConnectionUtil.releaseTable(t, conn.getConfig().delayedClose);
        return 1;
    }
}
