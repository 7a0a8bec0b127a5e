/*
 * Exposes a Word .docx file, held as an Apache POI XWPFDocument, as a container node whose parts
 * are addressed by integer type codes. onOpen parses the inherited stream and onPrepare starts a
 * blank document; one of them must run before any other method touches `document`. bindList and
 * wrapNode wrap POI parts in node objects, createNode appends new parts from node or plain values,
 * and attachStream writes the whole package back out. Comments and styles are kept in lazily built
 * in-memory copies, and their package parts are registered on first use. References that arrive
 * from another DocxNode are renumbered through per-source id tables, so repeated imports reuse
 * earlier targets.
 */
package com.valsalia.sql.word;

import com.dorlafen.global.ObjectArrayList;
import com.dorlafen.global.SqlErrors;
import com.dorlafen.io.AbstractLobStream;
import com.dorlafen.io.ArchiveNode;
import com.dorlafen.io.BufferedRandomStream;
import com.dorlafen.io.ByteBufferStream;
import com.dorlafen.io.CompressedFile;
import com.dorlafen.io.DataStream;
import com.dorlafen.io.PositionedOutputStream;
import com.dorlafen.io.StorageFactory;
import com.dorlafen.json.JsonArray;
import com.dorlafen.json.JsonList;
import com.dorlafen.json.JsonObject;
import com.valsalia.sql.SqlType;
import com.valsalia.xml.SerialUtil;
import com.valsalia.xml.ValueWrapper;
import com.valsalia.xml.XmlNode;
import com.valsalia.xml.parse.LobSource;

import java.io.IOException;
import java.math.BigInteger;
import java.sql.SQLException;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.apache.poi.ooxml.POIXMLDocumentPart;
import org.apache.poi.ooxml.POIXMLProperties;
import org.apache.poi.openxml4j.exceptions.InvalidFormatException;
import org.apache.poi.openxml4j.opc.OPCPackage;
import org.apache.poi.openxml4j.opc.PackagePart;
import org.apache.poi.openxml4j.opc.PackagePartName;
import org.apache.poi.openxml4j.opc.PackageRelationship;
import org.apache.poi.openxml4j.opc.PackagingURIHelper;
import org.apache.poi.util.Units;
import org.apache.poi.xwpf.extractor.XWPFWordExtractor;
import org.apache.poi.xwpf.usermodel.IBodyElement;
import org.apache.poi.xwpf.usermodel.ParagraphAlignment;
import org.apache.poi.xwpf.usermodel.XWPFChart;
import org.apache.poi.xwpf.usermodel.XWPFComment;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.apache.poi.xwpf.usermodel.XWPFFooter;
import org.apache.poi.xwpf.usermodel.XWPFHeader;
import org.apache.poi.xwpf.usermodel.XWPFHyperlink;
import org.apache.poi.xwpf.usermodel.XWPFHyperlinkRun;
import org.apache.poi.xwpf.usermodel.XWPFParagraph;
import org.apache.poi.xwpf.usermodel.XWPFPictureData;
import org.apache.poi.xwpf.usermodel.XWPFRelation;
import org.apache.poi.xwpf.usermodel.XWPFRun;
import org.apache.poi.xwpf.usermodel.XWPFStyle;
import org.apache.poi.xwpf.usermodel.XWPFTable;
import org.apache.poi.xwpf.usermodel.XWPFTableCell;
import org.apache.poi.xwpf.usermodel.XWPFTableRow;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTComment;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTComments;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTR;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CommentsDocument;

/**
 * Type codes shared by typeOf, getLock, bindList and createNode: 0 paragraph, 1 table, 2 header, 3
 * footer, 4 comment, 5 picture, 6 hyperlink, 7 chart, 8 the document itself, 9 to 11 table layouts
 * built from TableNode, and 109 styles.
 */
public class DocxNode extends AbstractDocumentNode {

    /**
     * Zero means the counter is not yet seeded; nextId seeds it from countAll() on first use.
     */
    private long idCounter;
    /**
     * Outer table keyed by a source document's identity; each value maps that source's raw values
     * or typed keys to ids or names in this document.
     */
    private Hashtable idTables;

    /**
     * The first call seeds the counter with countAll(), so new ids start above the current node
     * count. With 12 nodes the calls return 13, then 14, and so on.
     */
    protected long nextId() {
        if (idCounter == 0) {
            idCounter = countAll();
        }
        return ++idCounter;
    }

    /** What tells one source document from another in the id tables: the POI document it wraps, as mapId compares them. */
    protected Object getIdentity() {
        return document;
    }

    /**
     * Both levels are created on demand, and a given source identity always gets back the same
     * inner table, so mappings persist across calls.
     */
    private Hashtable getIdTable(DocxNode doc) {
        if (idTables == null) {
            idTables = new Hashtable();
        }
        Hashtable table = (Hashtable) idTables.get(doc.getIdentity());
        if (table == null) {
            table = new Hashtable();
            idTables.put(doc.getIdentity(), table);
        }
        return table;
    }

    /**
     * A value from the same XWPFDocument passes through unchanged. A foreign value gets a fresh
     * BigInteger from nextId, which is memoized, so the same foreign value always maps to the same
     * id.
     */
    protected Object mapId(DocxNode doc, Object value) {
        if (this.document != doc.document) {
            Hashtable table = getIdTable(doc);
            Object id = table.get(value);
            if (id == null) {
                id = BigInteger.valueOf(nextId());
                table.put(value, id);
            }
            return id;
        }

        return value;
    }

