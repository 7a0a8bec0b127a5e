package com.dorlafen.global;

/**
 * Line ends in text.
 */
public final class TextChars {
    private TextChars() {
    }

    public static boolean isLineBreak(byte b) {
        return b == '\n' || b == '\r';
    }

    /** Whether the text is a line end: LF, CR LF or CR. */
    public static boolean isNewline(String text) {
        return "\n".equals(text) || "\r\n".equals(text) || "\r".equals(text);
    }
}
