/*
 * Reads and writes an external link record in one of four forms picked from the data. These are a
 * 4-byte self reference carrying the sheet count, a fixed 4-byte add-in form, an empty form
 * starting with two zero bytes, and an external form. The external form holds a sheet count, an
 * encoded location and that many sheet names. Locations use single-character markers for drive,
 * root, separator and parent; the constructor expands them into a backslash path, and
 * encodeLocation builds them back for serialize.
 */
package com.valsalia.sql.excel;

import com.valsalia.global.ByteCodec;
import com.valsalia.global.SerialBuffer;

/**
 * 外部链接记录：包含外部路径和工作表名称。
 */

class ExternalLinkRecord extends StringRecordBase {
    static final int TYPE_NONE = 0;
    static final int TYPE_SELF = 1;
    static final int TYPE_EXTERNAL = 2;
    static final int TYPE_ADDIN = 3;
    static final int TYPE_EMPTY = 4;
    /**
     * Holds one of the TYPE_ constants; the constructor's type parameter goes to super, not here.
     */
    protected int type, sheetCount;
    private String path;
    private String[] names;
    /**
     * Marker characters used inside encoded locations, set to 1 through 5 in the static block.
     */
    private static byte driveMarker, rootMarker, separatorMarker, parentMarker, urlMarker;

    protected String getName(int index) {
        return names[index];
    }

    protected ExternalLinkRecord(int type, SerialBuffer data) {
        super(type);

        // Four-byte data matching neither fixed pattern leaves type at TYPE_NONE and sheetCount at
        // 0.
        if (data.size() == 4) {
            if (data.byteAt(2) == 0x01 && data.byteAt(3) == 0x04) {
                this.type = TYPE_SELF;
                sheetCount = data.getUnsignedLittleEndian(0, 2);
            } else if (data.byteAt(2) == 0x01 && data.byteAt(3) == 0x3A && data.byteAt(0) == 0x01 && data.byteAt(1) == 0x0) {
                this.type = TYPE_ADDIN;
            }
        } else if (data.byteAt(0) == 0 && data.byteAt(1) == 0) {
            this.type = TYPE_EMPTY;
        } else {
            this.type = TYPE_EXTERNAL;
            sheetCount = data.getUnsignedLittleEndian(0, 2);
            //url + path
            int length = data.getUnsignedLittleEndian(2, 2);
            // The length read just above is a character count; the string's byte span is worked
            // out below with computeStringByteLength to find where the names begin.
            this.path = StringUtil.decodeStringBytes(data.getBuffer(), 4, length);
            // A leading character 0 means the location is kept as is; otherwise the first
            // character is skipped and the markers are expanded.
            if (this.path.charAt(0) == 0) {
                this.path = this.path.substring(1);
            } else {
                StringBuffer path = new StringBuffer();
                // Example: chars 1,1,'C','d','o','c','s',3,'a','.','x','l','s' give C:\docs\a.xls,
                // because the drive marker takes the following letter and the separator marker
                // becomes a backslash.
                for (int i = 1; i < this.path.length(); i++) {
                    char c = this.path.charAt(i);
                    if (c == driveMarker) {
                        path.append(this.path.charAt(++i));
                        path.append(":\\");
                    } else if (c == rootMarker) {
                        path.append('\\');
                    } else if (c == separatorMarker) {
                        path.append('\\');
                    } else if (c == parentMarker) {
                        path.append("..\\");
                    } else {
                        path.append(c);
                    }
                }
                this.path = path.toString();
            }
            //skip to sheet names
            {
                // Sheet names start right after the location bytes; each is a two-byte length and
                // then the string, and offset moves past its byte span.
                int offset = 4 + StringUtil.computeStringByteLength(data.getBuffer(), 4, length);
                names = new String[sheetCount];
                for (int sheet = 0; sheet < names.length; sheet++) {
                    length = data.getUnsignedLittleEndian(offset, 2);
                    names[sheet] = StringUtil.decodeStringBytes(data.getBuffer(), offset + 2, length);
                    offset += 2 + StringUtil.computeStringByteLength(data.getBuffer(), offset + 2, length);
                }
            }
        }
    }

