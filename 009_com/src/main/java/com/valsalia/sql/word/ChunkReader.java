package com.valsalia.sql.word;

import org.apache.xmlbeans.XmlCursor;

/**
 * Reads the text of a commented range: the w:t text of the elements from the cursor on, up to
 * the w:commentRangeEnd that closes the range.
 */
final class ChunkReader {
    private ChunkReader() {
    }

    static String readText(XmlCursor cursor) {
        StringBuilder sb = new StringBuilder();
        do {
            String name = cursor.getName() == null ? null : cursor.getName().getLocalPart();
            if ("commentRangeEnd".equals(name))
                break;
            if ("t".equals(name)) {
                sb.append(cursor.getTextValue());
            } else if (name != null) {
                XmlCursor inner = cursor.newCursor();
                try {
                    appendTexts(inner, sb);
                } finally {
                    inner.dispose();
                }
            }
        } while (cursor.toNextSibling());
        return sb.toString();
    }

    /** The w:t texts under the element at the cursor. */
    private static void appendTexts(XmlCursor cursor, StringBuilder sb) {
        if (!cursor.toFirstChild())
            return;
        do {
            String name = cursor.getName() == null ? null : cursor.getName().getLocalPart();
            if ("t".equals(name))
                sb.append(cursor.getTextValue());
            else {
                XmlCursor inner = cursor.newCursor();
                try {
                    appendTexts(inner, sb);
                } finally {
                    inner.dispose();
                }
            }
        } while (cursor.toNextSibling());
    }
}
