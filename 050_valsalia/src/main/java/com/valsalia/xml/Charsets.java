package com.valsalia.xml;

import java.nio.charset.Charset;
import java.nio.charset.IllegalCharsetNameException;

/**
 * The XML document helpers of the driver: how element and attribute names match, and how a
 * document's encoding is recognised.
 */
public final class Charsets {
    /**
     * The first bytes of a document without a byte-order mark, and the encodings they show. The
     * last one, the UTF-8 mark, is skipped by the reader; the others are the document's own text.
     */
    static final byte[][] signatures = {
        {0x3C, 0x00, 0x3F, 0x00}, {0x00, 0x3C, 0x00, 0x3F}, {0x3C, 0x3F, 0x78, 0x6D},
        {(byte) 0xEF, (byte) 0xBB, (byte) 0xBF},
    };

    static final String[] signatureEncodings = {"UTF-16LE", "UTF-16BE", "UTF-8", "UTF-8"};

    private Charsets() {
    }

    /** The first child element of parent named name, or null. */
    public static XmlElement findChild(XmlElement parent, String name, boolean ignoreCase) {
        com.valsalia.global.ObjectList children = parent.contentAsList();
        for (int i = 0; i < children.size(); i++) {
            Object child = children.get(i);
            if (child instanceof XmlElement && equalNames(((XmlElement) child).localPart, name, ignoreCase))
                return (XmlElement) child;
        }
        return null;
    }

    /**
     * The element a table name's segments address: the first segment names the root (as
     * XmlDatabase2.createTable requires), the others a child each. Null when none matches.
     */
    public static XmlElement findElement(XmlElement root, String[] segments, boolean ignoreCase) {
        if (segments.length == 0 || !equalNames(segments[0], root.localPart, ignoreCase))
            return null;
        XmlElement element = root;
        for (int i = 1; i < segments.length && element != null; i++)
            element = findChild(element, segments[i], ignoreCase);
        return element;
    }

    /** Whether two names are the same; with ignoreCase, case aside. Null matches only null. */
    public static boolean equalNames(String a, String b, boolean ignoreCase) {
        if (a == null || b == null)
            return a == b;
        return ignoreCase ? a.equalsIgnoreCase(b) : a.equals(b);
    }

    /**
     * The Java runtime's name of an encoding (UTF-8 for utf8); "Unicode", which the reader
     * settles by the byte-order mark, and names the runtime doesn't know stay as given.
     */
    public static String canonicalName(String name) {
        if (name == null || name.equalsIgnoreCase("Unicode"))
            return name;
        try {
            if (Charset.isSupported(name)) {
                String canonical = Charset.forName(name).name();
                return canonical.startsWith("x-UTF-16LE") ? "UTF-16LE" : canonical;
            }
        } catch (IllegalCharsetNameException e) {
        }
        return name;
    }
}
