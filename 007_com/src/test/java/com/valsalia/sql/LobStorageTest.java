package com.valsalia.sql;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.dorlafen.concurrent.ConnectOptions;
import com.dorlafen.concurrent.LocalFile;
import com.dorlafen.global.ExprList;
import com.dorlafen.sql.Column;
import java.io.File;
import java.io.Reader;
import java.io.StringReader;
import java.nio.file.Path;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Types;
import java.util.Properties;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LobStorageTest {
    @TempDir
    Path dir;

    /** The LOB side file keeps its columns' names by slot; renaming an absent column changes nothing. */
    @Test
    void renamesColumnsBySlot() throws Exception {
        ConnectOptions options = new ConnectOptions(0, null, new Properties(), null);
        LocalFile file = new LocalFile(new File(dir.toFile(), "t.lob"), "lob", options);
        ExprList columns = new ExprList();
        columns.add(new Column(null, 0, "notes", Types.CLOB, 1, 0, 0, 0, null));
        columns.add(new Column(null, 1, "photo", Types.BLOB, 1, 0, 0, 0, null));
        LobStorage.initFromColumns(file, columns, 512);

        LobStorage storage = new LobStorage(file, 0, 512);
        storage.loadHeader();
        assertEquals(1, storage.setValueByName("photo", "image"));
        assertEquals(Integer.MIN_VALUE, storage.setValueByName("missing", "x"));
        Object[] slot1 = (Object[]) storage.getFieldMap().get(1);
        assertEquals("image", slot1[0]);
        assertEquals(2, storage.getFieldMap().size());
        storage.close();
    }

    /** Values filling a block exactly or passing into further blocks read back whole, and a text's tail. */
    @Test
    void valuesFillingOrPassingABlockReadBack() throws Exception {
        ConnectOptions options = new ConnectOptions(0, null, new Properties(), null);
        LocalFile file = new LocalFile(new File(dir.toFile(), "v.lob"), "lob", options);
        LobStorage.createLobFile(file, null, 0, false, 256, 512);
        LobStorage storage = new LobStorage(file, 0, 512);
        storage.loadHeader();
        // 3061 bytes fill the largest block (3072, less its 11-byte header) exactly; 5000 need a second.
        for (int len : new int[] {3061, 5000}) {
            byte[] data = new byte[len];
            for (int i = 0; i < len; i++) {
                data[i] = (byte) (i * 7 + len);
            }
            long[] positions = storage.writeLob(0, data, 0, len, false, false, false, 0);
            assertArrayEquals(data, ((Blob) storage.openLob((byte) 61, positions)).getBytes(1, len), "length " + len);
        }
        // A text asked for from its middle with more characters than are left gives the rest.
        byte[] text = "hello world".getBytes("UTF-8");
        long[] positions = storage.writeLob(0, text, 0, text.length, false, false, false, 0);
        assertEquals("world", ((Clob) storage.openLob((byte) 62, positions)).getSubString(7, 100));
        storage.close();
    }

    /** A Reader's text keeps a character pair that falls across the 1024-character reads whole. */
    @Test
    void readerTextKeepsPairAcrossReads() throws Exception {
        ConnectOptions options = new ConnectOptions(0, null, new Properties(), null);
        LocalFile file = new LocalFile(new File(dir.toFile(), "r.lob"), "lob", options);
        LobStorage.createLobFile(file, null, 0, false, 256, 512);
        LobStore store = new LobStore(file, 0, 512);
        store.loadHeader();
        String text = "a".repeat(1023) + "\uD83D\uDE00b";
        Object[] slot = new Object[1];
        store.writeValue(new com.dorlafen.global.ByteBuilder(), slot, new StringReader(text));
        StringBuilder read = new StringBuilder();
        try (Reader r = (Reader) store.openLob((byte) 64, (long[]) slot[0])) {
            for (int c; (c = r.read()) >= 0;) {
                read.append((char) c);
            }
        }
        assertEquals(text, read.toString());
        store.close();
    }
}
