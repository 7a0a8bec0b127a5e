/*
 * Presents a Paradox data file, its optional memo store and its primary and secondary index files
 * as one SQL table. Handles come from a static handle cache keyed by file and mode. initialize()
 * loads the data file, primary key file, charset and scratch record buffers under a small state
 * machine, and ensureIndexes() builds the index array on demand. Inserts, updates and deletes
 * write through the data file and keep every secondary index key in step. At transaction level 0
 * in mode 1 they record UndoRecord entries of type 61, 63 or 64, which rollback() reverses. Row
 * locks are byte ranges on the data file's block storage, and static helpers create tables, map
 * code pages to charsets and drop indexes.
 */
package com.valsalia.sql.paradox;

import com.valsalia.codec.ByteCodec;
import com.valsalia.expr.FieldName;
import com.valsalia.expr.Predicate;
import com.valsalia.expr.ValueConverter;
import com.valsalia.global.ArrayUtil;
import com.valsalia.global.Convert;
import com.valsalia.global.IntList;
import com.valsalia.global.IntMap;
import com.valsalia.global.LockMarkers;
import com.valsalia.global.NameIndex;
import com.valsalia.global.ObjectArray;
import com.valsalia.global.ObjectCache;
import com.valsalia.global.SQLState;
import com.valsalia.global.TextUtil;
import com.valsalia.global.ValueList;
import com.valsalia.sql.AbstractTable;
import com.valsalia.sql.BoundExpression;
import com.valsalia.sql.ExecutionContext;
import com.valsalia.sql.ExpressionTypes;
import com.valsalia.sql.JoinOperator;
import com.valsalia.sql.KeyCondition;
import com.valsalia.sql.KeyRangeCondition;
import com.valsalia.sql.QueryContext;
import com.valsalia.sql.ResultCursor;
import com.valsalia.sql.ResultTable;
import com.valsalia.sql.RowBuffer;
import com.valsalia.sql.RowCursor;
import com.valsalia.sql.Transaction;
import com.valsalia.sql.UndoAction;
import com.valsalia.sql.UndoRecord;
import com.valsalia.sql.common.FieldDescriptor;
import com.valsalia.sql.common.StatementInfo;
import com.valsalia.storage.AbstractStorage;
import com.valsalia.storage.ArchiveConfig;
import com.valsalia.storage.ArchiveSource;
import com.valsalia.storage.HandleCache;
import com.valsalia.storage.LockHandle;
import com.valsalia.storage.StorageFactory;

import java.io.InputStream;
import java.io.Serializable;
import java.sql.SQLException;
import java.sql.Types;

/**
 * <p>
 * A Paradox table together with its memo file and index files.
 * </p>
 */

class ParadoxTable3 extends AbstractTable {
    /**
     * Lifecycle values for the state field. initialize() loads only from UNINITIALISED and returns
     * at once on INITIALIZED; for any other value it waits in 20 ms steps until the configured
     * timeout. releaseFiles() sets CLOSING while it works and always leaves the state at
     * UNINITIALISED.
     */
    private static final int UNINITIALISED = 1;
    private static final int STATE_INITIALIZING = 2;
    private static final int STATE_INITIALIZED = 3;
    private static final int STATE_CLOSING = 4;

    /**
     * Shared by every instance. openTable() gets handles from it, and
     * createTable()/createTableFromStream() must acquire the same key before writing, so a table
     * cannot be recreated while an entry for that key is held.
     */
    private static transient HandleCache tableCache = new HandleCache(new TableFactory());

    /**
     * Record image with every column cleared, built in loadTable(). copyDefaultRecord() hands out
     * copies, so each new row starts from blank fields without changing this template.
     */
    protected byte[] defaultRecord = null;

    /**
     * Handle on the table's data file. close() and releaseFiles() set it to null, and
     * getLockHandle() treats a null value as a closed table.
     */
    private ParadoxTable dataFile = null;

    /**
     * Blob store used by writeMemo() and readFieldData() for field data that does not fit inline.
     * loadTable() opens it only when header.hasDeletedRecords is set, so it stays null otherwise.
     */
    private LobStore memoFile = null;

    /**
     * Index handles in slot order: slot 0 is dataFile itself and slots 1..n are the secondary
     * indexes. ensureIndexes() fills it, closeIndexes() sets it to null, and the slot number k is
     * the one used in the k * 1000 field encoding of findIndexSlot().
     */
    private ParadoxTable indexes[] = null;

    private ParadoxTable secondaryIndexes[] = null;

    /**
     * Scratch images sized to the record. updateRecord() reuses them only when the transaction
     * mode is 0; in other modes it allocates fresh arrays, so images kept in undo records are not
     * overwritten by a later update.
     */
    private byte oldRecord[], newRecord[];

    private int state = UNINITIALISED;

    /**
     * Returns the file behind the data file handle, or null once the table has been closed.
     */
    public ArchiveSource getDataFilePath() {
        return dataFile != null ? dataFile.file : null;
    }

    protected HandleCache getCache() {
        return tableCache;
    }

    protected final static void clearCache() {
        tableCache.clear();
    }

    /**
     * Returns the cached or newly opened instance for this file and access mode. The cache returns
     * null only when it cannot get the entry within config.timeout, and that case is reported as a
     * timeout.
     */
    protected final static ParadoxTable3 openTable(int accessMode, ArchiveSource tableFile, int encoding, ArchiveConfig config) throws SQLException {
        String key = cacheKey(tableFile, accessMode);
        Object value = tableCache.openEntry(key, accessMode, tableFile, encoding, config);
        if (value == null) {
            throw SQLState.SQLException(
                    "Timeout Interrupted Exception: beyond " + config.timeout + " msecs to open a table of " + tableFile.getName() + ".", 721152);
        }
        return (ParadoxTable3) value;
    }

    /**
     * <p>
     * Closes the table and releases its files.
     * </p>
     * 
     * @exception SQLException
     *                An error has occured.
     */
    public void close() throws SQLException {
        // super.close() runs first so the base class finishes before the files are released. The
        // finally block clears dataFile and keyNames even when either step throws, so
        // checkOpen-style guards such as getLockHandle() see the table as closed.
        try {
            super.close();
            releaseFiles();
        } finally {
            dataFile = null;
            keyNames = null;
        }
    }

    /**
     * Maps a header code page to a Java charset name. 0 maps to null, which loadTable() replaces
     * with config.defaultCharset. Most listed IDs become "Cp" plus the number (1252 becomes
     * "Cp1252"), a few map to named charsets (936 becomes "GBK"), and any other ID throws.
     */
    protected final static String codePageToCharset(int codePageID) throws SQLException {
        String charset;
        switch (codePageID) {
        case 0:
            charset = null;
            break;
        case 37:
            charset = "Cp037";
            break;
        case 277:
        case 278:
        case 280:
        case 284:
        case 285:
        case 297:
        case 420:
        case 424:
        case 437:
        case 500:
        case 737:
        case 775:
        case 838:
        case 850:
        case 852:
        case 855:
        case 856:
        case 857:
        case 858:
        case 860:
        case 861:
        case 862:
        case 863:
        case 864:
        case 865:
        case 866:
        case 868:
        case 869:
        case 870:
        case 871:
        case 874:
        case 875:
        case 918:
        case 921:
        case 922:
        case 930:
        case 933:
        case 935:
        case 937:
        case 939:
        case 942:
        case 943:
        case 948:
        case 949:
        case 964:
        case 970:
        case 1006:
        case 1025:
        case 1026:
        case 1046:
        case 1097:
        case 1098:
        case 1112:
        case 1122:
        case 1123:
        case 1124:
        case 1140:
        case 1141:
        case 1142:
        case 1143:
        case 1144:
        case 1145:
        case 1146:
        case 1147:
        case 1148:
        case 1149:
        case 1250:
        case 1251:
        case 1252:
        case 1253:
        case 1254:
        case 1255:
        case 1256:
        case 1257:
        case 1258:
        case 1381:
        case 1383:
        case 33722:
            charset = "Cp" + codePageID;
            break;
        case 592:
            charset = "ISO8859-2";
            break;
        case 620:
        case 895:
            charset = "Cp" + codePageID;
            break;
        case 932:
            charset = "MS" + codePageID;
            break;
        case 936:
            charset = "GBK";
            break;
        case 950:
            charset = "Big5_HKSCS";
            break;
        case 10000:
            charset = "MacSymbol";
            break;
        case 10006:
            charset = "MacGreek";
            break;
        case 10007:
            charset = "KOI8_R";
            break;
        case 10029:
            charset = "MacCentralEurope";
            break;
        default:
            throw SQLState
                    .SQLException("Paradox driver doesn't know what's the meaning of codePageID " + codePageID + ". Please email support@driver.example a paradox sample file and tell him what's your local charset for support.",
                            786688);
        }
        return charset;
    }

