/*
 * Parses XML through pooled ParserWorker instances and then treats parsed element trees as tables:
 * select derives a SchemaIndex of column paths from sample rows, and getRow, getValue, insert,
 * setValues, updateValues, updatePaths, clearValue and removeItem read and edit rows through those
 * column paths. A parent element's content is null, a single XmlElement or an AbstractArrayList of
 * children, and the editing methods branch on these three shapes. Static helpers also read typed
 * child and attribute values, build an empty document with its declaration, and map XML encoding
 * names to Java charset names through a static alias table. Each instance holds two bounded pools;
 * close drops the parser pool, after which releaseParser discards workers and acquireParser builds
 * new ones.
 */
package com.valsalia.xml.parse;

import com.valsalia.aggregate.Converter;
import com.valsalia.codec.Base64Codec;
import com.valsalia.concurrent.ConnectionInfo;
import com.valsalia.concurrent.FileAccess;
import com.valsalia.concurrent.VirtualFile;
import com.valsalia.core.TokenUtil;
import com.valsalia.global.AbstractArrayList;
import com.valsalia.global.ArrayUtil;
import com.valsalia.global.ByteEncoder;
import com.valsalia.global.DoublyLinkedList;
import com.valsalia.global.ErrorFactory;
import com.valsalia.global.IntHashtable;
import com.valsalia.global.KeyEquality;
import com.valsalia.global.ObjectArrayList;
import com.valsalia.global.ObjectHashtable;
import com.valsalia.global.ResourceOwner;
import com.valsalia.global.TextBuffer;
import com.valsalia.xml.AttributeUse;
import com.valsalia.xml.AttributeNode;
import com.valsalia.xml.CDataSection;
import com.valsalia.xml.ComplexTypeDef;
import com.valsalia.xml.SchemaException;
import com.valsalia.xml.ElementHandler;
import com.valsalia.xml.ValueHolder;
import com.valsalia.xml.XmlDeclaration;
import com.valsalia.xml.XmlElement;
import com.valsalia.xml.XmlUtils;
import com.valsalia.xml.xpath.XPathParser;

import java.sql.SQLException;

/**
 * Instance state is limited to the two pools and the owner and configuration pair; the tree, row
 * and encoding helpers below are static and need no instance. Pool operations lock the pool list
 * itself, while close locks the XmlParser object.
 */
public class XmlParser {
    ResourceOwner parent;
    /**
     * Configuration handed to each ParserWorker this instance creates; close clears it, so a
     * worker built after close receives null.
     */
    ConnectionInfo config;

    /**
     * Idle ParserWorker instances, at most 30; a null value marks this parser as closed, which
     * isClosed, releaseParser and acquireParser all check.
     */
    private DoublyLinkedList parserPool = new DoublyLinkedList();
    /**
     * Idle XPathParser instances, also capped at 30; unlike parserPool this list is never set to
     * null, so it stays usable after close.
     */
    private DoublyLinkedList xpathPool = new DoublyLinkedList();

    /**
     * Stores only the owner and configuration; both pools start empty and fill as workers and
     * parsers are released.
     */
    public XmlParser(ResourceOwner parent, ConnectionInfo config) {
        this.config = config;
        this.parent = parent;
    }

    /**
     * Runs close when the object is collected without an explicit close; close tolerates repeated
     * calls because it checks parserPool for null first.
     */
    protected void finalize() {
        this.close();
    }

    protected boolean isClosed() {
        return this.parserPool == null;
    }

    /**
     * Clearing and then nulling parserPool makes later releases drop their workers and later
     * acquisitions build fresh ones instead of failing.
     */
    public synchronized void close() {
        if (this.parserPool != null) {
            this.parserPool.clear();
            this.parserPool = null;
        }

        this.parent = null;
        this.config = null;
    }

    /**
     * The field is copied to a local before the null check so a concurrent close that nulls the
     * field cannot make the later size or addLast call fail; when 30 workers are already idle the
     * returned worker is simply not kept.
     */
    protected void releaseParser(ParserWorker worker) {
        DoublyLinkedList pool = this.parserPool;
        if (pool != null) {
            synchronized (pool) {
                if (pool.size() < 30) {
                    pool.addLast(worker);
                }
            }
        }

    }

    /**
     * Takes the oldest idle worker, since removeFirst pairs with addLast in releaseParser to give
     * first-in-first-out reuse, or builds a new one bound to this instance when the pool is empty
     * or closed; construction happens outside the lock.
     */
    private ParserWorker acquireParser() {
        DoublyLinkedList pool = this.parserPool;
        ParserWorker worker;
        if (pool != null) {
            synchronized (pool) {
                if (pool.size() > 0) {
                    worker = (ParserWorker)pool.removeFirst();
                    return worker;
                }
            }
        }

        worker = new ParserWorker(this, this.config);
        return worker;
    }

    /**
     * Parses through a pooled or new worker; this method does not hand the worker back to the pool
     * itself.
     */
    public FileSource parse(VirtualFile file, FileAccess access, boolean flag) throws SchemaException {
        return this.acquireParser().parse(file, access, flag);
    }

    /**
     * Static variant with no owner: a one-off worker built from the given configuration, with no
     * pooling involved.
     */
    public static FileSource parse(VirtualFile file, FileAccess access, boolean flag, ConnectionInfo config) throws SchemaException {
        return (new ParserWorker(null, config)).parse(file, access, flag);
    }

    /**
     * Parses an in-memory string with a default configuration built from zero and three nulls, and
     * turns any SchemaException into an SQLException built by ErrorFactory from the same message
     * and the fixed code 139264.
     */
    public static ComplexTypeDef parseString(String text) throws SQLException {
        try {
            ConnectionInfo config = new ConnectionInfo(0, null, null, null);
            return (new ParserWorker(null, config)).parseText(text);
        } catch (SchemaException e) {
            throw ErrorFactory.create(e.getMessage(), 139264);
        }
    }

    /**
     * Wrapping the fragment in a CONTENT element lets text and several sibling elements parse as
     * one document; for example "a<b/><c/>" becomes "<CONTENT>a<b/><c/></CONTENT>", and the
     * children of that CONTENT root are returned.
     */
    public static ValueHolder parseContent(String content) throws SQLException {
        StringBuffer buffer = new StringBuffer();
        buffer.append("<CONTENT>");
        buffer.append(content);
        buffer.append("</CONTENT>");
        ComplexTypeDef document = parseString(buffer.toString());
        return document.complexContent.getChildren();
    }

    /**
     * Same bounded first-in-first-out pooling as releaseParser, but it locks the field directly
     * since xpathPool is never cleared.
     */
    protected void releaseXPath(XPathParser parser) {
        synchronized (this.xpathPool) {
            if (this.xpathPool.size() < 30) {
                this.xpathPool.addLast(parser);
            }

        }
    }

    /**
     * Mirrors acquireParser: the oldest idle parser if any, else a new one created outside the
     * lock.
     */
    private XPathParser acquireXPath() {
        synchronized (this.xpathPool) {
            if (this.xpathPool.size() > 0) {
                return (XPathParser)this.xpathPool.removeFirst();
            }
        }

        return new XPathParser();
    }

    /**
     * Compiles the expression with a pooled or new XPathParser and returns the compiled form; the
     * parser is not handed back to the pool here.
     */
    public Object evaluate(String expression) throws SchemaException {
        XPathParser parser = this.acquireXPath();
        return parser.compile(expression);
    }

    /**
     * Resolves the system identifier through the locator of the entity context's current source; a
     * resolution failure becomes a SchemaException that carries the identifier in its message and
     * keeps the SQLException as its cause.
     */
    protected static NDataSource createEntity(EntityContext context, String name, String systemId, String notationName, ConnectionInfo config) throws SchemaException {
        try {
            VirtualFile file = context.source.getLocator().resolve(systemId);
            return new NDataSource(name, systemId, notationName, file, config);
        } catch (SQLException e) {
            throw new SchemaException(2, "3", "Invalid system identifier: " + systemId, e);
        }
    }

