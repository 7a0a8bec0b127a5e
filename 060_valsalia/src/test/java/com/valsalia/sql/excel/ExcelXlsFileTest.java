package com.valsalia.sql.excel;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valsalia.concurrent.ByteStream;
import com.valsalia.concurrent.FileConfig;
import com.valsalia.concurrent.PhysicalFile;
import com.valsalia.concurrent.StreamFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.SQLException;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The workbook file under the driver's table listing: sheets and cells written to an .xls file
 * and read back from it.
 */
class ExcelXlsFileTest {
    @TempDir
    Path dir;

    private FileConfig config;

    @BeforeEach
    void setUp() throws SQLException {
        config = new FileConfig(12, null, null, null);
    }

    private ExcelXlsFile read(File file) throws SQLException {
        ByteStream stream = StreamFactory.openStream(new PhysicalFile(file, config), 6, 4096, config, 4096);
        ExcelXlsFile workbook = new ExcelXlsFile();
        workbook.load(stream, null);
        return workbook;
    }

    @Test
    void aWorkbookWrittenByAnotherProgramIsRead() throws Exception {
        File file = dir.resolve("orders.xls").toFile();
        try (HSSFWorkbook poi = new HSSFWorkbook(); OutputStream os = new FileOutputStream(file)) {
            Sheet orders = poi.createSheet("Orders");
            Row row = orders.createRow(0);
            row.createCell(0).setCellValue("ID");
            row.createCell(1).setCellValue("CUSTOMER");
            row = orders.createRow(1);
            row.createCell(0).setCellValue(1);
            row.createCell(1).setCellValue("Smith");
            poi.createSheet("Items").createRow(0).createCell(0).setCellValue("NAME");
            poi.write(os);
        }

        ExcelXlsFile in = read(file);
        assertArrayEquals(new String[] {"Orders", "Items"}, in.getWorkbook().listTables(null));
        SheetWriter orders = in.getWorkbook().findSheet("Orders", null);
        assertEquals(2, orders.getRowCount());
        assertArrayEquals(new Object[] {"ID", "CUSTOMER"}, orders.getRowValues(0));
        assertArrayEquals(new Object[] {Double.valueOf(1), "Smith"}, orders.getRowValues(1));
        in.release();
    }

    @Test
    void writtenSheetsAndCellsReadBack() throws Exception {
        File file = dir.resolve("stock.xls").toFile();
        ExcelXlsFile out = new ExcelXlsFile();
        out.initWriter(1536, null);
        out.getWorkbook().createSheet(100, "Sales");
        SheetWriter stock = out.getWorkbook().createSheet(100, "Stock");
        stock.setRowValues(0, new Object[] {"ITEM", "QTY"});
        stock.setRowValues(1, new Object[] {"bolt", Double.valueOf(12)});
        stock.setRowValues(2, new Object[] {"nut", Double.valueOf(7.5)});
        out.markDirty();
        out.save(new PhysicalFile(file, config));
        out.release();

        assertTrue(ExcelXlsFile.isValidXls(new PhysicalFile(file, config), config));
        ExcelXlsFile in = read(file);
        assertArrayEquals(new String[] {"Sales", "Stock"}, in.getWorkbook().listTables(null));
        SheetWriter sheet = in.getWorkbook().findSheet("Stock", null);
        assertEquals(3, sheet.getRowCount());
        assertEquals(2, sheet.getColumnCount());
        assertArrayEquals(new Object[] {"ITEM", "QTY"}, sheet.getRowValues(0));
        assertArrayEquals(new Object[] {"nut", Double.valueOf(7.5)}, sheet.getRowValues(2));
        in.release();

        try (InputStream is = new FileInputStream(file); HSSFWorkbook poi = new HSSFWorkbook(is)) {
            assertEquals("Stock", poi.getSheetName(1));
            assertEquals("bolt", poi.getSheet("Stock").getRow(1).getCell(0).getStringCellValue());
            assertEquals(7.5, poi.getSheet("Stock").getRow(2).getCell(1).getNumericCellValue());
        }
    }

    @Test
    void aReadWorkbookSavedAgainKeepsItsSmallStreamsAndLongText() throws Exception {
        File file = dir.resolve("notes.xls").toFile();
        try (HSSFWorkbook poi = new HSSFWorkbook(); OutputStream os = new FileOutputStream(file)) {
            poi.createInformationProperties();
            poi.getSummaryInformation().setTitle("Notes");
            poi.createSheet("Notes").createRow(0).createCell(0).setCellValue("NOTE");
            poi.write(os);
        }
        String text = "\u20ac".repeat(9000);
        ExcelXlsFile out = read(file);
        out.getWorkbook().findSheet("Notes", null).setRowValues(1, new Object[] {text});
        out.markDirty();
        out.save(new PhysicalFile(file, config));
        out.release();

        try (InputStream is = new FileInputStream(file); HSSFWorkbook poi = new HSSFWorkbook(is)) {
            assertEquals("Notes", poi.getSummaryInformation().getTitle());
            assertEquals(text, poi.getSheet("Notes").getRow(1).getCell(0).getStringCellValue());
        }
        ExcelXlsFile in = read(file);
        assertArrayEquals(new Object[] {text}, in.getWorkbook().findSheet("Notes", null).getRowValues(1));
        in.release();
    }

    @Test
    void theStreamUnderTheWorkbookGivesHighBytesAndThenEndOfFile() throws Exception {
        File file = dir.resolve("bytes.xls").toFile();
        byte[] bytes = new byte[5000];
        bytes[4999] = (byte) 0xFF;
        Files.write(file.toPath(), bytes);
        ByteStream stream = StreamFactory.openStream(new PhysicalFile(file, config), 6, 4096, config, 4096);
        assertEquals(0xFF, stream.readByte(4999));
        assertEquals(-1, stream.readByte(5010));
        stream.close();
        // without the block cache's flag the file is mapped, a region of maxCacheSize at a time
        stream = StreamFactory.openStream(new PhysicalFile(file, config), 6, 0, config, 4096);
        assertEquals(-1, stream.readByte(config.maxCacheSize * 2L));
        assertEquals(0xFF, stream.readByte(4999));
        stream.close();
    }

    @Test
    void aFileWithoutTheSignatureIsRefused() throws Exception {
        File file = dir.resolve("plain.xls").toFile();
        Files.write(file.toPath(), new byte[1024]);
        assertFalse(ExcelXlsFile.isValidXls(new PhysicalFile(file, config), config));
        SQLException e = assertThrows(SQLException.class, () -> read(file));
        assertTrue(e.getMessage().contains("invalid"), e.getMessage());
    }
}
