package com.valsalia.sql.excel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valsalia.io.VirtualFile;

import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ExcelDriverTest {

    @TempDir
    Path dir;

    @Test
    void driverOpensAFolderOfWorkbooksAndReadsTheirSheetsAndColumns() throws Exception {
        String name = dir.resolve("shop.xls").toString();
        XlsFile book = new XlsFile();
        book.initNew(1, name);
        SheetWriter items = book.getBiffWorkbook().findSheet("sheet1", null);
        items.setCell(0, 0, "id");
        items.setCell(0, 1, "name");
        items.setCell(1, 0, 7);
        items.setCell(1, 1, "Widget");
        SheetWriter orders = book.getBiffWorkbook().createSheet(65536, "Orders");
        orders.setCell(0, 0, "qty");
        orders.setCell(1, 0, 2);
        book.markDirty();
        book.save(new VirtualFile(name));

        Class.forName("com.valsalia.sql.excel.ExcelDriver");
        assertTrue(DriverManager.getDriver("jdbc:excel:" + dir) instanceof ExcelDriver);
        assertFalse(new ExcelDriver().acceptsURL("jdbc:dbf:" + dir));
        try (Connection c = DriverManager.getConnection("jdbc:excel:" + dir)) {
            DatabaseMetaData meta = c.getMetaData();
            List<String> tables = new ArrayList<>();
            try (ResultSet rs = meta.getTables(null, null, "%", null)) {
                while (rs.next()) {
                    tables.add(rs.getString("TABLE_SCHEM") + "/" + rs.getString("TABLE_NAME"));
                }
            }
            assertEquals(List.of("shop.xls/Orders", "shop.xls/Sheet1"), tables);
            List<String> columns = new ArrayList<>();
            try (ResultSet rs = meta.getColumns(null, null, "Sheet1", "%")) {
                while (rs.next()) {
                    columns.add(rs.getString("COLUMN_NAME") + ":" + rs.getInt("ORDINAL_POSITION"));
                }
            }
            assertEquals(List.of("id:1", "name:2"), columns);
        }
        // Without names in the first row, columns are named by their letters; '_' matches one
        // character and '\' escapes it.
        try (Connection c = DriverManager.getConnection("jdbc:excel:" + dir + "?FirstRowHasNames=false");
                ResultSet rs = c.getMetaData().getColumns(null, null, "Sheet_", "%")) {
            assertTrue(rs.next());
            assertEquals("A INTEGER", rs.getString("COLUMN_NAME") + " " + rs.getString("TYPE_NAME"));
            assertTrue(rs.next());
            assertEquals("B VARCHAR", rs.getString("COLUMN_NAME") + " " + rs.getString("TYPE_NAME"));
            assertFalse(rs.next());
            assertFalse(c.getMetaData().getTables(null, null, "Sheet\\_", null).next());
        }
        try (Connection c = DriverManager.getConnection("jdbc:excel:" + name);
                ResultSet rs = c.getMetaData().getTables(null, null, "O%", null)) {
            assertTrue(rs.next());
            assertEquals("Orders", rs.getString("TABLE_NAME"));
            assertFalse(rs.next());
        }
    }
}
