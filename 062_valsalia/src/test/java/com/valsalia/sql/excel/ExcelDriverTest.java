package com.valsalia.sql.excel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.FileOutputStream;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ExcelDriverTest {
    @Test
    void opensWorkbooksAndListsTheirSheetsAndColumns(@TempDir Path dir) throws Exception {
        try (HSSFWorkbook wb = new HSSFWorkbook(); FileOutputStream out = new FileOutputStream(dir.resolve("book.xls").toFile())) {
            for (String name : new String[] {"People", "Items"}) {
                Sheet s = wb.createSheet(name);
                Row r = s.createRow(0);
                r.createCell(0).setCellValue("id");
                r.createCell(1).setCellValue(name.toLowerCase());
                s.createRow(1).createCell(0).setCellValue(7);
            }
            wb.write(out);
        }
        XlsxWorkbookTest.writeXlsx(dir);
        Class.forName("com.valsalia.sql.excel.ExcelDriver");
        Driver d = DriverManager.getDriver("jdbc:excel:" + dir);
        assertTrue(d.acceptsURL("jdbc:excel:/x.xls"));
        assertFalse(d.acceptsURL("jdbc:dbf:/x"));
        assertEquals("[Items, People] [id, people] [id, items]", describe(dir.resolve("book.xls")));
        assertEquals("[Items, People] [id] [id]", describe(dir.resolve("book.xlsx")));
    }

    /** The workbook's tables, then each one's columns, as the driver's metadata lists them. */
    private static String describe(Path file) throws Exception {
        try (Connection c = DriverManager.getConnection("jdbc:excel:" + file)) {
            DatabaseMetaData md = c.getMetaData();
            StringBuilder sb = new StringBuilder(list(md.getTables(null, null, "%", null), "TABLE_NAME").toString());
            for (String t : new String[] {"People", "Items"})
                sb.append(' ').append(list(md.getColumns(null, null, t, "%"), "COLUMN_NAME"));
            // A query stops at the SQL parser, whose tables the first commit leaves empty.
            assertThrows(SQLException.class, () -> c.createStatement().executeQuery("select * from People"));
            return sb.toString();
        }
    }

    private static List<String> list(ResultSet rs, String column) throws Exception {
        List<String> names = new ArrayList<>();
        try (ResultSet r = rs) {
            while (r.next())
                names.add(r.getString(column));
        }
        return names;
    }
}