    /**
     * Builds an XML declaration followed by a single empty root element. Example: rootName "ROWS",
     * no versionNumber property and a null encoding give <?xml version="1.0"?><ROWS/>, converted
     * to bytes as ISO8859_1; with encoding "UTF-8" an encoding attribute is written and that same
     * name is passed on to KeyEquality.toBytes.
     */
    public static byte[] buildEmptyDocument(String rootName, ConnectionInfo config) throws SQLException {
        TextBuffer buffer = new TextBuffer();
        buffer.appendString("<?xml version=\"");
        int version = 10;
        // Only the exact string "1.1" selects version 11; any other value, a missing property or
        // null properties keep the default of 10.
        if (config.properties != null && "1.1".equals(config.properties.getProperty("versionNumber"))) {
            version = 11;
        }

        switch(version) {
        case 10:
            buffer.appendString("1.0");
            break;
        case 11:
            buffer.appendString("1.1");
        }

        buffer.appendString("\"");
        String encoding = config.encoding;
        if (encoding != null) {
            buffer.appendString(" encoding=\"");
            buffer.appendString(encoding);
            buffer.appendString("\"");
        }

        buffer.appendString("?>");
        buffer.appendString("<");
        buffer.appendString(rootName);
        buffer.appendString("/>");
        // This fallback applies only to the byte conversion; the declaration written above has no
        // encoding attribute in this case.
        if (encoding == null) {
            encoding = "ISO8859_1";
        }

        return KeyEquality.toBytes(buffer, encoding);
    }

    /**
     * Looks the name up in charsetAliases and returns the mapped Java name, or the input unchanged
     * when it is not listed; for example "ISO-8859-1" gives "ISO8859_1", "UTF-8" gives "UTF8", and
     * an unlisted name comes back as passed.
     */
    public static String canonicalEncoding(String encoding) {
        if (encoding == null) {
            return null;
        } else {
            String canonical = (String)charsetAliases.get(encoding);
            return canonical != null ? canonical : encoding;
        }
    }

    /**
     * Folds the two code ranges onto one set of six results, pairwise by last digit: 51 and 61
     * both give 1036, 55 and 65 both give 1031, and so on; any other code is returned as is.
     */
    private static int mapTypeCode(int code) {
        switch(code) {
        case 51:
        case 61:
            return 1036;
        case 52:
        case 62:
            return 1035;
        case 53:
        case 63:
            return 1032;
        case 54:
        case 64:
            return 1034;
        case 55:
        case 65:
            return 1031;
        case 56:
        case 66:
            return 1033;
        default:
            return code;
        }
    }

    /**
     * Only the twelve listed codes are computed: the code is folded by mapTypeCode and evaluated
     * by Converter.evaluate with the fixed arguments 8 and null. An evaluation error yields
     * Boolean.FALSE rather than an exception, and any other code yields null.
     */
    public static Object computeFunction(int code, Object left, Object right, boolean flag) {
        switch(code) {
        case 51:
        case 52:
        case 53:
        case 54:
        case 55:
        case 56:
        case 61:
        case 62:
        case 63:
        case 64:
        case 65:
        case 66:
            try {
                if (right instanceof Number) {
                }
                return Converter.evaluate(mapTypeCode(code), left, right, 8, null);
            } catch (SQLException e) {
                return Boolean.FALSE;
            }
        default:
            return null;
        }
    }

    /**
     * Derives a table view of element: the row element name plus an ordered list of column paths,
     * where pathIndex maps each path to its list position so paths repeated across rows are kept
     * once. Rows are the children named rowName, or element itself when no such children exist.
     */
    public static SchemaIndex select(ComplexTypeDef document, XmlElement element, String rowName, int maxRows, boolean caseSensitive) {
        // A zero limit means no limit (Integer.MAX_VALUE) and a negative one means a single row;
        // afterwards maxRows is at least 1, so the row loops below always run at least once.
        if (maxRows <= 0) {
            if (maxRows == 0) {
                maxRows = 2147483647;
            } else {
                maxRows = 1;
            }
        }

        ObjectArrayList entries = new ObjectArrayList();
        IntHashtable pathIndex = new IntHashtable(32, caseSensitive);
        boolean collectPaths = true;
        Object attributes = element.getAttributes();
        if (attributes != null) {
            // attribute values of the form "a,b,c" describe a predefined column
            if (attributes instanceof AbstractArrayList) {
                AbstractArrayList attributeList = (AbstractArrayList)attributes;

                for(int index = 0; index < attributeList.size(); ++index) {
                    AttributeNode attribute = (AttributeNode)attributeList.getElement(index);
                    // A comma must appear after the first character to qualify, and values that do
                    // not split into exactly three parts are ignored.
                    if (attribute.value.indexOf(44) > 0) {
                        String[] parts = TokenUtil.split(attribute.value, ',');
                        if (parts.length == 3) {
                            XPathResult entry = XPathResult.withPath(null, attribute.getName(), index);

                            try {
                                // Example: a value "3,0,12" gives magic 3, position 0 and count
                                // 12. Once one such entry is kept, collectPaths is false and no
                                // paths are gathered from rows; a parse failure drops the entry
                                // silently and leaves collectPaths as it was.
                                entry.magic = Integer.parseInt(parts[0]);
                                entry.position = Integer.parseInt(parts[1]);
                                entry.count = Integer.parseInt(parts[2]);
                                pathIndex.put(entry.getPath(), entries.size());
                                entries.add(entry);
                                collectPaths = false;
                            } catch (Exception e) {
                                ;
                            }
                        }
                    }
                }
            } else {
                // A lone attribute is stored directly instead of in a list; it is handled like
                // list index 0.
                AttributeNode attribute = (AttributeNode)attributes;
                if (attribute.value.indexOf(44) > 0) {
                    String[] parts = TokenUtil.split(attribute.value, ',');
                    if (parts.length == 3) {
                        XPathResult entry = XPathResult.withPath(null, attribute.getName(), 0);

                        try {
                            entry.magic = Integer.parseInt(parts[0]);
                            entry.position = Integer.parseInt(parts[1]);
                            entry.count = Integer.parseInt(parts[2]);
                            pathIndex.put(entry.getPath(), entries.size());
                            entries.add(entry);
                            collectPaths = false;
                        } catch (Exception e) {
                            ;
                        }
                    }
                }
            }
        }

        // With no row name given, the rows are the children of element when element is the
        // document's root content, or when it has no schema and either no attributes or an element
        // as its first child.
        if (rowName == null) {
            if (document.complexContent == element || element.getSchema() == null && (attributes == null || element.getChild(0) instanceof XmlElement)) {
                int childIndex = 0;

                // childIndex advances on every iteration, the continue below included, while
                // rowCount counts only rows whose paths were gathered; the loop ends at the first
                // missing child or after maxRows rows.
                for(int rowCount = 0; rowCount < maxRows; ++childIndex) {
                    Object child = element.getChild(childIndex);
                    if (child == null) {
                        break;
                    }

                    if (child instanceof XmlElement) {
                        XmlElement row = (XmlElement)child;
                        // The first element child fixes the row name; later element children with
                        // other names are skipped.
                        if (rowName == null) {
                            rowName = row.getName();
                        } else if (!XmlUtils.namesEqual(row.getName(), rowName, caseSensitive)) {
                            continue;
                        }

                        // When predefined column attributes exist no paths are gathered, and
                        // setting rowCount to maxRows ends the scan after the first row, whose
                        // name is all that is needed.
                        if (collectPaths) {
                            addElementPaths(entries, pathIndex, null, row, maxRows);
                            ++rowCount;
                        } else {
                            rowCount = maxRows;
                        }
                    }
                }

                // Any child at all, even a text node, counts here; only an element with no
                // children falls through to become its own single row.
                if (childIndex > 0) {
                    return new SchemaIndex(rowName, entries, caseSensitive);
                }
            }

            // Falling through means element itself is the only row and takes its own name.
            rowName = element.getName();
        } else if (!XmlUtils.namesEqual(element.getName(), rowName, caseSensitive)) {
            // With a row name that differs from element's name, rows are the children with that
            // name; other children are passed over but still advance childIndex.
            int childIndex = 0;

            for(int rowCount = 0; rowCount < maxRows; ++childIndex) {
                Object child = element.getChild(childIndex);
                if (child == null) {
                    break;
                }

                if (child instanceof XmlElement) {
                    XmlElement row = (XmlElement)child;
                    if (XmlUtils.namesEqual(row.getName(), rowName, caseSensitive)) {
                        if (collectPaths) {
                            addElementPaths(entries, pathIndex, null, row, maxRows);
                            ++rowCount;
                        } else {
                            rowCount = maxRows;
                        }
                    }
                }
            }

            // Any child makes this return, so a name that matches no child still returns here,
            // with entries holding only predefined columns.
            if (childIndex > 0) {
                return new SchemaIndex(rowName, entries, caseSensitive);
            }

            // An element without children replaces the requested row name with its own and is used
            // as the single row.
            rowName = element.getName();
        }

        // Also reached when rowName equals element's own name, in which case element itself is the
        // row.
        if (collectPaths) {
            addElementPaths(entries, pathIndex, null, element, maxRows);
        }

        return new SchemaIndex(rowName, entries, caseSensitive);
    }

