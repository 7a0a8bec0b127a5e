package com.valsalia.sql.dbf;

import com.valsalia.concurrent.DatabaseFile;
import com.valsalia.concurrent.FileAccess;
import com.valsalia.global.SQLState;
import com.valsalia.sql.ColumnAccessor;
import com.valsalia.sql.FieldDefinition;
import com.valsalia.sql.FileInfo;
import com.valsalia.util.ArrayObjectList;
import com.valsalia.util.ByteCodec;
import com.valsalia.util.CharArrays;
import com.valsalia.util.IntObjectMap;
import com.valsalia.util.ObjectIntHashtable;
import com.valsalia.util.ObjectList;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * An open DBF table file: its header and field descriptors, and the tables open in this VM.
 * Written from its callers DBFDriver.releaseAll, DbfMemoFile and DbfTable (openTable,
 * initialize, getFieldCount, getRecordLength, computeBufferPages, refreshRecordCount,
 * isDeletedFlag, charsetName) and, for new tables, DBFConnection and DbfTable (createTable); the
 * members that build column views and indexes come with the rest of the table engine. DbfTable
 * reads its fields' values through readColumnValue.
 */
class DbfTableFile {
    private static final Set<DbfTableFile> openTables = new LinkedHashSet<DbfTableFile>();

    /** Header bytes 0 to 31: table type, record count, header length, record length, flags. */
    private static final int HEADER_LENGTH = 32;

    /** Each field descriptor takes 32 bytes; the list ends with this byte. */
    private static final int FIELD_TERMINATOR = 0x0D;

    /** The charset that the header's code page mark (byte 29) names; null when it names none. */
    protected String charsetName = null;

    private final DatabaseFile file;

    private final int lockType;

    private final FileAccess access;

    private byte[] header = null;

    /** The field descriptors, as the column views (DbfIndexView) take them. */
    private NtxNodeState[] fields = new NtxNodeState[0];

    private int recordCount = 0;

    /** The open mode and wait of the table file, with which its memo file is opened. */
    private int mode;

    private int timeout;

    /** The memo file, opened at the first memo value read. */
    private DbfMemoFile memo = null;

    /** The open index files of the table (null when it has none) and their file extensions. */
    private DBFIndex index = null;

    private String[] extensions = DBFIndex.INDEX_EXTENSIONS;

    private boolean onlyForContinue;

    /** The index entries and their expressions by text, as DBFIndex collects them. */
    private final ObjectList indexExpressions = ObjectList.newArrayList(5);

    private final ObjectIntHashtable expressionIndex = new ObjectIntHashtable(5, true);

    /** Per index entry: its file, the entry, its key expression and FOR filter. */
    private final ArrayObjectList indexEntries = new ArrayObjectList(5);

    /** A table counts as open from its construction. */
    protected DbfTableFile(DatabaseFile file, int lockType, FileAccess access) {
        this.file = file;
        this.lockType = lockType;
        this.access = access;
        synchronized (openTables) {
            openTables.add(this);
        }
    }

    /**
     * Opens the table file in the given mode (0 to 3 read and write, others read only) under the
     * lock type, waiting at most timeout milliseconds for each access. The header is read by
     * initialize.
     */
    protected static DbfTableFile openTable(int lockType, DatabaseFile file, int mode, int timeout)
            throws SQLException {
        if (!DatabaseFile.isFile(file, lockType))
            throw SQLState.SQLException("Failed to open table " + file
                    + " because it doesn't exist.", 212992);
        DbfTableFile table = new DbfTableFile(file, lockType, DatabaseFile.openAccess(file, mode, lockType,
                timeout, 8192));
        table.mode = mode;
        table.timeout = timeout;
        return table;
    }

