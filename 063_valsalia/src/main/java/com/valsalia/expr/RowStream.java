package com.valsalia.expr;

import com.valsalia.global.ObjectArrayList;

import java.nio.ByteBuffer;
import java.sql.SQLException;
import java.util.HashMap;

/**
 * The aggregate values of each group of a grouped query (missing from the first commit; written from ScrollCursor,
 * which makes one over the select's aggregate calls, and the planner, which hands it every joined row of the GROUP BY
 * stage and reads the groups back through sorted results): a row's key part names its group, whose aggregates are
 * accumulated from where that group left them; the row ids after the key, those of the group's first row, which
 * the later stages carry on, bring the group's values back into the aggregate calls when a result reads the row.
 * The scroll mode is the cursor's; groups held in memory need nothing of it.
 */
public class RowStream implements RowUpdateSink {
    private final AggregateCall[] aggregates;
    private final HashMap groups = new HashMap();
    private final HashMap firstRows = new HashMap();

    public RowStream(ObjectArrayList aggregates, int scrollMode) {
        this.aggregates = new AggregateCall[aggregates.size()];
        aggregates.loadFrom(this.aggregates);
    }

    public void accumulate(byte[] row, int length, int knownRegionNo, String line) throws SQLException {
        ByteBuffer key = ByteBuffer.wrap(java.util.Arrays.copyOf(row, length));
        Object[][] state = (Object[][]) groups.get(key);
        for (int i = 0; i < aggregates.length; i++) {
            if (state == null)
                aggregates[i].reset();
            else
                aggregates[i].setState(state[i]);
            aggregates[i].accumulate(knownRegionNo, line);
        }
        if (state == null) {
            state = new Object[aggregates.length][];
            groups.put(key, state);
            firstRows.put(ByteBuffer.wrap(java.util.Arrays.copyOfRange(row, length, row.length)), state);
        }
        for (int i = 0; i < aggregates.length; i++)
            state[i] = aggregates[i].getState();
    }

    public void restore(byte[] rowIds) {
        Object[][] state = (Object[][]) firstRows.get(ByteBuffer.wrap(rowIds));
        if (state != null)
            for (int i = 0; i < aggregates.length; i++)
                aggregates[i].setState(state[i]);
    }
}