    /**
     * Adds a path only when pathIndex has no entry for it (a negative lookup); the stored int is
     * the entry's index in entries, which later serves as its column number.
     */
    private static void addPath(ObjectArrayList entries, IntHashtable pathIndex, String[] parents, String name, int position) {
        XPathResult entry = XPathResult.withPath(parents, name, position);
        if (pathIndex.get(entry.getPath()) < 0) {
            pathIndex.put(entry.getPath(), entries.size());
            entries.add(entry);
        }

    }

    private static void addAttributePath(ObjectArrayList entries, IntHashtable pathIndex, String[] parents, AttributeNode attribute, int position) {
        StringBuffer name = new StringBuffer();
        name.append('@');
        name.append(attribute.getName());
        XPathResult entry = XPathResult.withPath(parents, name.toString(), position);
        if (pathIndex.get(entry.getPath()) < 0) {
            pathIndex.put(entry.getPath(), entries.size());
            entries.add(entry);
        }

    }

    /**
     * Gathers the column paths of one row in a fixed order: schema-defined attributes, then actual
     * attributes, then element children, so the first row seen decides most of the column order.
     * Each path records the position at which it was found.
     */
    private static void addElementPaths(ObjectArrayList entries, IntHashtable pathIndex, String[] parents, XmlElement element, int maxRows) {
        int index;
        String[] childParents;
        if (element.getSchema() != null) {
            AttributeUse[] definitions = element.getSchema().attributeDefs;

            // Schema attribute definitions are added even when the row lacks those attributes, so
            // the columns exist for the default values that fillRow writes later.
            for(index = 0; index < definitions.length; ++index) {
                StringBuffer name = new StringBuffer();
                name.append('@');
                name.append(definitions[index].getName());
                addPath(entries, pathIndex, parents, name.toString(), index);
            }
        }

        Object attributes = element.getAttributes();
        Object child;
        if (attributes != null) {
            if (attributes instanceof AbstractArrayList) {
                AbstractArrayList attributeList = (AbstractArrayList)attributes;

                for(index = 0; index < attributeList.size(); ++index) {
                    AttributeNode attribute = (AttributeNode)attributeList.getElement(index);
                    addAttributePath(entries, pathIndex, parents, attribute, index);
                }
            } else {
                addAttributePath(entries, pathIndex, parents, (AttributeNode)attributes, 0);
            }
        }

        // maxRows also bounds how many children of a row are examined, so with maxRows 1 only the
        // first child of each row becomes a column.
        for(index = 0; index < maxRows; ++index) {
            child = element.getChild(index);
            if (child == null) {
                break;
            }

            if (child instanceof XmlElement) {
                XmlElement childElement = (XmlElement)child;
                // A child with attributes but no content is treated as a group: its own path is
                // added once and its attributes and children are gathered beneath it with the
                // extended parent chain; if that path is already known, the whole group is
                // skipped.
                if (childElement.getAttributes() != null && childElement.getChild(0) == null) {
                    if (pathIndex.get(XPathResult.joinPath(parents, parents == null ? 0 : parents.length, childElement.getName())) < 0) {
                        addPath(entries, pathIndex, parents, childElement.getName(), index);
                        if (parents == null) {
                            // Example: under parents {"A"} a group child "B" recurses with parents
                            // {"A","B"}, so its attribute "c" gets a path below both steps.
                            childParents = new String[]{childElement.getName()};
                        } else {
                            childParents = (String[])ArrayUtil.append(parents, childElement.getName());
                        }

                        addElementPaths(entries, pathIndex, childParents, childElement, maxRows);
                    }
                } else {
                    // Every other element child, with text or nested content, becomes one column
                    // by its name; duplicates are dropped by addPath.
                    addPath(entries, pathIndex, parents, childElement.getName(), index);
                }
            }
        }

    }

    /**
     * Counts rows from the content shape: no children gives 1 when the element carries a schema or
     * attributes (itself as the row) and 0 otherwise, one child gives 1, and two or more give the
     * size of the child list, counting every entry in it.
     */
    public static int countMatches(XmlElement element) {
        if (element.getChild(0) != null) {
            if (element.getChild(1) != null) {
                AbstractArrayList children = (AbstractArrayList)element.getContent();
                return children.size();
            } else {
                return 1;
            }
        } else {
            return element.getSchema() == null && element.getAttributes() == null ? 0 : 1;
        }
    }

    /**
     * Returns the child at rowIndex as a row, or, when there is no such child, element itself if
     * it has a schema or attributes, mirroring the single-row case of select and countMatches;
     * otherwise null.
     */
    public static Object[] getRow(XmlElement element, SchemaIndex schema, int rowIndex) {
        Object child = element.getChild(rowIndex);
        return child != null ? extractRow((XmlElement)child, schema) : (element.getSchema() == null && element.getAttributes() == null ? null : extractRow(element, schema));
    }

    /**
     * A row whose name differs from the schema's row name yields null instead of a row; the array
     * has one slot per column, in schema order.
     */
    private static Object[] extractRow(XmlElement element, SchemaIndex schema) {
        if (!XmlUtils.namesEqual(element.getName(), schema.name, schema.caseSensitive)) {
            return null;
        } else {
            Object[] row = new Object[schema.entries.length];
            fillRow(row, element, schema.keyIndex);
            return row;
        }
    }

    /**
     * Schema defaults are written first and actual attributes afterwards, so an attribute present
     * on the element overrides the default in the same column. Only lookups that yield a Number
     * column index are used; other names are ignored.
     */
    private static void fillRow(Object[] row, XmlElement element, ObjectHashtable columns) {
        if (element.getSchema() != null) {
            AttributeUse[] definitions = element.getSchema().attributeDefs;

            for(int index = 0; index < definitions.length; ++index) {
                Object column;
                if (definitions[index].value != null) {
                    column = columns.get(definitions[index].getName());
                    if (column instanceof Number) {
                        row[((Number)column).intValue()] = definitions[index].value;
                    }
                }
            }
        }

        Object attributes = element.getAttributes();
        Object column;
        if (attributes != null) {
            if (attributes instanceof AbstractArrayList) {
                AbstractArrayList attributeList = (AbstractArrayList)attributes;

                for(int index = 0; index < attributeList.size(); ++index) {
                    AttributeNode attribute = (AttributeNode)attributeList.getElement(index);
                    column = columns.get(attribute.getName());
                    if (column instanceof Number) {
                        row[((Number)column).intValue()] = attribute.value;
                    }
                }
            } else {
                AttributeNode attribute = (AttributeNode)attributes;
                column = columns.get(attribute.getName());
                if (column instanceof Number) {
                    row[((Number)column).intValue()] = attribute.value;
                }
            }
        }

    }

    /**
     * Attribute columns are filled first; then element children are read in order, each name
     * mapping either to a column number or to a nested KeyIndex.
     */
    private static void fillRow(Object[] row, XmlElement element, KeyIndex keyIndex) {
        fillRow(row, element, keyIndex.attributeEntries);
        String lastName = null;

        int index;
        Object child;
        for(index = 0; (child = element.getChild(index)) != null; ++index) {
            if (child instanceof XmlElement) {
                XmlElement childElement = (XmlElement)child;
                Object entry = keyIndex.namedEntries.get(childElement.getName());
                // Reading stops at the first child that repeats the last matched name, so from a
                // run of same-named children only the first one supplies a value.
                if (childElement.getName().equals(lastName)) {
                    return;
                }

                if (entry instanceof Number) {
                    int column = ((Number)entry).intValue();
                    lastName = childElement.getName();
                    // "base64" content marked 'b' is binary, marked 's' is a UTF-8 string
                    if (childElement.getContent() instanceof CDataSection && ((CDataSection)childElement.getContent()).text.startsWith("base64") && (((CDataSection)childElement.getContent()).text.charAt(6) == 'b' || ((CDataSection)childElement.getContent()).text.charAt(6) == 's')) {
                        // Decoding starts at offset 6, right after the "base64" prefix; the 's'
                        // form is then converted again from bytes to a string.
                        row[column] = Base64Codec.decode(((CDataSection)childElement.getContent()).text, 6);
                        if (((CDataSection)childElement.getContent()).text.charAt(6) == 's') {
                            row[column] = ByteEncoder.decodeString((byte[])row[column], "UTF_8");
                        }
                    } else {
                        // Any other content is stored as is, whether string, element or list.
                        row[column] = childElement.getContent();
                    }
                } else if (entry instanceof KeyIndex) {
                    // A nested group puts its key set into its level column and fills its
                    // attribute entries from the child; the method then returns at once, so
                    // children after the group are not read.
                    KeyIndex nested = (KeyIndex)entry;
                    lastName = childElement.getName();
                    row[nested.level] = nested.getKeys();
                    fillRow(row, childElement, nested.attributeEntries);
                    return;
                }
            }
        }

    }

