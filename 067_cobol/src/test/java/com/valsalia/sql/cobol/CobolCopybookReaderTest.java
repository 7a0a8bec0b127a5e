package com.valsalia.sql.cobol;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valsalia.concurrent.ConnectionInfo;
import com.valsalia.concurrent.StorageFile;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.SQLException;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CobolCopybookReaderTest {
    @TempDir
    Path dir;

    private String read(String main, int width, int boundary) throws SQLException {
        CobolCopybookReader reader = new CobolCopybookReader(new StorageFile(dir.resolve(main).toFile()),
                new ConnectionInfo(dir.toString(), new Properties()), width, boundary);
        StringBuilder text = new StringBuilder();
        char[] buf = new char[7];
        for (int n; (n = reader.encodeKey(buf, 0, buf.length)) > 0;)
            text.append(buf, 0, n);
        return text.toString();
    }

    private void write(String name, String text) throws Exception {
        Files.write(dir.resolve(name), text.getBytes(StandardCharsets.ISO_8859_1));
    }

    @Test
    void expandsCopyMembersDropsCommentsAndKeepsTheTextArea() throws Exception {
        write("MAIN.cpy", "000100 01 REC.\n000200*comment line\n000300     COPY PART.\n"
                + String.format("%-72s%s", "000400     05 B PIC X.", "IDENT001") + "\n");
        write("PART.cob", "000500     05 A PIC 9.\n");
        assertEquals("01 REC.\n05 A PIC 9.\n\n05 B PIC X.\n", read("MAIN.cpy", 6, 72));
    }

    @Test
    void replaceSwapsWholeWordsAndABadReplaceIsASyntaxError() throws Exception {
        write("R.cpy", "       REPLACE TAG BY ==CUST==.\n       05 TAG-ID PIC 9.\n       05 TAG PIC X.\n");
        assertEquals("\n05 TAG-ID PIC 9.\n05 CUST PIC X.\n", read("R.cpy", 6, 72));
        write("BAD.cpy", "       REPLACE TAG WITH ==CUST==.\n");
        SQLException e = assertThrows(SQLException.class, () -> read("BAD.cpy", 6, 72));
        assertTrue(e.getMessage().startsWith("Syntax error"), e.getMessage());
    }
}