    /**
     * Inverse of codePageToCharset(). null or an unrecognised name gives 0, named charsets map
     * back to their IDs, and names starting with "Cp" or "MS" are parsed from the digits after the
     * prefix. For example "Cp1252" gives 1252 and "Cp037" gives 37.
     */
    protected final static int charsetToCodePage(String charset) throws SQLException {
        int codePageID = 0;
        if (charset == null) {
            codePageID = 0;
        } else if (charset.equals("GBK") || charset.equals("MS936") || charset.equals("GB18030")) {
            codePageID = 936;
        } else if (charset.equals("Cp950") || charset.equals("BIG5") || charset.equals("Big5_HKSCS")) {
            codePageID = 950;
        } else if (charset.equals("MS932")) {
            codePageID = 932;
        } else if (charset.equals("MacSymbol")) {
            codePageID = 10000;
        } else if (charset.equals("MacGreek")) {
            codePageID = 10006;
        } else if (charset.equals("KOI8_R")) {
            codePageID = 10007;
        } else if (charset.equals("MacCentralEurope")) {
            codePageID = 10029;
        } else if (charset.equals("ISO8859-2")) {
            codePageID = 592;
        } else if (!charset.startsWith("Cp") && !charset.startsWith("MS")) {
            codePageID = 0;
        } else {
            // Drops the two-letter prefix, then a trailing "C" if present, before parsing; for
            // example "Cp1250C" gives 1250. Convert.parseInt receives the full charset name as a
            // second argument.
            String numberPart = charset.substring(2);
            if (numberPart.endsWith("C"))
                numberPart = numberPart.substring(0, numberPart.length() - 1);
            codePageID = Convert.parseInt(numberPart, charset);
        }
        return codePageID;
    }

    /**
     * Releases the data file, the memo store and all index handles. Each field is set to null in a
     * finally block so a half-closed handle is never reused. Errors from closing the memo store
     * are ignored. The state returns to UNINITIALISED at the end, so a later initialize() can load
     * the files again.
     */
    private synchronized void releaseFiles() throws SQLException {
        try {
            state = STATE_CLOSING;
            if (dataFile != null) {
                try {
                    dataFile.close();
                } finally {
                    dataFile = null;
                }
            }
            if (memoFile != null) {
                try {
                    memoFile.close();
                } catch (Exception ignored) {
                } finally {
                    memoFile = null;
                }
            }
            closeIndexes();
        } finally {
            state = UNINITIALISED;
        }
    }

    /**
     * Closes each non-null secondary index and clears its slot. If a close throws, the loop stops,
     * but the array reference is still set to null.
     */
    private void closeSecondaryIndexes() {
        if (secondaryIndexes != null) {
            try {
                for (int k = 0; k < secondaryIndexes.length; k++) {
                    if (secondaryIndexes[k] != null) {
                        secondaryIndexes[k].close();
                        secondaryIndexes[k] = null;
                    }
                }
            } catch (Exception ignored) {
            } finally {
                secondaryIndexes = null;
            }
        }
    }

    protected ParadoxTable getDataFileHandle() {
        return dataFile;
    }

    /**
     * Every size, column and flag lookup in this class reads this header from the open data file.
     */
    protected ParadoxHeader getHeader() {
        return dataFile.header;
    }

    /**
     * <p>
     * Create a table file together with its memo file and index files.
     * </p>
     */
    protected final static int createTable(boolean createAnyway, ArchiveSource tableFile, ObjectArray columns,
            int[][] columnIndexes, byte tableType, int flag, int encoding, ArchiveConfig config) throws SQLException {
        // Handling of an existing path: a directory is an error; with createAnyway the method
        // returns 0 and leaves the files as they are; otherwise only an empty file whose name
        // starts with "TMP" may be overwritten.
        if (tableFile.exists()) {
            if (!tableFile.isFile()) {
                throw SQLState.SQLException("Failed to create table " + tableFile + " because there is a directory with the same name.", 245760);
            }
            if (!createAnyway) {
                if (tableFile.getName().startsWith("TMP") && (tableFile.length() <= 0)) {
                    ;// An empty TMP file is a temporary table and may be overwritten.
                } else {
                    throw SQLState.SQLException("Failed to create table " + tableFile + " because it exists.", 786710);
                }
            } else {
                return 0;
            }
        }

        // The cache key built here must be acquired before any file is written. It is acquired
        // with config.timeout, and the acquire fails while the table is held open.
        String key = cacheKey(tableFile, encoding);

        int fileCount = 0;
        boolean locked = false;
        try {
            locked = tableCache.tryAcquire(key, config.timeout);
            if (!locked) {
                throw SQLState.SQLException("Failed to create table " + tableFile + " because it's open.", 4097);
            }
            // When a VAL file sits next to the table, its first byte is passed to
            // ParadoxHeader.headerTemplate(). With no VAL file the value stays 0.
            byte musk = 0;
            if (tableFile.child("VAL").isFile()) {
                AbstractStorage validationFile = StorageFactory.open(tableFile.child("VAL"), 6, encoding, config);
                try {
                    musk = (byte) validationFile.readByteAt(0L);
                } finally {
                    validationFile.close();
                }
            }
            // Must run before pkColumns is built below, because the primary key columns are taken
            // as the first keyColumnCount entries of columns.
            ParadoxHeader.reorderColumns(columns, columnIndexes);
            // columnIndexes[0] lists the primary key columns and columnIndexes[1] the secondary
            // index columns; either may be null. The key count is 0 when there is no primary key
            // entry.
            int keyColumnCount = columnIndexes != null && columnIndexes[0] != null ? columnIndexes[0].length : 0;
            ParadoxHeader header = new ParadoxHeader();
            header.initFromTable(columns, keyColumnCount, (byte) 2, tableType, flag, ParadoxHeader.headerTemplate(musk),
                    TextUtil.toBytes(tableFile.getPath(), config.defaultCharset), null, config.defaultCharset);
            // Creates the empty data file, then writes the built header into it through a block
            // storage handle that is always closed.
            StorageFactory.initialize(tableFile, null, encoding, config);
            AbstractStorage blockFile = StorageFactory.open(tableFile, 1, encoding, config);
            try {
                ParadoxTable.initHeader(blockFile, header);
            } finally {
                blockFile.close();
            }
            // fileCount counts every file created: the data file, the MB memo file when the header
            // needs one, and each index file returned by the builder. For example, a table with a
            // memo and two index files returns 4.
            fileCount++;

            // The MB memo file is created only when header.hasDeletedRecords is set, which matches
            // the condition under which loadTable() opens memoFile.
            if (header.hasDeletedRecords) {
                StorageFactory.initialize(tableFile.child("MB"), LobFile.createHeader(), encoding, config);
                fileCount++;
            }

            ObjectArray pkColumns = null;
            if (keyColumnCount > 0) {
                pkColumns = new ObjectArray(keyColumnCount);
                pkColumns.addRange(columns, 0, keyColumnCount);
            }
            ObjectArray secondaryIndexColumns = null;
            // Each secondary index gets a list holding one copy of its column descriptor. The
            // copy's offset is set to the 1-based column position; for example column index 2 gets
            // offset 3.
            if (columnIndexes != null && columnIndexes[1] != null) {
                secondaryIndexColumns = new ObjectArray(columnIndexes[1].length);
                for (int k = 0; k < columnIndexes[1].length; k++) {
                    int columnIndex = columnIndexes[1][k];
                    ObjectArray single = new ObjectArray(1);
                    ColumnDescriptor column = new ColumnDescriptor(header.columns[columnIndex]);
                    column.offset = columnIndex + 1;
                    single.add(column);
                    secondaryIndexColumns.add((Object) single);
                }
            }
            // The index builder receives null for pkColumns when there is no key, so only
            // secondary index files are built in that case.
            fileCount += ArrayUtil.count(ParadoxIndexBuilder.buildIndexFiles(createAnyway, tableFile, header, pkColumns,
                    secondaryIndexColumns, null, flag, encoding, config).getFiles());
        } finally {
            // The entry is evicted only if this call acquired it, so a failed acquire does not
            // drop an entry held by someone else.
            if (locked)
                tableCache.evict(key);
        }
        return fileCount;
    }

    /**
     * <p>
     * Create a table from stream.
     * </p>
     */
    protected final static int createTableFromStream(boolean createAnyway, ArchiveSource tableFile, InputStream stream,
            int flag, ArchiveConfig config) throws SQLException {
        // Same existence rules as createTable(). Here the cache key is built from flag, and the
        // data file is filled with the raw stream starting at offset 0, with no header built or
        // checked.
        if (tableFile.exists()) {
            if (!tableFile.isFile()) {
                throw SQLState.SQLException("Failed to create table " + tableFile + " because there is a directory with the same name.", 245760);
            }
            if (!createAnyway) {
                if (tableFile.getName().startsWith("TMP") && (tableFile.length() <= 0)) {
                    ;// An empty TMP file is a temporary table and may be overwritten.
                } else {
                    throw SQLState.SQLException("Failed to create table " + tableFile + " because it exists.", 786710);
                }
            } else {
                return 0;
            }
        }

        String key = cacheKey(tableFile, flag);

        boolean locked = false;
        try {
            locked = tableCache.tryAcquire(key, config.timeout);
            if (!locked) {
                throw SQLState.SQLException("Failed to create table " + tableFile + " because it's open.", 4097);
            }
            StorageFactory.initialize(tableFile, null, flag, config);
            AbstractStorage blockFile = StorageFactory.open(tableFile, 1, flag, config);
            try {
                blockFile.writeStream(0L, stream);
            } finally {
                blockFile.close();
            }
        } finally {
            if (locked)
                tableCache.evict(key);
        }
        // Only the data file is written, so the count is always 1.
        int fileCount = 1;
        return fileCount;
    }

