package com.valsalia.sql.access;

import com.dorlafen.concurrent.ChunkReader;
import com.dorlafen.global.ArrayCopier;
import com.dorlafen.global.ErrorUtil;
import com.dorlafen.global.NumberCodec;
import com.dorlafen.global.ObjectArrayList;
import com.dorlafen.global.ValueConverter;
import com.valsalia.crypto.StreamCipher;
import com.valsalia.sql.SystemTable;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.sql.SQLException;

/**
 * The header page of an open database file and its catalog. It reads the format version, page
 * size, code page, sort order, password and page encoding key from page 0, reads and writes whole
 * pages (through the page cipher when the file is encoded), and lists the objects of MSysObjects,
 * the catalog table at page 2.
 */
class AccessDatabase extends AccessPage {
    /** Key of the RC4 stream the header from byte 0x18 is encoded with. */
    private static final byte[] HEADER_KEY = {(byte) 0xc7, (byte) 0xda, 0x39, 0x6b};
    private static final int HEADER_ENCODED_START = 0x18;
    /** Id of the container row that parents the containers (Tables, Relationships, ...). */
    private static final int ROOT_CONTAINER_ID = 0x0F000000;

    final AccessDatabaseFile fileHandle;
    final String charset;
    final boolean writable;
    /** Page 0 as the file holds it. */
    byte[] headerBytes;
    /** Page 0 with its encoded part decoded. */
    private byte[] header;
    int codePage;
    int sortOrder;
    int versionFlag;
    int passwordOffset;
    DatabaseCipher pageEncryptor;
    int tablesParentId;
    int relationshipsParentId;

    private TablePage objectsPage;
    private TableInfo[] objects;
    private SystemTable objectsTable;
    private SystemTable queriesTable;
    private SystemTable relationshipsTable;
    private SystemTable complexColumnsTable;

    AccessDatabase(AccessDatabaseFile fileHandle, String charset, boolean writable) {
        this.fileHandle = fileHandle;
        this.charset = charset;
        this.writable = writable;
        this.pageNumber = 0;
    }

    // ---- header ----

    /** Reads page 0 and the catalog. */
    protected void load(ChunkReader reader) throws SQLException {
        byte[] start = new byte[BUFFER_SIZE_SMALL];
        int n = reader.read(0, start);
        if (n < BUFFER_SIZE_SMALL || !startsWith(start, 4, JET_HEADER) && !startsWith(start, 4, ACE_HEADER)) {
            throw ErrorUtil.create("It isn't an Access database file: no Jet or ACE signature", 0x22000);
        }
        databaseVersion = NumberCodec.readInt(start, 0x14, 4);
        pageSize = isZero(databaseVersion) ? BUFFER_SIZE_SMALL : BUFFER_SIZE_LARGE;
        headerBytes = new byte[pageSize];
        reader.readFully(0, headerBytes);
        pageBytes = headerBytes;
        header = headerBytes.clone();
        StreamCipher cipher = new StreamCipher();
        cipher.setKey(HEADER_KEY);
        cipher.apply(header, HEADER_ENCODED_START, isZero(databaseVersion) ? 126 : 128);
        codePage = NumberCodec.readInt(header, 0x3c, 2);
        sortOrder = isZero(databaseVersion) ? NumberCodec.readInt(header, 0x3a, 2) : NumberCodec.readInt(header, 0x6e, 4);
        versionFlag = databaseVersion;
        passwordOffset = 0x42;
        byte[] key = ArrayCopier.copyOfRange(header, 0x3e, 4);
        pageEncryptor = NumberCodec.readInt(key, 0, 4) != 0 ? new DatabaseCipher(pageSize, key) : null;
        loadDatabase(reader);
    }

    private static boolean startsWith(byte[] bytes, int off, byte[] prefix) {
        for (int i = 0; i < prefix.length; i++) {
            if (bytes[off + i] != prefix[i]) {
                return false;
            }
        }
        return true;
    }

