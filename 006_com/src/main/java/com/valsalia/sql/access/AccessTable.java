/*
 * Serves one table of a SharedAccessFile to the SQL layer. It reads rows and column values through
 * the table's TableDefPage, inserts, updates and deletes rows, and enforces referential rules by
 * running SQL through the statement's Connection. Methods that need the definition call getHandle
 * each time instead of keeping a TableDefPage, because getHandle reloads the catalog entry and
 * rebinds columns and the index map whenever the entry is marked dirty. Each write holds the table
 * lock from dataFile, plus a row lock where the row has a real page number, and in its finally
 * block releases both and calls writeCommitTag. The referential checks read the link groups that
 * loadForeignKeys stores on the TableDefPage, and do nothing for a group list that is null.
 */
package com.valsalia.sql.access;

import com.dorlafen.expr.Expression;
import com.dorlafen.global.DefaultKeyHolder;
import com.dorlafen.global.Equality;
import com.dorlafen.global.ErrorFactory;
import com.dorlafen.global.IntList;
import com.dorlafen.global.KeyWrapper;
import com.dorlafen.global.ByteArrayUtil;
import com.dorlafen.global.ObjectArrayList;
import com.dorlafen.global.ObjectHashtable;
import com.valsalia.sql.ConnectionProperties;
import com.valsalia.data.DbValue;
import com.valsalia.data.RowUtil;
import com.valsalia.concurrent.AbstractStore;
import com.valsalia.concurrent.ConnectionConfig;
import com.valsalia.concurrent.DatabaseFile;
import com.valsalia.concurrent.LockModes;
import com.valsalia.concurrent.RegionHandle;
import com.valsalia.concurrent.SessionCache;
import com.valsalia.sql.AbstractStatement;
import com.valsalia.sql.RowIdTable;
import com.valsalia.sql.BaseResultSet;
import com.valsalia.sql.BaseStream;
import com.valsalia.sql.BinaryColumnVector;
import com.valsalia.sql.BinaryContent;
import com.valsalia.sql.BlobLocator;
import com.valsalia.sql.BytesValue;
import com.valsalia.sql.CachedTable;
import com.valsalia.sql.ColumnCondition;
import com.valsalia.sql.ColumnFactory;
import com.valsalia.sql.ColumnFilter;
import com.valsalia.sql.ColumnIndexMap;
import com.valsalia.sql.ColumnKeys;
import com.valsalia.sql.ColumnSource;
import com.valsalia.sql.MetaCache;
import com.valsalia.sql.ObjectColumn;
import com.valsalia.sql.OverlayRecordCursor;
import com.valsalia.sql.RepeatedValue;
import com.valsalia.sql.ResultReader;
import com.valsalia.sql.SlotBuffer;
import com.valsalia.sql.RowCodec;
import com.valsalia.sql.RowIterator;
import com.valsalia.sql.TableRowRef;
import com.valsalia.sql.Transaction;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Table over one catalog entry of an SharedAccessFile file. Changes from sessions of type 2, 4 or 8
 * whose transaction state is 0 are deferred. They are applied to the session's OverlayRecordCursor and
 * queued as BlobLocator changes. insertRecord later writes them on commit, and appendRecord undoes
 * them on rollback. Every other change is written to the file at once.
 */
public class AccessTable extends RowIdTable {
    /**
     * The file all reads and writes go through; set in the constructor and nulled by clearCache,
     * after which getTableLock and getBufferPool throw and getLock and getConnection return null.
     */
    SharedAccessFile dataFile = null;
    /**
     * The catalog entry; getHandle replaces it with a fresh lookup by name when its dirty flag is
     * set, and clearCache nulls it last.
     */
    CatalogEntry tableInfo = null;
    /**
     * Config kept from the constructor; its charSet drives catalog and column-name lookups, and
     * getHandle passes it again when it reloads the definition.
     */
    ConnectionConfig openOptions;
    /**
     * Row reference created lazily by convertColumns when a column has an Expression default or a
     * computed expression. One instance serves every caller of this table, so evaluateExpression,
     * buildRecord and buildUpdate position it on a record and convert under its monitor, keeping
     * another thread from moving it between those two steps.
     */
    private TableRowRef valueConverter = null;


    /**
     * Returns null once clearCache has dropped dataFile, rather than throwing as getBufferPool
     * does.
     */
    protected SessionCache getLock() {
        return dataFile != null ? dataFile.getCache() : null;
    }

    /** The table's entry in the database's catalog. */
    protected CatalogEntry getEntry() {
        return tableInfo;
    }

    protected TableDefPage getHandle() throws SQLException {
        // The dirty flag is read once so that the lookup and the rebinding below agree even if the
        // flag changes meanwhile; when set, the entry is found again by table name under the
        // header's monitor so concurrent refreshes do not interleave.
        boolean stale = tableInfo.dirty;
        if (stale) {
            synchronized (dataFile.header) {
                tableInfo = dataFile.header.findObject(getTableName(), openOptions.charSet, true);
            }
        }
        // The definition is loaded from the current entry in both cases; only after a refresh are
        // the columns rebound and the index map rebuilt, again under the header's monitor.
        // fillRowCache calls getHandle itself and so reads the entry just replaced.
        TableDefPage handle = dataFile.loadTableInfo(tableInfo, false, openOptions);
        if (stale) {
            synchronized (dataFile.header) {
                convertColumns(handle);
                fillRowCache(true, true, openOptions);
            }
        }
        return handle;
    }

    protected AccessTable(String name, SharedAccessFile database, CatalogEntry entry, String alias, int mode, int type, ConnectionConfig config) throws
            SQLException {
        super(name, alias, mode, type, config.lockTimeout, config.options, config.extra);
        // Opens an access of kind 6 on the file; clearCache is where the matching endAccess(6, 0)
        // is made.
        database.beginAccess(6);
        HandleState.register(database);
        dataFile = database;
        // A table opened in a write mode flushes the file's pages first, with level 3, as setFlags
        // does when a table is upgraded to a write mode later.
        if (LockModes.isWriteMode(mode)) {
            dataFile.flushPages(3);
        }
        tableInfo = entry;
        openOptions = config;
    }

    protected void doInitialize(int mode, ConnectionConfig config) throws SQLException {
        // tableName is set before convertColumns, which binds the relationships under that name.
        tableName = getName();
        TableDefPage handle = dataFile.loadTableInfo(tableInfo, false, config);
        convertColumns(handle);
    }

    /**
     * Binds column defaults and computed expressions to this table. YES, NO and NOW defaults
     * become fixed values. Any other Expression default and each column expression goes through
     * ColumnKeys.collectReferences with the shared valueConverter.
     */
    private void convertColumns(TableDefPage handle) throws SQLException {
        if (handle.relationships != null)
            handle.relationships.bindTable(this, tableName);
        ConnectionProperties properties = null;
        for (int i = 0; i < handle.columns.length; i++) {
            Column column = handle.columns[i];
            Object defaultValue = column.getDefaultValue();
            // Only Expression defaults need work here; literal defaults stay as they are.
            if (defaultValue instanceof Expression) {
                // A DbValue whose source text is YES, NO or NOW, compared ignoring case, gets a
                // fixed Boolean or the now identifier and the loop moves on with continue, which
                // also skips the computed-expression step below for that column. Any other DbValue
                // falls through and is handled like a plain Expression.
                if (defaultValue instanceof DbValue) {
                    DbValue dbValue = (DbValue) defaultValue;
                    String s = dbValue.getSource().asString();
                    if ("YES".equalsIgnoreCase(s)) {
                        dbValue.setFixedValue(Boolean.TRUE);
                        continue;
                    } else if ("NO".equalsIgnoreCase(s)) {
                        dbValue.setFixedValue(Boolean.FALSE);
                        continue;
                    } else if ("NOW".equalsIgnoreCase(s)) {
                        column.setDefaultValue(RowUtil.makeIdentifier("now"));
                        continue;
                    }
                }
                // The converter and its ConnectionProperties are made together on the first column
                // that needs them and are reused for the rest of this and later calls.
                if (valueConverter == null) {
                    valueConverter = new TableRowRef(this);
                    properties = new ConnectionProperties(getTableName());
                }
                // collectReferences receives this table and the shared valueConverter;
                // evaluateExpression and the build methods later position that converter on a
                // record before converting an expression.
                ColumnKeys.collectReferences(null, defaultValue, this, valueConverter, properties);
            }
            // A computed column's expression is bound here whether or not it also had an
            // Expression default, unless a YES, NO or NOW default sent the loop on.
            if (column.expression != null) {
                if (valueConverter == null) {
                    valueConverter = new TableRowRef(this);
                    properties = new ConnectionProperties(getTableName());
                }
                ColumnKeys.collectReferences(null, column.expression, this, valueConverter, properties);
            }
        }
    }

