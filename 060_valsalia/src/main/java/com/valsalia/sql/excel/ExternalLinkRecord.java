/*
 * Parses and writes a link record in one of four layouts, chosen by its byte content. Internal
 * links hold a sheet count plus bytes 1,4; add-ins hold the fixed bytes 1,0,1,0x3A; self links
 * hold two zero bytes; external links hold a sheet count, an encoded path and the sheet names.
 * External paths store single-character markers for the drive, a leading root, separators and
 * parent directories. The constructor expands these markers into a backslash path, and
 * encodeLocation and encodePath rebuild them for serialize.
 */
package com.valsalia.sql.excel;

import com.valsalia.global.ByteArrayBuilder;

class ExternalLinkRecord extends ContinuableRecord {
    static final int LINK_TYPE_NONE = 0;
    static final int LINK_TYPE_INTERNAL = 1;
    static final int LINK_TYPE_EXTERNAL = 2;
    static final int LINK_TYPE_ADDIN = 3;
    static final int LINK_TYPE_SELF = 4;

    /**
     * Holds one of the LINK_TYPE constants; a 4-byte buffer that fits neither fixed pattern leaves
     * it at LINK_TYPE_NONE.
     */
    protected int linkType;
    protected int sheetCount;
    private String path;
    /**
     * Filled only for external links; stays null for every other type.
     */
    private String[] sheetNames;
    private static byte DRIVE_MARKER = 1;
    private static byte ABSOLUTE_MARKER = 2;
    private static byte SEPARATOR_MARKER = 3;
    private static byte PARENT_MARKER = 4;
    private static byte URL_MARKER = 5;

    protected String getSheetName(int index) {
        return sheetNames[index];
    }

    protected ExternalLinkRecord(int recordType, ByteArrayBuilder buf) {
        super(recordType);
        // Buffer length is tested first: a buffer of exactly 4 bytes can only be internal or
        // add-in.
        if (buf.length() == 4) {
            if (buf.byteAt(2) == 1 && buf.byteAt(3) == 4) {
//  internal
                linkType = LINK_TYPE_INTERNAL;
                sheetCount = buf.getInt(0, 2);
            } else if (buf.byteAt(2) == 1 && buf.byteAt(3) == 0x3A && buf.byteAt(0) == 1 && buf.byteAt(1) == 0) {
// addin
                linkType = LINK_TYPE_ADDIN;
            }
        } else if (buf.byteAt(0) == 0 && buf.byteAt(1) == 0) {
// self
            linkType = LINK_TYPE_SELF;
        } else {
            linkType = LINK_TYPE_EXTERNAL;
            sheetCount = buf.getInt(0, 2);
            int pathLen = buf.getInt(2, 2);
            path = BiffStrings.readString(buf.getBuffer(), 4, pathLen);
            // A leading 0 char marks a literal path, so only that char is dropped. Otherwise the
            // first char is skipped and the markers from index 1 on are expanded.
            if (path.charAt(0) == 0) {
                path = path.substring(1);
            } else {
                StringBuffer buffer = new StringBuffer();
                for (int k = 1; k < path.length(); ++k) {
                    char c = path.charAt(k);
                    // Example: "\1\1Cdir\3f.xls" decodes to "C:\dir\f.xls", because the drive
                    // marker consumes the letter that follows it.
                    if (c == DRIVE_MARKER) {
                        ++k;
                        buffer.append(path.charAt(k));
                        buffer.append(":\\");
                    } else if (c == ABSOLUTE_MARKER) {
                        buffer.append('\\');
                    } else if (c == SEPARATOR_MARKER) {
                        buffer.append('\\');
                    } else if (c == PARENT_MARKER) {
                        buffer.append("..\\");
                    } else {
                        buffer.append(c);
                    }
                }
                path = buffer.toString();
            }
            // Sheet names start after the path's byte length, which BiffStrings computes from the
            // char count, so it can differ from pathLen.
            int pos = 4 + BiffStrings.getByteLength(buf.getBuffer(), 4, pathLen);
            sheetNames = new String[sheetCount];
            for (int idx = 0; idx < sheetNames.length; ++idx) {
                // Each name is a 2-byte char count followed by its string, and pos steps past
                // both.
                int subLen = buf.getInt(pos, 2);
                sheetNames[idx] = BiffStrings.readString(buf.getBuffer(), pos + 2, subLen);
                pos += 2 + BiffStrings.getByteLength(buf.getBuffer(), pos + 2, subLen);
            }
        }
    }