    /**
     * The database password, or null when it has none. Jet 3 keeps 20 bytes of text, later
     * versions 40 bytes of UTF-16 masked with the creation date.
     */
    protected String getPassword(String charset) {
        int size = isZero(databaseVersion) ? 20 : 40;
        byte[] pwd = ArrayCopier.copyOfRange(header, passwordOffset, size);
        if (!isZero(databaseVersion)) {
            double created = Double.longBitsToDouble(NumberCodec.readLong(header, 0x72, 8));
            byte[] mask = new byte[4];
            NumberCodec.writeInt((int) created, mask, 0, 4);
            for (int i = 0; i < pwd.length; i++) {
                pwd[i] ^= mask[i % 4];
            }
        }
        boolean any = false;
        for (byte b : pwd) {
            any |= b != 0;
        }
        if (!any) {
            return null;
        }
        String text = isZero(databaseVersion) ? ValueConverter.decodeBytes(pwd, charset)
                : new String(pwd, StandardCharsets.UTF_16LE);
        int end = text.indexOf('\0');
        return end >= 0 ? text.substring(0, end) : text;
    }

    // ---- pages ----

    /** Page number's bytes into buf, decoded when the file's pages are encoded. */
    protected void readPage(int page, byte[] buf, ChunkReader reader) throws SQLException {
        int n = reader.read((long) page * pageSize, buf, 0, pageSize);
        if (n < pageSize) {
            throw ErrorUtil.create("Failed to read page " + page + " of " + reader + ": the file ends before it", 0x22000);
        }
        if (pageEncryptor != null && page != 0) {
            pageEncryptor.writeEncodedPage(page, buf, 0);
        }
    }

    private byte[] readPage(int page, ChunkReader reader) throws SQLException {
        byte[] buf = new byte[pageSize];
        readPage(page, buf, reader);
        return buf;
    }

    protected static DataPage readDataPage(int page, AccessPage parent, AccessDatabase db, ChunkReader reader)
            throws SQLException {
        DataPage dp = new DataPage(parent, page, db.readPage(page, reader));
        dp.parseHeader();
        return dp;
    }

    protected static IndexPage readPageFromParent(int page, AccessPage parent, TablePage table, ChunkReader reader)
            throws SQLException {
        IndexPage ip = new IndexPage(parent, page, table.database.readPage(page, reader));
        ip.parseHeader();
        return ip;
    }

    protected static IndexPage readPage(int page, IndexPage parent, TablePage table, ChunkReader reader)
            throws SQLException {
        return readPageFromParent(page, parent, table, reader);
    }

    protected static UsageMapPage readUsagePage(int page, AccessDatabase db, ChunkReader reader) throws SQLException {
        UsageMapPage up = new UsageMapPage(db, page, db.readPage(page, reader));
        up.verifyUsagePage();
        return up;
    }

    /** Writes a whole page, encoding it when the file's pages are encoded. */
    protected void writeEncodedPage(int page, byte[] bytes, ChunkReader reader) throws SQLException {
        checkWritable();
        byte[] out = bytes;
        if (pageEncryptor != null && page != 0) {
            out = pageEncryptor.encodePage(page, bytes, 0).clone();
        }
        reader.write((long) page * pageSize, out, 0, pageSize);
    }

    protected void writePageThroughCipher(AccessPage page, ChunkReader reader) throws SQLException {
        writeEncodedPage(page.pageNumber, page.pageBytes, reader);
    }

    protected void writeOwnedPage(IndexPage page, ChunkReader reader) throws SQLException {
        writePageThroughCipher(page, reader);
    }

    /** Reads the page's bytes again from the file, so changes of other users are seen. */
    protected void writePageOf(DataPage page, ChunkReader reader) throws SQLException {
        readPage(page.pageNumber, page.pageBytes, reader);
    }

    /** Writes len bytes of a page from off; an encoded page is written whole. */
    protected void writePagePart(AccessPage page, int off, int len, ChunkReader reader) throws SQLException {
        if (pageEncryptor != null) {
            writePageThroughCipher(page, reader);
        } else {
            checkWritable();
            reader.write((long) page.pageNumber * pageSize + off, page.pageBytes, off, len);
        }
    }

