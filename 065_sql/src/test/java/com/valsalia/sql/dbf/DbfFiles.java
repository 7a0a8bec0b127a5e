package com.valsalia.sql.dbf;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Writes the DBF files the tests read.
 */
final class DbfFiles {
    private DbfFiles() {
    }

    /**
     * A table of the version (0x03 dBase III, 0x30 Visual FoxPro, which also gets the backlink to
     * its database container). Fields are {name, type, length, decimals}; row values are texts,
     * or Integers for I fields.
     */
    static void write(Path file, int version, String backlink, Object[][] fields, Object[][] rows) throws IOException {
        boolean vfp = version == 0x30;
        int headerLength = 32 + 32 * fields.length + 1 + (vfp ? 263 : 0);
        int recordLength = 1;
        for (Object[] f : fields)
            recordLength += (Integer) f[2];
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] head = new byte[32];
        head[0] = (byte) version;
        putInt(head, 4, rows.length, 4);
        putInt(head, 8, headerLength, 2);
        putInt(head, 10, recordLength, 2);
        head[29] = 0x03;
        out.write(head);
        int offset = 1;
        for (Object[] f : fields) {
            byte[] field = new byte[32];
            byte[] name = ((String) f[0]).getBytes(StandardCharsets.ISO_8859_1);
            System.arraycopy(name, 0, field, 0, name.length);
            field[11] = (byte) ((String) f[1]).charAt(0);
            putInt(field, 12, offset, 4);
            field[16] = (byte) (int) (Integer) f[2];
            field[17] = (byte) (int) (Integer) f[3];
            out.write(field);
            offset += (Integer) f[2];
        }
        out.write(0x0D);
        if (vfp) {
            byte[] link = new byte[263];
            byte[] name = backlink == null ? new byte[0] : backlink.getBytes(StandardCharsets.ISO_8859_1);
            System.arraycopy(name, 0, link, 0, name.length);
            out.write(link);
        }
        for (Object[] row : rows) {
            out.write(' ');
            for (int i = 0; i < fields.length; i++) {
                int length = (Integer) fields[i][2];
                byte[] value = new byte[length];
                if (row[i] instanceof Integer) {
                    putInt(value, 0, (Integer) row[i], 4);
                } else {
                    byte[] text = ((String) row[i]).getBytes(StandardCharsets.ISO_8859_1);
                    java.util.Arrays.fill(value, (byte) ' ');
                    System.arraycopy(text, 0, value, 0, Math.min(text.length, length));
                }
                out.write(value);
            }
        }
        out.write(0x1A);
        Files.write(file, out.toByteArray());
    }

    private static void putInt(byte[] bytes, int at, int value, int length) {
        for (int i = 0; i < length; i++)
            bytes[at + i] = (byte) (value >>> (8 * i));
    }
}
