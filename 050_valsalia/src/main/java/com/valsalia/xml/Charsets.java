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
     * SharedXmlDatabase.createTable requires), the others a child each. Null when none matches.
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
     * every segment is below it. position is not read: new elements go last.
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

    /** The rows of a table: the child elements of its element, in document order. */
    private static com.valsalia.global.ObjectList rows(XmlElement rowData) {
        com.valsalia.global.ObjectList rows = new com.valsalia.global.ObjectList(16);
        com.valsalia.global.ObjectList children = rowData.contentAsList();
        for (int i = 0; i < children.size(); i++)
            if (children.get(i) instanceof XmlElement)
                rows.add(children.get(i));
        return rows;
    }

    public static int countRows(XmlElement rowData) {
        return rows(rowData).size();
    }

    /**
     * The columns of a table, in the order they first occur in its first scanLimit rows: the
     * paths of the rows' leaf elements below the row, and their attributes as @name.
     */
    public static KeyIndex buildSchema(CachedFileSource database, XmlElement rowData, String rowName,
            int scanLimit, boolean ignoreCase) {
        com.valsalia.global.ObjectList paths = new com.valsalia.global.ObjectList(16);
        com.valsalia.global.ObjectList rows = rows(rowData);
        for (int i = 0; i < rows.size() && i < scanLimit; i++)
            collectPaths((XmlElement) rows.get(i), null, paths, ignoreCase);
        com.valsalia.global.ObjectList keys = new com.valsalia.global.ObjectList(paths.size());
        for (int i = 0; i < paths.size(); i++)
            keys.add(new QualifiedName((String) paths.get(i)));
        return new KeyIndex(rowName, keys, ignoreCase);
    }

    private static void collectPaths(XmlElement element, String prefix, com.valsalia.global.ObjectList paths,
            boolean ignoreCase) {
        if (element.attributes != null)
            for (int i = 0; i < element.attributes.size(); i++)
                if (element.attributes.get(i) != null)
                    addPath(paths, (prefix == null ? "" : prefix + '/') + '@'
                            + ((LiteralQName) element.attributes.get(i)).localPart, ignoreCase);
        com.valsalia.global.ObjectList children = element.contentAsList();
        for (int i = 0; i < children.size(); i++) {
            if (!(children.get(i) instanceof XmlElement))
                continue;
            XmlElement child = (XmlElement) children.get(i);
            String path = prefix == null ? child.localPart : prefix + '/' + child.localPart;
            if (child.getContent() instanceof XmlElement || child.getContent() instanceof com.valsalia.global.ObjectList
                    && child.contentAsList().size() > 0 && child.contentAsList().get(0) instanceof XmlElement)
                collectPaths(child, path, paths, ignoreCase);
            else {
                addPath(paths, path, ignoreCase);
                collectPaths(child, path, new com.valsalia.global.ObjectList(0), ignoreCase);
            }
        }
    }

    private static void addPath(com.valsalia.global.ObjectList paths, String path, boolean ignoreCase) {
        for (int i = 0; i < paths.size(); i++)
            if (equalNames((String) paths.get(i), path, ignoreCase))
                return;
        paths.add(path);
    }

    /** The element key addresses below row, made when make is set; null when there is none. */
    private static XmlElement columnElement(XmlElement row, QualifiedName key, boolean ignoreCase, boolean make) {
        int last = key.attribute ? key.segments.length - 1 : key.segments.length;
        XmlElement element = row;
        for (int i = 0; i < last && element != null; i++) {
            XmlElement child = findChild(element, key.segments[i], ignoreCase);
            if (child == null && make) {
                child = new XmlElement(key.segments[i]);
                addContent(element, child);
            }
            element = child;
        }
        return element;
    }

    /** The text of column pi in the row at index (0-based); null for none. */
    public static Object readValue(XmlElement rowData, KeyIndex schema, int pi, int index) {
        return value((XmlElement) rows(rowData).get(index), schema.keys[pi], schema.ignoreCase);
    }

    private static Object value(XmlElement row, QualifiedName key, boolean ignoreCase) {
        XmlElement element = columnElement(row, key, ignoreCase, false);
        if (element == null)
            return null;
        if (key.attribute)
            return element.getAttribute(key.segments[key.segments.length - 1], 0, ignoreCase);
        return element.getContent() instanceof String ? element.getContent() : null;
    }

    /**
     * The values of the row at index (0-based), one per column; null for a row that holds no value,
     * as a deleted row and the template row of an empty table are.
     */
    public static Object[] readRow(XmlElement rowData, KeyIndex schema, int index) {
        XmlElement row = (XmlElement) rows(rowData).get(index);
        Object[] values = new Object[schema.keys.length];
        boolean any = false;
        for (int i = 0; i < values.length; i++)
            any |= (values[i] = value(row, schema.keys[i], schema.ignoreCase)) != null;
        return any ? values : null;
    }

    private static void setValue(XmlElement row, QualifiedName key, Object value, boolean ignoreCase) {
        XmlElement element = columnElement(row, key, ignoreCase, true);
        if (key.attribute) {
            String name = key.segments[key.segments.length - 1];
            if (value == null)
                element.removeAttribute(name, 0, ignoreCase);
            else
                element.setAttributeValue(name, value.toString(), 0, ignoreCase);
        } else
            element.setContent(value == null ? null : value.toString());
    }

    /** Writes every column of the row at index (0-based). */
    public static void writeRow(XmlElement rowData, int index, KeyIndex schema, Object[] values) {
        XmlElement row = (XmlElement) rows(rowData).get(index);
        for (int i = 0; i < schema.keys.length && i < values.length; i++)
            setValue(row, schema.keys[i], values[i], schema.ignoreCase);
    }

    /** Writes the given columns of the row at index (0-based). */
    public static void updateColumns(XmlElement rowData, int index, KeyIndex schema, int[] columns, Object[] values) {
        XmlElement row = (XmlElement) rows(rowData).get(index);
        for (int i = 0; i < columns.length; i++)
            setValue(row, schema.keys[columns[i]], values[i], schema.ignoreCase);
    }

    /** Adds a row after the last; gives its record number (1-based). */
    public static int appendRow(XmlElement rowData, KeyIndex schema, Object[] values) {
        XmlElement row = new XmlElement(schema.name);
        for (int i = 0; i < schema.keys.length && i < values.length; i++)
            if (values[i] != null)
                setValue(row, schema.keys[i], values[i], schema.ignoreCase);
        addContent(rowData, row);
        return countRows(rowData);
    }

    /** A deleted row keeps its place, so the rows after it keep their numbers, and holds nothing. */
    public static void setRowEnabled(XmlElement rowData, int index, boolean enabled) {
        if (!enabled)
            ((XmlElement) rows(rowData).get(index)).clear();
    }

    /** Gives the columns at indices the new last names newNames in every row. */
    public static void renameColumns(XmlElement rowData, KeyIndex schema, int[] indices, String[] newNames) {
        com.valsalia.global.ObjectList rows = rows(rowData);
        for (int r = 0; r < rows.size(); r++)
            for (int i = 0; i < indices.length; i++) {
                QualifiedName key = schema.keys[indices[i]];
                XmlElement element = columnElement((XmlElement) rows.get(r), key, schema.ignoreCase, false);
                String last = key.segments[key.segments.length - 1];
                if (element == null)
                    continue;
                if (key.attribute)
                    element.updateAttribute(last, newNames[i], 0, schema.ignoreCase);
                else if ((element = findChild(element, last, schema.ignoreCase)) != null)
                    element.rename(newNames[i]);
            }
    }

    /** Removes the column at m from every row. */
    public static void dropColumn(XmlElement rowData, KeyIndex schema, int m) {
        QualifiedName key = schema.keys[m];
        com.valsalia.global.ObjectList rows = rows(rowData);
        for (int r = 0; r < rows.size(); r++) {
            XmlElement row = (XmlElement) rows.get(r);
            if (key.attribute) {
                XmlElement element = columnElement(row, key, schema.ignoreCase, false);
                if (element != null)
                    element.removeAttribute(key.segments[key.segments.length - 1], 0, schema.ignoreCase);
            } else
                removeElement(row, key, 0, schema.ignoreCase, 0);
        }
    }

    /** Adds the template row, one node per column, as a truncated table keeps its columns; gives the row count. */
    public static int attachTemplate(XmlElement rowData, XmlElement template) {
        addContent(rowData, template);
        return countRows(rowData);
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