    /**
     * Each call adds a new external relationship to the main part, even when the URL is already
     * linked. It returns the relationship id that POI assigns.
     */
    public static String addHyperlinkRelation(XWPFDocument document, String url) {
        PackageRelationship rel = document.getPackagePart().addExternalRelationship(url, XWPFRelation.HYPERLINK.getRelation());
        return rel.getId();
    }

    /**
     * The id is the relationship count plus one: with 5 relationships this gives "rId6". A failure
     * to read the relationships is printed and rethrown as an Error, not an SQLException.
     */
    protected static String nextRelationId(XWPFDocument document) {
        try {
            int count = document.getPackagePart().getRelationships().size();
            return "rId" + (count + 1);
        } catch (InvalidFormatException e) {
            System.err.print(e);
            throw new Error(e);
        }
    }

    /**
     * Translates a style, comment or hyperlink reference from another document into this one,
     * creating the target here on first use and reusing it after that. BigInteger values get a
     * negative numeric key built from type and value, and other values get the string "type_value"
     * (e.g. "6_rId3"), so equal raw values of different types stay apart in the same table. A
     * reference from the same XWPFDocument, or none (an anchor hyperlink's), is returned unchanged.
     */
    protected Object mapReference(DocxNode doc, int type, Object value) {
        // A null value, such as an anchor hyperlink's, and any value from the same document skip
        // the table entirely.
        if (this.document != doc.document && value != null) {
            Hashtable table = getIdTable(doc);
            Object newId = value;
            Object key = null;
            if (value instanceof BigInteger) {
                // The int shift uses only the low five bits of the count, so 56 acts as 24. For
                // type 4 and value 7 this is 4<<24 = 67108864, plus 7 = 67108871, negated to
                // -67108871.
                key = BigInteger.valueOf(-((type << 56) + ((BigInteger) value).longValue()));
            } else {
                // Non-numeric references are keyed by type and text. For example, type 109 with
                // value "Title" gives the key "109_Title".
                key = type + "_" + value.toString();
            }
            newId = table.get(key);
            // On a cache miss the result defaults to the source value, so any type without a case
            // below maps to itself and is cached that way.
            if (newId == null) {
                newId = value;
                switch (type) {
                    // The source comment is re-created here with a null paragraph, so it is not
                    // anchored to any text. Its new id is then used and a CommentNode is added to
                    // the type-4 list. If addComment throws, the error is printed, the source id
                    // is kept and still cached.
                    case 4:
                        CTComment comment = doc.findComment((BigInteger) value);
                        try {
                            comment = addComment(null, null, comment.getAuthor(), CommentNode.getText(comment));
                            if (comment != null) {
                                newId = comment.getId();
                                getNodeList(type).append(new CommentNode(this, comment));
                            }
                        } catch (SQLException e) {
                            System.err.println(e);
                        }
                        break;
                    // A fresh relationship is added for the source link's URL. The node list is
                    // extended only if this document's lookup by the new id finds a hyperlink.
                    case 6:
                        XWPFHyperlink link = doc.document.getHyperlinkByID((String) value);
                        newId = addHyperlinkRelation(document, link.getURL());
                        link = document.getHyperlinkByID((String) newId);
                        if (link != null) {
                            getNodeList(type).append(new WordHyperlink(document, link, null));
                        }
                        break;
                    // An empty local sheet first receives the whole source sheet. If a style of
                    // the same name exists with equal XML, the original name is kept. Otherwise
                    // numeric suffixes are tried from 1 on the source style's name: if "Heading"
                    // is taken and "Heading1" is free, the copy is added as "Heading1".
                    case 109:
                        if (getStyles().isEmpty()) {
                            getStyles().merge(doc.getStyles());
                        }
                        XmlNode newXml = doc.getStyles().find((String) value);
                        XmlNode oldXml = getStyles().find((String) value);
                        if (oldXml != null && oldXml.equals(newXml)) {
                            break;
                        }
                        String next = StyleSheet.nameOf(newXml);
                        for (int i = 1; oldXml != null; i++) {
                            oldXml.equals(newXml);
                            oldXml = getStyles().find(next + i);
                            if (oldXml == null) {
                                next += i;
                                break;
                            }
                        }
                        getStyles().add(newXml, next);
                        newId = next;
                        break;
                    default:
                        break;
                }
                // A null result is not cached, so the lookup runs again on the next call.
                if (newId != null) {
                    table.put(key, newId);
                }
            }
            return newId;
        }
        return value;
    }

