package com.valsalia.sql.access;

import com.valsalia.concurrent.RowSink;
import com.valsalia.global.Convert;

import java.nio.charset.StandardCharsets;
import java.sql.SQLException;

/**
 * One page of an Access database file, and the file format it belongs to. format is 0 for Jet 3
 * (Access 97, 2048-byte pages) and 1 to 3 for Jet 4 and ACE (Access 2000 to 2010, 4096-byte
 * pages); Jet 4 stores text as UTF-16LE, optionally compressed.
 */
class AccessBase {
    int format;
    int pageSize;
    int pageNumber;
    byte[] data;

    protected AccessBase(AccessBase header, int pageNumber, byte[] data) {
        if (header != null) {
            this.format = header.format;
            this.pageSize = header.pageSize;
        }
        this.pageNumber = pageNumber;
        this.data = data;
    }

    /**
     * The page type byte: 1 data, 2 table definition, 3 and 4 index, 5 page usage bitmap.
     */
    protected int getPageType() {
        return data[0];
    }

    protected static boolean isJet3(int format) {
        return format == 0;
    }

    protected static boolean isJet4(int format) {
        return format != 0;
    }

    /**
     * A name as Jet 4 stores it in a table definition: UTF-16LE.
     */
    protected static byte[] encodeName(String name) {
        return name.getBytes(StandardCharsets.UTF_16LE);
    }

    /**
     * Jet 4 text of length bytes at offset: UTF-16LE, or with compressible set, compressed text
     * when it starts with the 0xFF 0xFE mark.
     */
    protected static String readValue(byte[] data, int offset, int length, boolean compressible) {
        if (compressible && length >= 2 && data[offset] == (byte) 0xff && data[offset + 1] == (byte) 0xfe) {
            return decompress(data, offset + 2, length - 2);
        }
        return new String(data, offset, length & ~1, StandardCharsets.UTF_16LE);
    }

    /**
     * Compressed text: one byte per character, high byte zero, until a zero byte switches to two
     * bytes per character (UTF-16LE) and the next zero byte back.
     */
    private static String decompress(byte[] data, int offset, int length) {
        StringBuilder text = new StringBuilder(length);
        boolean compressed = true;
        int end = offset + length;
        int i = offset;
        while (i < end) {
            if (data[i] == 0) {
                compressed = !compressed;
                i++;
            } else if (compressed) {
                text.append((char) (data[i] & 0xff));
                i++;
            } else if (i + 1 < end) {
                text.append((char) ((data[i] & 0xff) | ((data[i + 1] & 0xff) << 8)));
                i += 2;
            } else {
                break;
            }
        }
        return text.toString();
    }

    /**
     * text compressed, when every character is from 1 to 255; otherwise null.
     */
    protected static byte[] compress(String text) {
        byte[] b = new byte[text.length() + 2];
        b[0] = (byte) 0xff;
        b[1] = (byte) 0xfe;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == 0 || c > 0xff) {
                return null;
            }
            b[i + 2] = (byte) c;
        }
        return b;
    }

    /**
     * Text of length bytes at offset as the format stores it: Jet 3 in the charset, Jet 4 as
     * UTF-16LE or compressed.
     */
    protected static String decodeText(byte[] data, int offset, int length, int format, String charset) {
        if (isJet3(format)) {
            return new String(data, offset, length, Convert.charset(charset));
        }
        return readValue(data, offset, length, true);
    }

    /**
     * True for long text in the compressed form, which is stored expanded when it takes more than
     * one record.
     */
    protected static boolean isTextBytes(byte[] data) {
        return data.length >= 2 && data[0] == (byte) 0xff && data[1] == (byte) 0xfe;
    }

    /**
     * The text of Jet 4 long text bytes; compressed tells the bytes carry the compression mark.
     */
    protected static String readLongText(byte[] data, boolean compressed) {
        return readValue(data, 0, data.length, compressed);
    }

    /**
     * The table type of an MSysObjects type: 1 a table, 4 and 6 linked tables, 5 a saved query.
     */
    protected static String tableTypeName(int type) {
        switch (type) {
            case 1:
                return "TABLE";
            case 4:
            case 6:
                return "LINKED TABLE";
            case 5:
                return "VIEW";
            default:
                return "OTHER";
        }
    }

    /**
     * Writes length bytes of the page's data from offset back to its place in the file. The
     * offsets are those of the page's first pageSize bytes.
     */
    protected void writeChunks(RowSink session, int offset, int length) throws SQLException {
        session.writeRange((long) pageNumber * pageSize + offset, data, offset, length);
    }
}
