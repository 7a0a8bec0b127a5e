package com.valsalia.sql.cobol;

import com.valsalia.concurrent.Environment;
import com.valsalia.concurrent.FileHandle;
import com.valsalia.concurrent.OpenOptions;
import com.valsalia.concurrent.PageCacheFactory;
import com.valsalia.global.ErrorFactory;
import com.valsalia.global.ParseList;
import com.valsalia.concurrent.PageCache;
import com.valsalia.global.ByteUtil;
import com.valsalia.global.ByteWriter;
import com.valsalia.msg.MessageBundle;
import com.valsalia.sql.RecordBuffer;

import java.sql.SQLException;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * An open Cobol table. This part of the class holds what the driver and the table creation call
 * on it: the cache of table paths that are open or being created, shared by every connection.
 */
class CobolTable {

    /** The name (with extension) the table was opened under. */
    final String name;

    /** The file the table was opened on. */
    FileHandle handle;

    /** The record layout of the table. */
    final CobolRecordLayout layout;

    /** The file type, the sub-file's index, and the access and lock modes it was opened with. */
    final int type, subFileIndex, lockMode;
    int accessMode;

    /** The settings it was opened with, which its cursors take where they have none. */
    final Object settings;

    CobolTable(String name, FileHandle file, CobolRecordLayout layout, int type, int subFileIndex,
            int accessMode, int lockMode, Object settings) {
        this.name = name;
        this.handle = file;
        this.layout = layout;
        this.type = type;
        this.subFileIndex = subFileIndex;
        this.accessMode = accessMode;
        this.lockMode = lockMode;
        this.settings = settings;
    }

    /**
     * Raises the access the table is open with to mode (3 to write), and its data file's write
     * mode with it; a lower mode leaves both as they are.
     */
    void upgradeAccess(int mode) {
        if (mode <= accessMode)
            return;
        accessMode = mode;
        if (dataFile != null)
            dataFile.setWriteMode(mode);
    }

    Object getSettings() {
        return settings;
    }

    /** The number of the table's columns: its layout's flat (elementary) items. */
    int getFieldCount() {
        return layout.flatColumns.length;
    }

    /** The highest place of a column (AbstractIndex sizes its record cursor one past it). */
    int getMaxFieldIndex() {
        return getFieldCount() - 1;
    }

    /** The column at that place among the table's columns. */
    CobolItem findColumn(int column) {
        return layout.flatColumns[column];
    }

    /**
     * The place of the column that starts at that byte of the record and has that length, or -1.
     * An item's offset is counted from its group (precision2), so its groups' offsets are added.
     */
    int locateColumn(int offset, int length) {
        for (int i = 0; i < layout.flatColumns.length; i++) {
            CobolItem item = layout.flatColumns[i];
            if (recordOffset(item) == offset && item.getLength() == length)
                return i;
        }
        return -1;
    }

    /** The byte an item starts at in the record: its offset and its groups' offsets added. */
    static int recordOffset(CobolItem item) {
        int start = 0;
        for (CobolItem node = item; node != null; node = node.parent)
            start += node.precision2;
        return start;
    }

    /**
     * The column at that place, bound to the record that buffer holds (as an index's key columns
     * are bound to read each record's key).
     */
    CobolColumn resolveColumn(RecordBuffer buffer, int index, MessageBundle messages, int column,
            String timeZone) {
        return new CobolColumn(buffer, index, messages, column, findColumn(column), timeZone);
    }

    /** The time zone the table's date columns are read in; null for the default one. */
    String getColumnOptions() {
        return null;
    }

    /** The locale of the messages about the table's columns. */
    Locale getMessageSource() {
        return Locale.getDefault();
    }

    /** The place of that item among the table's columns, or -1. */
    int indexOfColumn(CobolItem item) {
        for (int i = 0; i < layout.flatColumns.length; i++)
            if (layout.flatColumns[i] == item)
                return i;
        return -1;
    }

