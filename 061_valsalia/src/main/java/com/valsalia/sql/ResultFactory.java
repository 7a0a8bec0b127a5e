package com.valsalia.sql;

import com.valsalia.global.IntList;
import com.valsalia.global.NameIndexMap;
import com.valsalia.global.SQLState;
import com.valsalia.storage.DatabaseConfig;

import java.sql.SQLException;
import java.util.Properties;

/**
 * The engine's entry points, found in no file, written from their callers with only the members
 * they call.
 */
public class ResultFactory {

    /**
     * The settings of a connection to a URL of the driver of driverType: the URL's row among the
     * rows naming that driver's class gives the driver type (hxtt:text 4, hxtt:csv 6), and the
     * rest of the URL after its prefix is the database path.
     */
    public static DatabaseConfig openConnectionConfig(int driverType, String url, Properties props)
            throws SQLException {
        String driverClass = SQLState.Driver_Infos[driverType][2];
        for (int i = 0; i < SQLState.Driver_Infos.length; i++) {
            String prefix = SQLState.Driver_Infos[i][1];
            if (SQLState.Driver_Infos[i][2].equals(driverClass)
                    && url.regionMatches(true, 0, prefix, 0, prefix.length())) {
                return new DatabaseConfig(i, url, props, url.substring(prefix.length()));
            }
        }
        throw SQLState.SQLException("Invalid URL: " + url, 0x08001);
    }

    /**
     * The records two index cursors both hold, under the key, in the order of the first, with the
     * first's limit: a condition joined with the next one (AND) on the same table, as the tables
     * narrow a lookup step by step. The join place the callers pass is not needed for that.
     */
    public static IndexCursor joinIterators(String key, int joinPlace, IndexCursor first,
            IndexCursor second) throws SQLException {
        java.util.BitSet inSecond = new java.util.BitSet();
        second.reset();
        while (second.advance()) {
            inSecond.set(second.getIndex());
        }
        IntList both = new IntList(Math.min(first.getCount(), second.getCount()));
        first.reset();
        while (first.advance()) {
            if (inSecond.get(first.getIndex())) {
                both.add(first.getIndex());
            }
        }
        return new CursorResult(key, both, first.limit);
    }

    /**
     * Closes each table cursor of a statement's resources or a cached result with the status, as
     * releaseCursor does; a cursor that fails to close does not keep the others open, and the
     * callers, which release while closing themselves, are told of no failure.
     */
    public static void releaseAllCursors(AbstractTable2[] tables, int status) {
        for (int i = 0; i < tables.length; i++) {
            try {
                releaseCursor(tables[i], status);
            } catch (SQLException e) {
            }
        }
    }

    /**
     * Lists a table of a statement under its names, its table name and its alias when it has
     * one, at its place in the statement's tables (a join flattening its sides into the list), as
     * a column is looked up qualified by either name.
     */
    public static void registerTableNames(NameIndexMap names, AbstractTable2 table, int index) {
        if (table.getTableName() != null)
            names.put(table.getTableName(), index);
        if (table.getAlias() != null)
            names.put(table.getAlias(), index);
    }

    /**
     * Closes a table cursor with the status (-1 when it is given up); a cursor that was never
     * opened is skipped, as the callers release in a finally block.
     */
    public static void releaseCursor(AbstractTable2 table, int status) throws SQLException {
        if (table != null) {
            table.closeCursor(status);
        }
    }
}