    /**
     * Writes len bytes of a table definition from off. The definition runs on over its
     * continuation pages, each adding pageSize - 8 bytes after its 8-byte header.
     */
    protected void writePartial(TablePage table, int off, int len, ChunkReader reader) throws SQLException {
        int done = 0;
        while (done < len) {
            int pos = off + done;
            int page;
            int inPage;
            int room;
            if (pos < pageSize) {
                page = table.pageNumber;
                inPage = pos;
                room = pageSize - pos;
            } else {
                int k = (pos - pageSize) / (pageSize - 8);
                page = table.usedPages.get(k);
                inPage = 8 + (pos - pageSize) % (pageSize - 8);
                room = pageSize - inPage;
            }
            int n = Math.min(room, len - done);
            if (pageEncryptor != null) {
                byte[] bytes = readPage(page, reader);
                System.arraycopy(table.pageBytes, pos, bytes, inPage, n);
                writeEncodedPage(page, bytes, reader);
            } else {
                checkWritable();
                reader.write((long) page * pageSize + inPage, table.pageBytes, pos, n);
            }
            done += n;
        }
    }

    /** A new empty page at the end of the file. */
    protected synchronized int allocatePage(ChunkReader reader) throws SQLException {
        checkWritable();
        int page = (int) (fileHandle.getFile().length() / pageSize);
        writeEncodedPage(page, new byte[pageSize], reader);
        return page;
    }

    /** Pages aren't kept between reads, so there is no copy of the page to drop. */
    protected void evictPage(IndexPage page) {
    }

    private void checkWritable() throws SQLException {
        if (!writable) {
            throw ErrorUtil.create("Failed to write " + fileHandle.getName() + ": the connection is read only", 0x25006);
        }
    }

    // ---- catalog ----

    /** Reads MSysObjects again and forgets the tables read so far. */
    protected synchronized void loadDatabase(ChunkReader reader) throws SQLException {
        objectsPage = new TablePage(this, 2, readPage(2, reader));
        objectsPage.init(this, reader);
        objectsTable = readSystemTable(objectsPage, reader);
        queriesTable = null;
        relationshipsTable = null;
        complexColumnsTable = null;
        tablesParentId = containerId("Tables");
        relationshipsParentId = containerId("Relationships");
        ObjectArrayList list = new ObjectArrayList();
        for (int r = 0; r < objectsTable.size(); r++) {
            if (objectsTable.getInt(r, "ParentId") != tablesParentId) {
                continue;
            }
            TableInfo info = new TableInfo();
            info.setName(objectsTable.getValue(r, "Name"));
            info.type = objectsTable.getInt(r, "Id");
            info.objectType = objectsTable.getInt(r, "Type") & 0xff;
            info.flags = objectsTable.getInt(r, "Flags");
            info.filePath = objectsTable.getString(r, "Database");
            info.tableName = objectsTable.getString(r, "ForeignName");
            info.charset = charset;
            info.hidden = (info.flags & 0x8) != 0;
            Object prop = objectsTable.getValue(r, "LvProp");
            info.extraData = prop instanceof byte[] ? (byte[]) prop : null;
            list.add(info);
        }
        objects = new TableInfo[list.size()];
        list.copyInto(objects);
    }

    private int containerId(String name) throws SQLException {
        int r = objectsTable.findRowWhere("Name", name, "ParentId", ROOT_CONTAINER_ID);
        return r < 0 ? -1 : objectsTable.getInt(r, "Id");
    }

    /** Forgets everything read, so the next use reads the file again. */
    protected void flushCaches(ChunkReader reader) throws SQLException {
        loadDatabase(reader);
    }

    protected synchronized void invalidateRelationships() {
        relationshipsTable = null;
    }

    /** A table whose definition was rewritten is read again on its next open. */
    protected synchronized void saveTable(TablePage table, ChunkReader reader) {
        for (TableInfo info : objects) {
            if (info.database == table) {
                info.database = null;
                info.changed = true;
            }
        }
    }