    /**
     * A ParadoxColumn is unwrapped to its underlying ColumnDescriptor, so callers can pass either
     * kind of descriptor.
     */
    protected Object readField(byte[] data, FieldDescriptor columnDescriptor, int accessMode, String charset) throws SQLException {
        if (columnDescriptor instanceof ParadoxColumn) {
            columnDescriptor = ((ParadoxColumn) columnDescriptor).descriptor;
        }
        return readFieldValue(data, (ColumnDescriptor) columnDescriptor, accessMode, charset);
    }

    /**
     * Nullable columns are read through the blob header path with returnByteArray true; all other
     * columns are decoded in place by ParadoxTable.readField().
     */
    private Object readFieldValue(byte[] data, ColumnDescriptor column, int accessMode, String charset) throws SQLException {
        checkOpen();
        return column.nullable ? readFieldChecked(data, 0, column, true, charset)
                : ParadoxTable.readField(data, 0, column, accessMode, charset);
    }

    /**
     * For LONGVARBINARY and BLOB columns, stored bytes are turned back into an object with
     * Convert.deserialize(), the reverse of the Convert.serialize() call in encodeField(). Other
     * types are returned as read.
     */
    private final Object readFieldChecked(byte[] data, int recordOffset, ColumnDescriptor column,
            boolean returnByteArray, String charset) throws SQLException {
        Object value = readFieldData(data, recordOffset, column, charset);

        if (returnByteArray && (value instanceof byte[])) {
            switch (column.getSqlType()) {
            case Types.LONGVARBINARY:
            case Types.BLOB:
                return Convert.deserialize((byte[]) value);
            default:
                break;
            }
        }

        return value;
    }

    /**
     * column.length is used as the field's byte offset inside the record (writeMemo() uses it the
     * same way), and getByteSize() as the field width.
     */
    private final Object readFieldData(byte[] data, int recordOffset, ColumnDescriptor column, String charset) throws SQLException {
        int offset = recordOffset + column.length;
        int len = column.getByteSize();

        int sqlType = column.getSqlType();
        // Fields shorter than the 10 byte blob header hold their data inline.
        if (len < 10) {
            return ByteCodec.readString(data, offset, len, (byte) 0);
        }

        // The trailing 10 bytes of the field hold the blob header: length, status and memo offset.
        // The bytes before it hold as much of the value as fits inline.
        BlobHeader blobInfo = new BlobHeader();
        blobInfo.readFrom(data, offset, len);

        if (blobInfo.status == 255) {
        }

        // Data stays inline when it fits in the field minus the 10 header bytes. For example, a
        // 30-byte field can hold up to 20 bytes inline, and a length of 0 reads as null.
        if (blobInfo.length <= len - 10) {
            if (blobInfo.length == 0) {
                return null;
            }
            int blobOffset = offset;
            // Type 1113 stores an 8 byte prefix before its data.
            if (sqlType == 1113) {
                blobOffset = blobOffset + 8;
                blobInfo.length = blobInfo.length - 8;
            }
            if (blobInfo.length <= 0) {
                return null;
            }
            // The value is copied out of the record, so the caller cannot change the row buffer
            // through the returned array.
            return ArrayUtil.copyOf(data, blobOffset, (int) blobInfo.length);
        }

        // Longer values are read from the memo store using the status, offset and length taken
        // from the blob header.
        return memoFile.readBlob(column, blobInfo.status, blobInfo.offset, blobInfo.length, charset);
    }

    /**
     * Only wraps the data file. Nothing is opened until initialize() calls loadTable().
     */
    protected ParadoxTable3(String url, ArchiveSource tableFile, int resultSetHoldability,
            int resultSetType, int fetchSize, int concurrency)
            throws SQLException {
        super(url, tableFile.getName(), resultSetHoldability, resultSetType, fetchSize, concurrency);
        dataFile = new ParadoxTable(tableFile);
    }

    /**
     * Loads the table at most once per open cycle. From UNINITIALISED it moves to INITIALIZING,
     * runs loadTable() and then sets INITIALIZED. If loadTable() throws, the finally block
     * restores UNINITIALISED so a later call can retry. Any other state makes the call sleep in 20
     * ms steps and throw once the total exceeds config.timeout, for example after 51 sleeps with a
     * timeout of 1000.
     */
    protected synchronized void initialize(ArchiveConfig config) throws SQLException {
        checkOpen();
        int timeout = 0;
        validState: for (;;) {
            switch (state) {
            case STATE_INITIALIZED:
                break validState;
            case UNINITIALISED:
                state = STATE_INITIALIZING;
                try {
                    loadTable(config);
                    state = STATE_INITIALIZED;
                } finally {
                    if (state == STATE_INITIALIZING) {
                        state = UNINITIALISED;
                    }
                }
                break validState;
            }

            try {
                Thread.sleep(20L);
                timeout += 20;
            } catch (InterruptedException interrupted) {
                // Sets the thread's interrupt flag again before throwing, so callers further up
                // can still see the interruption.
                Thread.currentThread().interrupt();
                throw SQLState.SQLException(
                        "Interrupted Exception: waiting to initialize a table of " + getTableName() + ".", 721152);
            }
            if (timeout > config.timeout) {
                throw SQLState.SQLException(
                        "Timeout Interrupted Exception: beyond " + config.timeout + " msecs to initialize a table of " + getTableName() + ".",
                        721152);
            }
        }
    }

    /**
     * Half the header's records per block, with 8 as the floor when the result is zero or
     * negative. For example, 10 records per block gives 5 and 1 gives 8.
     */
    protected int getBlockSize() {
        int blockSize = getHeader().recordsPerBlock / 2;
        return blockSize <= 0 ? 8 : blockSize;
    }

    /**
     * Acts only when the mode actually changes. The new mode is stored and passed on to the memo
     * store and each secondary index only when dataFile.deleteRecord(accessMode) returns true. Any
     * SQLException is wrapped in an "upgrade access mode" error with the original chained as the
     * next exception.
     */
    public synchronized void setAccessMode(int accessMode) throws SQLException {
        try {
            if (this.accessMode != accessMode) {
                checkOpen();

                if (dataFile.deleteRecord(accessMode)) {

                    this.accessMode = accessMode;
                    if (memoFile != null) {
                        memoFile.setLockMode(accessMode);
                    }
                    if (secondaryIndexes != null) {
                        for (int k = 0; k < secondaryIndexes.length; k++) {
                            secondaryIndexes[k].unlinkRecord(accessMode);
                        }
                    }
                }
            }
        } catch (SQLException reason) {
            SQLException cause = SQLState.SQLException("Failed to upgrade the access mode of " + getTableName() + " table from \"r\" to \"rw\"", 393216);
            cause.setNextException(reason);
            throw cause;
        }
    }

    protected int getRecordSize() {
        return getHeader().recordSize;
    }

    public int getFieldCount() {
        return getHeader().fieldCount;
    }

    /**
     * The data file must be opened first, because the charset, record sizes and memo decision
     * below all come from its header. The primary key file, when one exists, is opened against
     * dataFile and is not stored in a field of this class.
     */
    private void loadTable(ArchiveConfig config) throws SQLException {
        try {
            dataFile.open(null, accessMode, lockType, config);
            ArchiveSource primaryKeyFile = ParadoxIndexBuilder.getPrimaryKeyFile(dataFile, lockType, config);
            if (primaryKeyFile != null) {
                ParadoxTable blockFile = new ParadoxTable(primaryKeyFile);
                blockFile.open(dataFile, accessMode, lockType, config);
            }
            // A code page of 0 gives a null charset, which falls back to config.defaultCharset.
            tableCharset = codePageToCharset(getHeader().codePage);
            if (tableCharset == null) {
                tableCharset = config.defaultCharset;
            }
            // All three buffers are sized to the header's recordSize, so they must be rebuilt
            // whenever the table is loaded again.
            oldRecord = new byte[getHeader().recordSize];
            newRecord = new byte[getHeader().recordSize];
            defaultRecord = new byte[getHeader().recordSize];
            for (int k = 0; k < getHeader().columns.length; k++) {
                ParadoxTable.clearField(defaultRecord, 0, getHeader().columns[k]);
            }

            if (getHeader().hasDeletedRecords) {
                // The memo store is opened with the header's cryptKey and the same access mode and
                // lock type as the data file.
                ArchiveSource archiveFile = LobStore.openLobFile(this);
                memoFile = new LobStore(getHeader().cryptKey, archiveFile, accessMode, lockType, config);
            }
        } catch (SQLException e) {
            SQLException cause = SQLState
                    .SQLException("Failed to load table " + getTableName() + "! For more information, please use SQLException.getNextException().", 393216);
            cause.setNextException(e);
            throw cause;
        }
    }