    /**
     * Reads the header and the field descriptors up to their terminator. Each descriptor gives
     * its field number (fileOffset), name bytes up to the first NUL (nodeBuffer), type letter
     * (entryCount), length (count), decimals (unique), offset in the record past the deleted
     * flag (pageOffset) and whether it is a hidden system field (headerDirty, flag bit 1).
     */
    protected void initialize(boolean register, int timeout) throws SQLException {
        byte[] bytes = new byte[HEADER_LENGTH];
        if (access.readFully(0, bytes) < HEADER_LENGTH)
            throw SQLState.SQLException("Failed to read the header of " + file
                    + " because the file is shorter than a DBF header.", 212992);
        header = bytes;
        recordCount = ByteCodec.readIntLE(header, 4, 4);
        charsetName = charsetOf(header[29] & 0xFF);
        int headerLength = ByteCodec.readIntLE(header, 8, 2);
        ArrayList<NtxNodeState> list = new ArrayList<NtxNodeState>();
        int recordOffset = 1;
        for (int offset = HEADER_LENGTH; offset + HEADER_LENGTH <= headerLength;
                offset += HEADER_LENGTH) {
            if (access.readByteAt(offset) == FIELD_TERMINATOR) break;
            byte[] descriptor = new byte[HEADER_LENGTH];
            access.readFully(offset, descriptor);
            int nameLength = 0;
            while (nameLength < 11 && descriptor[nameLength] != 0) nameLength++;
            NtxNodeState field = new NtxNodeState(list.size(), recordOffset);
            field.nodeBuffer = ByteCodec.subBytes(descriptor, 0, nameLength);
            field.entryCount = (char) (descriptor[11] & 0xFF);
            field.count = descriptor[16] & 0xFF;
            field.unique = descriptor[17] & 0xFF;
            field.headerDirty = (descriptor[18] & 0x01) != 0;
            recordOffset += field.count;
            list.add(field);
        }
        fields = list.toArray(new NtxNodeState[list.size()]);
    }

    /** Code page marks of byte 29 and the charsets they stand for. */
    private static String charsetOf(int codePageMark) {
        switch (codePageMark) {
        case 0x01: return "Cp437";
        case 0x02: return "Cp850";
        case 0x03: return "Cp1252";
        case 0x64: return "Cp852";
        case 0x65: return "Cp866";
        case 0x4D: return "GBK";
        case 0x4E: return "MS949";
        case 0x4F: return "Big5";
        case 0x7B: return "MS932";
        case 0xC8: return "Cp1250";
        case 0xC9: return "Cp1251";
        case 0xCA: return "Cp1254";
        case 0xCB: return "Cp1253";
        default: return null;
        }
    }

    /** A record whose first byte is '*' is deleted. */
    protected static boolean isDeletedFlag(byte flag) {
        return flag == '*';
    }

    /** The fields DbfTable makes columns of: all but the hidden system fields. */
    protected int getFieldCount() {
        int count = 0;
        for (int i = 0; i < fields.length; i++)
            if (!fields[i].headerDirty)
                count++;
        return count;
    }


    /** The length of one record, its deleted flag included (header bytes 10 and 11). */
    protected int getRecordLength() {
        return ByteCodec.readIntLE(header, 10, 2);
    }

    /** As many records as fill 8 KB, at least one. */
    protected int computeBufferPages() {
        return Math.max(1, 8192 / Math.max(1, getRecordLength()));
    }

    /**
     * Reads the record count again: from the header (bytes 4 to 7), or else from the file's
     * length past the header.
     */
    protected int refreshRecordCount(boolean fromHeader) throws SQLException {
        if (fromHeader) {
            access.readFully(0, header);
            recordCount = ByteCodec.readIntLE(header, 4, 4);
        } else {
            recordCount = (int) ((access.size() - ByteCodec.readIntLE(header, 8, 2))
                    / getRecordLength());
        }
        return recordCount;
    }

    /** The record count last read. */
    protected int getRecordCount() {
        return recordCount;
    }

    /**
     * Reads record row (1-based) into buffer at offset, the record length past the header; the
     * record count is the one last read.
     */
    protected boolean readRecord(int row, byte[] buffer, int offset) throws SQLException {
        if (row < 1 || row > recordCount)
            return false;
        int length = getRecordLength();
        long position = ByteCodec.readIntLE(header, 8, 2) + (long) (row - 1) * length;
        return access.readAt(position, buffer, offset, length) == length;
    }

    /**
     * The column view of field number field for the table's column slot slot, its values read
     * through handler; its SQL type is the one its type letter gives (a 'B' field is a double).
     */
    protected DbfIndexView createColumnView(FileInfo owner, int field, ColumnAccessor handler, int slot,
            String charsetName) throws SQLException {
        NtxNodeState source = fields[field];
        source.keyType = DbfIndexView.toJdbcType(source.entryCount, false);
        DbfIndexView column = new DbfIndexView(owner, source, slot, charsetName);
        column.setHandler(handler);
        return column;
    }