    /**
     * The objects of the tables container whose kind is among types: "TABLE", "SYSTEM TABLE",
     * "VIEW", "LINKED TABLE", or "PROCEDURE" for every stored query. Hidden objects are left out
     * unless includeHidden is set.
     */
    protected synchronized TableInfo[] listObjects(String[] types, String charset, boolean includeHidden) {
        ObjectArrayList found = new ObjectArrayList();
        for (TableInfo info : objects) {
            if (info.hidden && !includeHidden && (info.flags & 0x80000002) == 0) {
                continue;
            }
            String typeName = info.getTypeName();
            boolean wanted = types == null;
            for (int i = 0; !wanted && i < types.length; i++) {
                wanted = typeName.equalsIgnoreCase(types[i])
                        || "PROCEDURE".equalsIgnoreCase(types[i]) && info.objectType == OBJECT_VIEW;
            }
            if (wanted) {
                found.add(info);
            }
        }
        TableInfo[] r = new TableInfo[found.size()];
        found.copyInto(r);
        return r;
    }

    /** The object of that name, matched without regard to case; system tables only when asked. */
    protected synchronized TableInfo findObject(String name, String charset, boolean includeSystem) {
        for (TableInfo info : objects) {
            if (!includeSystem && info.objectType == OBJECT_TABLE && (info.flags & 0x80000002) != 0) {
                continue;
            }
            if (info.decodeName(charset).equalsIgnoreCase(name)) {
                return info;
            }
        }
        return null;
    }

    /** The table definition of an object, read once and kept. */
    protected synchronized TablePage openTable(TableInfo info, boolean forUpdate, ChunkReader reader, String charset)
            throws SQLException {
        if (info.database == null || info.database.dirty) {
            int page = info.type & 0x00ffffff;
            TablePage table = new TablePage(this, page, readPage(page, reader));
            table.open(this, info, reader, charset);
            info.database = table;
            info.changed = false;
        }
        return info.database;
    }

    protected SystemTable getObjectsTable(ChunkReader reader, String charset) {
        return objectsTable;
    }

    protected synchronized SystemTable getQueriesTable(ChunkReader reader, String charset) throws SQLException {
        if (queriesTable == null) {
            queriesTable = readSystemTable("MSysQueries", reader);
        }
        return queriesTable;
    }

    protected synchronized SystemTable getRelationshipsTable(ChunkReader reader, String charset) throws SQLException {
        if (relationshipsTable == null) {
            relationshipsTable = readSystemTable("MSysRelationships", reader);
        }
        return relationshipsTable;
    }

    protected synchronized SystemTable getComplexColumnsTable(ChunkReader reader, String charset) throws SQLException {
        if (complexColumnsTable == null) {
            complexColumnsTable = readSystemTable("MSysComplexColumns", reader);
        }
        return complexColumnsTable;
    }

    /** A system table by name; one the file lacks reads as an empty table. */
    private SystemTable readSystemTable(String name, ChunkReader reader) throws SQLException {
        TableInfo info = findObject(name, charset, true);
        if (info == null) {
            return new SystemTable(new String[0], new ObjectArrayList());
        }
        return readSystemTable(openTable(info, false, reader, charset), reader);
    }

    /** Every live row of the table, its values in column order. */
    private SystemTable readSystemTable(TablePage table, ChunkReader reader) throws SQLException {
        String[] names = new String[table.columns.length];
        for (int c = 0; c < names.length; c++) {
            names[c] = table.columns[c].getName(charset);
        }
        ObjectArrayList rows = new ObjectArrayList();
        int p = TablePage.FIRST_PAGE;
        while ((p = table.ownedPageChain.findNextPage(p, this, reader)) != TablePage.LAST_PAGE) {
            DataPage page = table.getPage(p, reader);
            for (int r = 0; r < page.rowCount; r++) {
                byte[] bytes = page.getRow(r, this, reader);
                if (bytes == null) {
                    continue;
                }
                Object[] row = new Object[names.length];
                for (int c = 0; c < names.length; c++) {
                    row[c] = DataPage.readColumnValue(table.columns[c], bytes, 0, bytes.length, table, reader);
                }
                rows.add(row);
            }
        }
        return new SystemTable(names, rows);
    }

    // ---- column properties ----