    protected void fillRowCache(boolean load, boolean rebuild, ConnectionConfig config) throws SQLException {
        // Nothing happens unless load is set.
        if (!load)
            return;
        // First use creates the map and a cache hashtable sized for 200 entries.
        if (indexMap == null) {
            indexMap = new ColumnIndexMap();
            cache = new ObjectHashtable(200);
        }
        TableDefPage handle = getHandle();
        // The map is filled only when relationships exist and either it is still empty or a
        // rebuild is asked for; a filled map is otherwise kept as it is.
        if ((load) && (handle.relationships != null) && ((indexMap.size() == 0) || (rebuild))) {
            // A rebuild fills a new map and swaps it into indexMap only when filled, so code still
            // holding the old map keeps a complete one meanwhile; without rebuild the current map
            // is cleared and refilled in place.
            ColumnIndexMap map = rebuild ? new ColumnIndexMap() : indexMap;
            synchronized (map) {
                map.clear();
                for (int k = 0; k < handle.relationships.columns.length; k++) {
                    // Each index column is bound to the table name and keyed by its own name, so
                    // map positions follow relationships.columns; executeUpdate compares a map
                    // position with that array's length.
                    handle.relationships.columns[k].bindTable(getTableName());
                    map.put(handle.relationships.columns[k].getName(), handle.relationships.columns[k]);
                }
                // The row cache is emptied at the same moment the new map becomes indexMap.
                if (rebuild) {
                    cache.clear();
                    indexMap = map;
                }
            }
        }
    }

    public int getColumnCount()
            throws SQLException {
        TableDefPage handle = getHandle();
        return handle.columnCount;
    }

    protected MetaCache getMetaCache() throws SQLException {
        return getHandle().getColumnMap();
    }

    protected com.valsalia.sql.Column getColumnInfo(BaseResultSet resultSet, KeyWrapper key) throws SQLException {
        return getHandle().getColumnByName(key.asString(), openOptions.charSet);
    }

    protected ColumnFactory openCursor(ResultReader resultReader, ConnectionProperties properties, int type, com.valsalia.sql.Column column, String label) throws
            SQLException {
        checkOpen();
        TableDefPage handle = getHandle();
        ColumnReader columnReader = new ColumnReader(resultReader, properties, type, column, label);
        // The reader carries the definition's format version so its decoding can follow the file
        // format.
        columnReader.jetVersion = handle.formatVersion;
        return columnReader;
    }

    protected int getDefaultBufferSize()
            throws SQLException {
        int i = 8;
        TableDefPage handle = getHandle();
        // Rows per page, halved: pageSize 4096 and dataSize 24 give 4096 / 32 / 2 = 64. A dataSize
        // of 0 or less keeps 8, and a row so large that fewer than two fit on a page gives 0,
        // which also falls back to 8.
        if (handle.dataSize > 0)
            i = handle.pageSize / (8 + handle.dataSize) / 2;
        if (i <= 0)
            i = 8;
        return i;
    }

    protected int getKeyLength() {
        return 0;
    }

    public void clearCache() throws SQLException {
        try {
            // Teardown runs in this order: superclass cache, the file access opened in the
            // constructor, then the reader. The inner finally drops dataFile and indexMap even if
            // endAccess throws, and the outer one drops tableInfo even if anything else fails.
            super.clearCache();
            synchronized (this) {
                try {
                    if (dataFile != null)
                        dataFile.endAccess(6, 0);
                } finally {
                    dataFile = null;
                    indexMap = null;
                }
            }
            super.closeReader();
        } finally {
            tableInfo = null;
        }
    }

    protected RegionHandle lockRegion(Object owner, byte[] rowId, boolean lockFlag, int lockMode) throws SQLException {
        // Without a pager, open mode 2 takes no lock and returns null, and other modes lock the
        // key from rowKeyOf in the buffer pool under key id 1. With a pager the page holding the
        // row is locked instead.
        if (dataFile.pager == null) {
            if (dataFile.getOpenMode() == 2)
                return null;
            return getBufferPool().lockRegion(owner, rowKeyOf(rowId), getDefaultKeyId(), lockFlag, lockMode);
        }
        return dataFile.lockPage(this, getRecordNumber(rowId), lockFlag);
    }

    // lock key: page number above the low 16 bits, offset within the page in the low 16 bits
    private long rowKeyOf(byte[] rowId) throws SQLException {
        // Example: page 3, offset 5 gives the constant plus 3 * 65536 + 5, that is plus 196613.
        // Distinct rows get distinct keys only while offsets stay below 65536.
        return 72057594037927936L + ((long) getRecordNumber(rowId) << 16) + getRecordOffset(rowId);
    }

    private long getDefaultKeyId() throws SQLException {
        return 1L;
    }

    protected AccessDatabase getTableLock() throws SQLException {
        // This and getBufferPool both throw with code 393216 once the table is closed or cleared,
        // so their callers need no null check of dataFile.
        if ((isClosed()) || (dataFile == null)) {
            throw ErrorFactory.create(new StringBuffer().append("Failed to access table ").append(getTableName()).append(" for it has been closed.").toString(), 393216);
        }
        return dataFile.header;
    }

    public DatabaseFile getConnection() {
        return (dataFile == null ? null : dataFile.getDatabaseFile());
    }

    protected AbstractStore getBufferPool()
            throws SQLException {
        if ((isClosed()) || (dataFile == null)) {
            throw ErrorFactory.create(new StringBuffer().append("Failed to access table ").append(getTableName()).append(" for it has been closed.").toString(), 393216);
        }
        return dataFile.getOpenFile();
    }

    public boolean isSchemaless() {
        return false;
    }

    protected RowCodec openIndex(int index, ColumnCondition range, int type, String label) throws SQLException {
        return IndexPage.buildIndexCursor(range.operator, (IndexDef) getIndexAt(index), range.operand, label);
    }

    protected boolean checkIndex(int index, RowCodec codec, int type, String label) throws SQLException {
        return Relationships.validateIndex(codec, getHandle(), (IndexDef) getIndexAt(index), label);
    }

    protected RowIterator queryIndex(int index, ColumnCondition range, RowCodec codec, String filter, int type, String label) throws
            SQLException {
        // The header is refreshed before the index reader is built from the current definition.
        dataFile.refreshHeader(false);
        return getHandle().buildFieldValue(index, range, codec, filter, getBufferPool(), type);
    }

    public int computeRowCount(boolean exact, int mode) throws
            SQLException {
        return getHandle().computeDataSize(getBufferPool(), exact);
    }

    protected Object evaluateExpression(Object record, com.valsalia.sql.Column column, int mode, String label) throws
            SQLException {
        // A null record has no values.
        if (record == null)
            return null;
        // The column is unwrapped; one that is not this package's Column has no stored value here
        // and yields null.
        column = ((ObjectColumn) column).unwrap();
        if (!(column instanceof Column))
            return null;
        Column accessColumn = (Column) column;
        // A computed column is never read from storage: the shared converter is positioned on the
        // root record and this record, and its expression converted with the given mode.
        if (accessColumn.expression != null) {
            Object value;
            synchronized (valueConverter) {
                valueConverter.setPosition(getRootRecord(), record);
                value = RowUtil.convert(accessColumn.expression, mode, label);
            }
            return value;
        }

        Object value;
        TableDefPage handle = getHandle();
        // A row buffer slot keeps one parsed layout per row; the raw bytes are parsed only when
        // the cursor is flagged dirty, and the layout is reused for every later column read from
        // the same slot.
        if ((record instanceof SlotBuffer)) {
            BinaryColumnVector vector = (BinaryColumnVector) record;
            RowCursor cursor = (RowCursor) vector.streams[vector.position];
            if (cursor.dirty) {
                DataPage.readRowLayout(cursor, handle, vector.values2[vector.position], 0, vector.values2[vector.position].length);
                cursor.dirty = false;
            }
            // The column's identity indexes the cursor's null flags, start offsets and lengths.
            value = DataPage.getColumnValue(accessColumn, cursor.nulls[accessColumn.getIdentity()], cursor.data, cursor.starts[accessColumn.getIdentity()], cursor.lengths[accessColumn.getIdentity()], handle, handle, getBufferPool());
        } else {
            // Any other record is the raw row bytes and is decoded for this one column only.
            byte[] bytes = (byte[]) record;
            value = DataPage.readField(accessColumn, bytes, 0, bytes.length, handle, getBufferPool());
        }
        // For a memo column whose value is not pending, the stored value is taken as an integer
        // and the memo content is read through it from the file.
        if ((accessColumn.memo != null) && (!accessColumn.memoPending) && (value != null)) {
            SharedAccessFile database = dataFile;
            value = SharedAccessFile.readMemoValues(getTableName(), accessColumn, Equality.toInt(value, label), dataFile);
        }
        if (mode == 96) {
            // strip trailing blanks from character values
            switch (accessColumn.getSqlType()) {
                case 1:
                case 12:
                    // Jet3 text is held as bytes and trimmed of byte 32; other formats hold a
                    // String or a char array. When the byte or char trim returns the shared empty
                    // array the value becomes null, so an all-blank value reads as null; the
                    // String branch keeps an empty string.
                    if (AccessBase.isJet3(handle.formatVersion)) {
                        value = ByteArrayUtil.padBytes((byte[]) value, (byte) 32);
                        if (value == DefaultKeyHolder.EMPTY_BYTES)
                            value = null;
                    } else if ((value instanceof String)) {
                        value = ByteArrayUtil.trimTrailing((String) value, ' ');
                    } else {
                        value = ByteArrayUtil.padChars((char[]) value, ' ');
                        if (value == DefaultKeyHolder.EMPTY_CHARS)
                            value = null;
                    }
                    break;
            }
        }
        return value;
    }