    /**
     * Takes the extensions of the table's index files and whether only headers are checked;
     * the files, those DbfTable.collectIndexes finds beside the table, open when an index is
     * first asked for (a catalog table opened while they are collected opens none).
     */
    protected void ensureIndex(String[] extensions, boolean onlyForContinue, int timeout) {
        if (extensions != null)
            this.extensions = extensions;
        this.onlyForContinue = onlyForContinue;
    }

    /** The table's open index files, opened under the extensions when they are not yet. */
    protected DBFIndex getIndex(String[] extensions, int fileMode) throws SQLException {
        if (extensions != null)
            this.extensions = extensions;
        if (index == null)
            index = DBFIndex.create(this, indexExpressions, expressionIndex, onlyForContinue, this.extensions,
                    mode, lockType, timeout, charsetName);
        return index;
    }

    /** Records an index entry's key expression and FOR filter, as DBFIndex loads or creates it. */
    protected void registerIndexExpr(String indexFile, DbfIndexNode entry, Object expression, Object filter) {
        indexEntries.add(new Object[] {indexFile, entry, expression, filter});
    }

    /** Opens the table's index files again with files added to them. */
    protected void attachIndexes(DatabaseFile[] files, String[] extensions, int userMode, int fileMode)
            throws SQLException {
        DatabaseFile[] all = files;
        if (index != null && index.indexFiles != null) {
            all = new DatabaseFile[index.indexFiles.length + files.length];
            System.arraycopy(index.indexFiles, 0, all, 0, index.indexFiles.length);
            System.arraycopy(files, 0, all, index.indexFiles.length, files.length);
        }
        closeIndex();
        if (extensions != null)
            this.extensions = extensions;
        index = new DBFIndex(this, indexExpressions, expressionIndex, all, this.extensions, userMode, fileMode,
                timeout, charsetName);
    }

    private void closeIndex() throws SQLException {
        if (index != null)
            index.close();
        index = null;
        indexExpressions.clear();
        expressionIndex.clear();
        indexEntries.clear();
    }

    /** REINDEX of the named index files (all when none is named); returns how many are rebuilt. */
    protected int rebuildTable(String tableName, String path, String[] indexNames, byte[] buffer,
            int bufferPages, int flags, String charsetName) throws SQLException {
        ObjectList names = null;
        if (indexNames != null) {
            names = ObjectList.newArrayList(indexNames.length);
            for (int i = 0; i < indexNames.length; i++)
                names.add(indexNames[i]);
        }
        return DBFIndex.reindex(this, tableName, names, extensions, 0, mode, lockType,
                charsetName != null ? charsetName : this.charsetName);
    }

    /** The rows of getIndexInfo (3) or of the index keys (4) over the table's index files. */
    protected ArrayObjectList fetchIndexRows(int infoType) throws SQLException {
        getIndex(null, lockType);
        return index == null ? new ArrayObjectList(0) : index.getIndexInfo(infoType);
    }