    protected int truncateTable(String catalog, String table) throws SQLException {
        return truncateData();
    }

    /**
     * lockTable(false, 0) takes no lock and returns the header's current recordCount, so the count
     * reported is taken before the data file is flushed, the memo store reinitialised and each
     * secondary index flushed.
     */
    protected int truncateData() throws SQLException {
        int effected = 0;
        checkOpen();

        try {
            effected = lockTable(false, 0);

            dataFile.flush();
            if (memoFile != null) {
                memoFile.initialize();
            }
            if (secondaryIndexes != null) {
                for (int k = 0; k < secondaryIndexes.length; k++) {
                    secondaryIndexes[k].flush();
                }
            }
        } catch (SQLException e) {
            SQLException cause = SQLState
                    .SQLException("Failed to truncate table " + getTableName() + "! For more information, please use SQLException.getNextException().", 393216);
            cause.setNextException(e);
            throw cause;
        }
        return effected;
    }

    protected int executeUpdate(String sql, Object[] parameters, int mode, byte[][] blobParameters,
            ArchiveConfig config) throws SQLException {
        return 0;
    }

    protected int alterTable(IntMap alterSpec, int type, int concurrency, ArchiveConfig config) throws SQLException {
        throw SQLState.SQLException("Acme Paradox doesn't support ALTER TABLE statement now. If you need that function, please let us know.",
                393216);
    }

    /**
     * Rebuilds all index files of the table or the named ones. Indexes are loaded first if needed.
     * With no index files the call returns 0 when formats is null and throws when names were
     * given. Each name is resolved against every index's files and matches either the index file
     * or its attached secondary file. map[k] holds the chosen index slot, and the return value is
     * the number of indexes rebuilt.
     */
    protected final int reindex(String tableName, ValueList formats, int flag, int concurrency, ArchiveConfig config,
            String indexSubdir)
            throws SQLException {
        if (indexes == null ||
                (indexes.length == 0)) {
            ensureIndexes(true, config);
            if (indexes == null || (indexes.length == 0)) {
                if (formats == null) {
                    return 0;
                }
                throw SQLState.SQLException("Failed to reindex " + tableName + " because it hasn't any index files.", 393216);
            }
        }
        int map[];
        ArchiveSource indexFiles[][];
        if (formats == null) {
            map = new int[indexes.length];
            indexFiles = new ArchiveSource[map.length][];
            for (int k = 0; k < map.length; k++) {
                map[k] = k;
                // Each entry pairs an index handle's file with the file of its secondary handle.
                // For slot 0 this is the data file and its primary key file, and rebuildIndexes()
                // uses that pairing to recognise the primary key entry.
                indexFiles[k] = new ArchiveSource[] { indexes[k].file, indexes[k].secondary.file };
            }
        } else {
            map = new int[formats.size()];
            indexFiles = new ArchiveSource[map.length][];
            for (int k = 0; k < formats.size(); k++) {
                int n;
                for (n = 0; n < indexes.length; n++) {
                    ArchiveSource indexFile = indexes[n].file.resolve((String) formats.get(k));
                    if (indexes[n].file.equals(indexFile) || indexes[n].secondary.file.equals(indexFile)) {
                        map[k] = n;
                        indexFiles[k] = new ArchiveSource[] { indexes[n].file, indexes[n].secondary.file };
                        break;
                    }
                }
                if (n >= indexes.length) {
                    throw SQLState.SQLException(
                            "Failed to reindex " + formats.get(k) + " because it isn't an index file of " + tableName + ".", 393216);
                }
            }
        }

        // Switches to lock mode 1 and access mode 1 for the rebuild. The finally block restores
        // the caller's lock flag even if flushing or rebuilding fails.
        changeLock(flag, 1);
        try {
            setAccessMode(1);
            for (int k = 0; k < map.length; k++) {
                ParadoxTable table = indexes[map[k]];
                // For slot 0 the attached primary key handle is flushed instead of the data file
                // itself.
                if (table == dataFile) {
                    table.secondary.flush();
                } else {
                    table.flush();
                }
            }

            rebuildIndexes(indexFiles, concurrency, config);
        } finally {
            changeLock(1, flag);
        }
        return map.length;
    }

    /**
     * Closes every index handle first so the files can be rewritten. An entry with one file, or
     * whose first file is the data file, refers to the primary key index: it is reopened against
     * dataFile when missing and then read back through dataFile.secondary. Other entries are
     * loaded as temporary handles and closed after their rebuild. ensureIndexes() reopens the
     * index set at the end.
     */
    protected void rebuildIndexes(ArchiveSource indexFiles[][], int concurrency, ArchiveConfig config)
            throws SQLException {
        checkOpen();
        try {
            closeIndexes();
            for (int k = 0; k < indexFiles.length; k++) {
                ParadoxTable opened = null;
                if ((indexFiles[k].length == 1) || (indexFiles[k][0] == dataFile.file)) {
                    if (dataFile.secondary == null) {
                        ParadoxTable blockFile = new ParadoxTable(indexFiles[k].length == 1 ? indexFiles[k][0] : indexFiles[k][1]);
                        blockFile.open(dataFile, 1, concurrency, config);
                    }
                    opened = dataFile.secondary;
                } else {
                    opened = ParadoxIndexBuilder.loadIndexFile(indexFiles[k], dataFile, 1, concurrency, config);
                }
                try {
                    dataFile.rebuildIndex(opened, config);
                } finally {
                    // The attached primary key handle stays open because dataFile still owns it;
                    // only temporary secondary handles are closed here.
                    if (opened != dataFile.secondary) {
                        opened.close();
                    }
                }
            }
            ensureIndexes(true, config);
        } catch (SQLException e) {
            SQLException cause = SQLState.SQLException("Failed to reindex table" + getTableName() +
                    "! For more information, please use SQLException.getNextException().", 393216);
            cause.setNextException(e);
            throw cause;
        }
    }

    /**
     * <p>
     * Obtain field definition of the given field name.
     * </p>
     * 
     * @param fieldName
     *            Field name
     * @return Field description. If such a column can't be found, a null object is returned.
     */

    protected static ColumnDescriptor resolveField(FieldName fieldName, ParadoxTable3 sql,
            StatementInfo preparedSql) throws SQLException {
        // Looks up the name as given first. If that fails and the name starts with the table name
        // followed by a dot, compared without case, the prefix is removed in the caller's
        // FieldName and the lookup is tried again. For example, with table "ORDERS", "orders.ID"
        // becomes "ID".
        String name = fieldName.getName();
        String tableName = sql.getTableName();
        ColumnDescriptor column = sql.dataFile.getField(name, sql.tableCharset);
        if (column == null && name.length() > tableName.length() + 1 && name.charAt(tableName.length()) == '.'
                && tableName.equalsIgnoreCase(name.substring(0, tableName.length()))) {
            fieldName.setName(name.substring(tableName.length() + 1));
            column = sql.dataFile.getField(fieldName.getName(), sql.tableCharset);
        }
        return column;
    }

    /**
     * Returns a new array each time, so callers may fill it freely without touching defaultRecord.
     */
    public byte[] copyDefaultRecord() {
        byte rec[] = new byte[defaultRecord.length];
        System.arraycopy(defaultRecord, 0, rec, 0, defaultRecord.length);
        return rec;
    }

    /**
     * Starts from the blank default record, writes each listed column using the table's own
     * charset, then stores the row through insertRecord(). It returns the position returned by the
     * insert.
     */
    protected byte[] buildRecord(ExecutionContext context, int columnNos[], Object fields[], int encoding, String charset,
            Object constraints[]) throws SQLException {
        byte[] record = copyDefaultRecord();
        for (int k = 0; k < columnNos.length; k++) {
            writeField(record, columnNos[k], fields[k], encoding, tableCharset);
        }
        record = insertRecord(context, record, encoding, charset);

        return record;
    }