    /** Whether the stored row at rowId is marked deleted on its data page; a row that can't be read counts as deleted. */
    protected boolean isDeleted(byte[] rowId) {
        // Row ids on page 0 or below are not looked up and count as live.
        int page = getRecordNumber(rowId);
        try {
            return page > 0 && !getHandle().getPage(page, getBufferPool()).isRowLive(getRecordOffset(rowId));
        } catch (SQLException e) {
            return true;
        }
    }

    protected boolean isEmptyRecordAtStart(byte[] rowId) {
        // This and isEmptyRecord test a row id by identity against the two sentinel arrays that
        // getRootRecord and getHeaderRecord return, or against page numbers 0 and 8388607; an
        // array equal in content but not the same object matches only through its page number.
        return rowId == TableDefPage.emptyBytes || getRecordNumber(rowId) == 0;
    }

    protected boolean isEmptyRecord(byte[] rowId) {
        return rowId == TableDefPage.nullRef || getRecordNumber(rowId) == 8388607;
    }

    protected byte[] getRootRecord() {
        return TableDefPage.emptyBytes;
    }

    protected byte[] getHeaderRecord() {
        return TableDefPage.nullRef;
    }

    protected byte[] locateRecord(AbstractStatement statement, byte[] rowId, int length) throws SQLException {
        return getHandle().readRecordBytes(rowId, length, getBufferPool());
    }

    private int getRecordNumber(byte[] rowId) {
        return TableDefPage.readPageNumber(rowId);
    }

    private int getRecordOffset(byte[] rowId) {
        return TableDefPage.readPageOffset(rowId);
    }

    protected int getRecordStatus(byte[] rowId) throws
            SQLException {
        // Counts the rows stored before rowId; buildRecord reports this count as the generated key
        // when the key filter names no columns.
        return getHandle().countRecordsBefore(rowId, getBufferPool());
    }

    public SlotBuffer getRowBuffer(int size) throws SQLException {
        BinaryColumnVector vector = (BinaryColumnVector) super.getRowBuffer(size);
        // The superclass buffer must be a BinaryColumnVector; its cursors are created once, one
        // per row slot, and stay with the buffer, so evaluateExpression can reparse a slot in
        // place.
        if (vector.streams == null) {
            RowCursor[] cursors = new RowCursor[vector.rowCount];
            TableDefPage handle = getHandle();
            for (int i = 0; i < cursors.length; i++) {
                cursors[i] = new RowCursor(handle);
            }
            vector.streams = cursors;
        }
        return vector;
    }

    protected int readRows(AbstractStatement statement, byte[] rowId, int count, byte[][] rowIds, SlotBuffer rowBuffer, int mode) throws
            SQLException {
        checkOpen();
        Transaction transaction = statement == null ? null : statement.getHandle();
        if (transaction != null) {
            // For isolation levels 2, 4 and 8 (read committed, repeatable read, serializable) the
            // read waits for the row lock unless the buffer is marked dirty, as a query of the
            // _LockFlag_ column marks it.
            switch (transaction.isolationLevel) {
                case 2:
                case 4:
                case 8:
                    if ((rowBuffer.dirty))
                        break;
                    // The wait gets 100 as its limit and then falls into the empty default branch;
                    // other isolation levels and a null transaction read without waiting.
                    waitForLock(transaction, rowId, 100);
                default:
            }
        }
        // The read form of the table lock (false; writes pass true) is held while rows are
        // resolved, and synchronized(this) also keeps other readers of this object out. The
        // finally block releases the table lock whether resolution succeeds or fails.
        RegionHandle[] handles = dataFile.lockTable(this, false);
        try {
            synchronized (this) {
                TableDefPage handle = getHandle();
                return handle.resolveRecordRef(rowId, rowIds, count, (BinaryColumnVector) rowBuffer, getBufferPool());
            }
        } catch (SQLException e) {
            // Failures are rethrown with the row id in hex and the table name, keeping the cause.
            throw ErrorFactory.create(new StringBuffer().append("Failed to go Rowid ").append(ByteArrayUtil.toHexString(rowId)).append(" of table ").append(getTableName()).append(":").append(e.getMessage()).toString(), e);
        } finally {
            dataFile.unlockAll(handles);
        }
    }

    protected boolean deleteRecord(CachedTable statement, byte[] rowId, boolean delete, ConnectionConfig config, String label) throws
            SQLException {
        // Returns false at once when delete is false, so nothing below runs; buildUpdate's recall
        // branch calls it that way.
        if (!delete)
            return false;
        checkOpen();
        Transaction transaction = statement.getHandle();
        RegionHandle rowLock = null;

        boolean direct;
        // Session types 2, 4 and 8 defer the change while their transaction state is 0. Any other
        // type, or a nonzero state, falls into the default branch, which resets the cache counters
        // and changes the file directly.
        switch (statement.getType()) {
            case 2:
            case 4:
            case 8:
                if (transaction.state == 0) {
                    direct = false;
                    break;
                }
            default:
                direct = true;
                resetCacheCounters(statement);
                break;
        }
        RegionHandle[] handles = null;
        try {
            // The write form of the table lock is held for the whole delete; the finally block
            // releases the row lock and the table lock and writes the commit tag on every exit,
            // including the early false returns.
            handles = dataFile.lockTable(this, true);
            TableDefPage table = getHandle();
            // A deferred delete may target a row number below 1, such as a temporary row id handed
            // out by OverlayRecordCursor.nextTempRecord for a pending insert. A direct delete of such a
            // row fails.
            if (getRecordNumber(rowId) < 1) {
                if (direct)
                    throw ErrorFactory.create(new StringBuffer().append("Failed to delete because of an invalid record number: ").append(ByteArrayUtil.toHexString(rowId)).append("!").toString(), 393216);
            } else {
                // Rows with a real page number are row-locked with the configured timeout; the
                // lock passes to the queued BlobLocator when one is made.
                rowLock = acquireLock(transaction, rowId, false, config.lockTimeout);
            }
            // The old bytes come from the file and, for a deferred session, through its overlay
            // cursor, which returns the record as the session sees it; null means there is nothing
            // to delete and false is returned.
            byte[] oldRecord = readRecord(statement, rowId, direct);
            if (oldRecord == null)
                return false;
            // Cascading deletes in referencing tables run first, then restricting constraints are
            // checked; a referencing row that still exists aborts with code 143360.
            if (table.defaultValues != null) {
                checkReferencedRows(statement, table, oldRecord, true, getBufferPool());
            }
            if ((table.pendingValues != null) && (!checkReferencedRows(statement, table, oldRecord, false, getBufferPool())))
                throw ErrorFactory.create(new StringBuffer().append("Failed to delete record from table  ").append(getTableName()).append(" because primary key referential integrity.").toString(), 143360);
            if (direct) {
                // table.readRecord is the call that removes a row in this class; insertRecord also
                // uses it to commit queued deletes and appendRecord to roll back inserts. A null
                // result means the row was already gone and the method reports false; otherwise
                // the reader gets the removed bytes under the row id read as an int.
                byte[] deleted = table.readRecord(rowId, getBufferPool(), label);
                if (deleted == null)
                    return false;
                if (reader != null)
                    reader.dispatchUpdateStream(decodeInt(rowId), new BinaryContent(deleted), config.flags, label);
            }
            // With transaction state 0, types 2, 4 and 8 apply the delete, change code 68, to the
            // session's overlay and fall through to queue a BlobLocator as type 1 does; other
            // types queue nothing. Setting rowLock to null hands the lock to the locator so the
            // finally block does not release it.
            if (transaction.state == 0) {
                switch (statement.getType()) {
                    case 2:
                    case 4:
                    case 8:
                        ((OverlayRecordCursor) statement).applyUpdate(68, new BytesValue(rowId, oldRecord, null));
                        // falls through: the change is queued as well
                    case 1:
                        transaction.addStatement(new BlobLocator(statement, rowLock, 68, rowId, oldRecord, null, config.flags, config.lockTimeout, label));

                        rowLock = null;
                }
                // Only a direct change registers the statement here; a deferred one is registered
                // when insertRecord commits it.
                if (direct)
                    registerStatement(statement);
            }
            return true;
        } catch (SQLException e) {
            throw ErrorFactory.create(new StringBuffer().append("Failed to ").append(delete ? "delete" : "recall").append(" Record ").append(ByteArrayUtil.toHexString(rowId)).append(" of table ").append(getTableName()).append(":").append(e.getMessage()).toString(), e);
        } finally {
            releaseLock(rowId, rowLock);
            dataFile.unlockAll(handles);
            dataFile.writeCommitTag();
        }
    }

