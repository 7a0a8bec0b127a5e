package com.valsalia.sql.access;

import com.valsalia.concurrent.RowSink;
import com.valsalia.global.ByteArrays;
import com.valsalia.global.ByteOutput;
import com.valsalia.global.Convert;
import com.valsalia.global.ObjectList;
import com.valsalia.global.SQLState;
import com.valsalia.sql.SystemTable;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Locale;

/**
 * The catalog of an Access database: the file header (page 0) with the format, page size, code
 * page and password, and the system tables, MSysObjects first, read whole into memory.
 */
class AccessDatabase extends AccessBase {
    /** RC4 key of the header's encrypted part. */
    private static final byte[] HEADER_KEY = {(byte) 0xc7, (byte) 0xda, 0x39, 0x6b};
    private static final int HEADER_ENCRYPTED = 0x18;
    private static final int MSYS_OBJECTS_PAGE = 2;
    private static final String[] QUERY_COLUMNS = {"Attribute", "Expression", "Flag", "LvExtra", "Name1", "Name2", "ObjectId", "Order"};
    private static final String[] RELATIONSHIP_COLUMNS = {"ccolumn", "grbit", "icolumn", "szColumn", "szObject",
        "szReferencedColumn", "szReferencedObject", "szRelationship"};
    private static final String[] COMPLEX_COLUMNS = {"ColumnName", "ComplexID", "ComplexTypeObjectID", "ConceptualTableID", "FlatTableID"};

    /** The database that owns this catalog; it holds the locks. */
    final AccessDatabaseFile lockManager;
    private final boolean writable;
    /** Largest row a data page takes. */
    int maxRowSize;
    /** Most rows a page holds. */
    int recordLimit = 0xff;
    /** Code page of text stored as bytes (Jet 3). */
    int encoding;
    int tableParentId;
    int relationParentId;
    private byte[] header;
    private SystemTable objects;
    private final HashMap<Integer, CatalogEntry> entries = new HashMap<>();
    private SystemTable queries;
    private SystemTable relationships;
    private SystemTable complexColumns;

    AccessDatabase(AccessDatabaseFile owner, boolean writable) {
        super(null, 0, null);
        this.lockManager = owner;
        this.writable = writable;
    }

    /**
     * Reads the header page and MSysObjects.
     */
    protected void load(RowSink pageFile, String charset) throws SQLException {
        byte[] first = new byte[4096];
        int n = pageFile.read(0, first);
        if (n < 0x80 || first[0] != 0 || first[1] != 1 || first[2] != 0 || first[3] != 0
            || !new String(first, 4, 15, StandardCharsets.US_ASCII).matches("Standard (Jet|ACE) DB")) {
            throw SQLState.SQLException("Not an Access database file", 0x8001);
        }
        int version = first[0x14] & 0xff;
        format = version == 0 ? 0 : version == 1 ? 1 : version == 2 ? 2 : 3;
        pageSize = isJet3(format) ? 2048 : 4096;
        data = java.util.Arrays.copyOf(first, pageSize);
        pageNumber = 0;
        header = data.clone();
        rc4(header, HEADER_ENCRYPTED, isJet3(format) ? 126 : 128);
        encoding = ByteArrays.readInt(header, 0x3c, 2);
        maxRowSize = pageSize - (isJet3(format) ? 10 : 14) - 2;
        reloadObjects(pageFile, charset);
    }

    private static void rc4(byte[] data, int offset, int length) {
        int[] s = new int[256];
        for (int i = 0; i < 256; i++) {
            s[i] = i;
        }
        for (int i = 0, j = 0; i < 256; i++) {
            j = (j + s[i] + (HEADER_KEY[i % HEADER_KEY.length] & 0xff)) & 0xff;
            int t = s[i];
            s[i] = s[j];
            s[j] = t;
        }
        for (int k = 0, i = 0, j = 0; k < length; k++) {
            i = (i + 1) & 0xff;
            j = (j + s[i]) & 0xff;
            int t = s[i];
            s[i] = s[j];
            s[j] = t;
            data[offset + k] ^= (byte) s[(s[i] + s[j]) & 0xff];
        }
    }

