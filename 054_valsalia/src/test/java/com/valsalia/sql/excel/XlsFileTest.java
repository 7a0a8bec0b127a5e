package com.valsalia.sql.excel;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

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
    void refusesAFileThatIsNoCompoundDocument() throws Exception {
        File file = dir.resolve("plain.xls").toFile();
        Files.write(file.toPath(), new byte[1024]);
        XlsFile read = new XlsFile();
        assertThrows(SQLException.class, () -> read.load(
                FileFactory.open(new VirtualFile(file.getPath()), 0, 4096, new FileOptions(0, null, null, null)), file.getPath()));
    }
}