    /**
     * ALTER TABLE of the columns: DROP (61, names), RENAME COLUMN (101, old and new names), MODIFY
     * (103) and ADD (99) column definitions; the new name of the table (63) is its caller's. The
     * rows are copied into a new table of those columns, whose files then take the place of the
     * table's, which is read again. Returns the number of rows copied, 0 when no column changes,
     * and -1 when no column is left (the caller drops the table).
     */
    protected int alterTable(IntObjectMap alterInfo, short autoIncrement, int timeout, int openMode,
            String defaultCharset) throws SQLException {
        String charset = charsetName != null ? charsetName : defaultCharset;
        ArrayObjectList columns = new ArrayObjectList(fields.length + 4);
        ArrayObjectList sources = new ArrayObjectList(fields.length + 4);
        for (int i = 0; i < fields.length; i++) {
            if (fields[i].headerDirty)
                continue;
            columns.add(new FieldDefinition(new String(fields[i].nodeBuffer, java.nio.charset.StandardCharsets.ISO_8859_1),
                    DbfIndexView.toJdbcType(fields[i].entryCount, false), fields[i].count, fields[i].unique,
                    String.valueOf(fields[i].entryCount)));
            sources.add(fields[i]);
        }
        boolean changed = false;
        ObjectList list = (ObjectList) alterInfo.get(61);
        for (int j = 0; list != null && j < list.size(); j++) {
            int at = columnAt(columns, list.get(j).toString());
            columns.removeAt(at);
            sources.removeAt(at);
            changed = true;
        }
        list = (ObjectList) alterInfo.get(101);
        for (int j = 0; list != null && j < list.size(); j++) {
            String[] names = (String[]) list.get(j);
            FieldDefinition old = (FieldDefinition) columns.get(columnAt(columns, names[0]));
            columns.set(columnAt(columns, names[0]),
                    new FieldDefinition(names[1], old.sqlType, old.precision, old.scale, old.typeName));
            changed = true;
        }
        list = (ObjectList) alterInfo.get(103);
        for (int j = 0; list != null && j < list.size(); j++) {
            FieldDefinition column = (FieldDefinition) list.get(j);
            columns.set(columnAt(columns, column.name), column);
            changed = true;
        }
        list = (ObjectList) alterInfo.get(99);
        for (int j = 0; list != null && j < list.size(); j++) {
            columns.add(list.get(j));
            sources.add(null);
            changed = true;
        }
        if (!changed)
            return 0;
        if (columns.size() == 0)
            return -1;
        DatabaseFile temp = new DatabaseFile(file.getFile().getParentFile(), "_" + file.getBaseName(),
                file.getExtension(), true);
        createTable(false, temp, columns, (short) (header[0] & 0xFF), (short) 64, false, lockType, timeout, charset);
        int count = refreshRecordCount(true);
        DbfTableFile target = openTable(lockType, temp, 0, timeout);
        boolean copied = false;
        try {
            target.initialize(true, timeout);
            byte[] record = new byte[getRecordLength()];
            byte[] copy = new byte[target.getRecordLength()];
            for (int row = 1; row <= count; row++) {
                readRecord(row, record, 0);
                java.util.Arrays.fill(copy, (byte) ' ');
                copy[0] = record[0];
                for (int j = 0; j < columns.size(); j++) {
                    NtxNodeState source = (NtxNodeState) sources.get(j);
                    Object value = source == null ? ((FieldDefinition) columns.get(j)).defaultValue
                            : readColumnValue(record, 0, source, 0, charset);
                    target.writeColumnValue(copy, 0, target.fields[j], value, charset);
                }
                target.appendRecord(copy, 0);
            }
            copied = true;
        } finally {
            try {
                target.close();
            } finally {
                if (!copied)
                    deleteTableFiles(temp);
            }
        }
        closeIndex();
        if (memo != null)
            memo.close();
        memo = null;
        try {
            byte[] bytes = java.nio.file.Files.readAllBytes(temp.getFile().toPath());
            access.writeAt(0, bytes, 0, bytes.length);
            access.truncate(bytes.length);
            DatabaseFile.delete(temp);
            for (String extension : new String[] {"FPT", "DBT"}) {
                DatabaseFile tempMemo = temp.deriveExtension(extension, true);
                if (tempMemo.getFile().exists()) {
                    java.nio.file.Files.copy(tempMemo.getFile().toPath(),
                            file.deriveExtension(extension, true).getFile().toPath(),
                            java.nio.file.StandardCopyOption.REPLACE_EXISTING);
                    DatabaseFile.delete(tempMemo);
                }
            }
        } catch (java.io.IOException e) {
            throw SQLState.SQLException("Failed to alter table " + file + ": " + e.getMessage(), 212992);
        }
        initialize(true, timeout);
        return count;
    }

    /** Removes a table file and the memo files beside it. */
    private static void deleteTableFiles(DatabaseFile table) throws SQLException {
        table.getFile().delete();
        for (String extension : new String[] {"FPT", "DBT"})
            table.deriveExtension(extension, true).getFile().delete();
    }

    /** The position of the column named name, letter case ignored. */
    private static int columnAt(ArrayObjectList columns, String name) throws SQLException {
        for (int i = 0; i < columns.size(); i++)
            if (((FieldDefinition) columns.get(i)).name.equalsIgnoreCase(name))
                return i;
        throw SQLState.SQLException("Column " + name + " isn't in the table.", 213249);
    }

