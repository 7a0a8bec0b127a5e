package com.valsalia.global;

/**
 * String helpers of the drivers.
 */
public final class StringUtil {
    private StringUtil() {
    }

    /** Cuts the text at its first NUL character (a C-style end in file data). */
    public static String normalize(String s) {
        if (s == null) {
            return null;
        }
        int nul = s.indexOf('\0');
        return nul >= 0 ? s.substring(0, nul) : s;
    }

    /** The parts between separators, trimmed; empty parts are left out. */
    public static RecordList split(String s, char separator) {
        RecordList parts = new RecordList();
        int start = 0;
        for (int i = 0; i <= s.length(); i++) {
            if (i == s.length() || s.charAt(i) == separator) {
                String part = s.substring(start, i).trim();
                if (part.length() > 0) {
                    parts.add(part);
                }
                start = i + 1;
            }
        }
        return parts;
    }

    public static String bytesToString(byte[] data, String charset) {
        return data == null ? null : CharsetUtil.decode(data, 0, data.length, charset);
    }

    public static byte[] stringToBytes(String s, String charset) {
        return CharsetUtil.encode(s, charset);
    }
}