    /**
     * A child at rowIndex that is missing or not an element yields null; otherwise the column's
     * path is followed from depth 0.
     */
    public static Object getValue(XmlElement element, SchemaIndex schema, int column, int rowIndex) {
        Object child = element.getChild(rowIndex);
        return child instanceof XmlElement ? resolveValue((XmlElement)child, schema.entries[column], schema.caseSensitive, 0) : null;
    }

    /**
     * Walks the column path one step per depth. A path ending in an attribute is read at the
     * second-to-last step; otherwise, at the last step the child at index path.kind, the position
     * recorded when the path was gathered, is tried first and a scan for the first name match is
     * the fallback. Returns null as soon as a step is missing.
     */
    public static Object resolveValue(XmlElement element, XPathResult path, boolean caseSensitive, int depth) {
        Object[] steps = path.values;
        XmlElement match = null;
        if (path.booleanValue() && steps.length - 2 == depth) {
            return element.getAttributeValue(steps[steps.length - 1], path.kind, caseSensitive);
        } else {
            Object child;
            if (!path.booleanValue() && steps.length - 1 == depth && (child = element.getChild(path.kind)) instanceof XmlElement) {
                XmlElement candidate = (XmlElement)child;
                if (XmlUtils.matches(candidate, steps[depth], caseSensitive)) {
                    match = candidate;
                }
            }

            int index;
            if (match == null) {
                for(index = 0; (child = element.getChild(index)) != null; ++index) {
                    if (child instanceof XmlElement) {
                        XmlElement candidate = (XmlElement)child;
                        if (XmlUtils.matches(candidate, steps[depth], caseSensitive)) {
                            match = candidate;
                            break;
                        }
                    }
                }
            }

            // Example: for steps {"ADDR","CITY"}, depth 0 finds the first ADDR child, and depth 1
            // returns the content of the CITY child found at position kind or by scan.
            return match == null ? null : (!path.booleanValue() && steps.length - 1 == depth ? match.getContent() : resolveValue(match, path, caseSensitive, depth + 1));
        }
    }

    /**
     * Builds a new row element named after the schema row, writes each non-null value through its
     * column path, creating intermediate elements, appends it to element and returns the index
     * addChildIndex gives.
     */
    public static int insert(XmlElement element, SchemaIndex schema, Object[] values) throws SQLException {
        XmlElement row = new XmlElement(schema.name);

        for(int index = 0; index < values.length; ++index) {
            if (values[index] != null) {
                setValue(row, schema.entries[index], values[index], schema.caseSensitive, 0);
            }
        }

        return element.addChildIndex(row);
    }

    /**
     * With compact true the child is deleted and later rows shift down by one; with false its slot
     * is set to null so the indexes of other rows stay valid. A single-element content can only be
     * removed at index 0, and indexes beyond the list are ignored.
     */
    public static void removeItem(XmlElement element, int rowIndex, boolean compact) {
        if (rowIndex >= 0 && element.getChild(0) != null) {
            if (element.getContent() instanceof XmlElement && rowIndex == 0) {
                element.setContent(null);
            } else if (element.getContent() instanceof AbstractArrayList) {
                AbstractArrayList children = (AbstractArrayList)element.getContent();
                if (children.size() > rowIndex) {
                    if (compact) {
                        children.deleteAt(rowIndex);
                    } else {
                        children.set(rowIndex, null);
                    }
                }
            }

        }
    }

    /**
     * columns[i] names the schema column for values[i], so only the listed columns change; a child
     * that is not an element or whose name differs from the schema row is left untouched without
     * error.
     */
    public static void updateValues(XmlElement element, int rowIndex, SchemaIndex schema, int[] columns, Object[] values) throws SQLException {
        if (element.getContent() != null) {
            if (element.getContent() instanceof XmlElement && rowIndex == 0) {
                updateValues((XmlElement)element.getContent(), schema, columns, values);
            } else if (element.getContent() instanceof AbstractArrayList) {
                AbstractArrayList children = (AbstractArrayList)element.getContent();
                if (children.getElement(rowIndex) instanceof XmlElement) {
                    updateValues((XmlElement)children.getElement(rowIndex), schema, columns, values);
                }
            }

        }
    }

    private static void updateValues(XmlElement row, SchemaIndex schema, int[] columns, Object[] values) throws SQLException {
        if (XmlUtils.namesEqual(row.getName(), schema.name, schema.caseSensitive)) {
            for(int index = 0; index < columns.length; ++index) {
                setValue(row, schema.entries[columns[index]], values[index], schema.caseSensitive, 0);
            }
        }

    }

    /**
     * Unlike updateValues, values is indexed by column number and every slot from 0 up is written.
     */
    public static void setValues(XmlElement element, int rowIndex, SchemaIndex schema, Object[] values) throws SQLException {
        if (element.getChild(0) != null) {
            if (element.getContent() instanceof XmlElement && rowIndex == 0) {
                setRowValues((XmlElement)element.getContent(), schema, values);
            } else if (element.getContent() instanceof AbstractArrayList) {
                AbstractArrayList children = (AbstractArrayList)element.getContent();
                if (children.getElement(rowIndex) instanceof XmlElement) {
                    setRowValues((XmlElement)children.getElement(rowIndex), schema, values);
                }
            }

        }
    }

    /**
     * Null values are passed to setValue as well, unlike insert, which skips them.
     */
    private static void setRowValues(XmlElement row, SchemaIndex schema, Object[] values) throws SQLException {
        if (XmlUtils.namesEqual(row.getName(), schema.name, schema.caseSensitive)) {
            for(int index = 0; index < values.length; ++index) {
                setValue(row, schema.entries[index], values[index], schema.caseSensitive, 0);
            }
        }

    }

    /**
     * Writes value along the path, creating any missing element on the way while keeping the three
     * content shapes consistent: an empty element gets the new child as its only content, a single
     * non-matching child is moved into a new list with the new child after it, and a list gets a
     * new child appended when none matches. An existing child is reused when it is the first name
     * match.
     */
    public static void setValue(XmlElement element, XPathResult path, Object value, boolean caseSensitive, int depth) throws SQLException {
        Object[] steps = path.values;
        XmlElement target = null;
        if (!path.booleanValue() || steps.length - 2 != depth) {
            if (element.getChild(0) == null) {
                target = new XmlElement(XmlUtils.stringValue(steps[depth], false));
                element.setContent(target);
            } else if (element.getContent() instanceof XmlElement) {
                XmlElement existing = (XmlElement)element.getContent();
                if (XmlUtils.matches(existing, steps[depth], caseSensitive)) {
                    target = existing;
                } else {
                    ObjectArrayList children = new ObjectArrayList();
                    children.add(existing);
                    element.setContent(children);
                    target = new XmlElement(XmlUtils.stringValue(steps[depth], false));
                    children.add(target);
                }
            } else if (element.getContent() instanceof AbstractArrayList) {
                AbstractArrayList children = (AbstractArrayList)element.getContent();

                for(int index = 0; index < children.size(); ++index) {
                    if (children.getElement(index) instanceof XmlElement) {
                        XmlElement candidate = (XmlElement)children.getElement(index);
                        if (XmlUtils.matches(candidate, steps[depth], caseSensitive)) {
                            target = candidate;
                            break;
                        }
                    }
                }

                if (target == null) {
                    target = new XmlElement(XmlUtils.stringValue(steps[depth], false));
                    children.add(target);
                }
            }

            // At the last element step the value becomes the target's entire content, replacing
            // whatever it held.
            if (!path.booleanValue() && steps.length - 1 == depth) {
                target.setContent(value);
            } else {
                setValue(target, path, value, caseSensitive, depth + 1);
            }

        } else {
            // Attribute paths end at the second-to-last step, where the value, converted by
            // KeyEquality.asString, is stored under the last step's name with path.kind as
            // position.
            element.putAttribute(steps[steps.length - 1], KeyEquality.asString(value, null), path.kind, caseSensitive);
        }
    }