    /**
     * Stores the record in the data file and registers it in every secondary index.
     * dataFile.fetch() returns either the row position as a byte[] or an Object[] whose element 0
     * is that position; when secondary indexes exist the result is read as an Object[]. At
     * transaction level 0 in mode 1, an undo entry of type 61 keeps the position and the new
     * record so rollback() can delete the row.
     */
    protected synchronized byte[] insertRecord(ExecutionContext context, byte[] record, int accessMode, String charset) throws SQLException {
        checkOpen();
        bindContext(context);

        Transaction txn = context.getTransaction();
        byte[] existing;
        Object result;
        try {
            result = dataFile.fetch(record, secondaryIndexes);
        } catch (SQLException e) {
            SQLException cause = SQLState.SQLException("Failed to insert a new record into table " + getTableName() +
                    "! For more information, please use SQLException.getNextException().", 393216);
            cause.setNextException(e);
            throw cause;
        }
        existing = (byte[]) (result instanceof byte[] ? result : ((Object[]) result)[0]);
        if (txn.level == 0 &&
                txn.mode == 1) {
            txn.addUndo((UndoAction) new UndoRecord(context, 61, existing, null, record, accessMode, charset));
        }
        if (secondaryIndexes != null) {
            try {
                KeyLocation acc1 = (KeyLocation) ((Object[]) result)[1];
                KeyLocation acc2 = (KeyLocation) ((Object[]) result)[2];
                // Each secondary index builds its key from the new record and the row id taken
                // from the stored position, then adds that key through updateKeyRecord(). A
                // failure here is reported as a duplicate key or a corrupted index file.
                int position = getRowId(existing);
                for (int i = 0; i < secondaryIndexes.length; i++) {
                    byte[] keyValues = secondaryIndexes[i].readRecord(position, record, 0);
                    secondaryIndexes[i].updateKeyRecord(keyValues, null);
                }
            } catch (SQLException e) {
                SQLException cause = SQLState
                        .SQLException("Failed to build index for a new inserted record because of duplicate key or corrupted index file. For more information, please use SQLException.getNextException()."
                                , 143360);
                cause.setNextException(e);
                throw cause;
            }
        }
        return existing;
    }

    /**
     * Every undo entry is treated as undoable, and discardUndo() has nothing to release.
     */
    public synchronized boolean canUndo(UndoRecord undoAction) throws SQLException {
        return true;
    }

    public synchronized void discardUndo(UndoRecord undoAction) throws SQLException {
    }

    /**
     * Reverses one undo entry. Type 61 (an insert) is undone by deleting the row, type 63 (an
     * update) by writing the old image back over the new one, and type 64 (a delete) by inserting
     * the saved image again. A delete or update that finds the row already changed throws, and
     * every failure is wrapped with the cause chained.
     */
    public synchronized void rollback(UndoRecord undoAction, boolean atomic) throws SQLException {
        try {
            switch (undoAction.type) {
            case 61:
                boolean ret = deleteRecord(undoAction.context, undoAction.record, undoAction.accessMode,
                        undoAction.charset);
                if (!ret) {
                    throw SQLState
                            .SQLException("Failed to rollback inserted row " + getRowPosition(undoAction.record) + " of table " + getTableName() +
                                    " for that row has been modified by other transaction or process.",
                                    262144);
                }
                break;
            case 63:
                // The images are passed in swapped order, so applyUpdate() treats newImage as the
                // current state and oldImage as the target to write back.
                byte[] aftimage = applyUpdate(undoAction.context, undoAction.record,
                        undoAction.newImage, undoAction.oldImage, undoAction.accessMode,
                        undoAction.charset);
                if (aftimage == null) {
                    throw SQLState.SQLException("Failed to rollback updated row " +
                            getRowPosition(undoAction.record) +
                                    " of table " + getTableName() +
                                    " for that row has been modified by other transaction or process.",
                            262144);
                }
                break;
            case 64:
                insertRecord(undoAction.context, undoAction.oldImage, undoAction.accessMode,
                        undoAction.charset);
                break;
            default:
                break;
            }
        } catch (SQLException e) {
            SQLException cause = SQLState
                    .SQLException(
                            "Failed to rollback Record " + undoAction.record +
                                    " of table " + getTableName() +
                                    "! For more information, please use SQLException.getNextException().",
                            262144);
            cause.setNextException(e);
            throw cause;
        }
    }

    protected synchronized byte[] updateRecord(ExecutionContext context, byte[] record, RowBuffer recordBuffer,
            int columnNos[], Object alterValues[], Object originalValues[], int alterColumnNos[], boolean updateAnyway,
            int encoding, int accessMode, String charset) throws SQLException {
        if (updateAnyway) {
            if (!deleteRecordIf(context, record, false, accessMode, charset) || (alterValues.length == 0)) {
                return null;
            }
        }
        checkOpen();

        byte[] oldRecord;
        byte[] newRecord;
        // In transaction mode 0 the shared scratch buffers are reused. Any other mode gets private
        // arrays, because undo entries keep references to these images.
        if (context.getTransaction().mode == 0) {
            oldRecord = this.oldRecord;
            newRecord = this.newRecord;
        } else {
            oldRecord = new byte[this.oldRecord.length];
            newRecord = new byte[this.newRecord.length];
        }

        bindContext(context);
        // Reads the current row into newRecord; if no record is read, the row has gone and null is
        // returned. The row is then copied into oldRecord and into the caller's current row buffer
        // slot, which is marked with state 1.
        if (dataFile.readRecords(record, (byte[][]) null, 1, new byte[][] { newRecord }, accessMode) <
                1) {
            return null;
        }
        System.arraycopy(newRecord, 0, oldRecord, 0, oldRecord.length);
        System.arraycopy(newRecord, 0, recordBuffer.rows[recordBuffer.current], 0, recordBuffer.rowSize);
        recordBuffer.setState(recordBuffer.current, 1);
        // For the columns listed in alterColumnNos, the original values are converted with the
        // given encoding and charset and replace the matching entries of alterValues before they
        // are written.
        if (alterColumnNos != null) {
            for (int k = 0; k < alterColumnNos.length; k++) {
                alterValues[alterColumnNos[k]] = ValueConverter.convert(originalValues[alterColumnNos[k]], encoding, charset);
            }
        }

        for (int k = 0; k < columnNos.length; k++) {
            writeField(newRecord, columnNos[k], alterValues[k], accessMode, charset);
        }
        // If the byte images are equal, nothing is written and no undo entry is recorded; the
        // original position is returned.
        int ret = ArrayUtil.compare(oldRecord, newRecord);
        if (ret == 0) {
            return record;
        }

        byte[] prepared;

        // A changed primary key moves the record: it is deleted and inserted again.
        if ((dataFile.secondary == null) ||
                (ArrayUtil.compare(oldRecord, 0, dataFile.header.dataSize, newRecord, 0,
                        dataFile.header.dataSize) == 0)) {
            // The in-place path is used when there is no primary key index or when the first
            // header.dataSize bytes, the leading key part, are unchanged.
            try {
                prepared = applyUpdate(context, record, oldRecord, newRecord,
                        accessMode, charset);
            } finally {
                // The row buffer state is set back to 1 even when applyUpdate() throws, so the
                // buffer never keeps a half-applied state.
                recordBuffer.setState(recordBuffer.current, 1);
            }
        } else {
            // The key part changed, so the row is deleted and inserted again at a new position. If
            // the buffer still points to the old position array (the same object), it is
            // redirected to the new one. When the delete fails, null is returned.
            boolean deleted = deleteRecordIf(context, record, true,
                    accessMode, charset);
            if (deleted) {
                prepared = insertRecord(context, newRecord, accessMode,
                        charset);
            } else {
                prepared = null;
            }
            if (deleted && (recordBuffer.positions[recordBuffer.current] == record)) {
                recordBuffer.positions[recordBuffer.current] = prepared;
            }
        }
        return prepared;
    }

    /**
     * Writes newRecord over the row while holding a row lock, which is released in the finally
     * block. A null result from writeRecord() means the row could not be written and is passed
     * through. At level 0 in mode 1, an undo entry of type 63 keeps both images. Only the
     * secondary indexes whose key bytes differ between the two images are changed: the old key is
     * removed and the new key added.
     */
    private synchronized byte[] applyUpdate(ExecutionContext context, byte[] record, byte[] oldRecord, byte[] newRecord,
            int accessMode, String charset) throws SQLException {
        Transaction txn = context.getTransaction();
        LockHandle handle = lockRow(txn, record, false, accessMode);
        try {
            byte[] updated = dataFile.writeRecord(record, newRecord);
            if (updated == null) {
                return null;
            }
            if (txn.level == 0 && txn.mode == 1) {
                txn.addUndo((UndoAction) new UndoRecord(context, 63, updated, oldRecord, newRecord, accessMode, charset));
            }
            if (secondaryIndexes != null) {
                int position = getRowId(record);
                for (int i = 0; i < secondaryIndexes.length; i++) {
                    byte[] oldKey = secondaryIndexes[i].readRecord(position, oldRecord, 0);
                    byte[] newKey = secondaryIndexes[i].readRecord(position, newRecord, 0);
                    // Only the first header.dataSize bytes of each key are compared, so bytes past
                    // the key data do not cause an index rewrite.
                    if (ArrayUtil.compare(oldKey, 0, secondaryIndexes[i].header.dataSize, newKey, 0,
                            secondaryIndexes[i].header.dataSize) != 0) {
                        secondaryIndexes[i].getRecordChained(oldKey);
                        secondaryIndexes[i].updateKeyRecord(newKey, null);
                    }
                }
            }
            return updated;
        } finally {
            unlockRow(record, handle);
        }
    }

