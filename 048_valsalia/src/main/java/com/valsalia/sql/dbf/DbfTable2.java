package com.valsalia.sql.dbf;

import com.valsalia.concurrent.DatabaseFile;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * An open DBF table file, and the tables open in this VM. Written from its callers
 * DBFDriver.releaseAll and DbfMemoFile; the members that DbfTable, DBFConnection and DBFIndex
 * call come with the table engine.
 */
abstract class DbfTable2 {
    private static final Set<DbfTable2> openTables = new LinkedHashSet<DbfTable2>();

    /** A table counts as open from its construction. */
    protected DbfTable2() {
        synchronized (openTables) {
            openTables.add(this);
        }
    }

    protected abstract void close() throws SQLException;

    /** The table's type flags (2 for a table whose memo file is a DCT). */
    protected abstract int getTableFlags();

    protected abstract DatabaseFile getTableFile();

    /** The lock type the table's files are opened with. */
    protected abstract int getOpenMode();

    /** Closes every open table; one that fails to close does not keep the others open. */
    protected static final void closeAllTables() {
        ArrayList<DbfTable2> tables;
        synchronized (openTables) {
            tables = new ArrayList<DbfTable2>(openTables);
            openTables.clear();
        }
        for (DbfTable2 table : tables) {
            try {
                table.close();
            } catch (SQLException e) {
            }
        }
    }
}