    /**
     * PACK of the table: the records not marked deleted move up in their order, the header's
     * record count (bytes 4 to 7) becomes theirs and the file ends after them with the end mark
     * (0x1A). Returns the number of records removed.
     */
    protected int rewriteTable(String tableName, String charsetName) throws SQLException {
        int count = refreshRecordCount(true);
        int length = getRecordLength();
        long start = ByteCodec.readIntLE(header, 8, 2);
        byte[] record = new byte[length];
        int kept = 0;
        for (int row = 0; row < count; row++) {
            if (access.readAt(start + (long) row * length, record, 0, length) != length)
                throw SQLState.SQLException("Failed to pack " + tableName + " because record "
                        + (row + 1) + " can't be read.", 212992);
            if (isDeletedFlag(record[0]))
                continue;
            if (kept < row)
                access.writeAt(start + (long) kept * length, record, 0, length);
            kept++;
        }
        access.writeAt(4, ByteCodec.intToBytesLE(kept), 0, 4);
        access.writeByteAt(start + (long) kept * length, 0x1A);
        access.truncate(start + (long) kept * length + 1);
        refreshRecordCount(true);
        return count - kept;
    }

    /** Writes the deleted flag ('*' or a blank), the first byte of record row (1-based). */
    protected void writeDeletedFlag(int row, byte flag) throws SQLException {
        access.writeByteAt(ByteCodec.readIntLE(header, 8, 2) + (long) (row - 1) * getRecordLength(),
                flag);
    }

    /** Releases the table file: in this release FileAccess.flush writes the buffer out and closes. */
    protected void close() throws SQLException {
        synchronized (openTables) {
            openTables.remove(this);
        }
        closeIndex();
        if (memo != null)
            memo.close();
        access.flush();
    }

    /**
     * Reopens the table file, and its memo file when it is open, in the given mode (0 to 3 read
     * and write, others read only), as DbfMemoFile.setMode does; a memo file opened later takes it.
     */
    protected void setAccessMode(int mode) throws SQLException {
        access.allocate(mode);
        if (memo != null)
            memo.setMode(mode);
        this.mode = mode;
    }

    /**
     * Releases the handle DbfTable's alter and drop paths open with lock mode 1 (lowered to 0): its
     * files are closed, so they are no longer held open when they are renamed or removed.
     */
    protected void releaseLock(int mode, int remainingMode) throws SQLException {
        close();
    }

    /**
     * Moves the table's files from the lock mode from to the mode to, as the reindex and pack
     * paths narrow it to 0 for a rewrite and widen it back: they are reopened in it as
     * setAccessMode does.
     */
    protected void acquireLockRange(int from, int to) throws SQLException {
        if (from != to)
            setAccessMode(to);
    }

    /**
     * The lock type of a lockType property value, numbered as the family's DBF drivers do:
     * DBASEIII 1, FOXBASE 2, CLIPPER 4, VFP or FOXPRO 8, and 256 (no Xbase lock) for none or
     * another value, or when the files are reached through a server's socket, whose own locks hold.
     */
    protected static int dbfVersionOf(String name, boolean remote) {
        if (remote || name == null)
            return 256;
        if (name.equalsIgnoreCase("DBASEIII"))
            return 1;
        if (name.equalsIgnoreCase("FOXBASE"))
            return 2;
        if (name.equalsIgnoreCase("CLIPPER"))
            return 4;
        if (name.equalsIgnoreCase("VFP") || name.equalsIgnoreCase("FOXPRO"))
            return 8;
        return 256;
    }

    /** 2 for a database container (header byte 28, bit 4), whose memo is a DCT and index a DCX. */
    protected int getTableFlags() {
        return header != null && (header[28] & 0x04) != 0 ? 2 : 0;
    }

    protected DatabaseFile getTableFile() {
        return file;
    }

    protected DatabaseFile getFile() {
        return file;
    }

    /** The open table file, whose header DBFIndex reads and marks (bytes 0 and 28). */
    protected FileAccess getDataFile() {
        return access;
    }

    /** The lock type the table's files are opened with. */
    protected int getOpenMode() {
        return lockType;
    }

    /** Closes every open table; one that fails to close does not keep the others open. */
    protected static final void closeAllTables() {
        ArrayList<DbfTableFile> tables;
        synchronized (openTables) {
            tables = new ArrayList<DbfTableFile>(openTables);
            openTables.clear();
        }
        for (DbfTableFile table : tables) {
            try {
                table.close();
            } catch (SQLException e) {
            }
        }
    }