    protected byte[] buildRecord(CachedTable statement, com.valsalia.sql.Column[] columns, Object[] values, ColumnFilter keyFilter, ConnectionConfig config, String label) throws
            SQLException {
        checkOpen();
        Transaction transaction = statement.getHandle();
        RegionHandle rowLock = null;

        boolean direct;
        byte[] rowId;
        // A deferred session takes a temporary row id from its overlay, which names the row until
        // commit; a direct insert learns its id only when the record is written.
        switch (statement.getType()) {
            case 2:
            case 4:
            case 8:
                if (transaction.state == 0) {
                    direct = false;
                    rowId = ((OverlayRecordCursor) statement).nextTempRecord();
                    break;
                }
            default:
                direct = true;
                resetCacheCounters(statement);
                rowId = null;
                break;
        }
        // The table lock is taken before the try block, so a failure to lock skips the finally
        // block.
        RegionHandle[] handles = dataFile.lockTable(this, true);
        try {
            TableDefPage table = getHandle();
            // Builds the row record from the given columns and values, with no old row cursor.
            byte[] record = table.buildInsertValues(columns, values, null, this, config.flags, label);
            // Each entry of indexColumns is computed from the record built so far: if it is not
            // among the given columns it is appended with a new value slot, its expression is
            // evaluated with the converter on that record, and the record is rebuilt. Later
            // entries thus see the values of earlier ones; with n columns given and one such
            // column missing, it lands at value index n.
            if (table.indexColumns != null) {
                int i = 0;
                while (i < table.indexColumns.length) {
                    int index = ByteArrayUtil.indexOfElement(columns, table.indexColumns[i]);
                    if (index < 0) {
                        columns = ByteArrayUtil.append(columns, table.indexColumns[i]);
                        values = ByteArrayUtil.copyOf(values, 0, values.length, values.length + 1);

                        index = values.length - 1;
                    }
                    synchronized (valueConverter) {
                        valueConverter.setPosition(getRootRecord(), record);
                        values[index] = RowUtil.convert(table.indexColumns[i].expression, config.flags, label);
                        record = table.buildInsertValues(columns, values, null, this, config.flags, label);
                    }
                    i++;
                }
            }
            String keyName = "_rowid_";
            int generatedKey = 0;
            // With an autoincrement column, config.generatedId gets the table's counter. The key
            // reported to the caller becomes that column, under its own name, when the key filter
            // asks for all keys (empty spec) or names the column.
            if (table.autoIncColumn != null) {
                config.generatedId = table.autoIncrementValue;
                if ((ColumnFilter.isSet(keyFilter)) && ((((com.valsalia.sql.Column[]) keyFilter.spec).length == 0) || (com.valsalia.sql.Column.indexOf((com.valsalia.sql.Column[]) keyFilter.spec, table.autoIncColumn) >= 0))) {
                    keyName = table.autoIncColumn.getStringValueWith(label);
                    generatedKey = table.autoIncrementValue;
                }
            }
            // Index entries are updated before the foreign-key check and before the write, with
            // the temporary id for a deferred session and null for a direct one.
            if (table.relationships != null)
                table.relationships.applyIndexChange(statement, rowId, null, record, this, config.flags, label);
            // Parent rows must exist for the new values unless config.suppressRefCheck is set;
            // checkForeignKeyUpdate sets it on its config while it runs.
            if ((table.foreignKeys != null) && (!config.suppressRefCheck) && (!checkForeignKeyInsert(statement, table, columns, values)))
                throw ErrorFactory.create(new StringBuffer().append("Failed to insert a new record into table  ").append(getTableName()).append(" because foreign key referential integrity.").toString(), 143360);
            if (direct) {
                // readRecordIfPresent stores the record and returns its row id, as insertRecord
                // also uses it at commit; the new row is then locked, fireRecordRemoved gets its
                // id, and the reader receives the record bytes.
                rowId = table.readRecordIfPresent(record, this, getBufferPool(), label);
                rowLock = acquireLock(transaction, rowId, false, config.lockTimeout);
                fireRecordRemoved(rowId);
                if (reader != null)
                    reader.dispatchBytes(decodeInt(rowId), record, config.flags, label);
            }
            if (ColumnFilter.isSet(keyFilter)) {
                // identity check: the key name is still the default one
                if (keyName == "_rowid_") {
                    // With the default key name, an empty spec reports the row's position from
                    // getRecordStatus under _rowid_, while a spec naming other columns is cleared
                    // before the second isSet check below.
                    if (((com.valsalia.sql.Column[]) keyFilter.spec).length == 0)
                        generatedKey = getRecordStatus(rowId);
                    else {
                        keyFilter.spec = null;
                    }
                }
                if (ColumnFilter.isSet(keyFilter)) {
                    // The key column and its value list are created on the first insert through
                    // this filter; each insert then adds one row holding the key as an Integer.
                    if (keyFilter.values == null) {
                        keyFilter.column = new com.valsalia.sql.common.Column(null, 0, keyName, 4, 0, 11, 0, 0, null);
                        keyFilter.values = new ObjectArrayList(1);
                    }
                    keyFilter.values.add(new Object[] {
                            Equality.toInteger(generatedKey)
                    });
                }
            }
            // The same hand-off as in deleteRecord, with change code 64 and only the new record.
            if (transaction.state == 0) {
                switch (statement.getType()) {
                    case 2:
                    case 4:
                    case 8:
                        ((OverlayRecordCursor) statement).applyUpdate(64, new BytesValue(rowId, null, record));
                        // falls through: the change is queued as well
                    case 1:
                        transaction.addStatement(new BlobLocator(statement, rowLock, 64, rowId, null, record, config.flags, config.lockTimeout, label));

                        rowLock = null;
                }
                if (direct)
                    registerStatement(statement);
            }
            // Returns the temporary id for a deferred insert and the stored id for a direct one.
            return rowId;
        } catch (SQLException e) {
            throw ErrorFactory.create(new StringBuffer().append("Failed to insert a new record into table  ").append(getTableName()).append(":").append(e.getMessage()).toString(), e);
        } finally {
            releaseLock(rowId, rowLock);
            dataFile.unlockAll(handles);

            dataFile.writeCommitTag();
        }
    }

