/*
 * Holds a supporting-workbook link, classified by payload shape. A 4-byte payload is internal
 * (sheet count, then 0x01 0x04) or add-in (01 00 01 3A). A payload starting with two zero bytes is
 * self; anything else is external, with a sheet count, an encoded path and sheet names. The path
 * encoding uses single control characters for drive, root, separator and parent. encodePath
 * produces that form, the constructor expands it, and serialize writes each shape back.
 */
package com.valsalia.sql.excel;

import com.valsalia.global.ByteArrayBuffer;
import com.valsalia.bytes.LittleEndian;

class SupBookRecord extends WritableRecord {

    static final int TYPE_NONE = 0;
    static final int TYPE_INTERNAL = 1;
    static final int TYPE_EXTERNAL = 2;
    static final int TYPE_ADDIN = 3;
    static final int TYPE_SELF = 4;

    /**
     * One of the TYPE_ constants; it stays 0 when a 4-byte payload matches neither known pattern.
     */
    protected int linkType;
    protected int sheetCount;
    private String path;
    private String[] sheetNames;
    private static byte DRIVE_MARK = 0x01;
    private static byte ROOT_MARK = 0x02;
    private static byte SEPARATOR_MARK = 0x03;
    private static byte PARENT_MARK = 0x04;
    private static byte URL_MARK = 0x05;

    protected String getSheetName(int index) {
        return this.sheetNames[index];
    }

    protected SupBookRecord(int recordType, ByteArrayBuffer arr) {
        super(recordType);
        if (arr.size() == 4) {
            if (arr.byteAt(2) == 1 && arr.byteAt(3) == 4) {
                this.linkType = 1;
                this.sheetCount = arr.getInt(0, 2);
            } else if (arr.byteAt(2) == 1 && arr.byteAt(3) == 0x3a && arr.byteAt(0) == 1 && arr.byteAt(1) == 0) {
                this.linkType = 3;
            }
        } else if (arr.byteAt(0) == 0 && arr.byteAt(1) == 0) {
            this.linkType = 4;
        } else {
            this.linkType = 2;
            this.sheetCount = arr.getInt(0, 2);
            int pathLength = arr.getInt(2, 2);
            // pathLength counts characters, so the byte offset past the string comes from
            // measureStringBytes below, not from pathLength.
            this.path = ExcelStrings.bytesToStringRange(arr.getBuffer(), 4, pathLength);
            // A leading zero character means the rest is a plain path. Otherwise the first
            // character is skipped (the loop starts at 1) and the markers are expanded.
            if (this.path.charAt(0) == 0) {
                this.path = this.path.substring(1);
            } else {
                // expand the drive, root, separator and parent markers of the encoded path
                StringBuffer buffer = new StringBuffer();
                // Example: after the first character, ROOT_MARK, "dir", SEPARATOR_MARK,
                // PARENT_MARK, "a.xls" expands to \dir\..\a.xls.
                for (int i = 1; i < this.path.length(); i++) {
                    char ch = this.path.charAt(i);
                    if (ch == DRIVE_MARK) {
                        // A drive mark consumes the next character as the drive letter.
                        buffer.append(this.path.charAt(++i));
                        buffer.append(":\\\\");
                    } else if (ch == ROOT_MARK) {
                        buffer.append('\\');
                    } else if (ch == SEPARATOR_MARK) {
                        buffer.append('\\');
                    } else if (ch == PARENT_MARK) {
                        buffer.append("..\\");
                    } else {
                        buffer.append(ch);
                    }
                }
                this.path = buffer.toString();
            }
            int offset = 4 + ExcelStrings.measureStringBytes(arr.getBuffer(), 4, pathLength);
            this.sheetNames = new String[this.sheetCount];
            for (int i = 0; i < this.sheetNames.length; i++) {
                // Each sheet name is a 2-byte character count followed by the string.
                int nameLength = arr.getInt(offset, 2);
                this.sheetNames[i] = ExcelStrings.bytesToStringRange(arr.getBuffer(), offset + 2, nameLength);
                offset += 2 + ExcelStrings.measureStringBytes(arr.getBuffer(), offset + 2, nameLength);
            }
        }
    }