    /**
     * The charset of the header's code page, or null when it has none this Java knows.
     */
    String charsetName() {
        if (encoding <= 0) {
            return null;
        }
        String name = "Cp" + encoding;
        return Charset.isSupported(name) ? name : null;
    }

    /**
     * The database password, null for none. Jet 4 masks it with the creation date.
     */
    protected String getPassword(String charset) {
        byte[] pw;
        if (isJet3(format)) {
            pw = java.util.Arrays.copyOfRange(header, 0x42, 0x42 + 20);
        } else {
            pw = java.util.Arrays.copyOfRange(header, 0x42, 0x42 + 40);
            int mask = (int) Double.longBitsToDouble(ByteArrays.readLong(header, 0x72, 8));
            byte[] m = new byte[4];
            ByteArrays.writeInt(mask, m, 0, 4);
            for (int i = 0; i < pw.length; i++) {
                pw[i] ^= m[i % 4];
            }
        }
        String text = isJet3(format) ? new String(pw, Convert.charset(charset)) : new String(pw, StandardCharsets.UTF_16LE);
        int end = text.indexOf('\0');
        if (end >= 0) {
            text = text.substring(0, end);
        }
        return text.length() == 0 ? null : text;
    }

    /**
     * The page at pageNumber, of the format of owner.
     */
    protected static AccessPage load(int pageNumber, AccessBase owner, AccessDatabase db, RowSink session) throws SQLException {
        if (pageNumber <= 0 || pageNumber >= AccessTable.INVALID_PAGE) {
            throw SQLState.SQLException("An invalid Access database page " + pageNumber, 0x22000);
        }
        byte[] b = new byte[db.pageSize];
        if (session.read((long) pageNumber * db.pageSize, b) != db.pageSize) {
            throw SQLState.SQLException("Failed to read Access database page " + pageNumber, 0x22000);
        }
        return new AccessPage(owner != null ? owner : db, pageNumber, b);
    }

    /**
     * A new empty page at the end of the file.
     */
    protected synchronized int allocatePage(RowSink session) throws SQLException {
        if (!writable) {
            throw SQLState.SQLException("The database is opened read-only.", 0x25006);
        }
        long length = session.length();
        int page = (int) ((length + pageSize - 1) / pageSize);
        session.write((long) page * pageSize, new byte[pageSize]);
        return page;
    }

    /**
     * Reads every row of table, each column decoded; columns are named by the table.
     */
    SystemTable readAll(AccessTable table, RowSink session) throws SQLException {
        String[] names = new String[table.columns.length];
        for (int i = 0; i < names.length; i++) {
            names[i] = table.columns[i].getLabel();
        }
        SystemTable all = new SystemTable(names);
        RowData rd = new RowData(names.length);
        int page = 0;
        while ((page = table.pageMap.next(page, this, session)) != AccessTable.INVALID_PAGE) {
            AccessPage p = load(page, table, this, session);
            if (p.getPageType() != 1) {
                continue;
            }
            for (int r = 0; r < p.rowCount; r++) {
                if (p.readRow(rd, r, table, session)) {
                    Object[] row = new Object[names.length];
                    for (int c = 0; c < names.length; c++) {
                        row[c] = AccessPage.decodeValue(table.columns[c], rd.nulls[c], rd.bytes, rd.offsets[c], rd.lengths[c],
                                                        table, table, session);
                    }
                    all.addRow(row);
                }
            }
        }
        return all;
    }

    private AccessTable readTable(int page, CatalogEntry entry, RowSink session, String charset) throws SQLException {
        byte[] b = new byte[pageSize];
        if (session.read((long) page * pageSize, b) != pageSize) {
            throw SQLState.SQLException("Failed to read the table definition at page " + page, 0x22000);
        }
        AccessTable table = new AccessTable(this, page, b);
        table.load(this, entry, session, charset);
        return table;
    }

