package com.valsalia.sql;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.DriverManager;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TransactionKeyTest {
    /** A unique key a read-committed transaction checks is looked up among its own changed rows: none, then the row that holds it in their temporary index. */
    @Test
    void keyIsLookedUpAmongTheTransactionsRows(@TempDir Path dir) throws Exception {
        Files.writeString(dir.resolve("t.csv"), "id\n1\n");
        Class.forName("com.valsalia.sql.text.CSVDriver");
        try (AbstractConnection c = (AbstractConnection) DriverManager.getConnection("jdbc:csv:" + dir)) {
            c.setAutoCommit(false);
            c.setTransactionIsolation(2);
            AbstractTable t = c.openTable(64, new StatementInfo(null, null, "t.csv", null), 2, 0, false);
            TransactionTable tt = assertInstanceOf(TransactionTable.class, ((AbstractCursor) t).database);
            NodeCache node = new NodeCache(false, c.getConfig()) {
                public int getBlockSize() { return 512; }
                public IndexPlanner getConnectionInfo() { return null; }
                public int getMaxNameLength() { return 0; }
                public int getDataTypeCode(int i) { return 0; }
                public int getTypeIndex(String n) { return 0; }
                public int getType() { return 0; }
                public int getScale(int i) { return 0; }
                public int getPrecision(int i) { return 0; }
                public byte[] readBytes(Object o, int len, String cs) { return null; }
                protected boolean canHandle(ColumnData d, int i, String n) { return false; }
                protected BaseResult buildNode(BaseTable b, ComparisonNode n, ColumnData d, String s, int o, com.valsalia.storage.StorageConfig f, String s2) { return null; }
            };
            node.setUserData(t.columnAt(0));
            BaseTable base = tt.getTableHandle();
            assertEquals(0, TransactionTable.writeRowImpl(tt, base, new KeyedEntryPool(), new KeyedEntryPool(), null, node, 0, null, "7", 0, null));
            Object index = tt.toRowId(node);
            ((KeyedItem) index).doInsert("7", 3, 0, null);
            assertEquals(3, TransactionTable.writeRowImpl(tt, base, new KeyedEntryPool(), new KeyedEntryPool(), null, node, 0, null, "7", 0, null));
        }
    }
}