    /**
     * Writes a new, empty table: the header (version, date of the last update, no records, header
     * and record length, code page mark), one 32-byte descriptor a column, the terminator, the
     * 263-byte backlink of a Visual FoxPro table (versions 0x30 to 0x32) and the end-of-file mark;
     * and an empty memo file when a column is a memo. A column's SQL type takes the field type the
     * driver's type info names for it (DBFConnection.getTypeInfo). An existing table counts 0 when
     * allowExisting is set and is an error otherwise; a new table counts 1. The 48-byte descriptors
     * of the DB2K format are not written.
     */
    protected static int createTable(boolean allowExisting, DatabaseFile file, ObjectList columns,
            short version, short memoBlockSize, boolean db2kFormat, int lockType, int timeout,
            String charsetName) throws SQLException {
        if (DatabaseFile.exists(file, lockType)) {
            if (allowExisting)
                return 0;
            throw SQLState.SQLException("Failed to create table " + file
                    + " because it exists already.", 212992);
        }
        if (db2kFormat)
            throw SQLState.SQLException("Failed to create table " + file
                    + ": the DB2K table format is not written by this release.", 212992);
        boolean foxPro = version >= 0x30 && version <= 0x32;
        int count = columns.size();
        byte[] header = new byte[HEADER_LENGTH * (count + 1) + 1 + (foxPro ? 263 : 0)];
        int recordLength = 1;
        boolean memo = false;
        for (int i = 0; i < count; i++) {
            FieldDefinition column = (FieldDefinition) columns.get(i);
            char type;
            int length, decimals = 0;
            switch (column.sqlType) {
            case -7: case 16: type = 'L'; length = 1; break;
            case -4: case -3: case -2: case 2000: case 2004: type = 'G'; length = foxPro ? 4 : 10; break;
            case -1: case 2005: type = 'M'; length = foxPro ? 4 : 10; break;
            case 1: case 12: type = 'C'; length = column.precision > 0 ? Math.min(column.precision, 254) : 254; break;
            case 6: case 7: case 8: type = 'B'; length = 8; decimals = column.scale; break;
            case -5: case 2: case 3:
                type = column.sqlType == 3 ? 'F' : 'N';
                length = column.precision > 0 ? Math.min(column.precision, 20) : 18;
                decimals = column.scale;
                break;
            case 1111: type = 'Y'; length = 8; decimals = 4; break;
            case -6: case 4: case 5: type = 'I'; length = 4; break;
            case 91: type = 'D'; length = 8; break;
            case 92: case 93: type = 'T'; length = 8; break;
            default:
                throw SQLState.SQLException("Failed to create table " + file + " because column "
                        + column.name + " has an unsupported SQL type " + column.sqlType + ".", 212992);
            }
            memo |= type == 'M' || type == 'G';
            int offset = HEADER_LENGTH * (i + 1);
            byte[] name = CharArrays.getBytes(column.name, charsetName);
            System.arraycopy(name, 0, header, offset, Math.min(name.length, 10));
            header[offset + 11] = (byte) type;
            ByteCodec.writeIntLE(recordLength, header, offset + 12, 4);
            header[offset + 16] = (byte) length;
            header[offset + 17] = (byte) decimals;
            recordLength += length;
        }
        header[HEADER_LENGTH * (count + 1)] = FIELD_TERMINATOR;
        // A memo marks a FoxPro table in the flags byte (bit 1) and a dBASE table in bit 7 of its
        // version (0x03 becomes 0x83).
        header[0] = (byte) (memo && !foxPro ? version | 0x80 : version);
        java.util.Calendar now = java.util.Calendar.getInstance();
        header[1] = (byte) (now.get(java.util.Calendar.YEAR) - 1900);
        header[2] = (byte) (now.get(java.util.Calendar.MONTH) + 1);
        header[3] = (byte) now.get(java.util.Calendar.DAY_OF_MONTH);
        ByteCodec.writeIntLE(header.length, header, 8, 2);
        ByteCodec.writeIntLE(recordLength, header, 10, 2);
        if (memo && foxPro)
            header[28] = 0x02;
        for (int mark = 1; charsetName != null && mark < 256; mark++)
            if (charsetName.equalsIgnoreCase(charsetOf(mark)))
                header[29] = (byte) mark;
        // As the memo file's close does, flush writes the buffer out and releases the file.
        FileAccess access = DatabaseFile.openAccess(file, 0, lockType, timeout, 8192);
        access.writeFully(0, header);
        access.writeFully(header.length, new byte[] {0x1A});
        access.flush();
        if (memo)
            DbfMemoFile.createMemoFile(null, file.deriveExtension(foxPro ? "FPT" : "DBT", true),
                    (short) (header[0] & 0xFF), memoBlockSize, lockType, timeout);
        return 1;
    }

