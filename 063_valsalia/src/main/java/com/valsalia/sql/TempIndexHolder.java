package com.valsalia.sql;

import com.valsalia.global.IntAppender;
import com.valsalia.global.ObjectArrayList;

import java.sql.SQLException;

/**
 * The temporary indexes a table builds for one statement (missing from the first commit; written
 * from AbstractTable, which adds them here, AbstractRowSet2, which writes rows into them, and
 * TextTable2, which empties, searches and closes them). Each is an AbstractRowSet2 (RowScanner).
 * The statement context they are registered under, the constructor on the table and the row
 * changes handed to the indexes come in with AbstractTable.
 */
public class TempIndexHolder {
    protected final ObjectArrayList indexes = new ObjectArrayList();

    /** Empties every index, as the table's rows were rewritten (pack, zap). */
    public void reset() {
        for (int i = 0; i < indexes.size(); i++)
            ((AbstractRowSet2) indexes.get2(i)).clear();
    }

    /** Closes the indexes; the holder is not used again. */
    public void close() {
        reset();
        indexes.clear();
    }

    /** Adds the record numbers the index holds for the condition and key bounds to store. */
    public void search(AbstractRowSet2 index, IntAppender store, Condition condition, byte[][] keys, int timeout)
            throws SQLException {
        index.readFrom(store, condition, keys);
    }
}
