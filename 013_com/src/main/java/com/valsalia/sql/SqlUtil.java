package com.valsalia.sql;

import com.dorlafen.global.EscapeUtil;

import java.sql.SQLException;

/**
 * Helpers of the connections: closing cursors, and reading the comment a text table starts with.
 */
public final class SqlUtil {
    private SqlUtil() {
    }

    /** Closes the cursor; null is ignored. A negative mode closes its table at once. */
    public static void release(TableCursor cursor, int mode) throws SQLException {
        if (cursor != null) {
            cursor.close(mode);
        }
    }

    /**
     * The comment lines a text table starts with. A number says how many lines to skip, with no
     * text to write; other text (backslash escapes read) is the comment itself, one line for each
     * line end in it. The count goes to skipLines[0].
     */
    public static String parseComment(int[] skipLines, String lineEnd, String value, String charset) {
        String v = value.trim();
        try {
            skipLines[0] = Integer.parseInt(v);
            return null;
        } catch (NumberFormatException e) {
            // text: the comment itself
        }
        String text = new String(EscapeUtil.unescape(value.toCharArray()));
        String eol = lineEnd == null || lineEnd.length() == 0 ? "\n" : lineEnd;
        if (!text.endsWith(eol)) {
            text += eol;
        }
        int lines = 0;
        for (int i = text.indexOf(eol); i >= 0; i = text.indexOf(eol, i + eol.length())) {
            lines++;
        }
        skipLines[0] = lines;
        return text;
    }
}