    /**
     * The value of a field of the record that starts at recordOffset of buffer, by the field's type
     * letter: text without its trailing blanks (an index key, operation 602, keeps them), numbers,
     * integers, doubles, currency, dates, date-times (a Julian day and the milliseconds of the local
     * day) and logicals; a blank field is null. A memo field holds the block of its value in the
     * memo file (4 bytes in a Visual FoxPro table, else 10 digits): text for 'M', bytes otherwise.
     */
    protected Object readColumnValue(byte[] buffer, int recordOffset, NtxNodeState field,
            int operation, String charsetName) throws SQLException {
        int start = recordOffset + field.pageOffset;
        int length = field.count;
        switch (field.entryCount) {
        case 'C':
            if (operation != 602)
                while (length > 0 && (buffer[start + length - 1] == ' ' || buffer[start + length - 1] == 0))
                    length--;
            return CharArrays.decodeBytes(buffer, start, length, charsetName);
        case 'N':
        case 'F': {
            String text = new String(buffer, start, length, java.nio.charset.StandardCharsets.ISO_8859_1).trim();
            try {
                return text.length() == 0 ? null : new java.math.BigDecimal(text);
            } catch (NumberFormatException e) {
                throw SQLState.SQLException("Invalid numeric value " + text + " in " + file + ".", 212992);
            }
        }
        case 'I':
        case '+':
            return Integer.valueOf(ByteCodec.readIntLE(buffer, start, 4));
        case 'B':
            return Double.valueOf(Double.longBitsToDouble(ByteCodec.readLongLE(buffer, start, 8)));
        case 'Y':
            return new com.valsalia.sql.Money(ByteCodec.readLongLE(buffer, start, 8));
        case 'D': {
            String text = new String(buffer, start, length, java.nio.charset.StandardCharsets.ISO_8859_1).trim();
            return text.length() < 8 ? null : java.sql.Date.valueOf(text.substring(0, 4) + "-"
                    + text.substring(4, 6) + "-" + text.substring(6, 8));
        }
        case 'T': {
            int day = ByteCodec.readIntLE(buffer, start, 4);
            if (day == 0)
                return null;
            // Julian day 2440588 is 1970-01-01.
            long local = (day - 2440588L) * 86400000L + ByteCodec.readIntLE(buffer, start + 4, 4);
            return new java.sql.Timestamp(local - java.util.TimeZone.getDefault().getOffset(local));
        }
        case 'L':
            switch (buffer[start]) {
            case 'T': case 't': case 'Y': case 'y': return Boolean.TRUE;
            case 'F': case 'f': case 'N': case 'n': return Boolean.FALSE;
            default: return null;
            }
        default: {
            int block;
            if (length == 4) {
                block = ByteCodec.readIntLE(buffer, start, 4);
            } else {
                String text = new String(buffer, start, length, java.nio.charset.StandardCharsets.ISO_8859_1).trim();
                block = text.length() == 0 ? 0 : Integer.parseInt(text);
            }
            byte[] data = block <= 0 ? null : memoFile().readBlock(block);
            if (data == null || field.entryCount != 'M')
                return data;
            return CharArrays.decodeBytes(data, 0, data.length, charsetName);
        }
        }
    }