    public void insertRecord(BlobLocator blobLocator)
            throws SQLException {
        // Writes a queued change into the file at commit for session types 2, 4 and 8; for any
        // other type the call does nothing, since this class writes their changes when they are
        // made.
        switch (blobLocator.session.getType()) {
            case 2:
            case 4:
            case 8:
                checkOpen();
                resetCacheCounters(blobLocator.session);
                // The temporary id is kept so that a failed insert can put it back on the locator.
                byte[] originalRowId = blobLocator.bytes;
                try {
                    TableDefPage handle = getHandle();
                    if (handle.relationships != null) {
                        try {
                            // Index entries are applied for inserts and updates, passing the
                            // locator's fields where buildUpdate passes old record, new record,
                            // flags and label; deletes (68) skip this step. An index failure is
                            // reported on its own with code 262144 and chained to the cause.
                            if (blobLocator.mode != 68) {
                                handle.relationships.applyIndexChange(blobLocator.session, blobLocator.bytes, (byte[]) blobLocator.primaryValue, (byte[]) blobLocator.alternateValue, this, blobLocator.index, blobLocator.name);
                            }
                        } catch (SQLException indexError) {
                            SQLException error = ErrorFactory.create(new StringBuffer().append("Failed to commit Record ").append(ByteArrayUtil.toHexString(blobLocator.bytes)).append(" of table ").append(getTableName()).append(" because of index issues:").append(indexError.getMessage()).toString(), 262144);
                            error.setNextException(indexError);
                            throw error;
                        }
                    }
                    switch (blobLocator.mode) {
                        // An insert (64, and -68 alike) is stored now: the locator's id is
                        // replaced by the real row id and that row is locked, with the locator's
                        // count in the timeout position and the lock kept in data. An update
                        // rewrites the row from old to new, and a delete removes it through
                        // readRecord.
                        case -68:
                        case 64:
                            blobLocator.bytes = handle.readRecordIfPresent((byte[]) blobLocator.alternateValue, this, getBufferPool(), blobLocator.name);
                            blobLocator.data = acquireLock(blobLocator.session.getHandle(), blobLocator.bytes, false, blobLocator.count);
                            fireRecordRemoved(blobLocator.bytes);
                            break;
                        case 67:
                            handle.updateRecord(blobLocator.bytes, (byte[]) blobLocator.primaryValue, (byte[]) blobLocator.alternateValue, this, getBufferPool(), blobLocator.name);
                            break;
                        case 68:
                            handle.readRecord(blobLocator.bytes, getBufferPool(), blobLocator.name);
                    }
                    // The statement is registered and the reader told of the change only after the
                    // file write succeeded.
                    registerStatement(blobLocator.session);
                    if (reader != null)
                        switch (blobLocator.mode) {
                            case -68:
                            case 64:
                                reader.dispatchBytes(decodeInt(blobLocator.bytes), (byte[]) blobLocator.alternateValue, blobLocator.index, blobLocator.name);
                                break;
                            case 67:
                                reader.dispatchPairBytes(decodeInt(blobLocator.bytes), (byte[]) blobLocator.primaryValue, (byte[]) blobLocator.alternateValue, blobLocator.index, blobLocator.name);
                                break;
                            case 68:
                                reader.dispatchUpdateBytes(decodeInt(blobLocator.bytes), (byte[]) blobLocator.primaryValue, blobLocator.index, blobLocator.name);
                        }
                } catch (SQLException e) {
                    // When an insert fails, the lock just taken is released and the temporary id
                    // restored, so the locator again describes the pending row; the error is then
                    // rethrown with code 262144.
                    if (blobLocator.mode == 64) {
                        releaseLock(blobLocator.bytes, blobLocator.data);
                        blobLocator.data = null;
                        blobLocator.bytes = originalRowId;
                    }
                    SQLException error = ErrorFactory.create(new StringBuffer().append("Failed to commit Record ").append(ByteArrayUtil.toHexString(blobLocator.bytes)).append(" of table ").append(getTableName()).append(":").append(e.getMessage()).toString(), 262144);
                    error.setNextException(e);
                    throw error;
                }
        }
    }

    public void appendRecord(BlobLocator blobLocator, boolean writeThrough) throws
            SQLException {
        blobLocator.session.getHandle();
        switch (blobLocator.session.getType()) {
            case 2:
            case 4:
            case 8:
                // For a deferred session whose change never reached the file (writeThrough false),
                // the change is undone in its overlay only and its row lock released. writeThrough
                // true, and every other session type, undo the change in the file below.
                if (writeThrough) break;
                ((OverlayRecordCursor) blobLocator.session).applyEvent(blobLocator);
                releaseLock(blobLocator.bytes, blobLocator.data);
                blobLocator.data = null;
                return;
            default:
                break;
        }
        checkOpen();
        resetCacheCounters(blobLocator.session);
        RegionHandle[] handles = null;
        try {
            handles = dataFile.lockTable(this, true);

            TableDefPage handle = getHandle();
            // Index entries are reversed by passing the two records in the opposite order to
            // insertRecord's; inserts (64 and -68) skip this step.
            if (handle.relationships != null) {
                try {
                    if ((blobLocator.mode != 64) && (blobLocator.mode != -68)) {
                        handle.relationships.applyIndexChange(blobLocator.session, blobLocator.bytes, (byte[]) blobLocator.alternateValue, (byte[]) blobLocator.primaryValue, this, blobLocator.index, blobLocator.name);
                    }
                } catch (SQLException indexError) {
                    SQLException error = ErrorFactory.create(new StringBuffer().append("Failed to rollback Record ").append(ByteArrayUtil.toHexString(blobLocator.bytes)).append(" of table ").append(getTableName()).append(" because of index issues:").append(indexError.getMessage()).toString(), 262144);
                    error.setNextException(indexError);
                    throw error;
                }
            }
            // An insert is undone by removing its row, an update by writing the old record over
            // the new one, and a delete by writing the old record back with null as the prior
            // record.
            switch (blobLocator.mode) {
                case -68:
                case 64:
                    handle.readRecord(blobLocator.bytes, getBufferPool(), blobLocator.name);
                    break;
                case 67:
                    handle.updateRecord(blobLocator.bytes, (byte[]) blobLocator.alternateValue, (byte[]) blobLocator.primaryValue, this, getBufferPool(), blobLocator.name);
                    break;
                case 68:
                    handle.updateRecord(blobLocator.bytes, null, (byte[]) blobLocator.primaryValue, this, getBufferPool(), blobLocator.name);
            }
            registerStatement(blobLocator.session);
            // The reader gets the reverse events: a removal for an insert, an old-for-new pair for
            // an update, and the restored bytes for a delete.
            if (reader != null)
                switch (blobLocator.mode) {
                    case -68:
                    case 64:
                        reader.dispatchUpdateBytes(decodeInt(blobLocator.bytes), (byte[]) blobLocator.alternateValue, blobLocator.index, blobLocator.name);
                        break;
                    case 67:
                        reader.dispatchPairBytes(decodeInt(blobLocator.bytes), (byte[]) blobLocator.alternateValue, (byte[]) blobLocator.primaryValue, blobLocator.index, blobLocator.name);
                        break;
                    case 68:
                        reader.dispatchBytes(decodeInt(blobLocator.bytes), (byte[]) blobLocator.primaryValue, blobLocator.index, blobLocator.name);
                }
        } catch (SQLException e) {
            SQLException error = ErrorFactory.create(new StringBuffer().append("Failed to rollback Record ").append(ByteArrayUtil.toHexString(blobLocator.bytes)).append(" of table ").append(getTableName()).append(":").append(e.getMessage()).toString(), 262144);
            error.setNextException(e);
            throw error;
        } finally {
            // The row lock held since the change was made is released and cleared from the
            // locator, then the table lock is released and the commit tag written, on success and
            // failure alike.
            releaseLock(blobLocator.bytes, blobLocator.data);
            blobLocator.data = null;
            dataFile.unlockAll(handles);
            dataFile.writeCommitTag();
        }
    }