    protected synchronized SystemTable getObjects(RowSink session, String charset) throws SQLException {
        if (objects == null) {
            reloadObjects(session, charset);
        }
        return objects;
    }

    /**
     * Reads MSysObjects again and with it the catalog entries of tables and queries.
     */
    protected synchronized void reloadObjects(RowSink session, String charset) throws SQLException {
        AccessTable msysObjects = readTable(MSYS_OBJECTS_PAGE, null, session, charset);
        SystemTable all = readAll(msysObjects, session);
        objects = all;
        tableParentId = idOf(all, "Tables");
        relationParentId = idOf(all, "Relationships");
        HashMap<Integer, CatalogEntry> old = new HashMap<>(entries);
        entries.clear();
        for (int r = 0; r < all.getRowCount(); r++) {
            int type = all.getInt(r, "Type");
            if (all.getInt(r, "ParentId") != tableParentId || (type != 1 && type != 4 && type != 5 && type != 6)) {
                continue;
            }
            int id = all.getInt(r, "Id");
            CatalogEntry meta = old.containsKey(id) ? old.get(id) : new CatalogEntry();
            meta.setName(all.getString(r, "Name"));
            meta.ordinal = id;
            meta.type = type;
            meta.flags = all.getInt(r, "Flags");
            meta.number = tableParentId;
            meta.data = (byte[]) all.getObject(r, "LvProp");
            meta.catalogName = all.findColumn("Database") >= 0 ? all.getString(r, "Database") : null;
            meta.tableName = all.findColumn("ForeignName") >= 0 ? all.getString(r, "ForeignName") : null;
            entries.put(id, meta);
        }
        queries = null;
        relationships = null;
        complexColumns = null;
    }

    private static int idOf(SystemTable all, String container) {
        int r = all.findRow("Name", container, "Type", "3");
        return r < 0 ? -1 : all.getInt(r, "Id");
    }

    private SystemTable systemTable(String name, String[] columns, RowSink session, String charset) throws SQLException {
        CatalogEntry meta = findTable(name, charset, true);
        if (meta == null || meta.type != 1) {
            return new SystemTable(columns);
        }
        return readAll(openTable(meta, session, charset), session);
    }

    protected synchronized SystemTable getQueries(RowSink session, String charset) throws SQLException {
        if (queries == null) {
            queries = systemTable("MSysQueries", QUERY_COLUMNS, session, charset);
        }
        return queries;
    }

    protected synchronized SystemTable getRelationships(RowSink session, String charset) throws SQLException {
        if (relationships == null) {
            relationships = systemTable("MSysRelationships", RELATIONSHIP_COLUMNS, session, charset);
        }
        return relationships;
    }

    protected synchronized SystemTable getComplexColumns(RowSink session, String charset) throws SQLException {
        if (complexColumns == null) {
            complexColumns = systemTable("MSysComplexColumns", COMPLEX_COLUMNS, session, charset);
        }
        return complexColumns;
    }

    /**
     * Forgets MSysRelationships so that it is read again.
     */
    protected synchronized void resetRelationships() {
        relationships = null;
    }

    /**
     * The tables and queries whose table type (CatalogEntry.getTableType) is among types, all of
     * them for null types; system tables only when types name them or any is set.
     */
    protected synchronized CatalogEntry[] findTables(String[] types, String charset, boolean any) {
        ObjectList found = new ObjectList();
        for (CatalogEntry meta : entries.values()) {
            String type = meta.getTableType();
            boolean wanted;
            if (types == null) {
                wanted = any || !type.equals("SYSTEM TABLE");
            } else {
                wanted = false;
                for (String t : types) {
                    wanted |= t != null && t.equalsIgnoreCase(type);
                }
            }
            if (wanted) {
                found.add(meta);
            }
        }
        CatalogEntry[] result = new CatalogEntry[found.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = (CatalogEntry) found.get(i);
        }
        java.util.Arrays.sort(result, (a, b) -> a.decodeName(charset).compareToIgnoreCase(b.decodeName(charset)));
        return result;
    }

