package com.valsalia.sql;

import static org.junit.jupiter.api.Assertions.*;

import com.valsalia.concurrent.DbFile;
import com.valsalia.concurrent.FileAccess;
import com.valsalia.concurrent.ResourceCache;
import com.valsalia.global.IntSequence;
import com.valsalia.global.Listener;
import com.valsalia.global.LockTable;
import com.valsalia.sql.common.ColumnType;

import com.valsalia.global.OpenOptions;

import java.io.File;
import java.nio.file.Path;
import java.sql.SQLException;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A table's lookups on its record-number column (mapped to -1): the condition's records within
 * 1..getRefCount(), cached under the condition's key.
 */
class BaseTableTest {

    /** Five records; every engine hook a lookup on the record number does not reach is empty. */
    static class FiveRecords extends BaseTable {
        FiveRecords() throws SQLException {
            super("T", new DbFile(new File("t.csv"), null), 0, 1, 0, 1 << 20);
            resources = new Listener(4, true);
            resources.add("RECNO", -1);
            entryCache = new LockTable(16, true);
        }
        public int getRefCount() { return 5; }
        protected ResourceCache getManager() { return null; }
        protected void lockTable(int t) { }
        public int getEntryCount() { return 0; }
        public int getPendingCount() { return 0; }
        public int acquireLock(boolean s, int i) { return 0; }
        protected int lockModeOf(String o) { return 0; }
        protected ColumnType getColumnType(int c) { return null; }
        protected int lookupIndex(String h, String n) { return 0; }
        protected Object evaluateColumn(RowSet r, ColumnType c, int i, String e) { return null; }
        protected int readRecords(SharedConnection c, int s, int n, RowSet r, int f) { return 0; }
        protected boolean scanRecords(RecordWriter w, int s, RowSet r, int[] f, Object[] a, Object[] b,
                int[] n, boolean rev, int d, int rel, String e) { return false; }
        protected boolean prepareScan(RecordWriter w, int s, boolean r, int d, String e) { return false; }
        protected boolean checkRecord(RowSet r, int i) { return false; }
        protected boolean applyRowBytes(byte[] b, int s) { return false; }
        FileAccess locks;
        protected long getRecordOffset(int i) { return i * 10L; }
        protected long getRecordLength(int i) { return 10; }
        protected FileAccess getLockManager() { return locks; }
        protected byte[][] encodeKey(int i, Object v, String e) { return null; }
        protected CacheEntry openIndexScan(int i, ColumnMeta f, byte[][] k, String c, int t, boolean fc) { return null; }
        protected int readRowValues(RecordWriter c, byte[] b, int[] id, Object[] k, Object[] f, int d, String e) { return 0; }
        public boolean addRecord(RecordChange r) { return false; }
        public void deleteRecord(RecordChange r) { }
        public void updateRecord(RecordChange r, boolean a) { }
    }

    private static IntSequence records(BaseTable t, int kind, Object operand) throws SQLException {
        ColumnMeta c = new ColumnMeta(kind, "RECNO", operand, 0, 0);
        c.indexId = "RECNO";
        CacheEntry e = t.openEntry(null, c, 1, 0, null, false);
        IntSequence rows = new IntSequence(8);
        e.rewind();
        while (e.hasNext())
            rows.add(e.next());
        return rows;
    }

    private static String list(IntSequence s) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < s.size(); i++)
            b.append(i > 0 ? "," : "").append(s.get(i));
        return b.toString();
    }

    @Test
    void recordNumberConditionsStayWithinTheTable() throws Exception {
        BaseTable t = new FiveRecords();
        assertEquals("3,4,5", list(records(t, 29, 3)));
        assertEquals("1,2", list(records(t, 28, 3)));
        assertEquals("1,2,4,5", list(records(t, 31, 3)));
        assertEquals("", list(records(t, 25, 9)));
        assertEquals("2,3,4", list(records(t, 36, new Object[] {2, 4})));
        assertEquals("", list(records(t, 36, new Object[] {4, 2})));
        assertEquals("2,5", list(records(t, 35, new Object[] {9, 5, 2})));
        assertEquals("3", list(records(t, 35, new Object[] {3})));
        assertEquals("1,3,4", list(records(t, 35, new Object[] {4, 1, 3})));
    }

    @Test
    void recordLocksBelongToTheirOwner(@TempDir Path dir) throws Exception {
        File f = dir.resolve("t.csv").toFile();
        assertTrue(f.createNewFile());
        FiveRecords t = new FiveRecords();
        t.locks = DbFile.open(new DbFile(f, null), 3, 0x400, new OpenOptions());
        try {
            Object a = "a", b = "b";
            assertNotNull(t.lockRecord(a, 2, false, 50));
            assertNull(t.lockRecord(a, 2, false, 50));
            assertTrue(t.waitForRecord(null, 2, 0));
            assertThrows(SQLException.class, () -> t.lockRecord(b, 2, false, 50));
            assertFalse(t.isFree());
            t.releaseValue(b);
            assertTrue(t.waitForRecord(null, 2, 0));
            t.releaseValue(a);
            assertFalse(t.waitForRecord(null, 2, 0));
            assertNotNull(t.lockRecord(b, 2, false, 50));
        } finally {
            t.locks.release();
        }
    }
}