    protected byte[] buildUpdate(CachedTable statement, byte[] rowId, Object target, Object[] values, Object[] expressions, int[] evaluated, boolean recall, ConnectionConfig config, String label)
            throws SQLException {
        // deleteRecord returns false at once when its delete flag is false, so a recall request
        // ends here with null; otherwise an empty values array is never reached on this branch.
        if ((recall) && ((!deleteRecord(statement, rowId, false, config, label)) || (values.length == 0))) {
            return null;
        }

        checkOpen();
        Transaction transaction = statement.getHandle();
        RegionHandle rowLock = null;

        boolean direct;
        switch (statement.getType()) {
            case 2:
            case 4:
            case 8:
                if (transaction.state == 0) {
                    direct = false;
                    break;
                }
            default:
                direct = true;
                resetCacheCounters(statement);
                break;
        }

        RegionHandle[] handles = null;
        try {
            handles = dataFile.lockTable(this, true);
            TableDefPage table = getHandle();
            // Temporary ids (page below 1) are accepted only for deferred sessions, as in
            // deleteRecord; real rows are locked with the configured timeout.
            if (getRecordNumber(rowId) < 1) {
                if (direct)
                    throw ErrorFactory.create(new StringBuffer().append("Failed to update data because of an invalid record number: ").append(ByteArrayUtil.toHexString(rowId)).append("!").toString(), 393216);
            } else {
                rowLock = acquireLock(transaction, rowId, false, config.lockTimeout);
            }
            byte[] oldRecord = readRecord(statement, rowId, direct);
            if (oldRecord == null)
                return null;
            com.valsalia.sql.Column[] updateColumns;
            // target is either a flat column array whose values line up with it, or groups of
            // columns for tuple assignment; the positions in evaluated hold expressions that are
            // converted into values first.
            if ((target instanceof com.valsalia.sql.Column[])) {
                updateColumns = (com.valsalia.sql.Column[]) target;
                if (evaluated != null)
                    for (int i = 0; i < evaluated.length; i++)
                        values[evaluated[i]] = RowUtil.convert(expressions[evaluated[i]], config.flags, label);
            } else {
                com.valsalia.sql.Column[][] columnGroups = (com.valsalia.sql.Column[][]) target;
                if (evaluated != null) {
                    for (int j = 0; j < evaluated.length; j++) {
                        // A RepeatedValue is expanded to as many values as its column group has.
                        if ((expressions[evaluated[j]] instanceof RepeatedValue)) {
                            RepeatedValue repeated = (RepeatedValue) expressions[evaluated[j]];
                            values[evaluated[j]] = repeated.expand(columnGroups[evaluated[j]].length, config.flags, label);
                        } else {
                            values[evaluated[j]] = RowUtil.convert(expressions[evaluated[j]], config.flags, label);
                        }
                    }
                }

                // Groups are flattened into parallel column and value lists. Example: groups {[a],
                // [b, c]} with values {1, {2, 3}} give columns a, b, c and values 1, 2, 3; a
                // multi-column group whose value is not an array, or an array of another length,
                // fails with code 139299.
                ObjectArrayList columnList = new ObjectArrayList(columnGroups.length * columnGroups[0].length);
                ObjectArrayList valueList = new ObjectArrayList(columnGroups.length * columnGroups[0].length);
                for (int k = 0; k < columnGroups.length; k++) {
                    if (columnGroups[k].length == 1) {
                        columnList.add(columnGroups[k][0]);
                        valueList.add(values[k]);
                    } else {
                        if (!(values[k] instanceof Object[])) {
                            throw ErrorFactory.create(new StringBuffer().append("Update batch column list need ").append(columnGroups[k].length).append(" values").toString(), 139299);
                        }
                        Object[] groupValues = (Object[]) values[k];
                        if (groupValues.length != columnGroups[k].length) {
                            throw ErrorFactory.create(new StringBuffer().append("The value count of update batch column list should be ").append(columnGroups[k].length).append(", not ").append(groupValues.length).toString(), 139299);
                        }

                        for (int m = 0; m < columnGroups[k].length; m++) {
                            columnList.add(columnGroups[k][m]);
                            valueList.add(groupValues[m]);
                        }
                    }
                }
                updateColumns = new com.valsalia.sql.Column[columnList.size()];
                columnList.copyInto(updateColumns);
                values = valueList.toArray();
            }
            // The old row is parsed once into a cursor that is passed to each buildInsertValues
            // call below.
            RowCursor cursor = new RowCursor(table);
            DataPage.readRowLayout(cursor, table, oldRecord, 0, oldRecord.length);
            // drop the columns whose value does not change
            for (int i = 0; i < updateColumns.length; i++) {
                Object current = DataPage.readField((Column) updateColumns[i].unwrap(), oldRecord, 0, oldRecord.length, table, getBufferPool());
                if (Equality.matches(current, values[i], false)) {
                    // After a removal i steps back so the element shifted into slot i is compared
                    // too. Example: columns a, b, c with a and b unchanged: a is removed at i = 0,
                    // i returns to 0, b is removed, and only c remains.
                    updateColumns = ByteArrayUtil.removeAt(updateColumns, i);
                    values = ByteArrayUtil.removeAt(values, i--);
                }
            }

            // When no column changes, the row id is returned without writing or queueing anything.
            if (updateColumns.length == 0) {
                return rowId;
            }

            byte[] newRecord = table.buildInsertValues(updateColumns, values, cursor, this, config.flags, label);
            // Computed columns are refreshed on the new record exactly as in buildRecord.
            if (table.indexColumns != null) {
                int i = 0;
                while (i < table.indexColumns.length) {
                    int n = ByteArrayUtil.indexOfElement(updateColumns, table.indexColumns[i]);
                    if (n < 0) {
                        updateColumns = ByteArrayUtil.append(updateColumns, table.indexColumns[i]);
                        values = ByteArrayUtil.copyOf(values, 0, values.length, values.length + 1);

                        n = values.length - 1;
                    }
                    synchronized (valueConverter) {
                        valueConverter.setPosition(getRootRecord(), newRecord);
                        values[n] = RowUtil.convert(table.indexColumns[i].expression, config.flags, label);
                        newRecord = table.buildInsertValues(updateColumns, values, cursor, this, config.flags, label);
                    }
                    i++;
                }
            }
            // If the rebuilt record equals the old bytes, nothing is written or queued.
            if (ByteArrayUtil.areEqual(oldRecord, newRecord)) {
                return rowId;
            }
            // Index entries, the parent-row check on the changed columns, cascading updates of
            // referencing rows, and the restrict check run in that order; both referential
            // failures use code 143360.
            if (table.relationships != null)
                table.relationships.applyIndexChange(statement, rowId, oldRecord, newRecord, this, config.flags, label);
            if ((table.foreignKeys != null) && (!config.suppressRefCheck) && (!checkForeignKeyInsert(statement, table, updateColumns, values)))
                throw ErrorFactory.create(new StringBuffer().append("Failed to update table  ").append(getTableName()).append(" because foreign key referential integrity.").toString(), 143360);
            if (table.cachedValues != null)
                checkForeignKeyUpdate(statement, table, oldRecord, updateColumns, values, getBufferPool(), config, label, true);
            if ((table.pendingValues != null) && (!checkForeignKeyUpdate(statement, table, oldRecord, updateColumns, values, getBufferPool(), config, label, false)))
                throw ErrorFactory.create(new StringBuffer().append("Failed to update record from table  ").append(getTableName()).append(" because primary key referential integrity.").toString(), 143360);
            if (direct) {
                // updateRecord returning false ends the update with null and no reader event.
                if (!table.updateRecord(rowId, oldRecord, newRecord, this, getBufferPool(), label))
                    return null;
                if (reader != null)
                    reader.dispatchPairStreams(decodeInt(rowId), new BinaryContent(oldRecord), new BinaryContent(newRecord), config.flags, config.charSet);
            }
            // The same hand-off as in deleteRecord, with change code 67 and both old and new
            // records.
            if (transaction.state == 0) {
                switch (statement.getType()) {
                    case 2:
                    case 4:
                    case 8:
                        ((OverlayRecordCursor) statement).applyUpdate(67, new BytesValue(rowId, oldRecord, newRecord));
                        // falls through: the change is queued as well
                    case 1:
                        transaction.addStatement(new BlobLocator(statement, rowLock, 67, rowId, oldRecord, newRecord, config.flags, config.lockTimeout, label));

                        rowLock = null;
                }
                if (direct) {
                    registerStatement(statement);
                }
            }
            return rowId;
        } finally {
            releaseLock(rowId, rowLock);
            dataFile.unlockAll(handles);

            dataFile.writeCommitTag();
        }
    }

    protected boolean isLocked(byte[] rowId) throws SQLException {
        checkOpen();
        if (super.isLocked(rowId))
            return true;
        return false;
    }

    protected int executeUpdate(int type, String name, Object[] args) throws
            SQLException {
        checkOpen();
        // Without an index map, never filled or dropped by clearCache, the answer is 0.
        if (indexMap == null)
            return 0;
        // A name not in the map is looked up with lookupIndex when relationships exist, and a
        // result that is a multiple of 1000, 0 included, returns 1. Otherwise, given args and no
        // matching index, the call goes to callStoredFunction; failing that it returns 0. A mapped
        // name returns the index type for positions inside relationships.columns and the stream's
        // flags beyond them.
        int i = indexMap.indexOf(name);
        TableDefPage handle = getHandle();
        if (i < 0) {
            int j = -1;
            if (handle.relationships != null) {
                j = lookupIndex(name);
                if ((j >= 0) && (j % 1000 == 0))
                    return 1;
            }
            if ((args != null) && ((handle.relationships == null) || (j < 0)))
                return callStoredFunction(type, name, args, 0);
        }
        if (i < 0)
            return 0;
        if ((handle.relationships != null) && (i < handle.relationships.columns.length))
            return handle.relationships.columns[i].indexType;
        return ((BaseStream) indexMap.get(i)).getFlags();
    }

