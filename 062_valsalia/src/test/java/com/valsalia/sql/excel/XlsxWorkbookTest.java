package com.valsalia.sql.excel;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.valsalia.concurrent.ConnectionInfo;
import com.valsalia.concurrent.DiskFile;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class XlsxWorkbookTest {
    private static final String NS = "http://schemas.openxmlformats.org/";

    static File writeXlsx(Path dir) throws Exception {
        File f = dir.resolve("book.xlsx").toFile();
        String sheet = "<worksheet xmlns=\"" + NS + "spreadsheetml/2006/main\"><sheetData>"
                + "<row r=\"1\"><c r=\"A1\" t=\"inlineStr\"><is><t>id</t></is></c></row>"
                + "<row r=\"2\"><c r=\"A2\"><v>7</v></c></row></sheetData></worksheet>";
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
            {"xl/worksheets/sheet2.xml", sheet}};
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(f))) {
            for (String[] p : parts) {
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
}