    /**
     * For each listed column, compares the old path with the new path text: same step count, same
     * attribute flag and equal steps before the last mark it sameParent. Then each element child
     * of element goes through updateNodes.
     */
    public static void updatePaths(XmlElement element, SchemaIndex schema, int[] columns, String[] newPaths) throws SQLException {
        if (element.getChild(0) != null) {
            XPathResult[] paths = new XPathResult[columns.length];
            boolean[] sameParent = new boolean[paths.length];

            int index;
            for(int column = 0; column < newPaths.length; ++column) {
                paths[column] = new XPathResult(newPaths[column]);
                // Example: old steps {"A","B"} and new steps {"A","C"} agree in length and in the
                // first step, so sameParent is true; new steps {"X","C"} would leave it false.
                if (schema.entries[columns[column]].size() == paths[column].size() && schema.entries[columns[column]].booleanValue() == paths[column].booleanValue()) {
                    sameParent[column] = true;

                    for(index = 0; index < paths[column].size() - 1; ++index) {
                        if (!XmlUtils.namesEqual(schema.entries[columns[column]].getString(index), paths[column].getString(index), schema.caseSensitive)) {
                            sameParent[column] = false;
                            break;
                        }
                    }
                }
            }

            if (element.getContent() instanceof XmlElement) {
                updateNodes((XmlElement)element.getContent(), schema, columns, paths, sameParent);
            } else if (element.getContent() instanceof AbstractArrayList) {
                AbstractArrayList children = (AbstractArrayList)element.getContent();

                for(index = 0; index < children.size(); ++index) {
                    Object child = children.getElement(index);
                    if (child instanceof XmlElement) {
                        updateNodes((XmlElement)child, schema, columns, paths, sameParent);
                    }
                }
            }

        }
    }

    /**
     * Rows whose name differs from the schema's are skipped. For sameParent columns setNodeValue
     * is called along the old path with the new path's last step as the value; otherwise the value
     * is taken out at the old path and written at the new one.
     */
    private static void updateNodes(XmlElement row, SchemaIndex schema, int[] columns, XPathResult[] paths, boolean[] sameParent) throws SQLException {
        if (XmlUtils.namesEqual(row.getName(), schema.name, schema.caseSensitive)) {
            for(int index = 0; index < columns.length; ++index) {
                if (sameParent[index]) {
                    setNodeValue(row, schema.entries[columns[index]], paths[index].get(paths[index].size() - 1), schema.caseSensitive, 0);
                } else {
                    // move the value from the old path to the new one
                    Object removed = removeValue(row, schema.entries[columns[index]], schema.caseSensitive, 0);
                    // A column with nothing stored at the old path is not created at the new path.
                    if (removed != null) {
                        setValue(row, paths[index], removed, schema.caseSensitive, 0);
                    }
                }
            }
        }

    }

    /**
     * Follows the path through existing elements only and never creates any; at an attribute end
     * it passes the string form of value to setAttributePrefix, and at an element end it replaces
     * the matched element's content with that string. A missing step ends the walk silently.
     */
    private static void setNodeValue(XmlElement element, XPathResult path, Object value, boolean caseSensitive, int depth) {
        Object[] steps = path.values;
        XmlElement target = null;
        if (path.booleanValue() && steps.length - 2 == depth) {
            element.setAttributePrefix(steps[steps.length - 1], XmlUtils.stringValue(value, true), path.kind, caseSensitive);
        } else if (element.getChild(0) != null) {
            int index;
            if (element.getContent() instanceof XmlElement) {
                XmlElement candidate = (XmlElement)element.getContent();
                if (XmlUtils.matches(candidate, steps[depth], caseSensitive)) {
                    target = candidate;
                }
            } else if (element.getContent() instanceof AbstractArrayList) {
                AbstractArrayList children = (AbstractArrayList)element.getContent();

                for(index = 0; index < children.size(); ++index) {
                    if (children.getElement(index) instanceof XmlElement) {
                        XmlElement candidate = (XmlElement)children.getElement(index);
                        if (XmlUtils.matches(candidate, steps[depth], caseSensitive)) {
                            target = candidate;
                            break;
                        }
                    }
                }
            }

            if (target != null) {
                if (!path.booleanValue() && steps.length - 1 == depth) {
                    target.setContent(XmlUtils.stringValue(value, true));
                } else {
                    setNodeValue(target, path, value, caseSensitive, depth + 1);
                }

            }
        }
    }

    /**
     * Removes the column's value from each child row named like the schema row; a single-element
     * content is handled as one row.
     */
    public static void clearValue(XmlElement element, SchemaIndex schema, int column) {
        if (element.getContent() != null) {
            if (element.getContent() instanceof XmlElement) {
                clearMatching((XmlElement)element.getContent(), schema.name, schema.entries[column], schema.caseSensitive);
            } else if (element.getContent() instanceof AbstractArrayList) {
                AbstractArrayList children = (AbstractArrayList)element.getContent();

                for(int index = 0; index < children.size(); ++index) {
                    Object child = children.getElement(index);
                    if (child instanceof XmlElement) {
                        clearMatching((XmlElement)child, schema.name, schema.entries[column], schema.caseSensitive);
                    }
                }
            }

        }
    }

    private static void clearMatching(XmlElement row, String rowName, XPathResult path, boolean caseSensitive) {
        if (XmlUtils.namesEqual(row.getName(), rowName, caseSensitive)) {
            removeValue(row, path, caseSensitive, 0);
        }

    }

    /**
     * Removes and returns what sits at steps[depth] below element: the attribute value for an
     * attribute path at the second-to-last step, otherwise the content of the first child whose
     * name matches, which is detached whole. It does not descend further, so for a longer element
     * path the first step's child goes with all it contains. Returns null when nothing matches.
     */
    public static Object removeValue(XmlElement element, XPathResult path, boolean caseSensitive, int depth) {
        Object[] steps = path.values;
        if (path.booleanValue() && steps.length - 2 == depth) {
            return element.removeAttribute(steps[steps.length - 1], path.kind, caseSensitive);
        } else {
            if (element.getContent() != null) {
                Object removed;
                if (element.getContent() instanceof XmlElement) {
                    if (XmlUtils.matches((XmlElement)element.getContent(), steps[depth], caseSensitive)) {
                        removed = ((XmlElement)element.getContent()).getContent();
                        element.setContent(null);
                        return removed;
                    }
                } else if (element.getContent() instanceof AbstractArrayList) {
                    AbstractArrayList children = (AbstractArrayList)element.getContent();

                    for(int index = 0; index < children.size(); ++index) {
                        if (children.getElement(index) instanceof XmlElement) {
                            XmlElement child = (XmlElement)children.getElement(index);
                            if (XmlUtils.matches(child, steps[depth], caseSensitive)) {
                                children.deleteAt(index);
                                removed = child.getContent();
                                return removed;
                            }
                        }
                    }
                }
            }

            return null;
        }
    }

    /**
     * Name lookups here and in the helpers below pass false as caseSensitive.
     */
    public static Object getChildValue(XmlElement element, String name) {
        return getChildContent(element, name, false);
    }

    private static Object getChildContent(XmlElement element, String name, boolean caseSensitive) {
        XmlElement child = element.findChildByName(name, caseSensitive);
        return child != null ? child.getContent() : null;
    }

    public static int getInt(XmlElement element, String name) {
        return getInt(element, name, 0, false);
    }

    public static int getInt(XmlElement element, String name, int defaultValue) {
        return getInt(element, name, defaultValue, false);
    }

    /**
     * Only String content is parsed; a missing child or non-string content gives defaultValue,
     * while non-numeric text makes Integer.parseInt throw NumberFormatException.
     */
    private static int getInt(XmlElement element, String name, int defaultValue, boolean caseSensitive) {
        Object content = getChildContent(element, name, caseSensitive);
        return content instanceof String ? Integer.parseInt((String)content) : defaultValue;
    }

    public static String getString(XmlElement element, String name) {
        return getString(element, name, null, false);
    }

    public static String getString(XmlElement element, String name, String defaultValue) {
        return getString(element, name, defaultValue, false);
    }

    /**
     * Content that is not a String, such as a nested element, yields defaultValue rather than any
     * text.
     */
    private static String getString(XmlElement element, String name, String defaultValue, boolean caseSensitive) {
        Object content = getChildContent(element, name, caseSensitive);
        return content instanceof String ? (String)content : defaultValue;
    }

    public static String getChildString(XmlElement element, String name, String attribute) {
        return getChildString(element, name, attribute, false);
    }

    /**
     * Finds the named child and reads one of its attributes; null when either is missing.
     */
    private static String getChildString(XmlElement element, String name, String attribute, boolean caseSensitive) {
        XmlElement child = element.findChildByName(name, caseSensitive);
        return child != null ? getText(child, attribute) : null;
    }

    public static int getChildInt(XmlElement element, String name, String attribute) {
        return getChildInt(element, name, attribute, false);
    }

    /**
     * A missing child or attribute gives 0, which cannot be told apart from a stored 0; the
     * variant below returns -1 instead.
     */
    private static int getChildInt(XmlElement element, String name, String attribute, boolean caseSensitive) {
        String text = getChildString(element, name, attribute, caseSensitive);
        return text != null ? Integer.parseInt(text) : 0;
    }

    public static int getChildIntOrMinusOne(XmlElement element, String name, String attribute) {
        return getChildIntOrMinusOne(element, name, attribute, false);
    }