    /**
     * The rows of the table's indexes as the sibling release lists them (047 PageUtil.getIndexes):
     * for getIndexInfo (51; only the unique and primary key indexes when unique) one a key column:
     * NON_UNIQUE, INDEX_NAME, TYPE (tableIndexOther), ORDINAL_POSITION, COLUMN_NAME and ASC_OR_DESC;
     * for getPrimaryKeys (52) the primary key's columns: COLUMN_NAME, KEY_SEQ and PK_NAME. The
     * connection fills in the catalog, schema and table.
     */
    protected ObjectArrayList getIndexInfo(int fetchMode, boolean unique, String charset) throws SQLException {
        ObjectArrayList rows = new ObjectArrayList();
        TableDefPage handle = getHandle();
        if (handle.relationships == null)
            return rows;
        for (int i = 0; i < handle.relationships.indexes.length; i++) {
            IndexDef index = handle.relationships.indexes[i];
            // For fetch mode 52 only indexes of type 4 are kept; for any other mode, unique limits
            // the rows to unique indexes.
            if (fetchMode == 52 ? index.indexType != 4 : unique && !index.isUnique())
                continue;
            String name = index.buildName(charset);
            String[] columns = handle.getIndexColumnNames(index, charset);
            for (int k = 0; k < columns.length; k++) {
                // Positions are 1-based Short values, one row per key column in the order
                // getIndexColumnNames returns; descending is read at the same index, so it must be
                // at least as long as that list.
                Short position = Short.valueOf((short) (k + 1));
                if (fetchMode == 52)
                    rows.add(new Object[] { null, null, null, columns[k], position, name });
                else
                    rows.add(new Object[] { null, null, null, Boolean.valueOf(!index.isUnique()), null, name,
                            Short.valueOf(java.sql.DatabaseMetaData.tableIndexOther), position, columns[k],
                            index.descending[k] ? "D" : "A", null, null, null });
            }
        }
        return rows;
    }

    protected int getIndexCount() throws SQLException {
        TableDefPage handle = getHandle();
        if (handle.relationships == null)
            return 0;
        // Counts relationships.columns, the array getIndexAt indexes and fillRowCache maps, so
        // positions agree across the three.
        return handle.relationships.columns.length;
    }

    protected ColumnSource getIndexAt(int index) throws SQLException {
        // Valid only for an index below getIndexCount(), which is 0 when the definition has no
        // relationships.
        return getHandle().relationships.columns[index];
    }

    public void setFlags(int mode) throws
            SQLException {
        try {
            checkOpen();
            // Only a change to a write mode touches the file; any failure is rethrown as a failed
            // upgrade from r to rw.
            if (LockModes.isWriteMode(mode))
                dataFile.flushPages(3);
        } catch (SQLException e) {
            throw ErrorFactory.create(new StringBuffer().append("Failed to upgrade the access mode of ").append(getTableName()).append(" table from \"r\" to \"rw\"").toString(), e);
        }
    }

    private byte[] readRecord(CachedTable statement, byte[] rowId, boolean direct)
            throws SQLException {
        // Page numbers of 1 or more are read from the file; a temporary id starts from null.
        int recordNumber = getRecordNumber(rowId);
        byte[] record = null;
        if (recordNumber > 0)
            record = DataPage.readRowData(recordNumber, getRecordOffset(rowId), dataFile.header, getBufferPool());
        // For a deferred session the overlay cursor receives the file bytes and returns the record
        // as the session sees it.
        if (!direct)
            record = (byte[]) ((OverlayRecordCursor) statement).readRecord(rowId, record);
        return record;
    }

    protected void loadForeignKeys(AbstractStatement statement) throws
            SQLException {
        TableDefPage handle = getHandle();
        // The definition's dirty flag works as a loaded marker here: once set, later calls return
        // at once. A statement without a connection sink leaves the links unloaded.
        if ((handle.dirty) || (statement.getMessageSink() == null))
            return;
        // The flag is set and both cascade lists cleared before any metadata is read.
        handle.dirty = true;
        handle.cachedValues = null;
        handle.defaultValues = null;

        // Exported keys, the tables referencing this one, are read only when the definition has
        // key links. Each row becomes a link {this table's column, referencing table, referencing
        // column} grouped by FK_NAME; rows naming a column this table lacks, or the table itself,
        // are skipped.
        if ((handle.relationships != null) && (handle.relationships.keyLinks != null)) {
            Connection connection = (Connection) statement.getMessageSink();
            ResultSet exportedKeys = connection.getMetaData().getExportedKeys(ConnectionProperties.buildQualifier(connection.getCatalog(), statement.getSchemaName()), null, getTableName());
            ObjectHashtable pendingKeys = new ObjectHashtable(11, 0.75F, true);
            ObjectHashtable updateKeys = new ObjectHashtable(11, 0.75F, true);
            ObjectHashtable deleteKeys = new ObjectHashtable(11, 0.75F, true);
            try {
            while (exportedKeys.next()) {
                com.valsalia.sql.Column column = handle.getColumnByName(exportedKeys.getString("PKCOLUMN_NAME"), openOptions.charSet);
                String foreignTable = exportedKeys.getString("FKTABLE_NAME");
                if ((column == null) ||
                    (getTableName().equalsIgnoreCase(foreignTable)))
                    continue;
                ObjectArrayList links;
                // UPDATE_RULE 0 (DatabaseMetaData.importedKeyCascade) adds the link to the
                // update-cascade groups, 4 (importedKeySetDefault) drops the row before its delete
                // rule and deferrability are read, and other rules go on.
                switch (exportedKeys.getInt("UPDATE_RULE")) {
                    case 0:
                        links = (ObjectArrayList) updateKeys.get(exportedKeys.getString("FK_NAME"));
                        if (links == null) {
                            links = new ObjectArrayList();
                            updateKeys.put(exportedKeys.getString("FK_NAME"), links);
                        }
                        links.add(new Object[] {
                                column,
                                foreignTable,
                                exportedKeys.getString("FKCOLUMN_NAME")
                        });
                        break;
                    case 4:
                        continue;
                    default:
                        break;
                }
                // DELETE_RULE 0, cascade, adds the link to the delete-cascade groups.
                if (exportedKeys.getInt("DELETE_RULE") == 0) {
                    links = (ObjectArrayList) deleteKeys.get(exportedKeys.getString("FK_NAME"));
                    if (links == null) {
                        links = new ObjectArrayList();
                        deleteKeys.put(exportedKeys.getString("FK_NAME"), links);
                    }
                    links.add(new Object[] {
                            column,
                            foreignTable,
                            exportedKeys.getString("FKCOLUMN_NAME")
                    });
                }
                // DEFERRABILITY 6 (importedKeyInitiallyImmediate) adds the link to the groups used
                // for restrict checks; one metadata row can enter several groups.
                if (exportedKeys.getInt("DEFERRABILITY") == 6) {
                    links = (ObjectArrayList) pendingKeys.get(exportedKeys.getString("FK_NAME"));
                    if (links == null) {
                        links = new ObjectArrayList();
                        pendingKeys.put(exportedKeys.getString("FK_NAME"), links);
                    }
                    links.add(new Object[] {
                            column,
                            foreignTable,
                            exportedKeys.getString("FKCOLUMN_NAME")
                    });
                }
            }
            } finally {
                // The metadata result set is closed whether or not the loop fails.
                exportedKeys.close();
            }
            // Each field gets one list per constraint name and stays null when no row qualified:
            // pendingValues for restrict checks, cachedValues for update cascades, defaultValues
            // for delete cascades.
            if (pendingKeys.size() > 0) {
                handle.pendingValues = pendingKeys.values();
            }
            if (updateKeys.size() > 0)
                handle.cachedValues = updateKeys.values();
            if (deleteKeys.size() > 0) {
                handle.defaultValues = deleteKeys.values();
            }
        }

        // Imported keys, the parents of this table, are read whatever the key links. Every rule
        // but UPDATE_RULE 4 yields a link {this table's column, parent table, parent column},
        // grouped by FK_NAME into foreignKeys for the insert and update checks; with no qualifying
        // row foreignKeys keeps its value.
        Connection connection = (Connection) statement.getMessageSink();
        ResultSet importedKeys = connection.getMetaData().getImportedKeys(ConnectionProperties.buildQualifier(connection.getCatalog(), statement.getSchemaName()), null, getTableName());
        ObjectHashtable importedLinks = new ObjectHashtable(11, 0.75F, true);
        try {
        while (importedKeys.next()) {
            switch (importedKeys.getInt("UPDATE_RULE")) {
                case 4:
                    break;
                default:
                    com.valsalia.sql.Column column = handle.getColumnByName(importedKeys.getString("FKCOLUMN_NAME"), openOptions.charSet);
                    String primaryTable = importedKeys.getString("PKTABLE_NAME");
                    if ((column == null) || (getTableName().equalsIgnoreCase(primaryTable)))
                        continue;
                    ObjectArrayList links = (ObjectArrayList) importedLinks.get(importedKeys.getString("FK_NAME"));
                    if (links == null) {
                        links = new ObjectArrayList();
                        importedLinks.put(importedKeys.getString("FK_NAME"), links);
                    }
                    links.add(new Object[] {
                            column,
                            primaryTable,
                            importedKeys.getString("PKCOLUMN_NAME")
                    });
            }
        }
        } finally {
            importedKeys.close();
        }

        if (importedLinks.size() > 0)
            handle.foreignKeys = importedLinks.values();
    }