    /**
     * The table named name, ignoring case; with any set also a query, a linked or a system table.
     * Null when there is none.
     */
    protected synchronized CatalogEntry findTable(String name, String charset, boolean any) {
        for (CatalogEntry meta : entries.values()) {
            if (meta.decodeName(charset).equalsIgnoreCase(name)
                && (any || meta.getTableType().equals("TABLE"))) {
                return meta;
            }
        }
        return null;
    }

    /**
     * The table of a catalog entry, read from its definition page unless it is cached.
     */
    protected synchronized AccessTable openTable(CatalogEntry meta, RowSink session, String charset) throws SQLException {
        if (meta.type != 1) {
            String name = meta.decodeName(charset);
            if (meta.type == 5) {
                throw SQLState.SQLException(name + " is a query, not a table.", 0x42000);
            }
            throw SQLState.SQLException(name + " is linked to " + meta.tableName + " in " + meta.catalogName
                                        + "; open that database for it.", 0x42000);
        }
        if (meta.database != null && meta.database.cached) {
            return meta.database;
        }
        return readTable(meta.ordinal & 0xffffff, meta, session, charset);
    }

    /**
     * Keeps table as the opened table of its catalog entry and gives its columns the properties
     * the entry stores: DefaultValue, Required, AllowZeroLength and AppendOnly.
     */
    protected void registerTable(AccessTable table, CatalogEntry entry, String charset) throws SQLException {
        entry.database = table;
        table.cached = true;
        if (entry.data == null) {
            return;
        }
        HashMap<String, HashMap<String, Object>> props = decodeProperties(entry.data, charset);
        for (ResultColumn column : table.columns) {
            HashMap<String, Object> p = props.get(column.getLabel().toUpperCase(Locale.ROOT));
            if (p == null) {
                continue;
            }
            Object v = p.get("DEFAULTVALUE");
            if (v instanceof String) {
                column.setDefault(v);
            }
            if (Boolean.TRUE.equals(p.get("REQUIRED"))) {
                column.setNullableFlag(0);
            }
            column.allowZeroLength = Boolean.TRUE.equals(p.get("ALLOWZEROLENGTH"));
            column.appendOnly = Boolean.TRUE.equals(p.get("APPENDONLY"));
        }
    }

