package com.valsalia.sql;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Savepoint;
import java.time.Duration;
import java.util.Properties;

import javax.naming.spi.NamingManager;
import javax.sql.DataSource;

import com.valsalia.expr.AggregateExpr;
import com.valsalia.expr.ColumnName;
import com.valsalia.expr.Condition;
import com.valsalia.global.ObjectList;
import com.valsalia.sql.common.QualifiedName;
import com.valsalia.storage.ShareLock;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The text driver from DriverManager: it registers for jdbc:text:, refuses other URLs, opens a
 * directory of CSV files and lists their tables and header columns; a statement stops at the
 * scanner, whose grammar's token numbers are in no file.
 */
class TextDriverJobTest {
    @TempDir
    Path dir;

    @Test
    void driverOpensCsvFilesAndGivesTheirTablesAndColumns() throws Exception {
        Files.write(dir.resolve("people.csv"), "ID,NAME\n1,Ann\n2,Bob\n".getBytes());
        Files.write(dir.resolve("items.csv"), "CODE,PRICE\nA,1.5\n".getBytes());
        Class.forName("com.valsalia.sql.text.TextDriver");
        String url = "jdbc:text:" + dir;
        Driver driver = DriverManager.getDriver(url);
        assertTrue(driver.acceptsURL(url));
        assertFalse(driver.acceptsURL("jdbc:other:" + dir));

        Properties props = new Properties();
        props.setProperty("_CSV_Header", "true");
        try (Connection c = DriverManager.getConnection(url, props)) {
            DatabaseMetaData md = c.getMetaData();
            StringBuilder tables = new StringBuilder();
            try (ResultSet rs = md.getTables(null, null, "%", null)) {
                while (rs.next()) {
                    tables.append(rs.getString(3)).append(' ');
                }
            }
            assertEquals("items people ", tables.toString());
            StringBuilder columns = new StringBuilder();
            try (ResultSet rs = md.getColumns(null, null, "people", "%")) {
                while (rs.next()) {
                    columns.append(rs.getString(3)).append('.').append(rs.getString(4)).append(' ')
                            .append(rs.getString("TYPE_NAME")).append(' ').append(rs.getInt("DECIMAL_DIGITS")).append(' ');
                    assertNull(rs.getString("IS_AUTOINCREMENT"));
                }
                assertEquals("VARCHAR", rs.getMetaData().getColumnTypeName(4));
            }
            // the type's name (not the column's) and its scale (not its width)
            assertEquals("people.ID INTEGER 0 people.NAME LONGVARCHAR 0 ", columns.toString());
            SQLException e = assertThrows(SQLException.class, () -> c.createStatement().executeQuery("select * from people"));
            assertTrue(e.getMessage().contains("token numbers"), e.getMessage());
        }
    }

    /** The read-only index reader pads a row with fewer fields, so the rows after it keep their columns. */
    @Test
    void readOnlyReaderListsAFileWithAShortRow() throws Exception {
        Files.write(dir.resolve("short.csv"), "A,B\n1,2\n3\n4,5\n".getBytes());
        Class.forName("com.valsalia.sql.text.TextDriver");
        Properties props = new Properties();
        props.setProperty("_CSV_Header", "true");
        props.setProperty("readOnlyMode", "true");
        props.setProperty("_CSV_Quoter", "");
        StringBuilder columns = new StringBuilder();
        try (Connection c = DriverManager.getConnection("jdbc:text:" + dir, props);
                ResultSet rs = c.getMetaData().getColumns(null, null, "short", "%")) {
            while (rs.next()) {
                columns.append(rs.getString(4)).append(' ').append(rs.getString("TYPE_NAME")).append(' ');
            }
        }
        assertEquals("A INTEGER B INTEGER ", columns.toString());
    }

    /** The connection's savepoints, named by the caller or by its transaction, roll back and release once. */
    @Test
    void savepointsRollBackAndRelease() throws Exception {
        Class.forName("com.valsalia.sql.text.TextDriver");
        try (Connection c = DriverManager.getConnection("jdbc:text:" + dir)) {
            c.setAutoCommit(false);
            Savepoint named = c.setSavepoint("a");
            Savepoint unnamed = c.setSavepoint();
            assertEquals("a", named.getSavepointName());
            c.rollback(unnamed);
            c.releaseSavepoint(named);
            SQLException e = assertThrows(SQLException.class, () -> c.releaseSavepoint(named));
            assertEquals("savepoint a not found", e.getMessage());
        }
    }

    /** A data source bound by its JNDI reference comes back through the factory the reference names. */
    @Test
    void dataSourceRebuiltFromItsReferenceOpensTheFolder() throws Exception {
        Files.write(dir.resolve("people.csv"), "ID,NAME\n1,Ann\n".getBytes());
        Class.forName("com.valsalia.sql.text.TextDriver");
        HxttDataSource ds = new HxttDataSource();
        ds.setUrl("jdbc:text:" + dir);
        ds.set_CSV_Header("true");
        DataSource found = (DataSource) NamingManager.getObjectInstance(ds.getReference(), null, null, null);
        StringBuilder columns = new StringBuilder();
        try (Connection c = found.getConnection();
                ResultSet rs = c.getMetaData().getColumns(null, null, "people", "%")) {
            while (rs.next()) {
                columns.append(rs.getString(4)).append(' ');
            }
        }
        assertEquals("ID NAME ", columns.toString());
    }

