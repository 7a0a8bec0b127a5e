package com.valsalia.sql.excel;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.valsalia.global.IntBytes;
import com.valsalia.io.FileFactory;
import com.valsalia.io.FileOptions;
import com.valsalia.io.VirtualFile;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.SQLException;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class XlsFileTest {

    @TempDir
    Path dir;

    @Test
    void savedWorkbookLoadsBackWithItsSheets() throws Exception {
        String name = dir.resolve("book.xls").toString();
        XlsFile book = new XlsFile();
        book.initNew(2, name);
        book.getBiffWorkbook().getSheet(1).setText("Orders");
        book.getBiffWorkbook().addSharedString("Widget");
        book.markDirty();
        book.save(new VirtualFile(name));

        XlsFile read = new XlsFile();
        read.load(FileFactory.open(new VirtualFile(name), 0, 4096, new FileOptions(0, null, null, null)), name);
        BiffWorkbook workbook = read.getBiffWorkbook();
        assertArrayEquals(new String[] {"Sheet1", "Orders"}, workbook.getSheetNames(null));
        assertEquals("Widget", workbook.lookupString(0));
        read.close();
    }

    @Test
    void savedSheetsLoadBackWithTheirCells() throws Exception {
        String name = dir.resolve("cells.xls").toString();
        XlsFile book = new XlsFile();
        book.initNew(1, name);
        SheetWriter first = book.getBiffWorkbook().findSheet("sheet1", null);
        first.setCell(0, 0, "id");
        first.setCell(0, 1, "name");
        first.setCell(1, 0, 7);
        first.setCell(1, 1, "Widget");
        first.setCell(2, 0, 8);
        first.setCell(2, 1, 3.14159);
        first.setColumnWidth(1, 20);
        SheetWriter orders = book.getBiffWorkbook().createSheet(65536, "Orders");
        orders.setCell(0, 0, 1);
        orders.setCell(0, 1, 2);
        orders.setCell(0, 2, true);
        book.markDirty();
        book.save(new VirtualFile(name));

        XlsFile read = new XlsFile();
        read.load(FileFactory.open(new VirtualFile(name), 0, 4096, new FileOptions(0, null, null, null)), name);
        BiffWorkbook workbook = read.getBiffWorkbook();
        assertArrayEquals(new String[] {"Sheet1", "Orders"}, workbook.getSheetNames(null));
        SheetWriter sheet = workbook.findSheet("Sheet1", null);
        assertEquals(3, sheet.getRowCount());
        assertArrayEquals(new Object[] {"id", "name"}, sheet.getRowValues(0));
        assertEquals("Widget", sheet.getRowValues(1)[1]);
        assertEquals(8, ((Number) sheet.getRowValues(2)[0]).intValue());
        assertEquals(3.14159, ((Number) sheet.getRowValues(2)[1]).doubleValue(), 1e-9);
        assertEquals(20, sheet.columnInfoAt(1).width);
        Object[] row = workbook.findSheet("orders", null).getRowValues(0);
        assertEquals(1, ((Number) row[0]).intValue());
        assertEquals(2, ((Number) row[1]).intValue());
        assertEquals(Boolean.TRUE, row[2]);
        read.close();
    }

    @Test
    void aLoadedWorkbookSavesItsChangesInPlace() throws Exception {
        String name = dir.resolve("rows.xls").toString();
        XlsFile book = new XlsFile();
        book.initNew(1, name);
        SheetWriter sheet = book.getBiffWorkbook().findSheet("Sheet1", null);
        sheet.encodeRow(new Object[] {"a", 1});
        byte[] second = sheet.encodeRow(new Object[] {"b", 2});
        sheet.encodeRow(new Object[] {"c", 3});
        sheet.clearRow(second);
        book.markDirty();
        book.save(new VirtualFile(name));

        XlsFile open = new XlsFile();
        open.load(FileFactory.open(new VirtualFile(name), FileFactory.READ_WRITE, 4096, new FileOptions(0, null, null, null)), name);
        open.getBiffWorkbook().findSheet("Sheet1", null).setRowValues(IntBytes.fromInt(3), new Object[] {"cc", 33});
        open.markDirty();
        open.save(new VirtualFile(name));
        open.close();

        XlsFile read = new XlsFile();
        read.load(FileFactory.open(new VirtualFile(name), 0, 4096, new FileOptions(0, null, null, null)), name);
        SheetWriter saved = read.getBiffWorkbook().findSheet("Sheet1", null);
        assertEquals(3, saved.getRowCount());
        assertEquals("a", saved.getRowValues(0)[0]);
        assertNull(saved.getRowValues(1));
        assertEquals("cc", saved.getRowValues(2)[0]);
        assertEquals(33, ((Number) saved.getRowValues(2)[1]).intValue());
        read.close();
    }

    @Test
    void refusesAFileThatIsNoCompoundDocument() throws Exception {
        File file = dir.resolve("plain.xls").toFile();
        Files.write(file.toPath(), new byte[1024]);
        XlsFile read = new XlsFile();
        assertThrows(SQLException.class, () -> read.load(
                FileFactory.open(new VirtualFile(file.getPath()), 0, 4096, new FileOptions(0, null, null, null)), file.getPath()));
    }
}
