package com.valsalia.sql.paradox;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Writes Paradox table files as the tests need them: a header (88 bytes before version 5, 120
 * from it) with the fields' types, sizes and names, and one data block of records.
 */
final class ParadoxFiles {
    private final List<Object[]> fields = new ArrayList<Object[]>();
    private final List<byte[]> records = new ArrayList<byte[]>();
    private int version = 12;
    private int keyFields;

    /** A field of a Paradox type code and size. */
    ParadoxFiles field(String name, int type, int size) {
        fields.add(new Object[] { name, Integer.valueOf(type), Integer.valueOf(size) });
        return this;
    }

    ParadoxFiles version(int version) {
        this.version = version;
        return this;
    }

    ParadoxFiles keyFields(int count) {
        keyFields = count;
        return this;
    }

    ParadoxFiles record(byte[] record) {
        records.add(record);
        return this;
    }

    int recordSize() {
        int size = 0;
        for (Object[] f : fields) {
            size += ((Integer) f[2]).intValue();
        }
        return size;
    }

    private static void le(byte[] b, int at, long v, int n) {
        for (int i = 0; i < n; i++) {
            b[at + i] = (byte) (v >> (8 * i));
        }
    }

    /** The header bytes, headerSize long; bytes may be changed before write(). */
    byte[] header() {
        int n = fields.size();
        boolean wide = version >= 5;
        int base = wide ? 120 : 88;
        int nameSlot = version < 12 ? 79 : 261;
        int length = base + n * 2 + 4 + n * 4 + nameSlot;
        for (Object[] f : fields) {
            length += ((String) f[0]).length() + 1;
        }
        int fieldNumbers = length;
        if (version > 4) {
            length += n * 2;
        }
        int sortOrder = length;
        if (wide) {
            length += "ascii".length() + 1;
        }
        int headerSize = (length / 2048 + 1) * 2048;
        byte[] h = new byte[headerSize];
        int blocks = records.isEmpty() ? 0 : 1;
        le(h, 0, recordSize(), 2);
        le(h, 2, headerSize, 2);
        h[4] = (byte) (keyFields > 0 ? 0 : 2);
        h[5] = 2; // 2048-byte blocks
        le(h, 6, records.size(), 4);
        le(h, 10, blocks, 2);
        le(h, 12, blocks, 2);
        le(h, 14, blocks, 2);
        le(h, 16, blocks, 2);
        le(h, 33, n, 2);
        le(h, 35, keyFields, 2);
        h[57] = (byte) version;
        le(h, 58, blocks, 2);
        le(h, 81, length, 2);
        if (wide) {
            le(h, 100, n + 1, 2);
            le(h, 102, fieldNumbers - 88, 2);
            le(h, 106, 1252, 2);
            le(h, 110, sortOrder - 88, 2);
        }
        int at = base;
        for (Object[] f : fields) {
            h[at++] = (byte) ((Integer) f[1]).intValue();
            h[at++] = (byte) ((Integer) f[2]).intValue();
        }
        at += 4 + n * 4;
        byte[] table = "TABLE".getBytes(StandardCharsets.US_ASCII);
        System.arraycopy(table, 0, h, at, table.length);
        at += nameSlot;
        for (Object[] f : fields) {
            byte[] name = ((String) f[0]).getBytes(StandardCharsets.US_ASCII);
            System.arraycopy(name, 0, h, at, name.length);
            at += name.length + 1;
        }
        if (version > 4) {
            for (int i = 0; i < n; i++) {
                le(h, at, i + 1, 2);
                at += 2;
            }
        }
        if (wide) {
            System.arraycopy("ascii".getBytes(StandardCharsets.US_ASCII), 0, h, at, 5);
        }
        return h;
    }

    /** Writes the header (or the given one) and the data block to file. */
    File write(File file, byte[] header) throws IOException {
        FileOutputStream out = new FileOutputStream(file);
        try {
            out.write(header);
            if (!records.isEmpty()) {
                byte[] block = new byte[2048];
                le(block, 4, (records.size() - 1) * recordSize(), 2);
                int at = 6;
                for (byte[] r : records) {
                    System.arraycopy(r, 0, block, at, r.length);
                    at += recordSize();
                }
                out.write(block);
            }
        } finally {
            out.close();
        }
        return file;
    }

    File write(File file) throws IOException {
        return write(file, header());
    }
}
