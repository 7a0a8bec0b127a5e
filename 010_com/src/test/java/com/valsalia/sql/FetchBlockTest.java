package com.valsalia.sql;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.dorlafen.global.ObjectArrayList;
import com.valsalia.storage.CancelToken;
import com.valsalia.storage.StorageConfig;

import org.junit.jupiter.api.Test;

class FetchBlockTest {
    /** A select value that reads no table, evaluated once into the result row, is a value of each row, not a condition that drops it. */
    @Test
    void constantSelectValueStaysInTheRow() throws Exception {
        WrappedTable query = new WrappedTable((StatementBase) null);
        query.values = new Object[] {"x", Integer.valueOf(5)};
        PreparedResult plan = new PreparedResult(query, null, null, null, null, new int[] {0}, new int[][] {{1}}, null, true, false, 0, Integer.MAX_VALUE, null, (short) 100, false);
        Object[] row = {"x", null};
        ResultBuffer buffer = new ResultBuffer(plan, query, row, Integer.MAX_VALUE, 10);
        ObjectArrayList rows = new ObjectArrayList(1);
        ConnectionUtil.fetchBlock(new AbstractTable[0], query.values, rows, new CancelToken("t"), buffer, 10, false, new StorageConfig(0, "jdbc:csv:.", null, null));
        assertEquals(1, rows.getSize());
        assertArrayEquals(new Object[] {"x", Integer.valueOf(5)}, (Object[]) rows.get2(0));
    }
}