    private static int getChildIntOrMinusOne(XmlElement element, String name, String attribute, boolean caseSensitive) {
        String text = getChildString(element, name, attribute, caseSensitive);
        return text != null ? Integer.parseInt(text) : -1;
    }

    public static boolean getChildBoolean(XmlElement element, String name, String attribute) {
        return getChildBoolean(element, name, attribute, false);
    }

    /**
     * Only the exact text "true" gives true; "TRUE", "1" or a missing value give false.
     */
    private static boolean getChildBoolean(XmlElement element, String name, String attribute, boolean caseSensitive) {
        return "true".equals(getChildString(element, name, attribute, caseSensitive));
    }

    /**
     * Reads the attribute with position hint 0 and caseSensitive false.
     */
    public static String getText(XmlElement element, String attribute) {
        return element.getAttributeValue(attribute, 0, false);
    }

    /**
     * A missing attribute gives 0, and non-numeric text throws NumberFormatException.
     */
    public static int getTextAsInt(XmlElement element, String attribute) {
        String text = getText(element, attribute);
        return text != null ? Integer.parseInt(text) : 0;
    }

    public static int getTextAsIntOrMinusOne(XmlElement element, String attribute) {
        String text = getText(element, attribute);
        return text != null ? Integer.parseInt(text) : -1;
    }

    public static boolean getTextAsBoolean(XmlElement element, String attribute) {
        return "true".equals(getText(element, attribute));
    }

    /**
     * The element itself must match the first step; the rest of the lookup runs in findChild from
     * step 0 with the full step array.
     */
    public static XmlElement findNode(XmlElement element, XPathResult path, boolean caseSensitive) {
        return XmlUtils.matches(element, path.get(0), caseSensitive) ? element.findChild(path.values, caseSensitive, 0) : null;
    }

    public static ObjectArrayList getNodes(XmlElement element, String name) {
        return element.findChildren(name, false);
    }

    /**
     * Delegates to collectMatches with caseSensitive false; nothing is returned here.
     */
    public static void setTypedValue(int code, ElementHandler comparator, Object value, XmlElement element, String name) throws SQLException {
        element.collectMatches(code, comparator, value, name, false);
    }

    public static XmlElement getChild(XmlElement element, String name) {
        return element.findChildByName(name, false);
    }

    public static XmlElement getChildByAttr(XmlElement element, String name, String attribute) {
        return element.findChildUntil(name, attribute, false);
    }

    public static XmlElement removeChildMatching(XmlElement element, String name, String firstAttribute, String firstValue, String secondAttribute, String secondValue) {
        return removeChildMatching(element, name, firstAttribute, firstValue, secondAttribute, secondValue, false);
    }

    /**
     * Detaches and returns the first child element whose name and both attribute values match,
     * compared with namesEqual under the given case flag; a matching single-element content is
     * cleared instead. Returns null when nothing matches, leaving element unchanged.
     */
    public static XmlElement removeChildMatching(XmlElement element, String name, String firstAttribute, String firstValue, String secondAttribute, String secondValue, boolean caseSensitive) {
        XmlElement child;
        if (element.getContent() instanceof XmlElement) {
            child = (XmlElement)element.getContent();
            if (XmlUtils.namesEqual(child.getName(), name, caseSensitive) && XmlUtils.namesEqual(firstValue, getText(child, firstAttribute), caseSensitive) && XmlUtils.namesEqual(secondValue, getText(child, secondAttribute), caseSensitive)) {
                element.setContent(null);
                return child;
            }
        } else if (element.getContent() instanceof AbstractArrayList) {
            AbstractArrayList children = (AbstractArrayList)element.getContent();

            for(int index = 0; index < children.size(); ++index) {
                Object candidate = children.getElement(index);
                if (candidate instanceof XmlElement) {
                    child = (XmlElement)candidate;
                    if (XmlUtils.namesEqual(child.getName(), name, caseSensitive) && XmlUtils.namesEqual(firstValue, getText(child, firstAttribute), caseSensitive) && XmlUtils.namesEqual(secondValue, getText(child, secondAttribute), caseSensitive)) {
                        children.deleteAt(index);
                        return child;
                    }
                }
            }
        }

        return null;
    }

    /**
     * Creates an empty document carrying a fresh declaration and wraps it with the file, access
     * object, configuration and name in a FileSource, without reading the file.
     */
    public static FileSource createParseResult(VirtualFile file, FileAccess access, ConnectionInfo config, String name) {
        ComplexTypeDef document = new ComplexTypeDef();
        document.prefix = new XmlDeclaration();
        return new FileSource(document, file, access, config, name);
    }

    // Maps XML encoding names to Java charset names.
    private static ObjectHashtable charsetAliases = new ObjectHashtable(640, true);
    // Leading bytes of a document, paired by index with signatureEncodings.
    protected static final byte[][] encodingSignatures;
    protected static final String[] signatureEncodings;