    @Override
    protected boolean acceptsType(int type) {
        switch (type) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 13:
            case 14:
            case 109:
            case 110:
                return true;
        }
        return super.acceptsType(type);
    }

    @Override
    protected boolean isContainer() {
        return true;
    }

    @Override
    public CellValue getNodeAt(int depth, int childIndex) {
        CellValue node;

        switch (depth) {
            case 8:
                node = getNode(childIndex - 1);
                break;
            case 13:
                node = getChild(childIndex - 1);
                break;
            case 14:
                if (childIndex > getChildCount()) {
                    node = getNode(childIndex - 1);
                } else {
                    node = getChild(childIndex - 1);
                }
                break;
            default:
                // Other depths index the list bound for that type. Depths 9 to 11 rewrap the
                // stored TableNode with the depth as its layout type, so the element at that
                // position must be a TableNode.
                node = (CellValue) getNodeList(depth).get(childIndex - 1);
                switch (depth) {
                    case 9:
                    case 10:
                    case 11:
                        node = new TableNode(this, depth, (TableNode) node);
                        break;
                }
                break;
        }
        return node;
    }

    @Override
    protected int typeOf(Object value) {
        int type = 0;
        if (value instanceof CellValue) {
            type = ((CellValue) value).getType();
        } else if (value instanceof XWPFParagraph) {
            type = 0;
        } else if (value instanceof XWPFTable) {
            type = 1;
        } else if (value instanceof XWPFPictureData) {
            type = 5;
        } else if (value instanceof XWPFHeader) {
            type = 2;
        } else if (value instanceof XWPFFooter) {
            type = 3;
        } else if (value instanceof CTComment) {
            type = 4;
        } else if (value instanceof XWPFHyperlink) {
            type = 6;
        } else if (value instanceof XWPFChart) {
            type = 7;
        } else if (value instanceof XWPFStyle) {
            type = 109;
        } else if (value instanceof XWPFTableRow) {
            type = 1;
        } else if (value instanceof XWPFTableCell) {
            type = 1;
        } else if (value instanceof XWPFDocument) {
            type = 8;
        }
        return type;
    }

    /**
     * null stays null, and any unrecognized object becomes an UnsupportedValue. A bare XWPFDocument gets a
     * new DocxNode with no file or context.
     */
    protected CellValue wrapNode(Object value) {
        if (value instanceof CellValue) {
            return (CellValue) value;
        } else if (value instanceof XWPFParagraph) {
            return new WordParagraph(this, (XWPFParagraph) value);
        } else if (value instanceof XWPFTable) {
            return new TableNode(this, (XWPFTable) value);
        } else if (value instanceof XWPFPictureData) {
            return new FileNode((XWPFPictureData) value);
        } else if (value instanceof XWPFHeader) {
            return new HeaderNode(this, (XWPFHeader) value);
        } else if (value instanceof XWPFFooter) {
            return new FooterNode(this, (XWPFFooter) value);
        } else if (value instanceof CTComment) {
            return new CommentNode(this, (CTComment) value);
        } else if (value instanceof XWPFHyperlink) {
            return new WordHyperlink(document, (XWPFHyperlink) value, null);
        } else if (value instanceof XWPFChart) {
            return new ChartValue((XWPFChart) value);
        } else if (value instanceof XWPFTableRow) {
            return new ChartNode(this, (XWPFTableRow) value);
        } else if (value instanceof XWPFTableCell) {
            return new PositionNode(this, (XWPFTableCell) value);
        } else if (value instanceof XWPFDocument) {
            DocxNode docNode = new DocxNode(null, null);
            docNode.document = (XWPFDocument) value;
            return docNode;
        } else if (value == null) {
            return null;
        }
        return new UnsupportedValue(value);
    }

    @Override
    protected Object getElement() {
        return document;
    }
    /**
     * Null until onOpen or onPrepare runs, and again after close. Package-private so that sibling
     * node classes can read it directly.
     */
    XWPFDocument document;

    public DocxNode(ArchiveNode file, SqlContext ctx) {
        super(file, ctx);
        // This node acts as its own context for the nodes it creates.
        this.context = this;
    }

    @Override
    public String getText() {
        // Returns the name of the backing archive file, not the document's text.
        return file.getFullName();
    }

    @Override
    public JsonObject toJson() {
        JsonList wrapper = new JsonList();
        List<?> list = document.getBodyElements();
        ObjectArrayList cells = new ObjectArrayList(list.size());
        for (int i = 0; i < list.size(); i++) {
            cells.append(wrapElement(this, document, (IBodyElement) list.get(i)));
        }
        wrapper.put("__children__", new JsonArray(cells));
        return wrapper;
    }

    @Override
    public int applyTo(SqlContext ctx) throws SQLException {
        return 0;
    }

    @Override
    public Object[] getValues() {
        XWPFWordExtractor ext = new XWPFWordExtractor(document);
        POIXMLProperties.CoreProperties cp = ext.getCoreProperties();
        return new Object[]{cp.getCategory(), cp.getCreator(), cp.getCreated(), cp.getTitle(), cp.getKeywords(), cp.getSubject(), cp.getDescription(),};
    }

    @Override
    protected void onPrepare() throws SQLException {
        // A newly prepared node starts from an empty document with no parts beyond POI's defaults.
        document = new XWPFDocument();
    }

    @Override
    public void onOpen() throws SQLException {
        try {
            // The whole package is parsed from the inherited stream. An IOException is rethrown as
            // an SQLException with code 0x60000.
            document = new XWPFDocument(new BufferedRandomStream(stream));
        } catch (IOException e) {
            throw SqlErrors.wrap(e, 0x60000);
        }
    }

    @Override
    public Object getLock(int type) {
        switch (type) {
            case 0:
                return document.getParagraphs();
            case 1:
                return document.getTables();
            case 2:
                return document.getHeaderList();
            case 3:
                return document.getFooterList();
            case 4:
                return getComments();
            case 5:
                return document.getAllPictures();
            case 6:
                return document.getHyperlinks();
            case 7:
                return document.getCharts();
            case 109:
                return getStyles();
            default:
                return this;
        }
    }

    @Override
    protected void bindList(ObjectArrayList list, int type) {
        switch (type) {
            case 0:
                for (Iterator<?> it = document.getParagraphs().iterator(); it.hasNext(); ) {
                    list.append(new WordParagraph(this, (XWPFParagraph) it.next()));
                }
                break;
            case 1:
                for (Iterator<?> it = document.getTables().iterator(); it.hasNext(); ) {
                    list.append(new TableNode(this, (XWPFTable) it.next()));
                }
                break;
            case 2:
                for (Iterator<?> it = document.getHeaderList().iterator(); it.hasNext(); ) {
                    list.append(new HeaderNode(this, (XWPFHeader) it.next()));
                }
                break;
            case 3:
                for (Iterator<?> it = document.getFooterList().iterator(); it.hasNext(); ) {
                    list.append(new FooterNode(this, (XWPFFooter) it.next()));
                }
                break;
            case 4:
                for (Iterator<?> it = getComments().getCommentList().iterator(); it.hasNext(); ) {
                    list.append(new CommentNode(this, (CTComment) it.next()));
                }
                break;
            case 5:
                for (Iterator<?> it = document.getAllPictures().iterator(); it.hasNext(); ) {
                    list.append(new FileNode((XWPFPictureData) it.next()));
                }
                break;
            case 6:
                // The hyperlinks come back as an array, so they are wrapped as a list in order to
                // iterate them the same way as the other types.
                for (Iterator<?> it = java.util.Arrays.asList(document.getHyperlinks()).iterator(); it.hasNext(); ) {
                    XWPFHyperlink hyperlink = (XWPFHyperlink) it.next();
                    list.append(new WordHyperlink(document, hyperlink, null));
                }
                break;
            case 7:
                for (Iterator<?> it = document.getCharts().iterator(); it.hasNext(); ) {
                    XWPFChart chart = (XWPFChart) it.next();
                    list.append(new ChartValue(chart));
                }
                break;
        }
    }

    /**
     * A nonzero id selects the node with that code and returns null if none exists. Zero selects
     * the last paragraph. When there are no paragraphs, operate is called for type 0 first and
     * paragraph 1 is then read. getNodeAt is 1-based, so index `count` is the last one.
     */
    private XWPFParagraph resolveParagraph(int id, SqlContext ctx, String propertiesToken) throws SQLException {
        CellValue node;
        if (id != 0) {
            node = getNodeByCode(id);
        } else {
            int count = countOf(0);
            if (count == 0) {
                count = 1;
                operate(2, 0, count, Integer.valueOf(0), ctx, propertiesToken);
            }
            node = getNodeAt(0, count);
        }
        if (node == null) {
            return null;
        }
        return (XWPFParagraph) node.getElement();
    }

    @Override
    protected CellValue createNode(int fieldId, int type, Object value, SqlContext ctx, String properties) throws SQLException {
        CellValue node = null;
        switch (type) {
            case 0: {

                // A plain value is first matched to an existing child node of this type. Failing
                // that, its "text" field is used, and otherwise the value is applied as it stands.
                if (!(value instanceof CellValue)) {
                    CellValue child = findChildNode(type, value);
                    if (child != null) {
                        value = child;
                    } else {
                        Object sub = getValueByName(value, "text");
                        if (sub != null) {
                            value = sub;
                        }
                    }
                }
                // The paragraph is always appended to the body before content is applied. A null
                // value leaves it empty.
                node = new WordParagraph(this, document.createParagraph());
                if (value != null) {
                    node.applyTo(value, ctx, properties);
                }
                break;
            }
            case 1:
            case 9:
            case 10:
            case 11: {
                XWPFTable table;
                // A node value gets a 1x1 table and fills it itself through applyTo.
                if (value instanceof CellValue) {
                    node = new TableNode(this, document.createTable(1, 1));
                    node.applyTo(value, ctx, properties);
                    break;
                }

                int rows = 0;
                int columns = 0;
                // When the value matches a TableNode, only its shape is copied. Layout 9 makes one
                // row as wide as the source's first row and fills it. Layout 10 makes one column
                // with a row per source row and copies each row's first cell. Layout 11 makes one
                // row as wide as the first row with no content. If none of these applies, the
                // result is 1x1.
                CellValue child = findChildNode(type, value);
                if (child instanceof TableNode) {
                    TableNode sub = (TableNode) child;
                    switch (type) {
                        case 9:
                            CellValue firstCell = sub.getNode(0);
                            if (firstCell != null) {
                                node = new TableNode(this, document.createTable(1, firstCell.countAll()));
                                node.getChild(0).applyTo(firstCell, ctx, properties);
                            }
                            break;
                        case 10:
                            node = new TableNode(this, document.createTable(sub.countAll(), 1));
                            for (int i = 0; i < sub.countAll(); i++) {
                                if (sub.getNode(i) != null) {
                                    node.getChild(i).getChild(0).applyTo(sub.getNode(i).getNode(0), ctx, properties);
                                }
                            }
                            break;
                        case 11:
                            CellValue firstRow = sub.getNode(0);
                            if (firstRow != null) {
                                node = new TableNode(this, document.createTable(1, firstRow.countAll()));
                            } else {
                                node = null;
                            }
                            break;
                    }
                    if (node == null) {
                        node = new TableNode(this, document.createTable(1, 1));
                    }
                    break;
                }

                // "size" is parsed as two dimensions, rows then columns. It is removed from a
                // cloned list, so the entry is not later written into a cell and the caller's list
                // stays unchanged.
                String tableSize = getStringByName(value, "size", properties);
                if (tableSize != null) {
                    int[] sizes = NumberUtil.parseDimensions(tableSize);
                    if (sizes != null) {
                        rows = sizes[0];
                        columns = sizes[1];
                        if (value instanceof ObjectArrayList) {
                            ObjectArrayList source = (ObjectArrayList) ((ObjectArrayList) value).clone();
                            source.removeAt(source.indexOf2("size"));
                            value = source;
                        }
                    }
                }

                // The alignment defaults to the context's "alignment" property. A parsable
                // "alignment" in the value overrides it and is removed from a cloned list, just as
                // "size" is. The variable tableSize is reused to hold the text.
                String alignment = ctx.properties.getProperty("alignment");
                tableSize = getStringByName(value, "alignment", properties);
                if (tableSize != null) {
                    tableSize = PositionNode.parseAlignment(tableSize);
                    if (tableSize != null) {
                        alignment = tableSize;
                        if (value instanceof ObjectArrayList) {
                            ObjectArrayList source = (ObjectArrayList) ((ObjectArrayList) value).clone();
                            source.removeAt(source.indexOf2("alignment"));
                            value = source;
                        }
                    }
                }

                // A list value can only widen the table. Its length raises the column count for
                // types 1 and 9 and the row count for type 10. For type 11 it sets a key-value
                // grid, but only when no column count was given.
                if (value instanceof ObjectArrayList && ((ObjectArrayList) value).size() > 0) {
                    ObjectArrayList children = (ObjectArrayList) value;
                    switch (type) {
                        case 1:
                        case 9:
                            if (columns < children.size()) {
                                columns = children.size();
                            }
                            break;
                        case 10:
                            if (rows < children.size()) {
                                rows = children.size();
                            }
                            break;
                        case 11:
                            if (columns <= 0) {
                                // largest divisor of the item count up to 3, two cells per item
                                columns = 3;
                                // For 7 items neither 3 nor 2 divides, so this gives 1 pair, 7
                                // rows and 2 columns. For 6 items it gives 3 pairs, 2 rows and 6
                                // columns.
                                while (columns > 1 && children.size() % columns != 0) {
                                    columns--;
                                }
                                rows = children.size() / columns;
                                columns = columns * 2;
                            }
                            break;
                    }
                }

                // If either dimension is still zero or negative, both become 1, never a table with
                // one side empty.
                if (rows <= 0 || columns <= 0) {
                    rows = columns = 1;
                }
                table = document.createTable(rows, columns);
                node = new TableNode(this, table);
                if (alignment != null) {
                    TableNode.setAlignment(table, alignment);
                }

                if (value instanceof ObjectArrayList && ((ObjectArrayList) value).size() > 0) {
                    ObjectArrayList list = (ObjectArrayList) value;
                    // Each list item is cast to SqlType and turned into a string, so any other
                    // element type throws ClassCastException. Type 1 builds this array but fills
                    // no cells.
                    JsonArray data = new JsonArray(new ObjectArrayList(list.size()));
                    for (int i = 0; i < list.size(); i++) {
                        SqlType sqlType = (SqlType) list.get(i);
                        data.append(sqlType.asString());
                    }
                    switch (type) {
                        // Type 9 writes the whole array into field 0, the single row. Type 10
                        // writes item i into the first field of row i. Type 11 views the table as
                        // a pair grid: item i goes to field 2i and its remarks, when they are a
                        // String, to field 2i+1. For example, item 2 fills fields 4 and 5.
                        case 9:
                            node.updateField(0, data, ctx, properties);
                            break;
                        case 10:
                            for (int i = 0; i < data.size(); i++) {
                                node.getChild(i).updateField(0, data.getValue(i), ctx, properties);
                            }
                            break;
                        case 11:
                            TableNode table_node = new TableNode(this, type, (TableNode) node);
                            for (int i = 0; i < data.size(); i++) {
                                table_node.updateField(i * 2, data.getValue(i), ctx, properties);
                                SqlType sqlType = (SqlType) list.get(i);
                                Object comment = sqlType.getRemarks();
                                if (comment instanceof String) {
                                    table_node.updateField(i * 2 + 1, comment, ctx, properties);
                                }
                            }
                            break;
                    }
                }

                break;
            }
            case 2:
            // A null value creates nothing. An existing header or footer is reused through
            // getOrCreate, and the text is then resolved the same way as for paragraphs.
            case 3: {
                node = null;
                if (value != null) {
                    if (type == 2) {
                        node = new HeaderNode(this, HeaderNode.getOrCreateHeader(document));
                    } else {
                        node = new FooterNode(this, FooterNode.getOrCreateFooter(document));
                    }
                    if (!(value instanceof CellValue)) {
                        CellValue child = findChildNode(type, value);
                        if (child != null) {
                            value = child;
                        } else {
                            Object sub = getValueByName(value, "text");
                            if (sub != null) {
                                value = sub;
                            }
                        }
                    }
                    if (value != null) {
                        node.applyTo(value, ctx, properties);
                    } else if (type == 3) {
                        ((FooterNode) node).addPageNumber();
                    }
                }
                break;
            }
            // A copied CommentNode gives its author and text, and the text found for its id in the
            // source's paragraphs is written as a run into this document's last paragraph. A plain
            // value needs field 10002 for the text, and it may give 10009 for the author and a
            // numeric 10001 for the target paragraph's code. Without text no comment is made.
            case 4: {
                node = null;
                String author = null;
                String commentText = null;
                String reference = null;
                XWPFParagraph paragraph = null;
                if (value instanceof CellValue) {
                    if (value instanceof CommentNode) {
                        CommentNode commentNode = (CommentNode) value;
                        CTComment comment = commentNode.comment;
                        author = comment.getAuthor();
                        commentText = CommentNode.getText(comment);
                        paragraph = resolveParagraph(0, ctx, properties);
                        reference = findCommentId(commentNode.owner.document, comment.getId());
                        paragraph.createRun().setText(reference);
                    }
                } else {
                    commentText = getStringByCode(value, 10002, properties);
                    if (commentText != null) {
                        author = getStringByCode(value, 10009, properties);
                        value = getValueByCode(value, 10001);
                        int code = 0;
                        if (value instanceof Number) {
                            code = ((Number) value).intValue();
                        }
                        paragraph = resolveParagraph(code, ctx, properties);
                    }
                }
                if (commentText != null) {
                    if (paragraph == null) {
                        // If the code matches no paragraph, the comment attaches to the document's
                        // last paragraph.
                        paragraph = document.getLastParagraph();
                    }
                    node = new CommentNode(this, addComment(paragraph, reference, author, commentText));
                }
                break;
            }
            // Width and height are in points and default to 200. Units.toEMU turns 200 into
            // 2,540,000 EMU at 12,700 EMU per point.
            case 5: {
                node = null;
                DataStream ds = null;
                int pictureType = 0;
                String fileName = null;
                int width = 200;
                int height = 200;
                if (value instanceof CellValue) {
                    // Copying a FileNode reuses its bytes, picture type and file name. Any other
                    // node value produces nothing.
                    if (value instanceof FileNode) {
                        FileNode fileNode = (FileNode) value;
                        XWPFPictureData data = fileNode.pictureData;
                        ds = new ByteBufferStream(data.getData());
                        pictureType = data.getPictureType();
                        fileName = data.getFileName();
                    }
                } else {
                    // Field 10012 names a file resolved as a sibling of the document's archive
                    // file. It is read only when its extension maps to a picture type of zero or
                    // more and the file reports itself writable; otherwise no picture is added.
                    String picName = getStringByCode(value, 10012, properties);
                    if (picName != null) {
                        fileName = picName;
                        String path = getStringByName(value, "size", properties);
                        if (path != null) {
                            int[] sizes = NumberUtil.parseDimensions(path);
                            if (sizes != null) {
                                width = sizes[0];
                                height = sizes[1];
                            }
                        }
                        ArchiveNode picFile = file.getSiblingWithExtension(fileName);
                        pictureType = FileNode.pictureTypeOf(picFile.getExtension());
                        if ((pictureType >= 0) && (picFile.isWritable())) {
                            ds = new BufferedRandomStream(StorageFactory.openForRead(picFile, 5, 4096, getOptions()));
                            fileName = picFile.getFullName();
                        }
                    }
                }
                // Each picture gets its own new centered paragraph with a single run at the end of
                // the body.
                if (ds != null) {
                    XWPFParagraph paragraph = document.createParagraph();
                    clearCache();
                    paragraph.setAlignment(ParagraphAlignment.CENTER);
                    XWPFRun run = paragraph.createRun();
                    try {
                        XWPFPictureData pictureData = run.addPicture(ds, pictureType, fileName, Units.toEMU(width), Units.toEMU(height)).getPictureData();
                        node = new FileNode(pictureData);
                    } catch (Exception e) {
                        // Any failure while embedding is rethrown with code 0x22000. The stream is
                        // closed in every case, and errors from closing it are ignored.
                        throw SqlErrors.wrap(e, 0x22000);
                    } finally {
                        try {
                            ds.close();
                        } catch (Exception e) {
                        }
                    }
                }
                break;
            }
            // A node value copies its URL and text. A plain value needs the URL in 10008, and it
            // may give text in 10002 and a numeric paragraph code in 10001. Missing text falls
            // back to the URL, and a missing paragraph to the last one.
            case 6: {
                node = null;
                String hyperlinkUrl = null;
                String hyperlinkText = null;
                XWPFParagraph paragraph = null;
                if (value instanceof CellValue) {
                    if (value instanceof WordHyperlink) {
                        WordHyperlink hyperlink = (WordHyperlink) value;
                        hyperlinkUrl = hyperlink.hyperlink.getURL();
                        hyperlinkText = hyperlink.getText();
                        paragraph = resolveParagraph(0, ctx, properties);
                    }
                } else {
                    hyperlinkUrl = getStringByCode(value, 10008, properties);
                    if (hyperlinkUrl != null) {
                        hyperlinkText = getStringByCode(value, 10002, properties);
                        value = getValueByCode(value, 10001);
                        int code = 0;
                        if (value instanceof Number) {
                            code = ((Number) value).intValue();
                        }
                        paragraph = resolveParagraph(code, ctx, properties);
                    }
                }
                if (hyperlinkUrl != null) {
                    if (hyperlinkText == null) {
                        hyperlinkText = hyperlinkUrl;
                    }
                    if (paragraph == null) {
                        paragraph = resolveParagraph(0, ctx, properties);
                    }
                    // Every hyperlink adds a new relationship, and the run in the paragraph points
                    // to it by id. The returned node wraps a new XWPFHyperlink made from that id
                    // and URL.
                    String id = addHyperlinkRelation(document, hyperlinkUrl);

                    CTR r = WordHyperlink.createHyperlinkRun(paragraph.getCTP(), hyperlinkText, id);
                    XWPFRun run = new XWPFRun(r, paragraph);
                    paragraph.addRun(run);

                    node = new WordHyperlink(document, new XWPFHyperlink(id, hyperlinkUrl), hyperlinkText);
                }
                break;
            }
            // Charts and styles cannot be created here, so these codes return null.
            case 7:

                break;
            case 109:
                break;
            default: {
                // Other codes go to importObject with -1, after first being matched to an existing
                // child node where one is found.
                CellValue child = findChildNode(type, value);
                if (child != null) {
                    value = child;
                }
                node = importObject(-1, value, ctx, properties);
                break;
            }
        }
        return node;
    }

    @Override
    protected void deleteNode(CellValue child) throws SQLException {
        switch (child.getType()) {
            case 0:
            case 1:
            case 9:
            case 10:
            case 11:
                removeChild(child);
                break;
            default:
                break;
        }
    }

    @Override
    protected void attachStream(AbstractLobStream lob) throws SQLException {
        lob.truncate(0);
        PositionedOutputStream out = new PositionedOutputStream(lob);
        try {
            document.write(out);
        } catch (IOException e) {
            throw SqlErrors.wrap(e, 0x60000);
        }
    }

    /**
     * Searches the paragraphs from getParagraphs in order and stops at the first match. Returns
     * null when none matches.
     */
    protected static XWPFHyperlinkRun findHyperlinkRun(XWPFDocument document, String url) {
        XWPFHyperlinkRun run = null;
        for (Iterator<?> it = document.getParagraphs().iterator(); it.hasNext(); ) {
            XWPFParagraph p = (XWPFParagraph) it.next();
            run = WordParagraph.findHyperlinkRun(p, url);
            if (run != null) {
                break;
            }
        }
        return run;
    }

    /**
     * Returns the text that CommentNode.findText reports for the first paragraph matching the id,
     * or null when no paragraph matches.
     */
    protected static String findCommentId(XWPFDocument document, BigInteger id) {
        String text = null;
        for (Iterator<?> it = document.getParagraphs().iterator(); it.hasNext(); ) {
            XWPFParagraph p = (XWPFParagraph) it.next();
            text = CommentNode.findText(p, id);
            if (text != null) {
                break;
            }
        }
        return text;
    }
    /**
     * An in-memory copy of the document's comments, built once, that all comment lookups and
     * additions go through. commentsReady becomes true once the comments part has been registered
     * with the package.
     */
    private CTComments comments;
    private boolean commentsReady = false;

    @Override
    public CTComments getComments() {
        if (comments == null) {
            comments = CommentsDocument.Factory.newInstance().getComments();
            // Falls back to adding a comments element when the fresh instance has none.
            if (comments == null) {
                comments = CommentsDocument.Factory.newInstance().addNewComments();
            }
            XWPFComment[] old = document.getComments();
            for (int i = 0; i < old.length; i++) {
                XWPFComment c = old[i];
                CTComment comment = comments.addNewComment();
                comment.setId(new BigInteger(c.getId()));
                CommentNode.setContent(comment, c.getAuthor(), c.getText());
            }
        }
        return comments;
    }

    protected CTComment findComment(BigInteger id) {
        // Searches from the last comment to the first, so among duplicate ids the latest one is
        // returned. Returns null when no comment has the id.
        CTComments comments = getComments();
        for (int i = comments.sizeOfCommentArray() - 1; i >= 0; i--) {
            CTComment comment = comments.getCommentArray(i);
            BigInteger cid = comment.getId();
            if (cid.equals(id)) {
                return comment;
            }
        }
        return null;
    }

    public boolean hasCommentPart() {
        return commentsReady;
    }

    /**
     * The first call ensures /word/comments.xml exists. It creates the part under the next rId
     * when missing, or re-registers an existing part under its current relation id, in both cases
     * wrapped in WordPart type 4. A new comment is then added. When a paragraph is given, a range
     * start, the existing runs or a placeholder, a range end and a reference run mark it. Returns
     * the stored comment, or null if the content could not be set.
     */
    protected CTComment addComment(XWPFParagraph p, String cid, String name, String text) throws SQLException {
        if (!commentsReady) {
            try {
                OPCPackage opcp = document.getPackage();
                PackagePartName partName = PackagingURIHelper.createPartName("/word/comments.xml");
                PackagePart part = opcp.getPart(partName);
                if (part == null) {
                    part = opcp.createPart(partName, "application/vnd.openxmlformats-officedocument.wordprocessingml.comments+xml");
                    String id = nextRelationId(document);
                    document.addRelation(id, XWPFRelation.COMMENT, new WordPart(4, part, this));
                } else {
                    for (POIXMLDocumentPart rel : document.getRelations()) {
                        PackagePart pkg = rel.getPackagePart();
                        if (pkg.equals(part)) {
                            document.addRelation(document.getRelationId(rel), XWPFRelation.COMMENT, new WordPart(4, part, this));
                        }
                    }
                }
                commentsReady = true;
            } catch (InvalidFormatException e) {
                throw SqlErrors.wrap(e, 0x60000);
            }
        }
        BigInteger id = upsertComment(getComments(), name, text, null);
        if (id != null && p != null) {
            p.getCTP().addNewCommentRangeStart().setId(id);
            if (p.getCTP().getRList().size() == 0) {
                // A paragraph with no runs gets the placeholder text "Comment", so that the range
                // encloses some text.
                p.createRun().setText("Comment");
            }
            p.getCTP().addNewCommentRangeEnd().setId(id);
            p.getCTP().addNewR().addNewCommentReference().setId(id);
        }
        return id == null ? null : findCommentById(getComments(), id);
    }

    /**
     * Ids are compared by longValue, and a null id returns null without scanning.
     */
    private static CTComment findCommentById(CTComments comments, BigInteger id) {
        CTComment com = null;
        if (id == null) {
            return com;
        }
        for (int i = 0; i < comments.sizeOfCommentArray(); i++) {
            if (id.longValue() == comments.getCommentArray(i).getId().longValue()) {
                com = comments.getCommentArray(i);
                break;
            }
        }
        return com;
    }

    /**
     * A null or unknown comId always creates a new comment whose id is one more than the largest
     * existing id: with ids 0 and 3 it gets 4, and on an empty list 0. The new comment is stamped
     * with the current time. The id is returned only if CommentNode.setContent succeeds.
     */
    protected static BigInteger upsertComment(CTComments comments, String name, String content, BigInteger comId) {
        CTComment comment = findCommentById(comments, comId);
        if (comment == null) {
            long id = 0;
            for (int i = 0; i < comments.sizeOfCommentArray(); i++) {
                BigInteger comId2 = comments.getCommentArray(i).getId();
                if (comId2 != null && id <= comId2.longValue()) {
                    id = comId2.longValue() + 1;
                }
            }
            comId = BigInteger.valueOf(id);
            comment = comments.addNewComment();
            // create date time
            comment.setDate(new GregorianCalendar(Locale.US));
            comment.setId(comId);
        }
        if (CommentNode.setContent(comment, name, content)) {
            return comId;
        }
        return null;
    }
    /**
     * The sheet stays null until getStyles loads it or setStyles sets it. stylesReady becomes true
     * once the styles part has been registered.
     */
    private StyleSheet styles;
    private boolean stylesReady = false;

    public boolean isStylesReady() {
        return stylesReady;
    }

    @Override
    protected void onLoadStart() {
        archive = null;
    }
    /**
     * workDir is the file's "." child and archive is the compressed view opened over it.
     * getArchive sets both, and close releases the archive.
     */
    private ArchiveNode workDir;
    private CompressedFile archive;

    /**
     * Opens the archive only for a file that is writable and not referenced, using its "." child
     * with flags 0x101. Failures are printed, and since archive stays null the next call tries
     * again.
     */
    protected CompressedFile getArchive() {
        if (archive == null) {
            try {
                if (file.isWritable() && !file.isReferenced()) {
                    workDir = file.getChild(".");
                    workDir.setFlags(0x101);
                    archive = CompressedFile.open(workDir);
                }
            } catch (Exception e) {
                System.err.println(e);
            }
        }
        return archive;
    }

    @Override
    public void close() throws SQLException {
        super.close();
        if (document != null) {
            try {
                document.close();
            } catch (IOException e) {
            }
            document = null;
        }
        if (archive != null) {
            archive.close();
            archive = null;
        }
    }

    /**
     * A leading slash is stripped, so "/word/styles.xml" and "word/styles.xml" load the same
     * entry. Returns null when there is no archive or the entry is not a regular file. Parse
     * errors are rethrown with code 0x22000.
     */
    protected ValueWrapper loadXmlPart(String path) throws SQLException {
        if (path.charAt(0) == '/') {
            path = path.substring(1);
        }
        ValueWrapper doc = null;
        if (getArchive() != null) {
            ArchiveNode sub = workDir.getChild(path);
            if (sub.isRegularFile()) {
                try {
                    LobSource handler = SerialUtil.parse(sub, null, false, getOptions());
                    doc = handler.getRoot();
                    handler.close();
                } catch (SQLException e) {
                    throw SqlErrors.wrap(e, 0x22000);
                }
            }
        }
        return doc;
    }

    /**
     * A sheet set here is kept, because getStyles only loads one while the field is null.
     */
    protected void setStyles(StyleSheet style2) {
        styles = style2;
    }

    /**
     * Registers /word/styles.xml the same way addComment registers the comments part, but in
     * WordPart type 109. On error it prints the exception and leaves stylesReady false, so
     * registration is tried again on each call. A missing sheet is loaded from the archive's copy
     * of word/styles.xml, or started empty when that copy is absent.
     */
    protected StyleSheet getStyles() {
        if (!isStylesReady()) {
            try {
                OPCPackage opcp = document.getPackage();
                PackagePartName partName = PackagingURIHelper.createPartName("/word/styles.xml");
                PackagePart part = opcp.getPart(partName);
                if (part == null) {
                    part = opcp.createPart(partName, "application/vnd.openxmlformats-officedocument.wordprocessingml.styles+xml");
                    String id = nextRelationId(document);
                    document.addRelation(id, XWPFRelation.STYLES, new WordPart(109, part, this));
                } else {
                    for (POIXMLDocumentPart rel : document.getRelations()) {
                        PackagePart pkg = rel.getPackagePart();
                        if (pkg.equals(part)) {
                            document.addRelation(document.getRelationId(rel), XWPFRelation.STYLES, new WordPart(109, part, this));
                        }
                    }
                }
                stylesReady = true;
            } catch (InvalidFormatException e) {
                System.err.print(e);
            } catch (Exception e) {
                System.err.print(e);
            }
            // The sheet is loaded only once: a sheet set earlier, by setStyles or a previous call,
            // is never replaced.
            if (styles == null) {
                try {
                    ValueWrapper xml = loadXmlPart("word/styles.xml");
                    if (xml != null) {
                        styles = new StyleSheet(xml);
                    } else {
                        styles = new StyleSheet();
                    }
                } catch (Exception e) {
                    System.err.println(e);
                }
            }
        }
        return styles;
    }
}