    /**
     * Reads the column properties of a table's property blob (LvProp): the blob starts with "MR2"
     * (or "KKD" in Jet 3), then chunks of a 4-byte length and 2-byte kind. Kind 0x80 lists the
     * property names; kinds 0 and 1 hold the properties of the table or of one column, each a
     * 2-byte length, 1-byte flag, 1-byte data type, 2-byte name index, 2-byte value length and
     * the value. Required, AllowZeroLength and DefaultValue are applied to the columns.
     */
    protected void applyProperties(TablePage table, byte[] blob, String charset) {
        if (blob == null || blob.length < 4) {
            return;
        }
        boolean jet3 = blob[0] == 'K';
        ObjectArrayList names = new ObjectArrayList();
        int pos = 4;
        try {
            while (pos + 6 <= blob.length) {
                int chunkLength = NumberCodec.readInt(blob, pos, 4);
                int kind = NumberCodec.readInt(blob, pos + 4, 2);
                int end = pos + chunkLength;
                if (chunkLength < 6 || end > blob.length) {
                    return;
                }
                if (kind == 0x80) {
                    for (int p = pos + 6; p + 2 <= end; ) {
                        int len = NumberCodec.readInt(blob, p, 2);
                        names.add(propertyText(blob, p + 2, len, jet3, charset));
                        p += 2 + len;
                    }
                } else if (kind == 0 || kind == 1) {
                    int p = pos + 6;
                    int nameLength = NumberCodec.readInt(blob, p + 4, 2);
                    String owner = propertyText(blob, p + 6, nameLength, jet3, charset);
                    ColumnDef column = (ColumnDef) table.findColumnByName(owner, charset);
                    p += NumberCodec.readInt(blob, p, 4);
                    while (p + 8 <= end) {
                        int entryLength = NumberCodec.readInt(blob, p, 2);
                        int nameIndex = NumberCodec.readInt(blob, p + 4, 2);
                        int valueLength = NumberCodec.readInt(blob, p + 6, 2);
                        if (column != null && nameIndex < names.size()) {
                            applyProperty(column, (String) names.get(nameIndex), blob, p + 8, valueLength, jet3, charset);
                        }
                        if (entryLength <= 0) {
                            break;
                        }
                        p += entryLength;
                    }
                }
                pos = end;
            }
        } catch (RuntimeException e) {
            // a damaged blob leaves the columns with the properties read so far
        }
    }

    private static String propertyText(byte[] blob, int off, int len, boolean jet3, String charset) {
        byte[] b = ArrayCopier.copyOfRange(blob, off, len);
        return jet3 ? ValueConverter.decodeBytes(b, charset) : new String(b, StandardCharsets.UTF_16LE);
    }

    private static void applyProperty(ColumnDef column, String name, byte[] blob, int off, int len, boolean jet3,
            String charset) {
        if ("Required".equalsIgnoreCase(name) && len > 0) {
            column.required = blob[off] != 0;
            column.setNullable(column.required ? 0 : 1);
        } else if ("AllowZeroLength".equalsIgnoreCase(name) && len > 0) {
            column.allowZeroLength = blob[off] != 0;
        } else if ("DefaultValue".equalsIgnoreCase(name) && len > 0) {
            column.setObject(propertyText(blob, off, len, jet3, charset));
        }
    }

    /** A property blob naming the columns, with no properties set yet. */
    protected byte[] buildLvProp(ColumnDef[] columns, String charset) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write('M');
        out.write('R');
        out.write('2');
        out.write(0);
        return out.toByteArray();
    }

    /**
     * Packs the database into the file of another catalog: the pages are copied as they are, so
     * the copy holds the same tables and rows. Emptying the tables on the way (truncate) needs
     * the SQL statements this release doesn't hold.
     */
    protected void copyTo(com.dorlafen.concurrent.DataSource source, AccessDatabase target,
            com.dorlafen.concurrent.DataSource targetFile, com.dorlafen.concurrent.StoreConfig config, boolean truncate)
            throws SQLException {
        if (truncate) {
            throw ErrorUtil.create("Can't truncate " + source.getDisplayPath() + ": this driver release holds no SQL parser",
                    0x0A000);
        }
        ChunkReader from = fileHandle.getPageStore();
        ChunkReader to = target.fileHandle.getPageStore();
        long length = source.length();
        byte[] page = new byte[pageSize];
        for (long pos = 0; pos < length; pos += pageSize) {
            int n = from.read(pos, page, 0, pageSize);
            if (n <= 0) {
                break;
            }
            to.write(pos, page, 0, n);
        }
    }
}