    static {
        // Several aliases share one target, e.g. "US-ASCII", "ISO646-US" and "IBM367" all give
        // "ASCII"; targets that also appear as keys, such as "BIG5", map to themselves.
        charsetAliases.put("EBCDIC-CP-US", "Cp037");
        charsetAliases.put("EBCDIC-CP-CA", "Cp037");
        charsetAliases.put("EBCDIC-CP-NL", "Cp037");
        charsetAliases.put("EBCDIC-CP-WT", "Cp037");
        charsetAliases.put("EBCDIC-CP-DK", "Cp277");
        charsetAliases.put("EBCDIC-CP-NO", "Cp277");
        charsetAliases.put("EBCDIC-CP-FI", "Cp278");
        charsetAliases.put("EBCDIC-CP-SE", "Cp278");
        charsetAliases.put("EBCDIC-CP-IT", "Cp280");
        charsetAliases.put("EBCDIC-CP-ES", "Cp284");
        charsetAliases.put("EBCDIC-CP-GB", "Cp285");
        charsetAliases.put("EBCDIC-CP-FR", "Cp297");
        charsetAliases.put("EBCDIC-CP-AR1", "Cp420");
        charsetAliases.put("EBCDIC-CP-GR", "Cp423");
        charsetAliases.put("EBCDIC-CP-HE", "Cp424");
        charsetAliases.put("EBCDIC-CP-BE", "Cp500");
        charsetAliases.put("EBCDIC-CP-CH", "Cp500");
        charsetAliases.put("EBCDIC-CP-ROECE", "Cp870");
        charsetAliases.put("EBCDIC-CP-YU", "Cp870");
        charsetAliases.put("EBCDIC-CP-IS", "Cp871");
        charsetAliases.put("EBCDIC-CP-TR", "Cp905");
        charsetAliases.put("EBCDIC-CP-AR2", "Cp918");
        charsetAliases.put("UTF-16", "Unicode");
        charsetAliases.put("ISO-10646-UCS-2", "Unicode");
        charsetAliases.put("ANSI_X3.4-1986", "ASCII");
        charsetAliases.put("ASCII", "ASCII");
        charsetAliases.put("CP367", "ASCII");
        charsetAliases.put("CSASCII", "ASCII");
        charsetAliases.put("IBM-367", "ASCII");
        charsetAliases.put("IBM367", "ASCII");
        charsetAliases.put("ISO-IR-6", "ASCII");
        charsetAliases.put("ISO646-US", "ASCII");
        charsetAliases.put("ISO_646.IRV:1991", "ASCII");
        charsetAliases.put("US", "ASCII");
        charsetAliases.put("US-ASCII", "ASCII");
        charsetAliases.put("BIG5", "BIG5");
        charsetAliases.put("CSBIG5", "BIG5");
        charsetAliases.put("CP037", "Cp037");
        charsetAliases.put("CSIBM037", "Cp037");
        charsetAliases.put("IBM-37", "Cp037");
        charsetAliases.put("IBM037", "Cp037");
        charsetAliases.put("CP1026", "Cp1026");
        charsetAliases.put("CSIBM1026", "Cp1026");
        charsetAliases.put("IBM-1026", "Cp1026");
        charsetAliases.put("IBM1026", "Cp1026");
        charsetAliases.put("CP1047", "Cp1047");
        charsetAliases.put("IBM-1047", "Cp1047");
        charsetAliases.put("IBM1047", "Cp1047");
        charsetAliases.put("CCSID01140", "Cp1140");
        charsetAliases.put("CP01140", "Cp1140");
        charsetAliases.put("IBM-1140", "Cp1140");
        charsetAliases.put("IBM01140", "Cp1140");
        charsetAliases.put("CCSID01141", "Cp1141");
        charsetAliases.put("CP01141", "Cp1141");
        charsetAliases.put("IBM-1141", "Cp1141");
        charsetAliases.put("IBM01141", "Cp1141");
        charsetAliases.put("CCSID01142", "Cp1142");
        charsetAliases.put("CP01142", "Cp1142");
        charsetAliases.put("IBM-1142", "Cp1142");
        charsetAliases.put("IBM01142", "Cp1142");
        charsetAliases.put("CCSID01143", "Cp1143");
        charsetAliases.put("CP01143", "Cp1143");
        charsetAliases.put("IBM-1143", "Cp1143");
        charsetAliases.put("IBM01143", "Cp1143");
        charsetAliases.put("CCSID01144", "Cp1144");
        charsetAliases.put("CP01144", "Cp1144");
        charsetAliases.put("IBM-1144", "Cp1144");
        charsetAliases.put("IBM01144", "Cp1144");
        charsetAliases.put("CCSID01145", "Cp1145");
        charsetAliases.put("CP01145", "Cp1145");
        charsetAliases.put("IBM-1145", "Cp1145");
        charsetAliases.put("IBM01145", "Cp1145");
        charsetAliases.put("CCSID01146", "Cp1146");
        charsetAliases.put("CP01146", "Cp1146");
        charsetAliases.put("IBM-1146", "Cp1146");
        charsetAliases.put("IBM01146", "Cp1146");
        charsetAliases.put("CCSID01147", "Cp1147");
        charsetAliases.put("CP01147", "Cp1147");
        charsetAliases.put("IBM-1147", "Cp1147");
        charsetAliases.put("IBM01147", "Cp1147");
        charsetAliases.put("CCSID01148", "Cp1148");
        charsetAliases.put("CP01148", "Cp1148");
        charsetAliases.put("IBM-1148", "Cp1148");
        charsetAliases.put("IBM01148", "Cp1148");
        charsetAliases.put("CCSID01149", "Cp1149");
        charsetAliases.put("CP01149", "Cp1149");
        charsetAliases.put("IBM-1149", "Cp1149");
        charsetAliases.put("IBM01149", "Cp1149");
        charsetAliases.put("WINDOWS-1250", "Cp1250");
        charsetAliases.put("WINDOWS-1251", "Cp1251");
        charsetAliases.put("WINDOWS-1252", "Cp1252");
        charsetAliases.put("WINDOWS-1253", "Cp1253");
        charsetAliases.put("WINDOWS-1254", "Cp1254");
        charsetAliases.put("WINDOWS-1255", "Cp1255");
        charsetAliases.put("WINDOWS-1256", "Cp1256");
        charsetAliases.put("WINDOWS-1257", "Cp1257");
        charsetAliases.put("WINDOWS-1258", "Cp1258");
        charsetAliases.put("CP273", "Cp273");
        charsetAliases.put("CSIBM273", "Cp273");
        charsetAliases.put("IBM-273", "Cp273");
        charsetAliases.put("IBM273", "Cp273");
        charsetAliases.put("CP277", "Cp277");
        charsetAliases.put("CSIBM277", "Cp277");
        charsetAliases.put("IBM-277", "Cp277");
        charsetAliases.put("IBM277", "Cp277");
        charsetAliases.put("CP278", "Cp278");
        charsetAliases.put("CSIBM278", "Cp278");
        charsetAliases.put("IBM-278", "Cp278");
        charsetAliases.put("IBM278", "Cp278");
        charsetAliases.put("CP280", "Cp280");
        charsetAliases.put("CSIBM280", "Cp280");
        charsetAliases.put("IBM-280", "Cp280");
        charsetAliases.put("IBM280", "Cp280");
        charsetAliases.put("CP284", "Cp284");
        charsetAliases.put("CSIBM284", "Cp284");
        charsetAliases.put("IBM-284", "Cp284");
        charsetAliases.put("IBM284", "Cp284");
        charsetAliases.put("CP285", "Cp285");
        charsetAliases.put("CSIBM285", "Cp285");
        charsetAliases.put("IBM-285", "Cp285");
        charsetAliases.put("IBM285", "Cp285");
        charsetAliases.put("CP290", "Cp290");
        charsetAliases.put("CSIBM290", "Cp290");
        charsetAliases.put("EBCDIC-JP-KANA", "Cp290");
        charsetAliases.put("IBM-290", "Cp290");
        charsetAliases.put("IBM290", "Cp290");
        charsetAliases.put("CP297", "Cp297");
        charsetAliases.put("CSIBM297", "Cp297");
        charsetAliases.put("IBM-297", "Cp297");
        charsetAliases.put("IBM297", "Cp297");
        charsetAliases.put("CP420", "Cp420");
        charsetAliases.put("CSIBM420", "Cp420");
        charsetAliases.put("IBM-420", "Cp420");
        charsetAliases.put("IBM420", "Cp420");
        charsetAliases.put("CP424", "Cp424");
        charsetAliases.put("CSIBM424", "Cp424");
        charsetAliases.put("IBM-424", "Cp424");
        charsetAliases.put("IBM424", "Cp424");
        charsetAliases.put("437", "Cp437");
        charsetAliases.put("CP437", "Cp437");
        charsetAliases.put("CSPC8CODEPAGE437", "Cp437");
        charsetAliases.put("IBM-437", "Cp437");
        charsetAliases.put("IBM437", "Cp437");
        charsetAliases.put("CP500", "Cp500");
        charsetAliases.put("CSIBM500", "Cp500");
        charsetAliases.put("IBM-500", "Cp500");
        charsetAliases.put("IBM500", "Cp500");
        charsetAliases.put("CP775", "Cp775");
        charsetAliases.put("CSPC775BALTIC", "Cp775");
        charsetAliases.put("IBM-775", "Cp775");
        charsetAliases.put("IBM775", "Cp775");
        charsetAliases.put("850", "Cp850");
        charsetAliases.put("CP850", "Cp850");
        charsetAliases.put("CSPC850MULTILINGUAL", "Cp850");
        charsetAliases.put("IBM-850", "Cp850");
        charsetAliases.put("IBM850", "Cp850");
        charsetAliases.put("852", "Cp852");
        charsetAliases.put("CP852", "Cp852");
        charsetAliases.put("CSPCP852", "Cp852");
        charsetAliases.put("IBM-852", "Cp852");
        charsetAliases.put("IBM852", "Cp852");
        charsetAliases.put("855", "Cp855");
        charsetAliases.put("CP855", "Cp855");
        charsetAliases.put("CSIBM855", "Cp855");
        charsetAliases.put("IBM-855", "Cp855");
        charsetAliases.put("IBM855", "Cp855");
        charsetAliases.put("857", "Cp857");
        charsetAliases.put("CP857", "Cp857");
        charsetAliases.put("CSIBM857", "Cp857");
        charsetAliases.put("IBM-857", "Cp857");
        charsetAliases.put("IBM857", "Cp857");
        charsetAliases.put("CCSID00858", "Cp858");
        charsetAliases.put("CP00858", "Cp858");
        charsetAliases.put("IBM-858", "Cp858");
        charsetAliases.put("IBM00858", "Cp858");
        charsetAliases.put("860", "Cp860");
        charsetAliases.put("CP860", "Cp860");
        charsetAliases.put("CSIBM860", "Cp860");
        charsetAliases.put("IBM-860", "Cp860");
        charsetAliases.put("IBM860", "Cp860");
        charsetAliases.put("861", "Cp861");
        charsetAliases.put("CP-IS", "Cp861");
        charsetAliases.put("CP861", "Cp861");
        charsetAliases.put("CSIBM861", "Cp861");
        charsetAliases.put("IBM-861", "Cp861");
        charsetAliases.put("IBM861", "Cp861");
        charsetAliases.put("862", "Cp862");
        charsetAliases.put("CP862", "Cp862");
        charsetAliases.put("CSPC862LATINHEBREW", "Cp862");
        charsetAliases.put("IBM-862", "Cp862");
        charsetAliases.put("IBM862", "Cp862");
        charsetAliases.put("863", "Cp863");
        charsetAliases.put("CP863", "Cp863");
        charsetAliases.put("CSIBM863", "Cp863");
        charsetAliases.put("IBM-863", "Cp863");
        charsetAliases.put("IBM863", "Cp863");
        charsetAliases.put("CP864", "Cp864");
        charsetAliases.put("CSIBM864", "Cp864");
        charsetAliases.put("IBM-864", "Cp864");
        charsetAliases.put("IBM864", "Cp864");
        charsetAliases.put("865", "Cp865");
        charsetAliases.put("CP865", "Cp865");
        charsetAliases.put("CSIBM865", "Cp865");
        charsetAliases.put("IBM-865", "Cp865");
        charsetAliases.put("IBM865", "Cp865");
        charsetAliases.put("866", "Cp866");
        charsetAliases.put("CP866", "Cp866");
        charsetAliases.put("CSIBM866", "Cp866");
        charsetAliases.put("IBM-866", "Cp866");
        charsetAliases.put("IBM866", "Cp866");
        charsetAliases.put("CP-AR", "Cp868");
        charsetAliases.put("CP868", "Cp868");
        charsetAliases.put("CSIBM868", "Cp868");
        charsetAliases.put("IBM-868", "Cp868");
        charsetAliases.put("IBM868", "Cp868");
        charsetAliases.put("CP-GR", "Cp869");
        charsetAliases.put("CP869", "Cp869");
        charsetAliases.put("CSIBM869", "Cp869");
        charsetAliases.put("IBM-869", "Cp869");
        charsetAliases.put("IBM869", "Cp869");
        charsetAliases.put("CP870", "Cp870");
        charsetAliases.put("CSIBM870", "Cp870");
        charsetAliases.put("IBM-870", "Cp870");
        charsetAliases.put("IBM870", "Cp870");
        charsetAliases.put("CP871", "Cp871");
        charsetAliases.put("CSIBM871", "Cp871");
        charsetAliases.put("IBM-871", "Cp871");
        charsetAliases.put("IBM871", "Cp871");
        charsetAliases.put("CP918", "Cp918");
        charsetAliases.put("CSIBM918", "Cp918");
        charsetAliases.put("IBM-918", "Cp918");
        charsetAliases.put("IBM918", "Cp918");
        charsetAliases.put("CCSID00924", "Cp924");
        charsetAliases.put("CP00924", "Cp924");
        charsetAliases.put("EBCDIC-LATIN9--EURO", "Cp924");
        charsetAliases.put("IBM-924", "Cp924");
        charsetAliases.put("IBM00924", "Cp924");
        charsetAliases.put("CSEUCPKDFMTJAPANESE", "EUCJIS");
        charsetAliases.put("EUC-JP", "EUCJIS");
        charsetAliases.put("EXTENDED_UNIX_CODE_PACKED_FORMAT_FOR_JAPANESE", "EUCJIS");
        charsetAliases.put("GB18030", "GB18030");
        charsetAliases.put("CSGB2312", "GB2312");
        charsetAliases.put("GB2312", "GB2312");
        charsetAliases.put("ISO-2022-CN", "ISO2022CN");
        charsetAliases.put("CSISO2022KR", "ISO2022KR");
        charsetAliases.put("ISO-2022-KR", "ISO2022KR");
        charsetAliases.put("CP819", "ISO8859_1");
        charsetAliases.put("CSISOLATIN1", "ISO8859_1");
        charsetAliases.put("IBM-819", "ISO8859_1");
        charsetAliases.put("IBM819", "ISO8859_1");
        charsetAliases.put("ISO-8859-1", "ISO8859_1");
        charsetAliases.put("ISO-IR-100", "ISO8859_1");
        charsetAliases.put("ISO_8859-1", "ISO8859_1");
        charsetAliases.put("L1", "ISO8859_1");
        charsetAliases.put("LATIN1", "ISO8859_1");
        charsetAliases.put("CSISOLATIN2", "ISO8859_2");
        charsetAliases.put("ISO-8859-2", "ISO8859_2");
        charsetAliases.put("ISO-IR-101", "ISO8859_2");
        charsetAliases.put("ISO_8859-2", "ISO8859_2");
        charsetAliases.put("L2", "ISO8859_2");
        charsetAliases.put("LATIN2", "ISO8859_2");
        charsetAliases.put("CSISOLATIN3", "ISO8859_3");
        charsetAliases.put("ISO-8859-3", "ISO8859_3");
        charsetAliases.put("ISO-IR-109", "ISO8859_3");
        charsetAliases.put("ISO_8859-3", "ISO8859_3");
        charsetAliases.put("L3", "ISO8859_3");
        charsetAliases.put("LATIN3", "ISO8859_3");
        charsetAliases.put("CSISOLATIN4", "ISO8859_4");
        charsetAliases.put("ISO-8859-4", "ISO8859_4");
        charsetAliases.put("ISO-IR-110", "ISO8859_4");
        charsetAliases.put("ISO_8859-4", "ISO8859_4");
        charsetAliases.put("L4", "ISO8859_4");
        charsetAliases.put("LATIN4", "ISO8859_4");
        charsetAliases.put("CSISOLATINCYRILLIC", "ISO8859_5");
        charsetAliases.put("CYRILLIC", "ISO8859_5");
        charsetAliases.put("ISO-8859-5", "ISO8859_5");
        charsetAliases.put("ISO-IR-144", "ISO8859_5");
        charsetAliases.put("ISO_8859-5", "ISO8859_5");
        charsetAliases.put("ARABIC", "ISO8859_6");
        charsetAliases.put("ASMO-708", "ISO8859_6");
        charsetAliases.put("CSISOLATINARABIC", "ISO8859_6");
        charsetAliases.put("ECMA-114", "ISO8859_6");
        charsetAliases.put("ISO-8859-6", "ISO8859_6");
        charsetAliases.put("ISO-IR-127", "ISO8859_6");
        charsetAliases.put("ISO_8859-6", "ISO8859_6");
        charsetAliases.put("CSISOLATINGREEK", "ISO8859_7");
        charsetAliases.put("ECMA-118", "ISO8859_7");
        charsetAliases.put("ELOT_928", "ISO8859_7");
        charsetAliases.put("GREEK", "ISO8859_7");
        charsetAliases.put("GREEK8", "ISO8859_7");
        charsetAliases.put("ISO-8859-7", "ISO8859_7");
        charsetAliases.put("ISO-IR-126", "ISO8859_7");
        charsetAliases.put("ISO_8859-7", "ISO8859_7");
        charsetAliases.put("CSISOLATINHEBREW", "ISO8859_8");
        charsetAliases.put("HEBREW", "ISO8859_8");
        charsetAliases.put("ISO-8859-8", "ISO8859_8");
        charsetAliases.put("ISO-8859-8-I", "ISO8859_8");
        charsetAliases.put("ISO-IR-138", "ISO8859_8");
        charsetAliases.put("ISO_8859-8", "ISO8859_8");
        charsetAliases.put("CSISOLATIN5", "ISO8859_9");
        charsetAliases.put("ISO-8859-9", "ISO8859_9");
        charsetAliases.put("ISO-IR-148", "ISO8859_9");
        charsetAliases.put("ISO_8859-9", "ISO8859_9");
        charsetAliases.put("L5", "ISO8859_9");
        charsetAliases.put("LATIN5", "ISO8859_9");
        charsetAliases.put("CSISO2022JP", "JIS");
        charsetAliases.put("ISO-2022-JP", "JIS");
        charsetAliases.put("CSISO13JISC6220JP", "JIS0201");
        charsetAliases.put("X0201", "JIS0201");
        charsetAliases.put("CSISO87JISX0208", "JIS0208");
        charsetAliases.put("ISO-IR-87", "JIS0208");
        charsetAliases.put("X0208", "JIS0208");
        charsetAliases.put("X0208DBIJIS_X0208-1983", "JIS0208");
        charsetAliases.put("CSISO159JISX02121990", "JIS0212");
        charsetAliases.put("ISO-IR-159", "JIS0212");
        charsetAliases.put("X0212", "JIS0212");
        charsetAliases.put("CSKOI8R", "KOI8_R");
        charsetAliases.put("KOI8-R", "KOI8_R");
        charsetAliases.put("EUC-KR", "KSC5601");
        charsetAliases.put("CSWINDOWS31J", "MS932");
        charsetAliases.put("WINDOWS-31J", "MS932");
        charsetAliases.put("CSSHIFTJIS", "SJIS");
        charsetAliases.put("MS_KANJI", "SJIS");
        charsetAliases.put("SHIFT_JIS", "SJIS");
        charsetAliases.put("TIS-620", "TIS620");
        charsetAliases.put("UTF-16BE", "UTF-16BE");
        charsetAliases.put("UTF-16LE", "UTF-16LE");
        charsetAliases.put("UTF-8", "UTF8");
        // Each signature holds four bytes and must keep the same index as its encoding name in
        // signatureEncodings, so adding one means adding to both arrays at the same position.
        encodingSignatures = new byte[][]{{0, 0, 0, '<'}, {'<', 0, 0, 0}, {0, 0, '<', 0}, {0, '<', 0, 0}, {0, '<', 0, '?'}, {'<', 0, '?', 0}, {'<', '?', 'x', 'm'}, {'L', 'o', -89, -108}};
        signatureEncodings = new String[]{"ISO-10646-UCS-4", "ISO-10646-UCS-4", "ISO-10646-UCS-4", "ISO-10646-UCS-4", "UTF-16BE", "UTF-16LE", "UTF-8", "Cp037"};
    }
}
