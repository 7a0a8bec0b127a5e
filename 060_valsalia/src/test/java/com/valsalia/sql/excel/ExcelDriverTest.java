package com.valsalia.sql.excel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The Excel driver as a JDBC program starts it: registered by loading its class, connected on a
 * directory of .xls files, and asked for the tables and columns they hold.
 */
class ExcelDriverTest {
    @TempDir
    Path dir;

    private void writeWorkbook() throws Exception {
        try (HSSFWorkbook poi = new HSSFWorkbook(); OutputStream os = new FileOutputStream(dir.resolve("shop.xls").toFile())) {
            Sheet sales = poi.createSheet("Sales");
            Row row = sales.createRow(0);
            row.createCell(0).setCellValue("Item");
            row.createCell(1).setCellValue("Amount");
            row = sales.createRow(1);
            row.createCell(0).setCellValue("Pen");
            row.createCell(1).setCellValue(3.5);
            Sheet stock = poi.createSheet("Stock");
            row = stock.createRow(0);
            row.createCell(0).setCellValue("Item");
            row.createCell(1).setCellValue("Count");
            row.createCell(2).setCellValue("Shelf");
            // the second sheet's text columns are typed from their rows, as the first sheet's
            row = stock.createRow(1);
            row.createCell(0).setCellValue("Pen");
            row.createCell(1).setCellValue(4);
            row.createCell(2).setCellValue("A3");
            poi.write(os);
        }
    }

    @Test
    void listsTheSheetsAndColumnsOfTheWorkbooks() throws Exception {
        writeWorkbook();
        Class.forName("com.valsalia.sql.excel.ExcelDriver");
        String url = "jdbc:excel:" + dir.toAbsolutePath();
        Driver driver = DriverManager.getDriver(url);
        assertTrue(driver instanceof ExcelDriver);
        assertNull(driver.connect("jdbc:dbf:" + dir.toAbsolutePath(), new Properties()));

        try (Connection connection = DriverManager.getConnection(url)) {
            DatabaseMetaData meta = connection.getMetaData();
            List<String> tables = new ArrayList<>();
            try (ResultSet rs = meta.getTables(null, null, "%", null)) {
                while (rs.next()) {
                    tables.add(rs.getString("TABLE_SCHEM") + "/" + rs.getString("TABLE_NAME") + ":" + rs.getString("TABLE_TYPE"));
                }
            }
            assertEquals(List.of("shop.xls/Sales:TABLE", "shop.xls/Stock:TABLE"), tables);

            assertEquals(List.of("Stock.Item@1 VARCHAR", "Stock.Count@2 DOUBLE", "Stock.Shelf@3 VARCHAR"), columns(meta));

            SQLException stop = null;
            try {
                connection.createStatement().executeQuery("SELECT * FROM \"shop.xls\".Sales");
            } catch (SQLException e) {
                stop = e;
            }
            assertTrue(stop != null && stop.getMessage().contains("parse"), String.valueOf(stop));
            assertFalse(connection.isClosed());

            // A closed statement leaves the connection's statements.
            java.sql.Statement closed = connection.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
            closed.close();
            assertNull(((com.valsalia.sql.BaseConnection) connection).findStatement(ResultSet.TYPE_SCROLL_INSENSITIVE), String.valueOf(closed));
        }
        // The sheets a closed connection opened are opened again by the next one.
        try (Connection connection = DriverManager.getConnection(url)) {
            assertEquals(List.of("Stock.Item@1 VARCHAR", "Stock.Count@2 DOUBLE", "Stock.Shelf@3 VARCHAR"), columns(connection.getMetaData()));
        }
    }

    @Test
    void aWorkbookInAnArchiveNamedInLowerCaseIsListed() throws Exception {
        writeWorkbook();
        Path zip = Files.createDirectory(dir.resolve("archive")).resolve("shop.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip.toFile()))) {
            out.putNextEntry(new ZipEntry("shop.xls"));
            Files.copy(dir.resolve("shop.xls"), out);
        }
        Class.forName("com.valsalia.sql.excel.ExcelDriver");
        try (Connection connection = DriverManager.getConnection("jdbc:excel:" + zip.toAbsolutePath())) {
            assertEquals(List.of("Stock.Item@1 VARCHAR", "Stock.Count@2 DOUBLE", "Stock.Shelf@3 VARCHAR"), columns(connection.getMetaData()));
        }
    }

    private static List<String> columns(DatabaseMetaData meta) throws SQLException {
        List<String> columns = new ArrayList<>();
        try (ResultSet rs = meta.getColumns(null, "shop.xls", "Stock", "%")) {
            while (rs.next()) {
                columns.add(rs.getString("TABLE_NAME") + "." + rs.getString("COLUMN_NAME") + "@" + rs.getInt("ORDINAL_POSITION") + " " + rs.getString("TYPE_NAME"));
            }
        }
        return columns;
    }
}
