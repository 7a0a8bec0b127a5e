package com.valsalia.sql.dbf;

import com.valsalia.util.ByteCodec;
import org.junit.jupiter.api.Test;

import java.io.File;
import java.nio.file.Files;

import static org.junit.jupiter.api.Assertions.*;

/** The DBFIndex tool supplies an existing index file: the table's IDS catalog lists it. */
class DBFIndexTest {

    @Test
    void suppliesAnIndexFileToTheCatalog() throws Exception {
        File dir = Files.createDirectories(new File("target/dbfindex").toPath()).toFile();
        DBFDriverTest.writeTable(new File(dir, "item.dbf"), "pen", "1.50", 12);
        Files.write(new File(dir, "extra.cdx").toPath(), new byte[0]);
        new File(dir, "item.IDS").delete();
        DBFIndex.main(new String[] {dir.getPath(), "item", "extra.cdx"});
        File ids = new File(dir, "item.IDS");
        assertTrue(ids.isFile());
        assertTrue(new String(Files.readAllBytes(ids.toPath()), "ISO-8859-1").contains("extra.cdx"));
    }

    /** A numeric key packs 20 digits and rounds only the last: 123.456 stays 1234560000000000... */
    @Test
    void numericKeyRoundsAtItsLastDigit() {
        byte[] key = ByteCodec.doubleToBcd(123.456);
        assertArrayEquals(new byte[] {0x37, 0x51, 0x12, 0x34, 0x56, 0, 0, 0, 0, 0}, java.util.Arrays.copyOf(key, 10));
    }
}