    /**
     * Type 430 record marked as an add-in link.
     */
    protected SupBookRecord() {
        super(430);
        this.linkType = 3;
    }

    protected static String encodePath(String fileName) {
        // Only an "http:" prefix counts as a URL: URL_MARK, then the length as one character, then
        // the text unchanged.
        if (fileName.startsWith("http:")) {
            StringBuilder builder = new StringBuilder();
            builder.append((char) URL_MARK);
            builder.append((char) fileName.length());
            builder.append(fileName);
            return builder.toString();
        }
        return encodeFilePath(fileName);
    }

    private static String encodeFilePath(String fileName) {
        StringBuilder builder = new StringBuilder();
        int pos = 0;
        // Example: C:\data\..\a.xls encodes as DRIVE_MARK, 'C', "data", SEPARATOR_MARK,
        // PARENT_MARK, SEPARATOR_MARK, "a.xls"; the slash after the drive is skipped.
        if (1 < fileName.length() && fileName.charAt(1) == ':') {
            builder.append((char) DRIVE_MARK);
            builder.append(fileName.charAt(0));
            pos = 2;
        } else if (pos < fileName.length() && (fileName.charAt(pos) == '\\' || fileName.charAt(pos) == '/')) {
            builder.append((char) ROOT_MARK);
        }
        while (pos < fileName.length() && (fileName.charAt(pos) == '\\' || fileName.charAt(pos) == '/')) {
            pos++;
        }
        while (pos < fileName.length()) {
            int slash = fileName.indexOf('/', pos);
            int backslash = fileName.indexOf('\\', pos);
            int end = 0;
            String segment = null;
            // If one separator kind is absent (-1), max picks the other; if both are present, min
            // picks the nearer; if neither is present, end stays -1.
            if (slash == -1 || backslash == -1) {
                end = Math.max(slash, backslash);
            } else {
                end = Math.min(slash, backslash);
            }
            if (end == -1) {
                segment = fileName.substring(pos);
                pos = fileName.length();
            } else {
                segment = fileName.substring(pos, end);
                pos = end + 1;
            }
            // "." writes nothing, but the separator after it is still appended, so ./a encodes as
            // SEPARATOR_MARK then "a".
            if (segment.equals(".")) {
                // the current directory adds nothing to the encoded path
                ;
            } else if (segment.equals("..")) {
                builder.append((char) PARENT_MARK);
            } else {
                builder.append(segment);
            }
            // No separator follows the last segment, so a trailing slash in the input adds
            // nothing.
            if (pos < fileName.length()) {
                builder.append((char) SEPARATOR_MARK);
            }
        }
        return builder.toString();
    }


    protected byte[] serialize(BiffWorkbook ctx) {
        byte[] bytes;
        if (this.linkType == TYPE_INTERNAL) {
            bytes = new byte[4];
            LittleEndian.write(this.sheetCount, bytes, 0, 2);
            bytes[2] = 0x01;
            bytes[3] = 4;
        } else if (this.linkType == TYPE_ADDIN) {
            bytes = new byte[]{0x01, 0x00, 0x01, 0x3a};
        } else if (this.linkType == TYPE_SELF) {
            bytes = new byte[]{0x00, 0x00};
        } else {
            ByteArrayBuffer arr = new ByteArrayBuffer();
            arr.writeShort(this.sheetCount);
            String encoded = encodePath(this.path);
            // The encoded length is in characters and is written ahead of the string.
            arr.writeShort(encoded.length());
            ExcelStrings.writeString(arr, encoded);
            // sheetNames is filled only when an external payload is parsed.
            for (int i = 0; i < this.sheetNames.length; i++) {
                String sheetName = this.sheetNames[i];
                arr.writeShort(sheetName.length());
                ExcelStrings.writeString(arr, sheetName);
            }
            bytes = arr.toByteArray();
        }
        return bytes;
    }

}