    protected ExternalLinkRecord() {
        super(430);
        linkType = LINK_TYPE_ADDIN;
    }

    protected static String encodeLocation(String s) {
        // Only a case-sensitive "http:" prefix counts as a URL, written as the marker, one char
        // holding the length, then the unchanged text.
        if (s.startsWith("http:")) {
            StringBuffer buffer = new StringBuffer();
            buffer.append((char) URL_MARKER);
            buffer.append((char) s.length());
            buffer.append(s);
            return buffer.toString();
        }
        // Every other location gets a leading char 1 ahead of the marker-encoded path.
        return (char) 1 + ExternalLinkRecord.encodePath(s);
    }

    // Encodes a file path with the drive, separator and parent-directory marker characters.
    private static String encodePath(String s) {
        StringBuffer buffer = new StringBuffer();
        int pos = 0;
        // Example: "C:\dir\f.xls" gives DRIVE_MARKER, 'C', "dir", SEPARATOR_MARKER, "f.xls"; the
        // separator after the drive is skipped by the loop below.
        if (1 < s.length() && s.charAt(1) == ':') {
            buffer.append((char) DRIVE_MARKER);
            buffer.append(s.charAt(0));
            pos = 2;
        } else if (pos < s.length() && (s.charAt(pos) == '\\' || s.charAt(pos) == '/')) {
            buffer.append((char) ABSOLUTE_MARKER);
        }
        while (pos < s.length() && (s.charAt(pos) == '\\' || s.charAt(pos) == '/')) {
            ++pos;
        }
        while (pos < s.length()) {
            String segment;
            int slashIndex = s.indexOf('/', pos);
            int backslashIndex = s.indexOf('\\', pos);
            int sepIndex = 0;
            Object o = null;
            // The nearest separator of either kind ends the segment. With neither present,
            // sepIndex becomes -1 and the rest of the string is the last segment.
            if (slashIndex != -1 && backslashIndex != -1) {
                sepIndex = Math.min(slashIndex, backslashIndex);
            } else if (slashIndex == -1 || backslashIndex == -1) {
                sepIndex = Math.max(slashIndex, backslashIndex);
            }
            if (sepIndex == -1) {
                segment = s.substring(pos);
                pos = s.length();
            } else {
                segment = s.substring(pos, sepIndex);
                pos = sepIndex + 1;
            }
            // "." segments vanish and ".." becomes PARENT_MARKER. A separator marker is added only
            // when more text follows, so trailing slashes are dropped.
            if (!segment.equals(".")) {
                if (segment.equals("..")) {
                    buffer.append((char) PARENT_MARKER);
                } else {
                    buffer.append(segment);
                }
            }
            if (pos >= s.length()) continue;
            buffer.append((char) SEPARATOR_MARKER);
        }
        return buffer.toString();
    }

    protected byte[] serialize(BiffContext ctx) {
        byte[] data;
        // Each layout mirrors what the constructor recognizes; any type other than internal,
        // add-in or self is written in the external layout.
        if (linkType == LINK_TYPE_INTERNAL) {
            data = new byte[4];
            com.valsalia.global.ByteUtil.putInt(sheetCount, data, 0, 2);
            data[2] = 1;
            data[3] = 4;
        } else if (linkType == LINK_TYPE_ADDIN) {
            data = new byte[]{1, 0, 1, 0x3A};
        } else if (linkType == LINK_TYPE_SELF) {
            data = new byte[]{0, 0};
        } else {
            ByteArrayBuilder buf = new ByteArrayBuilder();
            buf.writeShort(sheetCount);
            String s = ExternalLinkRecord.encodeLocation(path);
            // The length written is the char count of the encoded string, including its leading
            // marker char.
            buf.writeShort(s.length());
            BiffStrings.writeString(buf, s);
            for (int i = 0; i < sheetNames.length; ++i) {
                buf.writeShort(sheetNames[i].length());
                BiffStrings.writeString(buf, sheetNames[i]);
            }
            data = buf.toByteArray();
        }
        return data;
    }
}