    private static boolean checkReferencedRows(AbstractStatement statement, TableDefPage table, byte[] record, boolean delete, AbstractStore store)
            throws SQLException {
        // Delete mode uses defaultValues and check mode pendingValues; each group becomes one
        // statement. Example: a group linking this table's ID to Orders.CustID gives delete from
        // Orders where [CustID]=?; or select 1 from Orders where [CustID]=?; with the table name
        // as quoteTableName renders it, bound to the ID read from the old record.
        if (((delete) && (table.defaultValues != null)) || ((!delete) && (table.pendingValues != null))) {
            Connection connection = (Connection) statement.getMessageSink();
            Object[] linkGroups = delete ? table.defaultValues : table.pendingValues;
            for (int i = 0; i < linkGroups.length; i++) {
                ObjectArrayList links = (ObjectArrayList) linkGroups[i];
                Object[] keyValues = new Object[links.size()];
                String sql = null;

                for (int j = 0; j < links.size(); j++) {
                    Object[] link = (Object[]) links.get(j);
                    keyValues[j] = DataPage.readField((Column) link[0], record, 0, record.length, table, store);
                    String prefix;
                    if (j == 0) {
                        prefix = new StringBuffer().append(delete ? "delete " : "select 1 ").append("from ").append(ConnectionProperties.quoteTableName(statement, (String) link[1])).append(" where ").toString();
                    } else {
                        prefix = new StringBuffer().append(sql).append(" and ").toString();
                    }
                    sql = new StringBuffer().append(prefix).append("[").append(link[2]).append("]=?").toString();
                }

                PreparedStatement prepared = connection.prepareStatement(new StringBuffer().append(sql).append(";").toString());
                try {
                    for (int k = 0; k < keyValues.length; k++)
                        prepared.setObject(k + 1, keyValues[k]);
                    // Delete mode runs the statement and moves to the next group, so it always
                    // ends true; check mode returns false as soon as a referencing row exists, and
                    // true once every group found none.
                    if (delete) {
                        prepared.executeUpdate();
                        continue;
                    }
                    ResultSet rows = null;
                    try {
                        rows = prepared.executeQuery();
                        if (!rows.next()) {
                            continue;
                        }
                        return false;
                    } finally {
                        if (rows != null)
                            rows.close();
                    }
                } finally {
                    // The prepared statement is closed on every exit, including the continue and
                    // the return.
                    prepared.close();
                }
            }
        }

        return true;
    }

    private static boolean checkForeignKeyUpdate(AbstractStatement statement, TableDefPage table, byte[] record, com.valsalia.sql.Column[] columns, Object[] values, AbstractStore store, ConnectionConfig config, String label, boolean cascade)
            throws SQLException {
        if (((cascade) && (table.cachedValues != null)) || ((!cascade) && (table.pendingValues != null))) {
            Connection connection = (Connection) statement.getMessageSink();
            // suppressRefCheck is forced on while the groups run and the earlier setting restored
            // in finally, even if a statement fails.
            boolean suppressed = config.suppressRefCheck;
            config.suppressRefCheck = true;
            try {
                Object[] linkGroups = cascade ? table.cachedValues : table.pendingValues;
                for (int i = 0; i < linkGroups.length; i++) {
                    ObjectArrayList links = (ObjectArrayList) linkGroups[i];
                    // oldValues is indexed by position in columns, the same index changed records,
                    // so unmatched slots stay null.
                    Object[] oldValues = new Object[columns.length];
                    IntList changed = new IntList();
                    String head = null;
                    String setClause = null;
                    String whereClause = null;

                    for (int j = 0; j < links.size(); j++) {
                        Object[] link = (Object[]) links.get(j);
                        Column column = (Column) link[0];
                        int k = ByteArrayUtil.indexOfElement(columns, column);
                        if (k < 0)
                            continue;
                        Object oldValue = DataPage.readField(column, record, 0, record.length, table, store);
                        if (Equality.matches(oldValue, values[k], false)) {
                            continue;
                        }
                        changed.add(k);
                        oldValues[k] = oldValue;
                        // Only links whose column is updated and whose value really changes take
                        // part; the first starts the statement, later ones extend SET and WHERE.
                        // Example with changed links a, b on table T: cascade runs update T set
                        // [a]=?,[b]=? where [a]=? and [b]=?; bound with new values then old ones,
                        // while check mode runs select 1 from T where [a]=? and [b]=?; with old
                        // values and returns false on any row.
                        if (changed.size() == 1) {
                            head = new StringBuffer().append(cascade ? "update " : "select 1 from ").append(ConnectionProperties.quoteTableName(statement, (String) link[1])).toString();

                            setClause = " set ";
                            whereClause = " where ";
                        } else {
                            setClause = new StringBuffer().append(setClause).append(",").toString();
                            whereClause = new StringBuffer().append(whereClause).append(" and ").toString();
                        }
                        setClause = new StringBuffer().append(setClause).append("[").append(link[2]).append("]=?").toString();

                        whereClause = new StringBuffer().append(whereClause).append("[").append(link[2]).append("]=?").toString();
                    }

                    if (changed.size() > 0) {
                        PreparedStatement prepared = connection.prepareStatement(new StringBuffer().append(head).append(cascade ? setClause : "").append(whereClause).append(";").toString());
                        try {
                            for (int m = 0; m < changed.size(); m++) {
                                if (cascade) {
                                    prepared.setObject(1 + m, values[changed.get(m)]);
                                    prepared.setObject(1 + m + changed.size(), oldValues[changed.get(m)]);
                                } else {
                                    prepared.setObject(1 + m, oldValues[changed.get(m)]);
                                }
                            }

                            if (cascade) {
                                prepared.executeUpdate();
                                continue;
                            }
                            ResultSet rows = null;
                            try {
                                rows = prepared.executeQuery();
                                if (!rows.next()) {
                                    continue;
                                }
                                return false;
                            } finally {
                                if (rows != null)
                                    rows.close();
                            }
                        } finally {
                            prepared.close();
                        }
                    }
                }
            } finally {
                config.suppressRefCheck = suppressed;
            }
        }

        return true;
    }

    private static boolean checkForeignKeyInsert(AbstractStatement statement, TableDefPage table, com.valsalia.sql.Column[] columns, Object[] values)
            throws SQLException {
        // Each imported-key group builds select 1 from parent where [pk1]=? and ... from the links
        // whose column is among the given columns. Example: columns (CustID, Note) with values {5,
        // null} and one link on CustID give one placeholder bound to 5.
        if (table.foreignKeys != null) {
            Connection connection = (Connection) statement.getMessageSink();
            for (int i = 0; i < table.foreignKeys.length; i++) {
                ObjectArrayList links = (ObjectArrayList) table.foreignKeys[i];
                IntList matched = new IntList();
                String sql = null;
                int nonNull = 0;

                for (int k = 0; k < links.size(); k++) {
                    Object[] link = (Object[]) links.get(k);
                    int m = ByteArrayUtil.indexOfElement(columns, (Column) link[0]);
                    if (m < 0)
                        continue;
                    matched.add(m);
                    String prefix;
                    if (sql == null)
                        prefix = new StringBuffer().append("select 1 from ").append(ConnectionProperties.quoteTableName(statement, (String) link[1])).append(" where ").toString();
                    else {
                        prefix = new StringBuffer().append(sql).append(" and ").toString();
                    }
                    sql = new StringBuffer().append(prefix).append("[").append(link[2]).append("]=?").toString();

                    // Only non-null matched values are counted; a group with no matched column or
                    // only null matched values is not checked at all.
                    if (values[m] != null)
                        nonNull++;
                }
                // When the query finds no parent row the method returns false; a found row moves
                // on to the next group, and true is returned after all groups pass.
                if ((sql != null) && (nonNull > 0)) {
                    PreparedStatement prepared = connection.prepareStatement(new StringBuffer().append(sql).append(";").toString());
                    ResultSet rows = null;
                    try {
                        for (int n = 0; n < matched.size(); n++) {
                            prepared.setObject(1 + n, values[matched.get(n)]);
                        }
                        rows = prepared.executeQuery();
                        if (rows.next()) {
                            continue;
                        }
                        return false;
                    } finally {
                        // Result set and statement are closed here on both the pass and the fail
                        // exit.
                        if (rows != null)
                            rows.close();
                        prepared.close();
                    }
                }
            }
        }

        return true;
    }

}
