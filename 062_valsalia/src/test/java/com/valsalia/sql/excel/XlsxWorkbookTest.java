package com.valsalia.sql.excel;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.valsalia.concurrent.ConnectionInfo;
import com.valsalia.concurrent.DiskFile;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class XlsxWorkbookTest {
    private static final String NS = "http://schemas.openxmlformats.org/";

    static File writeXlsx(Path dir) throws Exception {
        return writeXlsx(dir, "", null);
    }

    /** cell goes into A2's c element, styles (if not null) is the package's xl/styles.xml. */
    static File writeXlsx(Path dir, String cell, String styles) throws Exception {
        File f = dir.resolve("book.xlsx").toFile();
        String sheet = "<worksheet xmlns=\"" + NS + "spreadsheetml/2006/main\"><sheetData>"
                + "<row r=\"1\"><c r=\"A1\" t=\"inlineStr\"><is><t>id</t></is></c></row>"
                + "<row r=\"2\"><c r=\"A2\"" + cell + "><v>7</v></c></row></sheetData></worksheet>";
        String[][] parts = {
            {"[Content_Types].xml", "<Types xmlns=\"" + NS + "package/2006/content-types\">"
                + "<Default Extension=\"rels\" ContentType=\"application/vnd.openxmlformats-package.relationships+xml\"/>"
                + "<Override PartName=\"/xl/workbook.xml\" ContentType=\"application/vnd.openxmlformats-officedocument.spreadsheetml.sheet.main+xml\"/>"
                + "<Override PartName=\"/xl/worksheets/sheet1.xml\" ContentType=\"application/vnd.openxmlformats-officedocument.spreadsheetml.worksheet+xml\"/>"
                + "<Override PartName=\"/xl/worksheets/sheet2.xml\" ContentType=\"application/vnd.openxmlformats-officedocument.spreadsheetml.worksheet+xml\"/></Types>"},
            {"xl/workbook.xml", "<workbook xmlns=\"" + NS + "spreadsheetml/2006/main\" xmlns:r=\"" + NS
                + "officeDocument/2006/relationships\"><sheets><sheet name=\"People\" sheetId=\"1\" r:id=\"rId1\"/>"
                + "<sheet name=\"Items\" sheetId=\"2\" r:id=\"rId2\"/></sheets></workbook>"},
            {"xl/_rels/workbook.xml.rels", "<Relationships xmlns=\"" + NS + "package/2006/relationships\">"
                + "<Relationship Id=\"rId1\" Type=\"" + NS + "officeDocument/2006/relationships/worksheet\" Target=\"worksheets/sheet1.xml\"/>"
                + "<Relationship Id=\"rId2\" Type=\"" + NS + "officeDocument/2006/relationships/worksheet\" Target=\"worksheets/sheet2.xml\"/></Relationships>"},
            {"xl/worksheets/sheet1.xml", sheet},
            {"xl/worksheets/sheet2.xml", sheet}, {"xl/styles.xml", styles}};
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(f))) {
            for (String[] p : parts) {
                if (p[1] == null)
                    continue;
                out.putNextEntry(new ZipEntry(p[0]));
                out.write(p[1].getBytes(StandardCharsets.UTF_8));
                out.closeEntry();
            }
        }
        return f;
    }

    @Test
    void readsAndSavesAnXlsxPackage(@TempDir Path dir) throws Exception {
        ConnectionInfo info = new ConnectionInfo(0, dir.toString(), new Properties(), null);
        XlsxWorkbook book = new XlsxWorkbook(new DiskFile(writeXlsx(dir), info), info);
        assertArrayEquals(new String[] {"People", "Items"}, book.listNames(null));
        SheetBase items = book.findTable("items", null);
        assertEquals(7.0, items.getCell(1, 0).getValue());
        assertEquals(3, items.append(new Object[] {"x"}));
        items.setDeleted(1, false);
        assertEquals(null, items.readRow(1, true));
        items.save();
        book.createTable(2, "Extra");
        File out = dir.resolve("out.xlsx").toFile();
        book.save(new DiskFile(out, info));
        book.close();
        XlsxWorkbook saved = new XlsxWorkbook(new DiskFile(out, info), info);
        assertArrayEquals(new String[] {"People", "Items", "Extra"}, saved.listNames(null));
        assertEquals(7.0, saved.findTable("People", null).getCell(1, 0).getValue());
        assertEquals("x", saved.findTable("Items", null).getCell(1, 0).getValue());
    }

    /** Rows keep their places: a row written between others, and a deleted row, across two saves. */
    @Test
    void rowsKeepTheirPlacesAcrossSaves(@TempDir Path dir) throws Exception {
        ConnectionInfo info = new ConnectionInfo(0, dir.toString(), new Properties(), null);
        XlsxWorkbook book = new XlsxWorkbook(new DiskFile(writeXlsx(dir), info), info);
        SheetBase items = book.findTable("Items", null);
        items.setRow(3, new Object[] {"d"});
        items.setRow(2, new Object[] {"c"});
        items.setDeleted(1, false);
        items.save();
        File out = dir.resolve("out.xlsx").toFile();
        book.save(new DiskFile(dir.resolve("first.xlsx").toFile(), info));
        book.save(new DiskFile(out, info));
        book.close();
        SheetBase saved = new XlsxWorkbook(new DiskFile(out, info), info).findTable("Items", null);
        assertArrayEquals(new Object[] {"id", "c", "d", null}, new Object[] {saved.getCell(0, 0).getValue(),
                saved.getCell(1, 0).getValue(), saved.getCell(2, 0).getValue(), saved.getCell(3, 0)});
    }

    /** A cell's style index points into cellXfs: a date format there reads the number as a date, and a date written takes it. */
    @Test
    void cellStylesComeFromCellXfs(@TempDir Path dir) throws Exception {
        String styles = "<styleSheet xmlns=\"" + NS + "spreadsheetml/2006/main\"><cellStyleXfs count=\"2\"><xf numFmtId=\"0\"/><xf numFmtId=\"0\"/>"
                + "</cellStyleXfs><cellXfs count=\"3\"><xf numFmtId=\"0\"/><xf numFmtId=\"14\"/><xf numFmtId=\"2\"/></cellXfs></styleSheet>";
        ConnectionInfo info = new ConnectionInfo(0, dir.toString(), new Properties(), null);
        XlsxWorkbook book = new XlsxWorkbook(new DiskFile(writeXlsx(dir, " s=\"1\"", styles), info), info);
        SheetBase items = book.findTable("Items", null);
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        assertEquals("1900-01-07", day.format(items.getCell(1, 0).getValue()));
        items.append(new Object[] {java.sql.Date.valueOf("2024-05-06")});
        items.save();
        File out = dir.resolve("out.xlsx").toFile();
        book.save(new DiskFile(out, info));
        book.close();
        SheetBase saved = new XlsxWorkbook(new DiskFile(out, info), info).findTable("Items", null);
        assertEquals("2024-05-06", day.format(saved.getCell(2, 0).getValue()));
    }
}
