package com.valsalia.concurrent;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.valsalia.global.LineBuffer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.SQLException;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class StoreFactoryTest {

    private static String firstLine(AccessBase store) throws SQLException {
        LineBuffer line = new LineBuffer(16);
        store.readLine(0, line);
        return line.decode("UTF-8");
    }

    @Test
    void schemaFileIsReadThroughTheMappedStore(@TempDir Path dir) throws Exception {
        File f = dir.resolve("schema.ini").toFile();
        Files.write(f.toPath(), "[a.csv]\r\nColNameHeader=True\r\n".getBytes(StandardCharsets.UTF_8));
        AccessBase store = StoreFactory.open(new FileNode(f), 6, 4096, new OpenContext(0, null, null, null));
        try {
            assertEquals("[a.csv]", firstLine(store));
            assertEquals(f.length(), store.size());
        } finally {
            store.release();
        }
    }

    @Test
    void lineEndSplitAcrossReadBlocksIsConsumedWhole(@TempDir Path dir) throws Exception {
        File f = dir.resolve("schema.ini").toFile();
        String longLine = "a".repeat(511);
        Files.write(f.toPath(), (longLine + "\r\nnext\n").getBytes(StandardCharsets.US_ASCII));
        AccessBase store = StoreFactory.open(new FileNode(f), 6, 4096, new OpenContext(0, null, null, null));
        try {
            LineBuffer line = new LineBuffer(16);
            assertEquals(513, store.readLine(0, line));
            assertEquals(longLine, line.decode("US-ASCII"));
            line.clear();
            assertEquals(5, store.readLine(513, line));
            assertEquals("next", line.decode("US-ASCII"));
        } finally {
            store.release();
        }
    }

    @Test
    void encryptedFileIsWrittenCipheredAndReadOnlyWithItsKey(@TempDir Path dir) throws Exception {
        Properties p = new Properties();
        p.setProperty("cryptType", "AES");
        p.setProperty("cryptKey", "secret");
        OpenContext withKey = new OpenContext(0, dir.toString(), p, null);
        FileNode node = new FileNode(dir.resolve("t.csv").toFile());
        byte[] content = "id,name\r\n1,ann\r\n".getBytes(StandardCharsets.UTF_8);
        StoreFactory.initializeStore(node, content, 0, withKey);

        assertFalse(new String(Files.readAllBytes(node.getFile().toPath()), StandardCharsets.ISO_8859_1).contains("id,name"));
        AccessBase store = StoreFactory.open(node, 6, 0, withKey);
        try {
            assertEquals("id,name", firstLine(store));
            assertEquals(content.length, store.size());
        } finally {
            store.release();
        }
        assertThrows(SQLException.class, () -> StoreFactory.open(node, 6, 0, new OpenContext(0, null, null, null)));
    }
}
