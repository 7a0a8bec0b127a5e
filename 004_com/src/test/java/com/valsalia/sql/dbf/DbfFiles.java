package com.valsalia.sql.dbf;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** Writes dBase III tables: fields as {name, type letter, length, decimals}, rows of text values. */
final class DbfFiles {
    private DbfFiles() {
    }

    static void write(File f, String[][] fields, String[][] rows) throws IOException {
        int recordLength = 1;
        for (String[] field : fields) {
            recordLength += Integer.parseInt(field[2]);
        }
        int headerLength = 32 + 32 * fields.length + 1;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] header = new byte[32];
        header[0] = 3;
        header[1] = 124;
        header[2] = 1;
        header[3] = 2;
        header[4] = (byte) rows.length;
        header[8] = (byte) headerLength;
        header[9] = (byte) (headerLength >> 8);
        header[10] = (byte) recordLength;
        header[11] = (byte) (recordLength >> 8);
        header[29] = 3;
        out.write(header);
        for (String[] field : fields) {
            byte[] d = new byte[32];
            byte[] name = field[0].getBytes(StandardCharsets.US_ASCII);
            System.arraycopy(name, 0, d, 0, name.length);
            d[11] = (byte) field[1].charAt(0);
            d[16] = (byte) Integer.parseInt(field[2]);
            d[17] = (byte) Integer.parseInt(field[3]);
            out.write(d);
        }
        out.write(0x0D);
        for (String[] row : rows) {
            out.write(' ');
            for (int i = 0; i < fields.length; i++) {
                int length = Integer.parseInt(fields[i][2]);
                StringBuilder v = new StringBuilder(row[i]);
                while (v.length() < length) {
                    if (fields[i][1].equals("N")) {
                        v.insert(0, ' ');
                    } else {
                        v.append(' ');
                    }
                }
                out.write(v.toString().getBytes(StandardCharsets.US_ASCII), 0, length);
            }
        }
        out.write(0x1A);
        Files.write(f.toPath(), out.toByteArray());
    }
}