    /**
     * Writes value into field of the record at recordOffset of buffer, as readColumnValue reads
     * it back: null blanks the field (a memo field keeps no block); text is padded with blanks,
     * numbers are right-aligned with the field's decimals, memo values go to a new block of the
     * memo file.
     */
    protected void writeColumnValue(byte[] buffer, int recordOffset, NtxNodeState field, Object value,
            String charsetName) throws SQLException {
        int start = recordOffset + field.pageOffset;
        int length = field.count;
        byte[] bytes;
        char type = field.entryCount;
        boolean binary = type == 'I' || type == '+' || type == 'B' || type == 'Y' || type == 'T'
                || (length == 4 && "MGPW".indexOf(type) >= 0);
        java.util.Arrays.fill(buffer, start, start + length, binary ? 0 : (byte) ' ');
        if (value == null)
            return;
        try {
            switch (type) {
            case 'C':
                bytes = value.toString().getBytes(charsetName == null ? "ISO-8859-1" : charsetName);
                System.arraycopy(bytes, 0, buffer, start, Math.min(bytes.length, length));
                return;
            case 'N':
            case 'F': {
                String text = new java.math.BigDecimal(value.toString().trim())
                        .setScale(field.unique, java.math.RoundingMode.HALF_UP).toPlainString();
                if (text.length() > length)
                    throw SQLState.SQLException("Value " + value + " is too long for a numeric field of "
                            + length + " in " + file + ".", 212992);
                bytes = text.getBytes("ISO-8859-1");
                System.arraycopy(bytes, 0, buffer, start + length - bytes.length, bytes.length);
                return;
            }
            case 'I':
            case '+':
                System.arraycopy(ByteCodec.intToBytesLE(((Number) value).intValue()), 0, buffer, start, 4);
                return;
            case 'B':
                System.arraycopy(ByteCodec.longToBytesLE(Double.doubleToLongBits(((Number) value).doubleValue())),
                        0, buffer, start, 8);
                return;
            case 'Y':
                System.arraycopy(ByteCodec.longToBytesLE(value instanceof com.valsalia.sql.Money
                        ? ((com.valsalia.sql.Money) value).getValue()
                        : new java.math.BigDecimal(value.toString()).movePointRight(4).longValue()), 0, buffer, start, 8);
                return;
            case 'D': {
                String text = value instanceof java.util.Date
                        ? new java.text.SimpleDateFormat("yyyyMMdd").format((java.util.Date) value)
                        : value.toString().replace("-", "");
                System.arraycopy(text.getBytes("ISO-8859-1"), 0, buffer, start, Math.min(8, text.length()));
                return;
            }
            case 'T': {
                long time = value instanceof java.util.Date ? ((java.util.Date) value).getTime()
                        : java.sql.Timestamp.valueOf(value.toString()).getTime();
                long local = time + java.util.TimeZone.getDefault().getOffset(time);
                System.arraycopy(ByteCodec.intToBytesLE((int) Math.floorDiv(local, 86400000L) + 2440588), 0,
                        buffer, start, 4);
                System.arraycopy(ByteCodec.intToBytesLE((int) Math.floorMod(local, 86400000L)), 0, buffer,
                        start + 4, 4);
                return;
            }
            case 'L':
                buffer[start] = (byte) (Boolean.TRUE.equals(value) || "TtYy".indexOf(value.toString().charAt(0)) >= 0
                        ? 'T' : 'F');
                return;
            default: {
                bytes = value instanceof byte[] ? (byte[]) value
                        : value.toString().getBytes(charsetName == null ? "ISO-8859-1" : charsetName);
                int block = memoFile().appendMemo(type, bytes);
                if (length == 4) {
                    System.arraycopy(ByteCodec.intToBytesLE(block), 0, buffer, start, 4);
                } else {
                    String text = String.valueOf(block);
                    System.arraycopy(text.getBytes("ISO-8859-1"), 0, buffer, start + length - text.length(),
                            text.length());
                }
            }
            }
        } catch (java.io.UnsupportedEncodingException | NumberFormatException | ClassCastException e) {
            throw SQLState.SQLException("Can't write " + value + " into field "
                    + new String(field.nodeBuffer) + " of " + file + ": " + e.getMessage(), 212992);
        }
    }

    /** Writes the record at offset of buffer as record row (1-based). */
    protected void writeRecord(int row, byte[] buffer, int offset) throws SQLException {
        int length = getRecordLength();
        access.writeAt(ByteCodec.readIntLE(header, 8, 2) + (long) (row - 1) * length, buffer, offset, length);
    }

    /**
     * Appends the record at offset of buffer after the last one, with the end mark after it, and
     * counts it in the header; returns its row number.
     */
    protected int appendRecord(byte[] buffer, int offset) throws SQLException {
        int row = refreshRecordCount(true) + 1;
        writeRecord(row, buffer, offset);
        access.writeByteAt(ByteCodec.readIntLE(header, 8, 2) + (long) row * getRecordLength(), 0x1A);
        access.writeAt(4, ByteCodec.intToBytesLE(row), 0, 4);
        return refreshRecordCount(true);
    }

    /** The memo file DbfMemoFile.openMemoFile finds beside the table: FPT (1), DBT (2) or DCT (3). */
    private DbfMemoFile memoFile() throws SQLException {
        if (memo == null) {
            DatabaseFile file = DbfMemoFile.openMemoFile(this, 0);
            String extension = file.getExtension();
            int type = "DCT".equalsIgnoreCase(extension) ? 3 : "DBT".equalsIgnoreCase(extension) ? 2 : 1;
            memo = new DbfMemoFile(header[0] & 0xFF, file, type, mode, lockType, timeout);
        }
        return memo;
    }
}