    /**
     * When updateAnyway is false this returns false without deleting anything; otherwise it
     * performs a full deleteRecord().
     */
    protected boolean deleteRecordIf(ExecutionContext sql, byte[] record, boolean updateAnyway, int encoding, String charset)
            throws SQLException {
        return !updateAnyway ? false : deleteRecord(sql, record, encoding, charset);
    }

    /**
     * Deletes the row while holding its lock. It reads the current image first so that an undo
     * entry of type 64 can restore it and so that each secondary index key can be rebuilt and
     * removed. It returns false when no record exists at the position. The lock is released on
     * every path, including failures.
     */
    private synchronized boolean deleteRecord(ExecutionContext context, byte[] posOrTag, int accessMode, String charset) throws SQLException {
        checkOpen();
        bindContext(context);
        Transaction txn = context.getTransaction();

        LockHandle handle = lockRow(txn, posOrTag, false, accessMode);
        try {
            byte[] original;
            try {
                original = dataFile.getRecord(posOrTag);
                if (original != null) {
                    if ((txn.level == 0) &&
                            (txn.mode == 1)) {
                        txn.addUndo((UndoAction) new UndoRecord(context, 64, posOrTag, original, null, accessMode, charset));
                    }
                    if (secondaryIndexes != null) {
                        int position = getRowId(posOrTag);
                        for (int i = 0; i < secondaryIndexes.length; i++) {
                            byte[] keyValues = secondaryIndexes[i].readRecord(position, original, 0);
                            secondaryIndexes[i].getRecordChained(keyValues);
                        }
                    }
                }
            } catch (SQLException e) {
                SQLException cause = SQLState
                        .SQLException("Failed to delete Record " + getRowPosition(posOrTag) + " of table  " + getTableName() +
                                "! For more information, please use SQLException.getNextException().", 393216);
                cause.setNextException(e);
                throw cause;
            }

            return original != null;
        } finally {
            unlockRow(posOrTag, handle);
        }
    }

    /**
     * Writes a value into a blob-style field made of inline data plus a 10-byte header. A value
     * longer than the inline space is written to the memo store under the next entry counter, and
     * only its first byteSize - 10 bytes stay inline. Unused inline bytes are zeroed. For example,
     * with a 30-byte field: 50 bytes go to memo with 20 kept inline, 12 bytes fill 12 and zero 8,
     * and null zeroes all 20.
     */
    private static void writeMemo(byte[] record, LobStore memoFile, ColumnDescriptor column, byte[] objectValue,
            int encoding, String charset) throws SQLException {
        BlobHeader blobInfo = new BlobHeader();
        blobInfo.readFrom(record, column.length, column.getByteSize());
        int fieldDataLen = objectValue == null ? 0 : objectValue.length;

        blobInfo.length = fieldDataLen;
        // Data that does not fit before the 10 byte blob header goes to the memo file.
        if (fieldDataLen > column.getByteSize() - 10) {
            // The post-increment gives this blob the current counter and advances
            // memoFile.entries.recordSize for the next blob.
            blobInfo.count = memoFile.entries.recordSize++;
            memoFile.writeBlob(blobInfo, objectValue, encoding);
            fieldDataLen = column.getByteSize() - 10;
        }
        if (fieldDataLen > 0) {
            System.arraycopy(objectValue, 0, record, column.length, fieldDataLen);
        }
        ArrayUtil.clear(record, column.length + fieldDataLen,
                column.getByteSize() - 10 -
                        fieldDataLen);
        blobInfo.writeTo(record, column.length, column.getByteSize());
    }

    /**
     * Nullable columns are encoded to bytes and written through writeMemo(); every other column is
     * written in place by ParadoxTable.writeField().
     */
    private void writeField(byte[] data, int column, Object objValue, int encoding, String charset) throws SQLException {
        if (getHeader().columns[column].nullable) {
            writeMemo(data, memoFile, dataFile.header.columns[column],
                    encodeField(objValue, dataFile.header.columns[column], charset), encoding,
                    charset);
        } else {
            ParadoxTable.writeField(data, 0, getHeader().columns[column], objValue, charset);
        }
    }

    /**
     * Turns a value into bytes for a blob-style field. A byte[] is used as is. For LONGVARBINARY
     * and BLOB columns, Serializable objects other than String are serialized and everything else
     * is converted with the charset. Other types are converted with the charset. A conversion that
     * yields nothing, or fails, throws an error naming the column and the value.
     */
    private final static byte[] encodeField(Object objValue, ColumnDescriptor column, String charset) throws SQLException {
        byte[] value = null;
        if (objValue != null) {
            if (objValue instanceof byte[]) {
                value = (byte[]) objValue;
            } else {
                switch (column.getSqlType()) {
                case Types.LONGVARBINARY:
                case Types.BLOB:
                    if ((objValue instanceof Serializable)
                            &&
                            !(objValue instanceof String)) {
                        value = Convert.serialize((Serializable) objValue,
                                1024);
                    } else {
                        try {
                            value = Convert.toBytes(
                                    objValue, charset);
                        } catch (SQLException reason) {
                        }
                    }
                    if (value == null) {
                        throw SQLState.SQLException(column.getText() + " can't accept " + objValue.getClass().getName() + ": " + objValue + " as value.",
                                139264);
                    }
                    break;
                default:
                    try {
                        value = Convert.toBytes(
                                objValue, charset);
                    } catch (SQLException reason) {
                        throw SQLState.SQLException(column.getText() + " can't accept " + objValue.getClass().getName() + ": " + objValue + " as value.",
                                139264);
                    }
                    break;
                }
            }
        }
        // Type 1113 gets an 8 byte prefix holding a marker and the data length.
        if ((column.getSqlType() == 1113) && (value != null) &&
                (value.length > 0)) {
            // For example, a 5-byte value becomes 13 bytes: bytes 0 and 3 are set to 1, the length
            // 5 is written at offset 4, and the data starts at offset 8. readFieldData() skips
            // these 8 bytes again.
            byte newValue[] = new byte[value.length + 8];
            newValue[3] = 1;
            newValue[0] = 1;
            ByteCodec.writeInt(value.length, newValue, 4, 4);
            System.arraycopy(value, 0, newValue, 8, value.length);
            value = newValue;
        }
        return value;
    }

    /**
     * Builds the index set on first use. The key name table and key cache are created when
     * keyNames is null, which closeIndexes() brings back about. Indexes are built only for a
     * header fileType of 0 and only while indexes is null. Slot 0 is always the data file,
     * followed by any secondary indexes, and each registers its key names under its slot number.
     */
    protected synchronized void ensureIndexes(boolean required, ArchiveConfig config) throws SQLException {
        if (!required) {
            return;
        }
        if (keyNames == null) {
            keyNames = new NameIndex(5);
            keyCache = new ObjectCache(200);
        }

        if (required) {
            boolean needIndexes = (getHeader().fileType == 0) && (indexes == null);
            if (needIndexes) {
                checkOpen();
                synchronized (keyNames) {
                    // keyNames is locked while it is cleared and refilled, so names from an
                    // earlier index set cannot mix with the new slot numbers.
                    keyNames.clear(); // Remove previous key names.
                    if (getDataFilePath().hasIndexFiles()) {
                        secondaryIndexes = ParadoxIndexBuilder.getSecondaryIndexes(dataFile, accessMode, lockType, config);
                    }
                    indexes = new ParadoxTable[1 + (secondaryIndexes == null ? 0 : secondaryIndexes.length)];
                    for (int k = 0; k < indexes.length; k++) {
                        indexes[k] = k == 0 ? dataFile : secondaryIndexes[k - 1];
                        indexes[k].initKeyNames(keyNames, k, tableCharset);
                    }
                }
            }
        }
    }

    /**
     * Closes the secondary indexes and then the primary key handle attached to the data file.
     * indexes and keyNames are set to null so the next ensureIndexes() rebuilds both.
     */
    private void closeIndexes() {
        closeSecondaryIndexes();
        if ((dataFile != null) && (dataFile.secondary != null)) {
            dataFile.secondary.close();
            dataFile.secondary = null;
        }

        indexes = null;
        keyNames = null;
    }

    /**
     * Returns 3 when the name is the key name of slot 0 (the data file's primary key), 1 for a key
     * name of another slot or a field found in any index, and 0 otherwise.
     */
    protected int getIndexState(int confidence, String containerName, Object primaryKeys[]) throws SQLException {
        checkOpen();
        int slot = keyNames.indexOf(containerName);

        int indexStatus = 0;
        if (slot >= 0) {
            if (slot == 0) {
                indexStatus = 3;
            } else {
                indexStatus = 1;
            }
        } else if ((indexes != null) && (findIndexSlot(containerName) >= 0)) {
            indexStatus = 1;
        }
        return indexStatus;
    }