    /**
     * The engine below the scanner: statement nodes as the parser's actions build them, planned
     * and run through the connection's statement: a select gives each row its WHERE passes (not
     * only the first), an insert adds a row and a delete removes the rows its WHERE passes.
     */
    @Test
    void plannedStatementsSelectInsertAndDeleteRows() throws Exception {
        Files.write(dir.resolve("people.csv"), "ID,NAME\n1,Ann\n2,Bob\n3,Cy\n".getBytes());
        Class.forName("com.valsalia.sql.text.TextDriver");
        Properties props = new Properties();
        props.setProperty("_CSV_Header", "true");
        try (Connection c = DriverManager.getConnection("jdbc:text:" + dir, props)) {
            BaseStatement st = (BaseStatement) c.createStatement();
            QualifiedName people = new QualifiedName(null, null, "people", null);
            assertEquals("2Bob 3Cy ", select(st, people, new Condition(27, new ColumnName("ID"), Integer.valueOf(1))));

            ObjectList values = new ObjectList();
            values.add(Integer.valueOf(4));
            values.add("Dee");
            ResultCache insert = StatementUtils.prepareInsert(false, new ValueHolder(people, null, values),
                    new StatementResources(st, null), 0, 0, null);
            assertEquals(1, StatementUtils.executeInsert(false, insert, 0, null, null));
            insert.release(-1);
            TempResult delete = StatementUtils.prepareDelete(new ConnectionHandle(people,
                    new Condition(25, new ColumnName("ID"), Integer.valueOf(2))), new StatementResources(st, null), 0, 0, null);
            assertEquals(1, StatementUtils.executeDelete(false, delete, false, 0, null));
            delete.release(-1);
            assertEquals("1Ann 3Cy 4Dee ", select(st, people, null));
        }
    }

    /** CREATE TABLE as its node holds it (name, column definitions) makes the table's file. */
    @Test
    void plannedCreateTableMakesTheTable() throws Exception {
        Class.forName("com.valsalia.sql.text.TextDriver");
        try (Connection c = DriverManager.getConnection("jdbc:text:" + dir)) {
            ObjectList columns = new ObjectList();
            columns.add(new ColumnInfo("K", java.sql.Types.INTEGER, 10, 11, 4, null));
            columns.add(new ColumnInfo("V", java.sql.Types.VARCHAR, 20, 20, 20, null));
            assertEquals(1, StatementUtils.executeCreateTableAs((BaseStatement) c.createStatement(), null,
                    new BufferedRecordSet(new QualifiedName(null, null, "made", null), null, columns, null), 0, null));
            try (ResultSet rs = c.getMetaData().getTables(null, null, "made", null)) {
                assertTrue(rs.next());
            }
        }
    }

    /** NEXTVAL, as a select evaluates it, gives the sequence's next number at each call. */
    @Test
    void nextvalAdvancesTheSequence() throws Exception {
        Class.forName("com.valsalia.sql.text.TextDriver");
        try (Connection c = DriverManager.getConnection("jdbc:text:" + dir)) {
            SqlConnection connection = (SqlConnection) c;
            assertEquals(1, SequenceOps.createSequence(connection, false, new QualifiedName("ids"), null));
            SequenceFunction nextval = new SequenceFunction(connection, 149, "ids");
            long first = ((Number) nextval.evaluate(0, null)).longValue();
            assertEquals(first + 1, ((Number) nextval.evaluate(0, null)).longValue());
        }
    }

    /** AVG and STDDEV, as a select accumulates them row by row, leave out a null row. */
    @Test
    void aggregatesSkipNullRows() throws Exception {
        AggregateExpr avg = new AggregateExpr(AggregateExpr.functionIndex("AVG"), null);
        AggregateExpr std = new AggregateExpr(AggregateExpr.functionIndex("STDDEV"), null);
        for (Integer v : new Integer[] { 2, null, 4 }) {
            avg.setValue(v);
            avg.accumulate(0, null);
            std.setValue(v);
            std.accumulate(0, null);
        }
        assertEquals(3.0, ((Number) avg.evaluate(0, null)).doubleValue());
        assertEquals(1.0, ((Number) std.evaluate(0, null)).doubleValue());
    }

    /**
     * A table's lock: a second user waiting for the permit that the first holds lets the first
     * release it, and then gets it.
     */
    @Test
    void tableLockWaiterGetsThePermitTheHolderReleases() throws Exception {
        ShareLock lock = new ShareLock();
        lock.acquire(ShareLock.MODE_READ);
        Thread waiter = new Thread(() -> {
            try {
                lock.acquire(ShareLock.MODE_WRITE);
            } catch (InterruptedException e) {
            }
        });
        waiter.setDaemon(true);
        waiter.start();
        while (waiter.getState() != Thread.State.WAITING) {
            Thread.sleep(10);
        }
        assertTimeoutPreemptively(Duration.ofSeconds(10), () -> {
            lock.unlock(ShareLock.MODE_READ);
            waiter.join();
        });
    }

    private static String select(BaseStatement st, QualifiedName table, Object where) throws Exception {
        ObjectList from = new ObjectList();
        from.add(table);
        ObjectList list = new ObjectList();
        list.add(new String[0]);
        ColumnBinding node = new ColumnBinding(from, null, null, list, where, null, null, null);
        StringBuilder rows = new StringBuilder();
        try (ResultSet rs = StatementUtils.executeQuery(false, StatementUtils.buildSelectPlan(0, null, node,
                new StatementState(st, null), 0, true, 0, null), false, 0, null)) {
            while (rs.next()) {
                rows.append(rs.getString(1)).append(rs.getString(2)).append(' ');
            }
        }
        return rows.toString();
    }
}
