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

    /**
     * Reads the document in file into an open CachedFileSource (its close closes file) whose
     * formatter is the root element.
     * The document is parsed by the JDK's SAX parser; text that is only white space is dropped.
     */
    public static CachedFileSource load(com.valsalia.concurrent.DatabaseFile source,
            com.valsalia.concurrent.WriteContext file, com.valsalia.concurrent.ExecutionContext ctx)
            throws XmlException, java.sql.SQLException {
        byte[] bytes = new byte[(int) file.size()];
        file.readAt(0L, bytes);
        com.valsalia.concurrent.FilePath path = source instanceof com.valsalia.concurrent.FilePath
                ? (com.valsalia.concurrent.FilePath) source
                : new com.valsalia.concurrent.FilePath(new java.io.File(source.getPath()), ctx);
        final CachedFileSource doc = new CachedFileSource(path, file, ctx, source.getPath());
        doc.open();
        final java.util.ArrayDeque<XmlElement> open = new java.util.ArrayDeque<XmlElement>();
        try {
            javax.xml.parsers.SAXParserFactory.newInstance().newSAXParser().parse(
                    new java.io.ByteArrayInputStream(bytes), new org.xml.sax.helpers.DefaultHandler() {
                private final StringBuilder text = new StringBuilder();

                /** Text between two tags is one value; a run of white space only is dropped. */
                private void flushText() {
                    if (!open.isEmpty() && text.toString().trim().length() > 0)
                        addContent(open.peek(), text.toString());
                    text.setLength(0);
                }

                @Override
                public void startElement(String uri, String local, String qName, org.xml.sax.Attributes atts) {
                    flushText();
                    XmlElement element = new XmlElement(qName);
                    for (int i = 0; i < atts.getLength(); i++)
                        element.setAttribute(atts.getQName(i), atts.getValue(i));
                    if (open.isEmpty())
                        doc.formatter = element;
                    else
                        addContent(open.peek(), element);
                    open.push(element);
                }

                @Override
                public void endElement(String uri, String local, String qName) {
                    flushText();
                    open.pop();
                }

                @Override
                public void characters(char[] ch, int start, int length) {
                    text.append(ch, start, length);
                }
            });
        } catch (org.xml.sax.SAXException ex) {
            throw new XmlException(2, "8", ex.getMessage());
        } catch (javax.xml.parsers.ParserConfigurationException ex) {
            throw new XmlException(2, "8", ex.getMessage());
        } catch (java.io.IOException ex) {
            throw new XmlException(2, "8", ex.getMessage());
        }
        return doc;
    }

    /** Content stays null, one XmlElement, or an ObjectList, as XmlElement keeps it. */
    private static void addContent(XmlElement parent, Object child) {
        Object content = parent.getContent();
        if (content == null && child instanceof XmlElement) {
            parent.setContent(child);
        } else {
            com.valsalia.global.ObjectList list = content instanceof com.valsalia.global.ObjectList
                    ? (com.valsalia.global.ObjectList) content : parent.contentAsList();
            list.add(child);
            parent.setContent(list);
        }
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
        return findElementAt(root, segments, ignoreCase, 0);
    }

    /** As findElement, with segments[from] naming root and the segments after it a child each. */
    public static XmlElement findElementAt(XmlElement root, String[] segments, boolean ignoreCase, int from) {
        if (segments.length <= from || !equalNames(segments[from], root.localPart, ignoreCase))
            return null;
        XmlElement element = root;
        for (int i = from + 1; i < segments.length && element != null; i++)
            element = findChild(element, segments[i], ignoreCase);
        return element;
    }

    /**
     * Makes the elements of path below parent that are missing, and gives the last one content
     * when that is not null. With fromParent 1 the path's first segment is parent itself; with 0
     * every segment is below it. position is 0 at every call: new elements go last.
     */
    public static void addElement(XmlElement parent, QualifiedName path, Object content, int position,
            boolean ignoreCase, int fromParent) {
        XmlElement element = parent;
        for (int i = fromParent == 1 ? 1 : 0; i < path.segments.length; i++) {
            XmlElement child = findChild(element, path.segments[i], ignoreCase);
            if (child == null) {
                child = new XmlElement(path.segments[i]);
                addContent(element, child);
            }
            element = child;
        }
        if (content != null)
            element.setContent(content);
    }

    /**
     * Removes the element path addresses below parent (fromParent as in addElement); nothing
     * happens when there is none. position is 0 at every call.
     */
    public static void removeElement(XmlElement parent, QualifiedName path, int position,
            boolean ignoreCase, int fromParent) {
        XmlElement element = parent;
        int last = path.segments.length - 1;
        for (int i = fromParent == 1 ? 1 : 0; i < last && element != null; i++)
            element = findChild(element, path.segments[i], ignoreCase);
        XmlElement target = element == null || last < 0 ? null : findChild(element, path.segments[last], ignoreCase);
        if (target != null)
            element.removeContent(target);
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
