package com.valsalia.sql;

import java.sql.SQLWarning;

/**
 * Records read from a table in one go, with the values decoded from them and a cursor over them.
 */
public abstract class RowBatch {
    public RecordKey[] rows;
    public Object[][] values;
    public boolean[][] isNull;
    /** The records come from a text file whose rows are chained one after another. */
    public boolean chained;
    /** The current record, from 1; 0 is before the first. */
    public int rowIndex;
    private SQLWarning warnings;

    protected RowBatch(int rowCount, int columnCount, int rowLength) {
        rows = new RecordKey[rowCount];
        values = new Object[rowCount][columnCount];
        isNull = new boolean[rowCount][columnCount];
        for (int i = 0; i < rowCount; i++) {
            rows[i] = new RecordKey(rowLength);
        }
    }

    public void appendWarning(SQLWarning warning) {
        if (warnings == null) {
            warnings = warning;
        } else {
            warnings.setNextWarning(warning);
        }
    }
}