    FileHandle getHandle() {
        return handle;
    }

    /**
     * The extension of the table's index file, as TableInfo and CobolTable2 name index files by it;
     * the first of TableInfo's index suffixes ("IDX") where the table has none yet.
     */
    String getIndexSuffix() {
        return layout.indexFile != null ? layout.indexFile.getKind() : "IDX";
    }

    /** The table's data file; an AcuCobol index writes its root positions into its header. */
    PageCache dataFile;

    /** The RM/COBOL file of the table, whose indexed fields give its indexes; null for others. */
    RmCobolFile indexInfo;

    /** The AcuCobol header of the table's data file; null where the file is of another kind. */
    AcuCobolReader appendState;

    /** The table's index files and their indexes; null until loadIndexes, or where it has none. */
    TableInfo indexHandler;

    /**
     * Opens the table on its data file, with its layout from the connection's cache or its
     * description file (IndexResolver), under the lock size and access it is opened with.
     */
    static CobolTable openTable(int lockSize, FileHandle file, CobolConnection connection, int accessMode,
            Environment env) throws SQLException {
        Object table = new IndexResolver().resolve(file.getName(), lockSize, new Object[] {file, connection},
                accessMode, new OpenOptions(env, accessMode, 0, null), null);
        if (table == null)
            throw ErrorFactory.create("Failed to open table " + file + " because it doesn't exist.", 212992);
        return (CobolTable) table;
    }

    /** The character set of the table's files, as the connection that loaded it gives it. */
    String encoding;

    /** The values of a record's columns, each decoded from its bytes in the record. */
    Object[] readRow(byte[] record) throws SQLException {
        Object[] values = new Object[getFieldCount()];
        for (int i = 0; i < values.length; i++) {
            CobolItem item = findColumn(i);
            values[i] = CobolItem.decodeItem(record, recordOffset(item), item.getLength(), item, 0, encoding);
        }
        return values;
    }

    /**
     * The pointers of an AcuCobol table's records in its primary key's order: the first key's index
     * walked with no bounds (its pages' readFields). Other data files stop here.
     */
    ParseList listPointers() throws SQLException {
        if (appendState == null || indexHandler == null || indexHandler.keys.length == 0)
            throw ErrorFactory.create("Failed to read the rows of " + handle + ": this release holds no walk over a data file's records.", 40960);
        final ParseList pointers = new ParseList();
        indexHandler.keys[0].getLock().readFields(new com.valsalia.base.RecordWriter() {
            public void write(byte[] pointer) {
                pointers.add(pointer);
            }
        }, new com.valsalia.sql.WholeKeyCondition(0, null, null), null);
        return pointers;
    }

    /** The AcuCobol record at that pointer, read (readRecordLength) and decompressed (readRecord). */
    byte[] readRecord(byte[] pointer) throws SQLException {
        int position = (int) decodePointer(pointer);
        byte[] buf = new byte[2 * appendState.recordSize + 16];
        appendState.readRecordLength(dataFile, position, buf);
        int length = appendState.readRecord(position, buf, 2, ByteUtil.getNumber(buf, 0, 2), dataFile);
        return java.util.Arrays.copyOfRange(buf, 2, 2 + length);
    }

    /** The records of an AcuCobol table in its primary key's order (listPointers, readRecord). */
    ParseList listRecords() throws SQLException {
        ParseList pointers = listPointers(), records = new ParseList();
        for (int i = 0; i < pointers.size(); i++)
            records.add(readRecord((byte[]) pointers.get(i)));
        return records;
    }

