package com.valsalia.sql.word;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.apache.poi.xwpf.usermodel.XWPFTable;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class WordDriverTest {
    @TempDir
    Path dir;

    private void writeDocx(String name, String[][]... tables) throws Exception {
        try (XWPFDocument doc = new XWPFDocument()) {
            doc.createParagraph().createRun().setText("Tables of " + name);
            for (String[][] rows : tables) {
                XWPFTable table = doc.createTable(rows.length, rows[0].length);
                for (int r = 0; r < rows.length; r++)
                    for (int c = 0; c < rows[r].length; c++)
                        table.getRow(r).getCell(c).setText(rows[r][c]);
            }
            try (OutputStream out = new FileOutputStream(dir.resolve(name).toFile())) {
                doc.write(out);
            }
        }
    }

    private static List<String> column(ResultSet rs, String... names) throws Exception {
        List<String> values = new ArrayList<>();
        while (rs.next()) {
            StringBuilder value = new StringBuilder();
            for (String name : names)
                value.append(value.length() == 0 ? "" : ".").append(rs.getString(name));
            values.add(value.toString());
        }
        return values;
    }

    @Test
    void registersOpensDocxFolderAndReadsTablesAndColumns() throws Exception {
        writeDocx("orders.docx",
                new String[][] { { "Id", "Customer" }, { "1", "Alice" }, { "2", "Bartholomew" } },
                new String[][] { { "Item", "", "Price" }, { "pen", "blue", "1.5" } });
        writeDocx("staff.docx", new String[][] { { "Name" }, { "Ann" } });

        Class.forName("com.valsalia.sql.word.WordDriver");
        Driver driver = DriverManager.getDriver("jdbc:word:" + dir);
        assertTrue(driver instanceof WordDriver);
        assertFalse(driver.acceptsURL("jdbc:text:" + dir));

        try (Connection con = DriverManager.getConnection("jdbc:word:" + dir + "/;readOnly=true")) {
            assertTrue(con.isReadOnly());
            DatabaseMetaData meta = con.getMetaData();
            assertEquals(List.of("orders.table1", "orders.table2", "staff.table1"),
                    column(meta.getTables(null, null, "%", new String[] { "TABLE" }), "TABLE_SCHEM", "TABLE_NAME"));
            assertEquals(List.of("orders", "staff"), column(meta.getSchemas(), "TABLE_SCHEM"));

            ResultSet columns = meta.getColumns(null, "orders", "table1", null);
            assertEquals(List.of("Id.1", "Customer.11"), column(columns, "COLUMN_NAME", "COLUMN_SIZE"));
            assertEquals(List.of("Item", "column2", "Price"),
                    column(meta.getColumns(null, "ord%", "table2", "%"), "COLUMN_NAME"));

            // Statements go through WordStatement and stop at the parser: its grammar tables are empty.
            Statement st = con.createStatement();
            SQLException e = assertThrows(SQLException.class, () -> st.executeQuery("SELECT * FROM orders.table1"));
            assertTrue(e.getMessage().startsWith("Can't parse SELECT * FROM orders.table1"), e.getMessage());
            assertThrows(SQLException.class, () -> con.prepareStatement("SELECT Id FROM orders.table1"));
        }
    }
}
