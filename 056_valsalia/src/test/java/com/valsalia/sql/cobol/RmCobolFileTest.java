package com.valsalia.sql.cobol;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.SQLException;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.valsalia.concurrent.PageCache;
import com.valsalia.global.ByteUtil;

class RmCobolFileTest {

    @TempDir
    Path dir;

    @Test
    void rowsAreLocatedThroughTheBlockRowTable() throws Exception {
        byte[] data = new byte[2 * 1024];
        data[1] = 1;
        System.arraycopy("RMKF".getBytes("ISO-8859-1"), 0, data, 6, 4);
        ByteUtil.putInt(10, data, 16, 2);
        ByteUtil.putInt(20, data, 18, 2);
        ByteUtil.putInt(1024, data, 26, 2);
        ByteUtil.putInt(2, data, 42, 4);
        ByteUtil.putInt(2, data, 50, 4);
        ByteUtil.putInt(100, data, 56, 4);
        // block 1: tag 6, row table up to 8 + 2 entries of rowId, length 3, 3 bytes
        int block = 1024;
        data[block + 1] = 6;
        ByteUtil.putInt(8 + 2 * 7, data, block + 6, 2);
        ByteUtil.putInt(5, data, block + 8, 2);
        ByteUtil.putInt(3, data, block + 10, 2);
        ByteUtil.putInt(9, data, block + 15, 2);
        ByteUtil.putInt(3, data, block + 17, 2);
        Path file = dir.resolve("cust.dat");
        Files.write(file, data);

        PageCache cache = new PageCache(new RandomAccessFile(file.toFile(), "r"), file.toString());
        RmCobolFile rm = RmCobolFile.open(cache);
        assertEquals(1024 + 8, rm.locateRow(cache, 1, 5));
        assertEquals(1024 + 15, rm.locateRow(cache, 1, 9));
        assertThrows(SQLException.class, () -> rm.locateRow(cache, 1, 7));
        cache.close();
    }
}