    /**
     * Appends a record to an AcuCobol data file: compressed (decodeRecord), written after its
     * length with its trailing bytes zero (writeCompressedData), keyed in every index
     * (TableInfo.updateRecord) and counted in the header (written by the caller).
     */
    void appendRecord(byte[] row) throws SQLException {
        upgradeAccess(3);
        ByteWriter packed = new ByteWriter(row.length);
        appendState.decodeRecord(packed, row, 0, row.length);
        byte[] record = new byte[packed.size() + (appendState.hasSpecialKey ? 8 : 4)];
        ByteUtil.putNumber(packed.size(), record, 0, 2);
        System.arraycopy(packed.getBuffer(), 0, record, 2, packed.size());
        long position = appendState.writeCompressedData(dataFile, record, 0, record.length);
        indexHandler.updateRecord(encodePointer(position), row, 0, 1, encoding);
        appendState.recordCount++;
        appendState.lastRecordId = appendState.nextId++;
    }

    /** Opens the data file and reads its header: AcuCobol (appendState), else RM/COBOL (indexInfo). */
    void loadTable(int accessMode, Environment env) throws SQLException {
        if (dataFile != null)
            return;
        encoding = env.encoding;
        dataFile = PageCacheFactory.open(handle, accessMode, 4096, env);
        appendState = AcuCobolReader.open(dataFile);
        if (appendState == null)
            indexInfo = RmCobolFile.open(dataFile);
    }

    /**
     * Opens the table's indexes: those its data file holds (an AcuCobol file of type 3, an RM/COBOL
     * file), else its index file (the layout's, else the one beside it with the table's index suffix).
     */
    void loadIndexes(boolean create, Environment env) throws SQLException {
        if (indexHandler != null)
            return;
        FileHandle index = appendState != null && appendState.fileType == 3 || indexInfo != null ? handle
                : layout.indexFile != null ? layout.indexFile : handle.sibling(getIndexSuffix());
        if (index.isFile())
            indexHandler = new TableInfo(this, new FileHandle[] {index}, accessMode, 0, env);
    }

    /** The index rows of that type (TableInfo.getIndexInfo); none where the table has no indexes. */
    ParseList findIndexes(int type, boolean unique) throws SQLException {
        return indexHandler == null ? new ParseList() : indexHandler.getIndexInfo(type, unique);
    }

    /** The record the table's cursor reads and writes (mode: the access or start it is asked with). */
    RecordBuffer getRecord(int mode) {
        return new RecordBuffer(this);
    }

    /** Whether the table's file may be written, alike for every handle on it. */
    boolean isUpdatable() {
        return new java.io.File(handle.getPath()).canWrite();
    }

    /** Refuses a use that writes (mode 1 and up) where the table's file may not be written. */
    void checkAccess(int type, int mode) throws SQLException {
        if (mode > 0 && !isUpdatable())
            throw ErrorFactory.create("Failed to write " + handle + " because it is read-only.", 212992);
    }

    /**
     * Rewrites an AcuCobol data file that holds its indexes (type 3) without its deleted records:
     * its live records are read through the primary key, the file is cut back to its header with
     * empty counts and no key trees, and the records are appended again. Other files stop here.
     */
    int packTable(String path, int start, RecordBuffer record, int mode, Environment env) throws SQLException {
        if (appendState == null || appendState.fileType != AcuCobolReader.TYPE_3)
            throw ErrorFactory.create("Failed to pack " + path + ": this release holds no walk over a data file's records.", 40960);
        ParseList records = listRecords();
        upgradeAccess(3);
        AcuCobolReader acu = appendState;
        acu.dataStart = acu.header.length;
        acu.indexStart = acu.dataPosition = acu.freeListHead = acu.writeCount = acu.freeListOffset = 0;
        acu.recordCount = acu.deletedCount = acu.lastRecordId = acu.keyOffset = acu.pendingCount = acu.freeCount = 0;
        acu.nextId = 1;
        for (int i = 0; i < acu.keys.length; i++)
            ByteUtil.putNumber(0, acu.header, acu.keys[i].offset, 4);
        acu.writeHeader(dataFile, null);
        close(mode, -1);
        try (java.io.RandomAccessFile file = new java.io.RandomAccessFile(path, "rw")) {
            file.setLength(acu.header.length);
        } catch (java.io.IOException e) {
            throw ErrorFactory.create("Failed to pack " + path + ": " + e.getMessage(), 40960);
        }
        loadTable(3, env);
        loadIndexes(true, env);
        for (int i = 0; i < records.size(); i++)
            appendRecord((byte[]) records.get(i));
        appendState.writeHeader(dataFile, indexHandler);
        return records.size();
    }

