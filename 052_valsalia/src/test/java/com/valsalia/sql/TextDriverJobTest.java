package com.valsalia.sql;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Properties;

import com.valsalia.expr.ColumnName;
import com.valsalia.expr.Condition;
import com.valsalia.global.ObjectList;
import com.valsalia.sql.common.QualifiedName;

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
                    columns.append(rs.getString(3)).append('.').append(rs.getString(4)).append(' ');
                    assertNull(rs.getString("IS_AUTOINCREMENT"));
                }
            }
            assertEquals("people.ID people.NAME ", columns.toString());
            SQLException e = assertThrows(SQLException.class, () -> c.createStatement().executeQuery("select * from people"));
            assertTrue(e.getMessage().contains("token numbers"), e.getMessage());
        }
    }

    /**
     * The engine below the scanner: a select node as the parser's action builds it (FROM people,
     * *, WHERE ID > 1), planned and run through the connection's statement, gives every row that
     * passes, not only the first (no aggregates means no aggregate row).
     */
    @Test
    void plannedSelectGivesEachRowItsWherePasses() throws Exception {
        Files.write(dir.resolve("people.csv"), "ID,NAME\n1,Ann\n2,Bob\n3,Cy\n".getBytes());
        Class.forName("com.valsalia.sql.text.TextDriver");
        Properties props = new Properties();
        props.setProperty("_CSV_Header", "true");
        try (Connection c = DriverManager.getConnection("jdbc:text:" + dir, props)) {
            ObjectList from = new ObjectList();
            from.add(new QualifiedName(null, null, "people", null));
            ObjectList select = new ObjectList();
            select.add(new String[0]);
            ColumnBinding node = new ColumnBinding(from, null, null, select,
                    new Condition(27, new ColumnName("ID"), Integer.valueOf(1)), null, null, null);
            StatementState state = new StatementState((BaseStatement) c.createStatement(), null);
            ResultSet rs = StatementUtils.executeQuery(false,
                    StatementUtils.buildSelectPlan(0, null, node, state, 0, true, 0, null), false, 0, null);
            StringBuilder rows = new StringBuilder();
            while (rs.next()) {
                rows.append(rs.getString(1)).append(rs.getString(2)).append(' ');
            }
            assertEquals("2Bob 3Cy ", rows.toString());
        }
    }
}