    /**
     * Builds the fixed add-in form with record type 430.
     */
    protected ExternalLinkRecord() {
        super(430);
        type = TYPE_ADDIN;
    }

    /**
     * 对压缩的路径进行编码，如果是WEB路径加上控制头字节。
     */
    protected static String encodeLocation(String path) {
        // Only an http: prefix takes the web form: the url marker, the length as one character,
        // then the text unchanged; every other path goes through encodeFilePath.
        if (path.startsWith("http:")) {
            StringBuffer buffer = new StringBuffer();
            buffer.append((char) urlMarker);
            buffer.append((char) path.length());
            buffer.append(path);
            return buffer.toString();
        } else {
            // File form: a leading character 1, which the constructor skips, followed by the
            // marker-encoded path.
            return (char) 1 + encodeFilePath(path);
        }
    }

    /**
     * 将文件路径编码为带控制字符的形式。
     */
    private static String encodeFilePath(String path) {
        StringBuffer buffer = new StringBuffer();
        int index = 0;
        // drive letter
        if (1 < path.length() && path.charAt(1) == ':') {
            buffer.append((char) driveMarker);
            buffer.append(path.charAt(0));
            index = 2;
        } else if (index < path.length() && (path.charAt(index) == '\\' || path.charAt(index) == '/')) {
            buffer.append((char) rootMarker);
        }
        // skip separators
        while (index < path.length() && (path.charAt(index) == '\\' || path.charAt(index) == '/')) {
            index++;
        }

        while (index < path.length()) {
            // get dir
            int slash = path.indexOf('/', index);
            int antiSlash = path.indexOf('\\', index);
            // offset ends at the nearer of the next slash or backslash, or -1 when neither
            // remains, which makes the rest of the path the last component.
            int offset = 0;
            if (slash != -1 && antiSlash != -1) {
                offset = Math.min(slash, antiSlash);
            } else if (slash == -1 || antiSlash == -1) {
                offset = Math.max(slash, antiSlash);
            }
            String dir;
            if (offset == -1) {
                dir = path.substring(index);
                index = path.length();
            } else {
                dir = path.substring(index, offset);
                index = offset + 1;
            }
            // insert own
            if (!dir.equals("."))
                if (dir.equals("..")) {
                    buffer.append((char) parentMarker);
                } else {
                    buffer.append(dir);
                }
            // insert separator
            if (index < path.length())
                buffer.append((char) separatorMarker);
        }
        return buffer.toString();
    }

    /**
     * The first three forms are rebuilt as the fixed bytes the constructor recognises; any other
     * type takes the external layout.
     */
    protected byte[] serialize(WriteContext context) {
        byte[] data;
        if (type == TYPE_SELF) {
            data = new byte[4];
            ByteCodec.writeLittleEndian(sheetCount, data, 0, 2);
            data[2] = 0x01;
            data[3] = 0x04;
        } else if (type == TYPE_ADDIN) {
            data = new byte[4];
            data[0] = 0x01;
            data[1] = 0x0;
            data[2] = 0x01;
            data[3] = 0x3A;
        } else if (type == TYPE_EMPTY) {
            data = new byte[2];
            data[0] = 0x0;
            data[1] = 0x0;
        } else {
            SerialBuffer buffer = new SerialBuffer();
            //sheetCount
            buffer.appendShortLittleEndian(sheetCount);
            //url + path
            String encPath = encodeLocation(path);
            // Lengths are written as character counts, the same way the constructor reads them.
            buffer.appendShortLittleEndian(encPath.length());
            StringUtil.writeStringWithFlag(buffer, encPath);
            //names
            for (int i = 0; i < names.length; i++) {
                buffer.appendShortLittleEndian(names[i].length());
                StringUtil.writeStringWithFlag(buffer, names[i]);
            }
            data = buffer.toByteArray();
        }
        return data;
    }

    static {
        // Marker values the constructor compares decoded characters against and encodeLocation
        // writes as characters.
        driveMarker = 0x01;
        rootMarker = 0x02;
        separatorMarker = 0x03;
        parentMarker = 0x04;
        urlMarker = 0x05;
    }

}
