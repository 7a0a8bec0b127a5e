package com.valsalia.concurrent;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.SQLException;
import java.util.Properties;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FileFactoryTest {
    @TempDir
    Path dir;

    private static String read(WriteContext file, int len) throws SQLException {
        byte[] b = new byte[len];
        file.readAt(0, b);
        file.close();
        return new String(b, StandardCharsets.ISO_8859_1);
    }

    @Test
    void encryptedFileIsHiddenOnDiskAndNeedsItsKey() throws Exception {
        ExecutionContext e = new ExecutionContext(14, null, new Properties(), null);
        DatabaseFile plain = FileFactory.openPath(dir.toString(), e).getChild("plain.xml");
        FileFactory.initialize(plain, "<a/>".getBytes(), 0, e);
        assertEquals("<a/>", read(FileFactory.open(plain, 1, 0, e), 4));

        CryptOption crypt = new CryptOption();
        crypt.key = "secret".getBytes();
        crypt.algorithm = 1;
        e.crypt = crypt;
        DatabaseFile secret = FileFactory.openPath(dir.resolve("secret.xml").toString(), e);
        FileFactory.initialize(secret, "<books/>".getBytes(), 0, e);
        String onDisk = new String(Files.readAllBytes(dir.resolve("secret.xml")), StandardCharsets.ISO_8859_1);
        assertFalse(onDisk.contains("<books/>"));
        assertEquals("<books/>", read(FileFactory.open(secret, 1, 0, e), 8));

        crypt.key = "other".getBytes();
        assertThrows(SQLException.class, () -> FileFactory.open(secret, 1, 0, e));
        crypt.algorithm = 2;
        assertThrows(UnsupportedOperationException.class,
                () -> FileFactory.initialize(FileFactory.openPath(dir.resolve("x.xml").toString(), e), null, 0, e));
        assertFalse(new File(dir.toFile(), "plain.xml").length() > 4);
    }

    @Test
    void aTruncatedFileDropsTheCutBytesAndStaysReadable() throws Exception {
        ExecutionContext e = new ExecutionContext(14, null, new Properties(), null);
        byte[] text = "<books/>12345678".getBytes();
        DatabaseFile plain = FileFactory.openPath(dir.resolve("plain.xml").toString(), e);
        FileFactory.initialize(plain, text, 0, e);
        WriteContext buffered = FileFactory.open(plain, 1, 0x1000, e);
        buffered.readAt(0, new byte[16]);
        buffered.truncateAt(4);
        assertEquals(-1, buffered.readAt(4, new byte[4]));
        buffered.close();

        CryptOption crypt = new CryptOption();
        crypt.key = "secret".getBytes();
        crypt.algorithm = 1;
        e.crypt = crypt;
        DatabaseFile secret = FileFactory.openPath(dir.resolve("secret.xml").toString(), e);
        FileFactory.initialize(secret, text, 0, e);
        WriteContext file = FileFactory.open(secret, 1, 0, e);
        file.readAt(0, new byte[8]);
        file.truncateAt(12);
        file.writeAt(8, "</books>".getBytes());
        file.close();
        assertEquals("<books/></books>", read(FileFactory.open(secret, 1, 0, e), 16));
    }
}
