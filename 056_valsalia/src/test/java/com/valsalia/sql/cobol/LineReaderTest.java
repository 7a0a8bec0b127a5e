package com.valsalia.sql.cobol;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.valsalia.concurrent.ConnectionConfig;
import com.valsalia.concurrent.FileHandle;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LineReaderTest {

    @Test
    void copybookSourceIsReadFromItsTextColumnsWithCopiedFilesInPlace(@TempDir Path dir) throws Exception {
        Files.write(dir.resolve("REC.cpy"), ("000100 01 REC.\r\n"
                + "000200* a comment line\r\n"
                + "000300 COPY ITEM.\r\n"
                + String.format("%-72sSEQ00400\r\n", "000400     05 CODE PIC 9(4)."))
                .getBytes(StandardCharsets.ISO_8859_1));
        Files.write(dir.resolve("ITEM.cob"), "000100     05 NAME PIC X(10).   \r\n".getBytes(StandardCharsets.ISO_8859_1));

        LineReader reader = new LineReader(new FileHandle(new File(dir.toFile(), "REC.cpy")),
                new ConnectionConfig("ISO8859_1"), 6, 72, false);
        char[] chars = new char[200];
        int n = reader.readChars(chars, 0, chars.length);
        // leading blanks and the sequence area go; the COPY line keeps its own (empty) line
        assertEquals("01 REC.\n05 NAME PIC X(10).\n\n05 CODE PIC 9(4).\n", new String(chars, 0, n));
    }
}