    /**
     * Deletes every row of an AcuCobol table: each record found through the primary key loses its
     * keys in every index (TableInfo.deleteRecord) and is counted deleted in the header; the space
     * stays until a pack. Other files stop where listPointers does.
     */
    static int delete(boolean transaction, FileHandle file, CobolConnection connection, int lockSize,
            Environment env, String transactionInfo) throws SQLException {
        CobolTable table = openTable(lockSize, file, connection, 3, env);
        try {
            table.loadTable(3, env);
            table.loadIndexes(false, env);
            ParseList pointers = table.listPointers();
            for (int i = 0; i < pointers.size(); i++) {
                byte[] pointer = (byte[]) pointers.get(i);
                table.indexHandler.deleteRecord(pointer, table.readRecord(pointer), 0, 1, table.encoding);
                table.appendState.recordCount--;
                table.appendState.deletedCount++;
            }
            table.appendState.writeHeader(table.dataFile, table.indexHandler);
            return pointers.size();
        } finally {
            table.close(3, lockSize);
        }
    }

    /** Runs an UPDATE statement on the table: it needs the SQL parser, whose tables are empty. */
    static int update(FileHandle file, CobolConnection connection, boolean transaction, String query, ParseList values,
            int lockSize, Environment env, String transactionInfo) throws SQLException {
        throw ErrorFactory.create("Failed to update " + file + ": the SQL parser can't parse " + query + ".", 40960);
    }

    /** Closes the table's index files and its data file. */
    void close(int accessMode, int lockSize) throws SQLException {
        if (indexHandler != null)
            indexHandler.close();
        indexHandler = null;
        if (dataFile != null)
            dataFile.close();
        dataFile = null;
    }

    /**
     * The table paths in use. A path is taken while its table is created or dropped, so that no
     * one opens it meanwhile.
     */
    static final class SharedTableCache {

        private final Set<String> paths = new HashSet<String>();

        synchronized boolean contains(String path) {
            return paths.contains(path);
        }

        /** Takes path, waiting up to timeout milliseconds while another holds it. */
        synchronized boolean acquire(String path, long timeout) {
            long end = System.currentTimeMillis() + timeout;
            while (paths.contains(path)) {
                long left = end - System.currentTimeMillis();
                if (left <= 0)
                    return false;
                try {
                    wait(left);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return false;
                }
            }
            paths.add(path);
            return true;
        }

        synchronized void release(String path) {
            paths.remove(path);
            notifyAll();
        }

        synchronized void clear() {
            paths.clear();
            notifyAll();
        }
    }

    private static final SharedTableCache sharedTableCache = new SharedTableCache();

    static SharedTableCache getSharedTableCache() {
        return sharedTableCache;
    }

    /**
     * The key a table's layout is cached under: its file and the lock size it is opened with.
     */
    static String cacheKey(FileHandle table, int lockSize) {
        return table + "|" + lockSize;
    }

    /** Drops every cached table. */
    static void clearTableCache() {
        sharedTableCache.clear();
    }

    /** A record's position as the bytes a row pointer is handed on in: 8 bytes, high byte first. */
    static byte[] encodePointer(long position) {
        byte[] b = new byte[8];
        ByteUtil.putLong(position, b, 0, 8);
        return b;
    }

    /** The record position of a row pointer that encodePointer gave. */
    static long decodePointer(byte[] pointer) {
        return ByteUtil.getLong(pointer, 0, 8);
    }
}