    /**
     * Moves predicates that an index can serve out of sqls and operatorArray into
     * unresolvedIndexes. Each index then gets a RecordBuffer built from the predicates on its key.
     * The buffer of the index whose primary is null is merged into the others, or used alone when
     * there are none. Each buffer's flagged fields are turned into a KeyRangeCondition and
     * applied. Any predicate left over is reported as an internal error.
     */
    protected void optimizeUpdates(int concurrency, ObjectArray sqls, ObjectArray operatorArray,
            int encoding) throws SQLException {
        if (indexes == null) {
            return;
        }
        // Keys are -(slot + 1) for a named key, or indexNo * 1000 + field position.
        IntMap unresolvedIndexes = new IntMap(sqls.size());
        for (int k = 0; k < sqls.size(); k++) {
            JoinOperator operator = (JoinOperator) operatorArray.get(k);
            if (operator.paths == null) {
                continue;
            }
            int subType = ExpressionTypes.subType(operator.type);
            // Only fields that are not key names are considered. findIndexSlot() results divisible
            // by 1000 are the first field of some index, for example 2000 for index 2. A field not
            // found in any index (Integer.MIN_VALUE) or found at a later key position gets weight
            // 0.
            if (subType < 0) {
                for (int expressionNo = 0; expressionNo < operator.paths.length; expressionNo++) {
                    if (operator.weights[expressionNo] > 0
                            && ExpressionTypes.subType(operator.paths[expressionNo]) == concurrency
                            && keyNames.indexOf(operator.fieldNames[expressionNo]) < 0) {
                        int fieldIndex = findIndexSlot(operator.fieldNames[expressionNo]);
                        if (fieldIndex % 1000 == 0) {
                            // Only the first predicate per slot is used; later ones on the same
                            // slot get weight 0 so they are not used for the index.
                            if (unresolvedIndexes.get(fieldIndex) != null) {
                                operator.weights[expressionNo] = 0;
                            } else {
                                // When the indexed field is expression 1, both the predicate and
                                // its operator are reversed together so the two stay consistent.
                                if (expressionNo == 1) {
                                    ((Predicate) sqls.get(k)).reverse();
                                    operator.reverse();
                                }
                                // Removing entry k shifts the lists left, so k is decremented to
                                // visit the element that moved into that place.
                                unresolvedIndexes.put(fieldIndex, new Object[] { sqls.remove(k), operatorArray.remove(k) });
                                --k;
                                break;
                            }
                        } else {
                            operator.weights[expressionNo] = 0;
                        }
                    }
                }
            } else if (subType == concurrency) {
                // When both paths end in the same element, the paths are cleared and the operator
                // is not used for the index.
                if ((operator.paths.length == 2) &&
                        (operator.paths[0][operator.paths[0].length - 1] == operator.paths[1][operator.paths[1].length - 1])) {
                    operator.paths = null;
                } else {
                    for (int expressionNo = 0; expressionNo < operator.paths.length; expressionNo++) {
                        if ((operator.weights[expressionNo] <= 0) ||
                                (ExpressionTypes.subType(operator.paths[expressionNo]) != concurrency)) {
                            continue;
                        }
                        int fieldIndex = Integer.MIN_VALUE;
                        // A named key is stored as -(slot + 1), for example -1 for keyNames slot 0
                        // and -3 for slot 2, which keeps it apart from the non-negative k * 1000 +
                        // position values.
                        int position = keyNames.indexOf(operator.fieldNames[expressionNo]);
                        if (position >= 0) {
                            fieldIndex = -position - 1;
                        } else {
                            fieldIndex = findIndexSlot(operator.fieldNames[expressionNo]);
                        }

                        if (fieldIndex == Integer.MIN_VALUE) {
                            continue;
                        }
                        if (unresolvedIndexes.get(fieldIndex) != null) {
                            operator.weights[expressionNo] = 0;
                            break;
                        }
                        if (expressionNo == 1) {
                            ((Predicate) sqls.get(k)).reverse();
                            operator.reverse();
                        }
                        unresolvedIndexes.put(fieldIndex, new Object[] { sqls.remove(k), operatorArray.remove(k) });
                        --k;
                        break;
                    }
                }
            }
        }
        if (unresolvedIndexes.size() == 0) {
            return;
        }
        RecordBuffer indexBuffer = null;
        ObjectArray moreIndexs = new ObjectArray(unresolvedIndexes.size());
        // For each index k, the named-key entry -(k + 1) is taken out first. If it exists, or the
        // index's first key field has no entry, any per-field entries for that index are returned
        // to sqls with weight 0. Otherwise a buffer is built from the per-field entries for key
        // positions 0..keyFieldCount-1.
        for (int k = 0; k < indexes.length; k++) {
            Object entry[] = (Object[]) unresolvedIndexes.remove(-k - 1);
            if ((entry != null) || (unresolvedIndexes.get(k * 1000) == null)) {
                for (int n = 0; n < indexes[k].keyFieldCount; n++) {
                    Object clobEntry[] = (Object[]) unresolvedIndexes.remove((k * 1000) + n);
                    if (clobEntry != null) {
                        JoinOperator clob = (JoinOperator) clobEntry[1];
                        clob.weights[0] = 0;
                        sqls.add(clobEntry[0]);
                        operatorArray.add(clob);
                    }
                }
            }

            RecordBuffer buffer = null;
            if (entry != null) {
                buffer = new RecordBuffer(indexes[k]);
                buffer.setValue(0, entry[0], (JoinOperator) entry[1]);
            } else if (unresolvedIndexes.get(k * 1000) != null) {
                buffer = new RecordBuffer(indexes[k]);
                for (int n = 0; n < indexes[k].keyFieldCount; n++) {
                    Object clobEntry[] = (Object[]) unresolvedIndexes.remove((k * 1000) + n);
                    if (clobEntry != null) {
                        buffer.setValue(n, clobEntry[0], (JoinOperator) clobEntry[1]);
                    }
                }
            }
            // The buffer of the index whose primary is null is held apart; the buffers of all
            // other indexes are collected in moreIndexs.
            if (buffer != null) {
                if (indexes[k].primary == null) {
                    indexBuffer = buffer;
                } else {
                    moreIndexs.add(buffer);
                }
            }
        }
        // Any entry still present here was not matched to an index slot or to a key position
        // within an index's keyFieldCount.
        if (unresolvedIndexes.size() > 0) {
            throw SQLState.SQLException("Inner error on optimize expression " +
                    unresolvedIndexes.values()[0], 393216);
        }
        // When both kinds exist, the buffer held apart is copied into every other buffer; when it
        // is alone, it becomes the only buffer applied.
        if (indexBuffer != null) {
            if (moreIndexs.size() > 0) {
                for (int k = 0; k < moreIndexs.size(); k++) {
                    ((RecordBuffer) moreIndexs.get(k)).copyFrom(indexBuffer);
                }
            } else {
                moreIndexs.add(indexBuffer);
            }
            indexBuffer = null;
        }

        for (int k = 0; k < moreIndexs.size(); k++) {
            indexBuffer = (RecordBuffer) moreIndexs.get(k);
            IntList fieldIndexs = new IntList(indexBuffer.flags.length);
            IntList fieldTypes = new IntList(indexBuffer.flags.length);
            // Collects the flagged fields with their column types, sorts the types in ascending
            // order, and for each sorted type takes the first unused field of that type. For
            // example, types [5, 2, 5] sort to [2, 5, 5] and map to fields 1, 0, 2.
            for (int n = 0; n < indexBuffer.flags.length; n++) {
                if (!indexBuffer.flags[n]) {
                    continue;
                }
                fieldIndexs.add(n);
                fieldTypes.add(indexBuffer.getColumnType(n));
            }
            int sortedArray[] = fieldTypes.toArray();
            ArrayUtil.sort(sortedArray);
            int sortedIndex[] = new int[sortedArray.length];
            Object fields[] = new Object[sortedArray.length];
            boolean used[] = new boolean[sortedArray.length];
            for (int n = 0; n < sortedArray.length; n++) {
                int index = 0;
                while (used[index] || fieldTypes.get(index) != sortedArray[n]) {
                    index++;
                }
                used[index] = true;
                sortedIndex[n] = indexBuffer.columnIndexes[fieldIndexs.get(index)];
                fields[n] = indexBuffer.values[fieldIndexs.get(index)];
            }

            indexBuffer
                    .apply(new KeyRangeCondition(sortedIndex, sortedArray, fields), concurrency, sqls,
                            operatorArray, encoding);
        }
    }

