package com.valsalia.sql.excel;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.valsalia.concurrent.ConnectionInfo;
import com.valsalia.concurrent.DiskFile;
import com.valsalia.concurrent.FileOpener;
import com.valsalia.sql.FormatSettings;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.file.Path;
import java.sql.Types;
import java.util.Properties;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.poifs.filesystem.POIFSFileSystem;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class XlsFileTest {
    @Test
    void readsAndSavesAnXlsWorkbook(@TempDir Path dir) throws Exception {
        File f = dir.resolve("book.xls").toFile();
        try (HSSFWorkbook wb = new HSSFWorkbook(); FileOutputStream out = new FileOutputStream(f)) {
            for (String name : new String[] {"People", "Items"}) {
                Sheet s = wb.createSheet(name);
                Row r = s.createRow(0);
                r.createCell(0).setCellValue("id");
                r.createCell(1).setCellValue(name + " name");
                Row r2 = s.createRow(1);
                r2.createCell(0).setCellValue(7);
                r2.createCell(1).setCellValue(2.5);
                r2.createCell(2).setCellValue("abc");
                s.addMergedRegion(new org.apache.poi.ss.util.CellRangeAddress(3, 4, 0, 1));
                s.getHeader().setCenter(name);
                s.setColumnWidth(1, 20 * 256);
            }
            wb.write(out);
        }
        ConnectionInfo info = new ConnectionInfo(0, dir.toString(), new Properties(), null);
        DiskFile file = new DiskFile(f, info);
        XlsFile xls = new XlsFile(file, FileOpener.open(file, 0, 4096, info), info);
        assertArrayEquals(new String[] {"People", "Items"}, xls.listNames(null));
        SheetBase items = xls.findTable("items", null);
        assertEquals("Items name", items.getCell(0, 1).getValue());
        assertEquals(7.0, ((Number) items.getCell(1, 0).getValue()).doubleValue());
        assertEquals(2.5, ((Number) items.getCell(1, 1).getValue()).doubleValue());
        Object[] record = items.readRow(1, true);
        assertEquals(3, record.length);
        assertEquals("abc", record[2]);
        ExcelColumn number = new ExcelColumn("b", 1), text = new ExcelColumn("c", 2);
        items.register(number, 0, 1, new FormatSettings());
        items.register(text, 0, 1, new FormatSettings());
        assertEquals(Types.DOUBLE, number.size());
        assertEquals(Types.VARCHAR, text.size());
        assertEquals(6, text.getWidth());
        items.setCell(0, 0, "key");
        assertEquals(3, items.append(new Object[] {1.5, "y", null}));
        items.save();
        xls.createTable(2, "Extra").setCell(0, 1, "h");
        xls.markModified();
        xls.save(file);
        xls.close();
        try (HSSFWorkbook saved = new HSSFWorkbook(new FileInputStream(f))) {
            assertEquals(3, saved.getNumberOfSheets());
            assertEquals("h", saved.getSheet("Extra").getRow(0).getCell(1).getStringCellValue());
            assertEquals("Items name", saved.getSheet("Items").getRow(0).getCell(1).getStringCellValue());
            assertEquals(7.0, saved.getSheet("Items").getRow(1).getCell(0).getNumericCellValue());
            assertEquals("y", saved.getSheet("Items").getRow(2).getCell(1).getStringCellValue());
            assertEquals("key", saved.getSheet("Items").getRow(0).getCell(0).getStringCellValue());
            assertEquals("A4:B5", saved.getSheet("Items").getMergedRegion(0).formatAsString());
            assertEquals("Items", saved.getSheet("Items").getHeader().getCenter());
            assertEquals(20 * 256, saved.getSheet("Items").getColumnWidth(1));
        }
    }

    @Test
    void createsAnEmptyWorkbookOfEitherVersion(@TempDir Path dir) throws Exception {
        ConnectionInfo info = new ConnectionInfo(0, dir.toString(), new Properties(), null);
        for (int version : new int[] {1536, 1280}) {
            DiskFile file = new DiskFile(dir.resolve(version + ".xls").toFile(), info);
            XlsFile created = new XlsFile(file, version, info);
            created.createTable(65536, "Sheet1");
            created.markModified();
            created.save(file);
            created.close();
            XlsFile read = new XlsFile(file, FileOpener.open(file, 0, 4096, info), info);
            assertArrayEquals(new String[] {"Sheet1"}, read.listNames(null));
            read.close();
            if (version == 1536) {
                try (HSSFWorkbook poi = new HSSFWorkbook(new FileInputStream(file.getNativeHandle()))) {
                    assertEquals("Sheet1", poi.getSheetName(0));
                }
            } else {
                assertThrows(RuntimeException.class, () -> new HSSFWorkbook(new FileInputStream(file.getNativeHandle())));
            }
        }
    }

    /** A row's height set between two written rows fills its own row; the rows after it keep their places. */
    @Test
    void setsTheHeightOfARowBetweenTwoRows(@TempDir Path dir) throws Exception {
        ConnectionInfo info = new ConnectionInfo(0, dir.toString(), new Properties(), null);
        DiskFile file = new DiskFile(dir.resolve("rows.xls").toFile(), info);
        XlsFile created = new XlsFile(file, 1536, info);
        ExcelSheet sheet = (ExcelSheet) created.createTable(0, "Sheet1");
        sheet.setCell(0, 0, "a");
        sheet.setCell(2, 0, "c");
        sheet.setRowHeight(1, 600);
        assertEquals(3, sheet.getRowCount());
        created.markModified();
        created.save(file);
        created.close();
        try (HSSFWorkbook poi = new HSSFWorkbook(new FileInputStream(file.getNativeHandle()))) {
            assertEquals(600, poi.getSheetAt(0).getRow(1).getHeight());
            assertEquals("c", poi.getSheetAt(0).getRow(2).getCell(0).getStringCellValue());
        }
    }
    /** A link's text is written in the link's own font, of colour 12. */
    @Test
    void writesALinkInItsFont(@TempDir Path dir) throws Exception {
        ConnectionInfo info = new ConnectionInfo(0, dir.toString(), new Properties(), null);
        DiskFile file = new DiskFile(dir.resolve("link.xls").toFile(), info);
        XlsFile created = new XlsFile(file, 1536, info);
        ExcelSheet sheet = (ExcelSheet) created.createTable(0, "Sheet1");
        sheet.setCellValue(new CellRangeAddress(0, 0, 0, 0), "http://localhost/", "home");
        created.markModified();
        created.save(file);
        created.close();
        try (HSSFWorkbook poi = new HSSFWorkbook(new FileInputStream(file.getNativeHandle()))) {
            org.apache.poi.ss.usermodel.Cell cell = poi.getSheetAt(0).getRow(0).getCell(0);
            assertEquals("home", cell.getStringCellValue());
            org.apache.poi.ss.usermodel.Font font = poi.getFontAt(cell.getCellStyle().getFontIndex());
            assertEquals(12, font.getColor());
        }
    }

    /** A file with another entry ahead of Workbook saves so that POI reads it, its summary included. */
    @Test
    void savesTheOtherEntriesOfItsFile(@TempDir Path dir) throws Exception {
        ByteArrayOutputStream book = new ByteArrayOutputStream();
        try (HSSFWorkbook wb = new HSSFWorkbook()) {
            wb.createSheet("People");
            wb.createInformationProperties();
            wb.getSummaryInformation().setAuthor("Ann");
            wb.write(book);
        }
        File f = dir.resolve("book.xls").toFile();
        try (POIFSFileSystem in = new POIFSFileSystem(new ByteArrayInputStream(book.toByteArray()));
                POIFSFileSystem fs = new POIFSFileSystem(); FileOutputStream out = new FileOutputStream(f)) {
            fs.createDocument(new ByteArrayInputStream(new byte[3]), "\u0001CompObj");
            for (String name : new String[] {"Workbook", "\u0005SummaryInformation", "\u0005DocumentSummaryInformation"})
                fs.createDocument(in.createDocumentInputStream(name), name);
            fs.writeFilesystem(out);
        }
        ConnectionInfo info = new ConnectionInfo(0, dir.toString(), new Properties(), null);
        DiskFile file = new DiskFile(f, info);
        XlsFile xls = new XlsFile(file, FileOpener.open(file, 0, 4096, info), info);
        xls.createTable(1, "Extra");
        xls.markModified();
        xls.save(file);
        xls.close();
        try (HSSFWorkbook saved = new HSSFWorkbook(new FileInputStream(f))) {
            assertEquals("Extra", saved.getSheetName(1));
            assertEquals("Ann", saved.getSummaryInformation().getAuthor());
        }
    }
}