    /**
     * The property blocks of an object: "MR2" (Jet 4) or "KKD" (Jet 3), then blocks of names
     * (type 0x80) and of values for the object (0x00) or one of its columns (0x01). Keyed by the
     * block's name and the property's, both upper case.
     */
    HashMap<String, HashMap<String, Object>> decodeProperties(byte[] lv, String charset) {
        HashMap<String, HashMap<String, Object>> result = new HashMap<>();
        if (lv.length < 4 || !(lv[0] == 'M' && lv[1] == 'R' && lv[2] == '2' || lv[0] == 'K' && lv[1] == 'K' && lv[2] == 'D')) {
            return result;
        }
        boolean jet3 = lv[0] == 'K';
        ObjectList names = new ObjectList();
        int pos = 4;
        while (pos + 6 <= lv.length) {
            int length = ByteArrays.readInt(lv, pos, 4);
            int type = ByteArrays.readInt(lv, pos + 4, 2);
            int end = Math.min(lv.length, pos + length);
            if (length < 6) {
                break;
            }
            int p = pos + 6;
            if (type == 0x80) {
                names.clear();
                while (p + 2 <= end) {
                    int n = ByteArrays.readInt(lv, p, 2);
                    names.add(text(lv, p + 2, n, jet3, charset));
                    p += 2 + n;
                }
            } else if ((type == 0 || type == 1) && p + 6 <= end) {
                int nameLength = ByteArrays.readInt(lv, p + 4, 2);
                String block = text(lv, p + 6, nameLength, jet3, charset).toUpperCase(Locale.ROOT);
                HashMap<String, Object> values = result.computeIfAbsent(block, k -> new HashMap<>());
                p += 6 + nameLength;
                while (p + 8 <= end) {
                    int entry = ByteArrays.readInt(lv, p, 2);
                    int dataType = lv[p + 3];
                    int nameIndex = ByteArrays.readInt(lv, p + 4, 2);
                    int size = ByteArrays.readInt(lv, p + 6, 2);
                    if (entry < 8 || nameIndex >= names.size() || p + 8 + size > end) {
                        break;
                    }
                    Object value;
                    if (dataType == 1) {
                        value = size > 0 && lv[p + 8] != 0;
                    } else if (dataType == 10 || dataType == 12) {
                        value = text(lv, p + 8, size, jet3, charset);
                    } else {
                        value = java.util.Arrays.copyOfRange(lv, p + 8, p + 8 + size);
                    }
                    values.put(((String) names.get(nameIndex)).toUpperCase(Locale.ROOT), value);
                    p += entry;
                }
            }
            pos += length;
        }
        return result;
    }

    private static String text(byte[] b, int offset, int length, boolean jet3, String charset) {
        return jet3 ? new String(b, offset, length, Convert.charset(charset)) : readValue(b, offset, length, false);
    }

    /**
     * The property blocks of a new table's columns: the names block, then one block per column
     * with a default value, a Required or an AllowZeroLength setting.
     */
    protected byte[] encodeProperties(ResultColumn[] columns, String charset) {
        String[] names = {"DefaultValue", "Required", "AllowZeroLength"};
        boolean jet3 = isJet3(format);
        ByteOutput out = new ByteOutput();
        out.write((jet3 ? "KKD\0" : "MR2\0").getBytes(StandardCharsets.US_ASCII));
        ByteOutput block = new ByteOutput();
        for (String n : names) {
            byte[] b = jet3 ? Convert.encodeString(n, charset) : encodeName(n);
            block.writeShort(b.length);
            block.write(b);
        }
        writeBlock(out, 0x80, block);
        for (ResultColumn c : columns) {
            ByteOutput values = new ByteOutput();
            if (c.defaultValue != null) {
                Object d = c.defaultValue;
                String text = d instanceof String ? "\"" + ((String) d).replace("\"", "\"\"") + "\"" : String.valueOf(d);
                byte[] b = jet3 ? Convert.encodeString(text, charset) : encodeName(text);
                writeEntry(values, 10, 0, b);
            }
            if (c.getNullableFlag() == 0) {
                writeEntry(values, 1, 1, new byte[] {(byte) 0xff});
            }
            if (c.allowZeroLength) {
                writeEntry(values, 1, 2, new byte[] {(byte) 0xff});
            }
            if (values.length() == 0) {
                continue;
            }
            byte[] name = jet3 ? Convert.encodeString(c.getLabel(), charset) : encodeName(c.getLabel());
            ByteOutput b = new ByteOutput();
            b.writeInt(6 + name.length);
            b.writeShort(name.length);
            b.write(name);
            b.append(values);
            writeBlock(out, 1, b);
        }
        return out.toByteArray();
    }

    private static void writeBlock(ByteOutput out, int type, ByteOutput content) {
        out.writeInt(6 + content.length());
        out.writeShort(type);
        out.append(content);
    }

    private static void writeEntry(ByteOutput out, int dataType, int nameIndex, byte[] value) {
        out.writeShort(8 + value.length);
        out.writeByte((byte) 0);
        out.writeByte((byte) dataType);
        out.writeShort(nameIndex);
        out.writeShort(value.length);
        out.write(value);
    }
}