    /**
     * Builds a range condition on the leading key columns of index indexNo. An Object[] value
     * covers that many key columns and any other value covers one. Every column uses the bound
     * operator and a converted value. For example, {a, b} on a 3-column key uses the first two key
     * columns. More values than key columns is an error.
     */
    protected KeyCondition buildIndexCondition(int indexNo, BoundExpression bound, String charset) throws SQLException {
        ParadoxTable tag = indexes[indexNo];
        int fieldCount = bound.value instanceof Object[] ? ((Object[]) bound.value).length : 1;
        if (fieldCount > tag.keyColumnMap.length) {
            throw SQLState.SQLException("Inner error on query optimization with index expression", 393216);
        }
        int fieldNos[] = new int[fieldCount], variationTypes[] = new int[fieldNos.length];
        Object values[] = new Object[fieldNos.length];
        for (int n = 0; n < fieldNos.length; n++) {
            fieldNos[n] = tag.keyColumnMap[n];
            variationTypes[n] = bound.operator;
            if (bound.value instanceof Object[]) {
                values[n] = ValueConverter.convert(((Object[]) bound.value)[n], 1,
                        charset);
            } else if (fieldNos.length == 1) {
                values[n] = ValueConverter.convert(bound.value, 1,
                        charset);
            }
        }
        return new KeyRangeCondition(variationTypes, fieldNos, values);
    }

    protected boolean matchIndexCondition(int indexNo, KeyCondition parameters, String charset) throws SQLException {
        return indexes[indexNo].bindParameters((KeyRangeCondition) parameters, charset);
    }

    protected RowCursor queryIndex(int indexNo, BoundExpression bound, KeyCondition parameters, String charset, String option)
            throws SQLException {
        return indexes[indexNo].query(bound, (KeyRangeCondition) parameters, charset);
    }

    /**
     * Finds the index where the field sits earliest in the key, breaking ties in favour of the
     * wider key, and encodes the result as indexNo * 1000 + position. For example, position 1 in
     * index 0 and position 0 in index 2 gives 2000. If no index has the field, Integer.MIN_VALUE
     * is returned. The encoding relies on key positions staying below 1000.
     */
    private int findIndexSlot(String fieldName) {
        int minPos = Integer.MIN_VALUE;
        int joinWidth = Integer.MIN_VALUE;
        int minIndexNo = Integer.MIN_VALUE;
        for (int k = 0; k < indexes.length; k++) {
            int pos = indexes[k].findFieldIndex(fieldName);
            if (pos >= 0) {
                int width = indexes[k].keyFieldCount;
                if (minPos < 0 || pos < minPos || pos == minPos && width > joinWidth) {
                    minPos = pos;
                    joinWidth = width;
                    minIndexNo = k;
                }
            }
        }
        return minPos < 0 ? minPos : minIndexNo * 1000 + minPos;
    }

    protected ObjectArray getIndexFiles(int type, boolean modify, String charset) throws SQLException {
        return ParadoxIndexBuilder.getIndexInfo(dataFile.secondary, secondaryIndexes, type, modify, charset);
    }

    /**
     * With waitIn true, the table marker is locked unless it is already locked, and the header is
     * reloaded while that lock is held. Either way the header's current recordCount is returned.
     */
    public synchronized int lockTable(boolean waitIn, int timeout) throws SQLException {

        int effectedRows = 0;

        if (waitIn) {
            checkOpen();

            LockHandle locks = isRowLocked(LockMarkers.TABLE) ? null :
                    lockRow(null, LockMarkers.TABLE, true, timeout);
            try {
                dataFile.updateHeader();
            } finally {
                LockHandle.release(locks);
            }
        }
        effectedRows = getHeader().recordCount;
        return effectedRows;
    }

    protected int lookupField(QueryContext sql, String fieldName) throws SQLException {
        return dataFile.lookupFieldIndex(fieldName,
                tableCharset);
    }

    protected ResultCursor createResultSet(QueryContext sql, int holdability,
            String charset) throws SQLException {
        return newCursor(sql, holdability, sql, holdability, charset);
    }

    protected FieldDescriptor getFieldType(int fieldIndex) {
        return getHeader().columns[fieldIndex];
    }

    /**
     * visitability is used as the index into the header columns. createResultSet() passes
     * holdability both as columnIndex and as visitability.
     */
    protected ParadoxColumn newCursor(ResultTable seedTable, int columnIndex, StatementInfo cs,
            int visitability, String charset) throws SQLException {
        checkOpen();
        return new ParadoxColumn(seedTable, columnIndex, cs,
                getHeader().columns[visitability], charset);
    }

    /**
     * The row lock is a byte range in the data file's block storage, located by getLockOffset()
     * and getLockLength().
     */
    protected LockHandle lockRecord(Object tx, byte[] recordID, boolean truelyLockRecord, int ignoredConcurrency) throws SQLException {
        return getLockHandle().acquireLock(tx, getLockOffset(recordID), getLockLength(), truelyLockRecord, ignoredConcurrency);
    }

    /**
     * Only lock type 4096 is handled: each row locks one byte at 2147483646 - rowId, counting down
     * from the top of the int range. For example, row 10 locks offset 2147483636. Any other lock
     * type throws.
     */
    private long getLockOffset(byte[] recordID) throws SQLException {
        int rowId = getRowId(recordID);
        long positionToLock;

        switch (lockType) {
        case 4096:
            positionToLock = 2147483646 - rowId;
            break;
        default:
            throw SQLState.SQLException("An unknown lock type:" + lockType, 393216);
        }
        return positionToLock;
    }

    private long getLockLength() throws SQLException {
        int length = 0;
        switch (lockType) {
        case 4096:
            length = 1;
            break;
        default:
            throw SQLState.SQLException("An unknown lock type:" + lockType, 393216);
        }
        return length;
    }

    /**
     * The lock storage is reachable only while the session is open and the data file and its block
     * storage exist; otherwise an error says the table is closed.
     */
    private AbstractStorage getLockHandle() throws SQLException {
        if (session.isClosed() || ((dataFile == null) ||
                (dataFile.blockFile == null))) {
            throw SQLState.SQLException("Failed to access table " + getTableName() +
                    " for it has been closed.", 393216);
        }
        return dataFile.blockFile;
    }

    /**
     * A row counts as locked if the base class reports a lock or if the tryLock call on the row's
     * byte range returns true.
     */
    protected boolean isRowLocked(byte[] recordID) throws SQLException {
        checkOpen();
        return super.isRowLocked(recordID) || dataFile.blockFile
                .tryLock(getLockOffset(recordID), getLockLength(), true);
    }

    protected int getSize() {
        return dataFile.getBlockHeaderSize();
    }

    /**
     * Row ids, positions and field reads are all worked out by the data file from the position
     * byte array.
     */
    protected int getRowId(byte[] positionIfier) {
        return dataFile.readBlockNumber(positionIfier);
    }

    protected byte[] getRecordAt(int rowId) {
        return dataFile.encodeBlockHeader(rowId, 0);
    }

    protected int getRowPosition(byte[] positionIfier) throws SQLException {
        return dataFile.countRecordsBefore(positionIfier);
    }

    protected byte[] readRecordField(byte[] positionIfier, int columnNo) throws SQLException {
        return dataFile.seekRecord(positionIfier, columnNo);
    }

    protected int readRecords(Transaction txn, byte[] positionIfier, int count, byte[][] positions,
            RowBuffer recordBuffer, int accessMode) throws SQLException {
        checkOpen();
        if (txn != null && txn.mode != 0 && !recordBuffer.locked) {
            waitForRow(txn, positionIfier, 100);
        }
        try {
            return dataFile.readRecords(positionIfier, positions, count, recordBuffer.rows, accessMode);
        } catch (SQLException e) {
            SQLException cause = SQLState.SQLException("Failed to go Rowid " + ArrayUtil.toHex(positionIfier) +
                    " of table " + getTableName() +
                    "! For more information, please use SQLException.getNextException().", 393216);
            cause.setNextException(e);
            throw cause;
        }
    }

    /**
     * A position counts as deleted when the data file reports its block as empty.
     */
    protected boolean isDeleted(byte[] positionIfier) {
        return dataFile.isEmptyBlock(positionIfier);
    }

    protected boolean hasRecord(byte[] positionIfier) {
        return dataFile.isEndMarker(positionIfier);
    }

    protected byte[] getNullValue() {
        return ParadoxTable.BLANK_MARKER;
    }

    protected byte[] getEmptyValue() {
        return ParadoxTable.ZEROS4;
    }

    /**
     * Opens the table through the cache and initializes it, then closes its index handles so the
     * files are not held open while they are dropped. The index builder deletes the matching files
     * and returns its count. The handle is released in every case, and failures are wrapped with
     * the original error chained.
     */
    protected final static int dropIndexes(ArchiveSource tableFile, boolean ifExists, String indexName,
            ObjectArray indexNames, int flag, ArchiveConfig config) throws SQLException {
        ParadoxTable3 table = null;
        try {
            table = openTable(flag, tableFile, 1, config);
            table.initialize(config);
            table.closeIndexes();
            return ParadoxIndexBuilder.dropIndexFiles(ifExists, table.getDataFileHandle(), table.getTableName(), indexName,
                    indexNames, flag, config);
        } catch (SQLException e) {
            SQLException cause = SQLState.SQLException("Failed to drop index file for " + e.getMessage(), 393216);
            cause.setNextException(e);
            throw cause;
        } finally {
            if (table != null) {
                table.release(1, -1);
            }
        }
    }
}
