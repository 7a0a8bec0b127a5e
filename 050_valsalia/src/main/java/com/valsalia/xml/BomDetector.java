package com.valsalia.xml;

/**
 * Reads the XML declaration (&lt;?xml version="1.0" encoding="..." standalone="yes"?&gt;) at the
 * start of the first decoded chars into an XmlDeclaration.
 */
class BomDetector {
    private final XmlDeclaration declaration;
    private final char[] chars;
    private int pos;
    private final int end;

    BomDetector(XmlDeclaration declaration, char[] chars, int start, int end) {
        this.declaration = declaration;
        this.chars = chars;
        this.pos = start;
        this.end = end;
    }

    /** 1 when a complete declaration was read, 0 when the chars start with none. */
    int detect() {
        if (!startsWith("<?xml") || pos + 5 >= end || !Character.isWhitespace(chars[pos + 5]))
            return 0;
        pos += 5;
        String version = null, encoding = null, standalone = null;
        while (true) {
            skipSpace();
            if (startsWith("?>"))
                break;
            String name = readName();
            skipSpace();
            if (name.length() == 0 || pos >= end || chars[pos] != '=')
                return 0;
            pos++;
            skipSpace();
            String value = readQuoted();
            if (value == null)
                return 0;
            if (name.equals("version"))
                version = value;
            else if (name.equals("encoding"))
                encoding = value;
            else if (name.equals("standalone"))
                standalone = value;
        }
        if (version != null)
            declaration.version = version;
        declaration.encoding = encoding;
        if (standalone != null)
            declaration.standalone = Boolean.valueOf(standalone.equals("yes"));
        return 1;
    }

    private boolean startsWith(String s) {
        if (pos + s.length() > end)
            return false;
        for (int i = 0; i < s.length(); i++)
            if (chars[pos + i] != s.charAt(i))
                return false;
        return true;
    }

    private void skipSpace() {
        while (pos < end && Character.isWhitespace(chars[pos]))
            pos++;
    }

    private String readName() {
        int start = pos;
        while (pos < end && Character.isLetter(chars[pos]))
            pos++;
        return new String(chars, start, pos - start);
    }

    private String readQuoted() {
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
