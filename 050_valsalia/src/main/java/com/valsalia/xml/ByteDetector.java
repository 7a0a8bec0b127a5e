package com.valsalia.xml;

/**
 * Reads a query's version declaration (xquery version "1.0" encoding "...";, or xquery encoding
 * "...";) at the start of the first decoded chars into a Source.
 */
class ByteDetector {
    private final Source source;
    private final char[] chars;
    private int pos;
    private final int end;

    ByteDetector(Source source, char[] chars, int start, int end) {
        this.source = source;
        this.chars = chars;
        this.pos = start;
        this.end = end;
    }

    /** 1 when a complete declaration was read, 0 when the chars start with none. */
    int detect() {
        skipSpace();
        if (!keyword("xquery"))
            return 0;
        String version = null, encoding = null;
        if (keyword("version")) {
            version = readQuoted();
            if (version == null)
                return 0;
        }
        if (keyword("encoding")) {
            encoding = readQuoted();
            if (encoding == null)
                return 0;
        }
        skipSpace();
        if ((version == null && encoding == null) || pos >= end || chars[pos] != ';')
            return 0;
        source.version = version;
        source.encoding = encoding;
        return 1;
    }

    /** Takes word followed by a space, after any space. */
    private boolean keyword(String word) {
        skipSpace();
        int n = word.length();
        if (pos + n >= end || !Character.isWhitespace(chars[pos + n]))
            return false;
        for (int i = 0; i < n; i++)
            if (chars[pos + i] != word.charAt(i))
                return false;
        pos += n;
        return true;
    }

    private void skipSpace() {
        while (pos < end && Character.isWhitespace(chars[pos]))
            pos++;
    }

    private String readQuoted() {
        skipSpace();
        if (pos >= end || (chars[pos] != '"' && chars[pos] != '\''))
            return null;
        char quote = chars[pos++];
        int start = pos;
        while (pos < end && chars[pos] != quote)
            pos++;
        if (pos >= end)
            return null;
        return new String(chars, start, pos++ - start);
    }
}
