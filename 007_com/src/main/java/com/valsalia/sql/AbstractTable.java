/*
 * Maps SQL table operations onto a table data file. It hands out reusable row buffers, caches
 * result columns per filter, tracks row and table-header locks in one shared map, and keeps the
 * open cursors and listeners that must hear about changes. A query runs from executeSelectMulti
 * through executeSelect and chainQuery, which look columns up in valueMap, evaluate or filter
 * them, and keep the resulting columns in objectCache under a key built from the filter.
 * assignIndexes and searchIndex choose indexes for predicates and rewrite the parallel field and
 * spec lists. Lob columns live in a separate LobStorage that initFileStore must set up first.
 * alterTable and copyTable rebuild a table through file creation, opening and record copying that
 * subclasses supply.
 */
package com.valsalia.sql;

import com.dorlafen.concurrent.AbstractFile;
import com.dorlafen.concurrent.ConnectOptions;
import com.dorlafen.concurrent.FileHandle;
import com.dorlafen.concurrent.FileObject;
import com.dorlafen.concurrent.LockHandle;
import com.dorlafen.concurrent.OpenableResource;
import com.dorlafen.global.ArgumentUtil;
import com.dorlafen.global.ColumnRef;
import com.dorlafen.global.ExceptionFactory;
import com.dorlafen.global.Expression;
import com.dorlafen.global.IntList;
import com.dorlafen.global.IntObjectMap;
import com.dorlafen.global.ExprList;
import com.dorlafen.global.LockKeys;
import com.dorlafen.global.ObjectMap;
import com.dorlafen.global.LongList;
import com.dorlafen.global.ReadPosition;
import com.dorlafen.global.SyncList;
import com.dorlafen.sql.TypeUtil;
import com.dorlafen.sql.ListResultSet;
import com.dorlafen.sql.Column;
import com.valsalia.country.IndexPlan;
import com.valsalia.country.Operators;
import com.valsalia.country.SqlExpr;
import com.valsalia.country.ValueRef;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.Vector;

/**
 * 表控制抽象层，对表的操作进行封装，转为对表格数据文件的操作。
 */
public abstract class AbstractTable extends OpenableResource implements CursorState {

    /**
     * 当前表的别名
     */
    protected String tableAlias = null;

    /**
     * 用来作为表格所有锁的容器
     */
    private ObjectMap lockTable = new ObjectMap(100);

    /**
     * 缓存可重用的行缓冲区，避免每次读取行记录都重新分配内存
     */
    private ObjectMap bufferCache = new ObjectMap();

    /**
     * 数据查询后的游标
     */
    private ResultCursor cursor;

    /**
     * executeSelect sends this value and SPECIAL_INDEX_B to scanCondition instead of a column
     * Evaluator, and marks the resulting column nullable.
     */
    protected static final int SPECIAL_INDEX_A = -1;

    /**
     * Handled exactly like SPECIAL_INDEX_A in executeSelect; any other negative column index there
     * raises an internal error.
     */
    protected static final int SPECIAL_INDEX_B = -2;

    /**
     * 表格字段元数据，带有索引标识
     */
    private transient ValueMap valueMap = null;

    public static final int MAX_ROWS = 2000000;

    /**
     * getSqlCache creates this on first use and reset sets it back to null, so the next column
     * lookup after a reset builds a fresh SqlCache.
     */
    private volatile SqlCache sqlCache;

    /**
     * 打开数量
     */
    private int openCount = 0;

    /**
     * readValue and writeRecord address lob data by this record number, so it must point at the
     * current record before either is called.
     */
    protected int recordIndex;

    /**
     * 大数据字段/lob字段
     */
    protected Column lobColumn;

    /**
     * Lob file storage
     */
    protected LobStorage lobStorage;

    /**
     * 单次游标查询结果的缓存
     */
    protected transient ObjectCache objectCache = null;

    /**
     * 关联的游标
     */
    private SyncList cursors = new SyncList();

    /**
     * 监听者
     */
    private ExprList listeners = new ExprList();

    /**
     * Returns 1 for every statement; subclasses may override it to pick an index per statement.
     */
    public int findIndex(TableStatementBase statementHolder) {
        return 1;
    }

    protected boolean allowsConcurrentAccess() {
        return true;
    }

    /**
     * Used as the prefix of the idle text in getStatusText.
     */
    protected String getObjectType() {
        return "table";
    }

    protected String getStatusText() {
        // A closed table reports "CLOSED" and an idle open one reports "table idle"; an open table
        // that is busy, or holds any lock (see isIdle), reports an empty string.
        String prefix = getObjectType();
        String status = "";
        if (isClosed()) {
            status = "CLOSED";
        } else if (isIdle()) {
            status = prefix + " idle";
        }
        return status;
    }

    /**
     * @param buffer 用来保存获取到的数据的变量
     * @return
     * @throws java.sql.SQLException
     */
    protected abstract long fetchRow(ResultStore buffer) throws SQLException;

    /**
     * @param buffer 用来保存获取到的数据的变量
     * @return
     * @throws SQLException
     */
    protected boolean isRowNull(ResultStore buffer) throws SQLException {
        // The null test is made on the buffer's current row object, so overriding isNull changes
        // both this check and direct isNull calls.
        return isNull(buffer.getCurrent());
    }

    /**
     * @param value 用来检验的值
     */
    protected boolean isNull(Object value) throws SQLException {
        return value == null;
    }

    /**
     * 获取表格数据文件
     *
     * @return
     */
    public abstract FileObject getFile();

    /**
     * 打开文件
     *
     * @return 当前打开的文件
     * @throws SQLException
     */
    protected abstract FileHandle openFileSet() throws SQLException;

    /**
     * 是否通过文件名
     *
     * @return
     */
    public boolean isNamedByFile() {
        // When true, getIndexBaseName, getQualifiedBaseName and qualifyName derive names from the
        // data file's base name alone; when false they add or use the table name.
        return true;
    }

    public ConnectOptions getFormat() {
        // The connect options come from the data file, not from the connection that opened the
        // table.
        return getFile().getConnectOptions();
    }

    //获取所有表
    public static Vector collectTables(ObjectMap map) {
        Vector v = null;
        Object[] values;
        // Values are copied under the map's monitor so the loop below runs without holding it;
        // only AbstractTable entries are kept, in the order the map returns them.
        synchronized (map) {
            values = map.values();
        }
        v = new Vector(values.length);
        //遍历表
        for (int i = 0; i < values.length; i++) {
            if (values[i] instanceof AbstractTable) {
                v.addElement(values[i]);
            }
            // Each array slot is cleared once read, so the returned Vector holds the only
            // references kept by this method.
            values[i] = null;
        }
        values = null;
        return v;
    }

    protected final static int findColumnIndex(AbstractMetadataResult context, String where) throws SQLException {
        // Only an AbstractResultSet context leads to a lookup through its statement's table; any
        // other context gives 0, the same value as a column that is not bound to a query.
        if (context instanceof AbstractResultSet) {
            return ((AbstractResultSet) context).statementHolder.getTable().findIndex(where);
        }
        return 0;
    }

    /**
     * @param columnName
     * @return 1 if the column is bound to a query expression, 0 otherwise
     */
    protected int findIndex(String columnName) {
        // A name that valueMap does not hold gives a negative index and thus 0; a held entry
        // counts only when it is an AbstractQuery but not a ColumnMeta.
        int index = valueMap.indexOf(columnName);
        if (index >= 0) {
            Object temp = valueMap.getAt(index);
            if (temp instanceof AbstractQuery && !(temp instanceof ColumnMeta)) {
                return 1;
            }
        }
        return 0;
    }

    /**
     *
     * @param statementHolder  语句持有者
     * @param buffer 缓存
     * @param fc 过滤条件
     * @return
     * @throws SQLException
     */
    protected final AbstractColumn executeSelect(TableStatementBase statementHolder, ResultStore buffer, FilterCondition fc, ConnectOptions alterOpt, String charset) throws SQLException {
        // Fails before any lookup when the table is not open.
        checkOpen();

        //取元数据值
        int columnIndex = valueMap.indexOf(fc.columnName);

        // The filter's argument is evaluated for the column (or the special index) before the
        // cache key is built, so two filters whose arguments evaluate equal share one cache entry.
        Object value = AbstractQuery.evaluateArgument(valueMap, columnIndex, fc, alterOpt, charset);

        String key = FilterCondition.toFilterString(fc, value);

        // The flag is true when bit 0 of position is set or the open flags differ from 4096.
        // Example: open flags 4096 and position 2 give false, so the finally block stores the
        // result; position 3 gives true and nothing is stored.
        boolean enableCache = ((fc.position & 1) != 0 || getCount() != 4096);
        // A hit returns the cached column as it is, skipping evaluation and leaving its nullable
        // flag unchanged.
        AbstractColumn result = objectCache.get(key, enableCache);
        if (result == null) {
            boolean nullable = false;
            try {
                // Both special indexes go to scanCondition, and only this branch sets nullable to
                // true.
                if (columnIndex == SPECIAL_INDEX_B || columnIndex == SPECIAL_INDEX_A) {
                    nullable = true;
                    result = scanCondition(statementHolder, fc, value, key, alterOpt);
                } else if (columnIndex >= 0) {
                    //找到了列
                    result = ((Evaluator) valueMap.getAt(columnIndex)).evaluate(this, fc, value, key, alterOpt, charset);
                    // With bit 0 of position set, the evaluated column is narrowed further by
                    // filterRows, which loads each row and checks the filter again.
                    if ((fc.position & 1) != 0) {
                        result = filterRows(result, key, buffer, fc, alterOpt, charset);
                    }
                } else {
                    // Reached for a negative index other than the two special values, meaning
                    // valueMap and the filter disagree.
                    throw ExceptionFactory.create("Inner error on query with index expression", 393216);
                }
            } finally {
                // The finally block runs even when evaluation throws, so the nullable flag is set
                // on every result produced here and the store follows the cache flag in both
                // cases.
                if (result != null) {
                    result.nullable = nullable;
                }
                if (!enableCache) {
                    objectCache.put(key, result);
                }
            }
        }
        return result;
    }

    /**
     * 创建唯一性key
     * @param f  文件
     * @param action 动作的标识
     * @param key  附加key
     * @return a unique key
     */
    public final static String createActionKey(FileObject f, int action, String key) throws SQLException {
        // The action is appended as one char, so only its low 16 bits count. Example: prefix "P",
        // action 65 and key "x" give "PA&x".
        return f.getLockPrefix() + (char) action + "&" + key;
    }

    /**
     * @param f
     * @param action
     * @return a unique key
     */
    public final static String createLockKey(FileObject f, int action) throws SQLException {
        // Same prefix and action char as createActionKey but with no "&" and no suffix. Example:
        // prefix "P" and action 65 give "PA".
        return f.getLockPrefix() + (char) action;
    }

    /**
     * Gives back a table that the table cache handed out for the given open mode; the last user
     * out closes it. closeMode -1 keeps the usual close.
     */
    public void release(int mode, int closeMode) throws SQLException {
        // Both arguments are ignored here; the call only releases the handle through
        // releaseHandle.
        releaseHandle();
    }

    /**
     * Set by the constructor; passed on to lob storage, index files and tables opened by
     * alterTable and copyTable, and compared with 4096 to decide caching in executeSelect and
     * chainQuery.
     */
    private int openFlags;

    public void setOpenFlags(int count) {
        openFlags = count;
    }

    public int getCount() {
        // Returns the open flags kept by setOpenFlags, not a count of anything.
        return openFlags;
    }

    /** The lock type the table's files are opened with: the last constructor argument. */
    public int getLockType() {
        return limit;
    }

    public String getTableAlias() {
        return tableAlias;
    }

    protected AbstractTable(String fileType, String filePath, int tableName, int openFlags, int time1, int time2) throws SQLException {
        // Everything but openFlags goes to the OpenableResource constructor; this class stores
        // only the open flags.
        super(fileType, filePath, tableName, time1, time2);
        setOpenFlags(openFlags);
    }

    /**
     * 创建锁定
     * @param context  锁定源
     * @param key 锁定的唯一标识
     * @param exclusive 排他锁
     * @param timeout 超时时间
     * @return
     * @throws SQLException
     */
    protected abstract LockHandle createLock(Object context, Object key, boolean exclusive, int timeout) throws SQLException;

    /**
     * 判断是否含有锁定
     * @param k
     * @return
     * @throws SQLException
     */
    protected boolean isLocked(Object k) throws SQLException {
        // A key counts as locked when it has its own entry or when any owner holds the
        // TABLE_HEADER entry; callers pass keys already normalized, since a row key of 0 is stored
        // as TABLE_HEADER.
        return (lockTable.get(k) != null) || (lockTable.get(LockKeys.TABLE_HEADER) != null);
    }

    /**
     * Test whether this table is unlocked.
     *
     * @return <code>true</code> if idle and no lock exists,<code>false</code>  otherwise.
     */
    @Override
    public boolean isIdle() {
        // A table holding any lock is never idle, even if the superclass considers it idle.
        return super.isIdle() && lockTable.size() == 0;
    }

    /**
     * Reset this object.
     * This operation will discard all cached data in the memory and release all locks.
     *
     * @throws SQLException
     */
    public void reset() throws SQLException {
        // Clearing the three caches makes them rebuild on next use; objectCache and valueMap
        // become null, so executeSelect and chainQuery need them set again before the next query.
        sqlCache = null;
        objectCache = null;
        valueMap = null;
        if (lockTable.size() > 0) {
            Object[] c;
            // The locks are copied out and the map cleared under its monitor, then each lock is
            // released outside it; a failing release is ignored so the others are still released.
            synchronized (lockTable) {
                c = lockTable.values();
                lockTable.clear();
            }
            for (int i = 0; i < c.length; i++) {
                try {
                    LockHandle.release((LockHandle) c[i]);
                } catch (SQLException e) {
                }
            }
        }
        // Registered cursors and listeners are dropped too, so no later change notifies them.
        cursors.clear();
        listeners.clear();
    }

    /**
     * 锁定对象
     * @param txn 事物控制
     * @param c 加锁的内容
     * @param exclusive 排他锁
     * @param timeout 获取锁的超时时间
     * @return
     * @throws SQLException
     */
    protected final LockHandle acquireLock(Object txn, long c, boolean exclusive, int timeout) throws SQLException {
        return acquireLock(txn, TypeUtil.toLong(c), exclusive, timeout);
    }

    /**
     * Example: Integer 0, Long 0L and Short 0 all become TABLE_HEADER, so locking row 0 locks the
     * whole table; any other number or non-number is returned as it is.
     */
    private static final Object normalizeKey(Object key) {
        // rowid 0 stands for the table header
        if (key instanceof Number && ((Number) key).longValue() == 0L) {
            return LockKeys.TABLE_HEADER;
        }
        return key;
    }

    /**
     * 同步锁定对象
     * @param txn 事物控制
     * @param key 加锁的内容
     * @param exclusive 排他锁
     * @param timeout 获取锁的超时时间
     * @return
     * @throws SQLException
     */
    protected final LockHandle acquireLock(Object txn, Object key, boolean exclusive, int timeout) throws SQLException {
        try {
            key = normalizeKey(key);
            // The normalized key is looked up first; the table header is examined only when the
            // key has no entry of its own.
            LockHandle oldLock = (LockHandle) lockTable.get(key);
            if (oldLock == null) { // check whole table
                int timeoutMs = 0;
                // Waits in 5 ms steps while another owner holds the header. Example: timeout 12
                // sleeps at counts 0, 5 and 10, then throws when the count reaches 15, past 12. A
                // header held by the same owner already covers every row, so no row lock is taken.
                while ((oldLock = (LockHandle) lockTable.get(LockKeys.TABLE_HEADER)) != null) {
                    if (oldLock.getOwner() == txn) {
                        return null; // no need to lock again
                    } else if (timeoutMs > timeout) {
                        throw ExceptionFactory.create("Table " + getTableName() + " has been locked by another process", 721152);
                    }
                    timeoutMs += 5;
                    try {
                        // An interrupt is swallowed and the wait goes on.
                        Thread.sleep(5L);
                    } catch (InterruptedException e) {
                    }
                }
            } else if (oldLock.getOwner() == txn) {
                return null; // no need to lock again
            }

            // A key held by another owner is not waited on here; the request goes straight to
            // createLock with the given timeout.
            LockHandle newLock = createLock(txn, key, exclusive, timeout);
            if (newLock != null) {
                // A byte[] key is stored in the form returned by ArgumentUtil.toKey, since a raw
                // Java array hashes and compares by identity.
                if (key instanceof byte[]) {
                    key = ArgumentUtil.toKey((byte[]) key);
                }
                // A null from createLock leaves the map unchanged and is returned to the caller as
                // is.
                lockTable.put(key, newLock);
            }
            return newLock;
        } catch (SQLException e) {
            // Every SQLException here, including the timeout thrown above, is replaced by one
            // message that names the table header or the row id, with code 721152.
            throw ExceptionFactory.create("" + ((key == LockKeys.TABLE_HEADER) ? ("Table header "
            ) : ("Rowid " + TypeUtil.format(key, null))) + " in "
                    + getTableName() + " has been locked by another process", 721152);
        }
    }

    /**
     * 等待特定key的锁
     * @param txn 事物控制
     * @param key
     * @param timeout 获取锁的超时时间
     * @return true if still locked after timeout
     * @throws SQLException
     */
    protected boolean waitForLock(TransactionManager txn, long key, int timeout) throws SQLException {
        // Converts the numeric key with TypeUtil.toLong before the wait.
        return waitForLock(txn, TypeUtil.toLong(key), timeout);
    }

    protected boolean waitForLock(TransactionManager txn, Object key, int timeout) throws SQLException {
        // Returns false at once when the caller already owns the key's lock or, for a key with no
        // entry, the table header lock.
        key = normalizeKey(key);
        LockHandle oldLock = (LockHandle) lockTable.get(key);
        if (oldLock != null) {
            if (oldLock.getOwner() == txn) {
                return false;
            }
        } else {
            // Header ownership is looked at only when the key itself has no entry, so a key held
            // by someone else still makes the caller wait even if it owns the header.
            oldLock = (LockHandle) lockTable.get(LockKeys.TABLE_HEADER);
            if (oldLock != null && oldLock.getOwner() == txn) {
                return false;
            }
        }
        // Polls isLocked every 5 ms, taking 5 off timeout each time, and returns true if a lock
        // remains once timeout is at or below zero. Example: timeout 10 allows two sleeps; timeout
        // 0 returns true at once while the key is locked.
        while (isLocked(key)) {
            if (timeout > 0) {
                timeout -= 5;
                try {
                    Thread.sleep(5L);
                } catch (InterruptedException e) {
                }
            } else {
                return true;
            }
        }
        return false;
    }

    /**
     * 释放锁
     * @param key
     * @param lock
     * @throws SQLException
     */
    protected void releaseLock(long key, LockHandle lock) throws SQLException {
        // Converts the numeric key with TypeUtil.toLong before release.
        releaseLock(TypeUtil.toLong(key), lock);
    }

    /**
     * 释放锁
     * @param key
     * @param lock
     * @throws SQLException
     */
    protected void releaseLock(Object key, LockHandle lock) throws SQLException {
        // A null lock makes the call a no-op and leaves the map untouched.
        if (lock != null) {
            key = normalizeKey(key);
            synchronized (lockTable) {
                // Whatever sits under the key is removed, then put back if it is a different lock,
                // so only the caller's own lock leaves the map; the caller's lock is released
                // either way.
                Object oldLock = lockTable.remove(key);
                if (oldLock != lock && oldLock != null) {
                    if (key instanceof byte[]) {
                        key = ArgumentUtil.toKey((byte[]) key);
                    }
                    lockTable.put(key, oldLock);
                }
            }
            // The release happens outside the map's monitor.
            LockHandle.release(lock);
        }
    }

    /**
     * 释放txn持有的指定key的锁
     * @param txn
     * @param key
     * @return false if releasing failed
     */
    protected boolean tryLock(Object txn, Object key) {
        // Removes the lock under the key only when txn owns it; a lock of another owner is put
        // back. Returns true also when no lock existed, and false only when releasing throws.
        key = normalizeKey(key);
        LockHandle lock;
        synchronized (lockTable) {
            lock = (LockHandle) lockTable.remove(key);
            if (lock != null && lock.getOwner() != txn) {
                // held by another owner, put it back
                if (key instanceof byte[]) {
                    key = ArgumentUtil.toKey((byte[]) key);
                }
                lockTable.put(key, lock);
                lock = null;
            }
        }
        if (lock != null) {
            try {
                LockHandle.release(lock);
            } catch (SQLException e) {
                return false;
            }
        }
        return true;
    }

    /**
     * 释放锁
     * @param txn
     */
    protected void releaseLocksOf(Object txn) {
        // Works on a snapshot of keys and locks, so releaseLock may change the map during the
        // loop; a failing release is ignored so the remaining locks of txn are still released.
        if (lockTable.size() > 0) {
            Object[][] c = lockTable.toArrays();
            Object[] keys = c[0];
            Object[] locks = c[1];
            for (int i = 0; i < keys.length; i++) {
                LockHandle lock = (LockHandle) locks[i];
                if (lock != null && lock.getOwner() == txn) {
                    try {
                        releaseLock(keys[i], lock);
                    } catch (SQLException e) {
                    }
                }
            }
        }
    }

    /**
     * List all locked records.
     *
     * @return All locked records in a ResultSet.
     * @throws SQLException
     */
    public final ResultSet openAllRecords() throws SQLException {
        // Same as openRecords with no alias.
        return openRecords(null);
    }

    /**
     * Get all locked records in the table.
     *
     * @param b
     * @return the records in a ResultSet.
     * @throws SQLException
     */
    public final ResultSet openRecords(String b) throws SQLException {
        // Each current lock becomes a RecordRef, and the list is turned into a result set whose
        // columns carry alias b.
        Vector v = new Vector();
        collectRows(v);
        return buildResultSet(v, getFormat(), b);
    }

    /**
     * List all locked records.
     *
     * @param v
     * @throws SQLException
     */
    public final void collectRows(Vector v) throws SQLException {
        // Nothing is added when the table is closed or holds no locks; otherwise the snapshot is
        // taken under the map's monitor and each entry becomes a RecordRef with its lock, this
        // table, the stored key and its rowid.
        if (!isClosed() && lockTable.size() > 0) {
            Object[][] datas;
            synchronized (lockTable) {
                datas = lockTable.toArrays();
            }
            Object[] _rowNumbers = datas[0];
            Object[] _locks = datas[1];
            for (int i = 0; i < _rowNumbers.length; i++) {
                Object _rn = _rowNumbers[i];
                v.addElement(new RecordRef((LockHandle) _locks[i], this, _rn, toRowId(_rn)));
            }
        }
    }

    /**
     * Convert a record number to rowid.
     *
     * @param recordNumber Record number is an java.lang.Object object that represents a record.
     * @return A unique long number represents a row.
     */
    protected abstract long toRowId(Object recordNumber) throws SQLException;

    /**
     * Convert a vector of records into a java.sql.ResultSet.<br>
     * The ResultSet contains:<br>
     * <li>'RECORD NUMBER'   The java.lang.Object representation of a record.
     * <li>All columns of the table.
     * <li>'STATUS'
     * <li>'LOCK'
     *
     * @param vector     a Vector of RecordRef objects.
     * @param format     The format of the associated format.
     * @param tableAlias The alias of the table name for every column.
     * @return A java.sql.ResultSet for records.
     * @throws SQLException
     */
    protected final ResultSet buildResultSet(Vector vector, ConnectOptions format, String tableAlias) throws SQLException {
        // Column layout for N fields: 0 is RECORD NUMBER, 1 to N are the table columns, N+1 is
        // STATUS and N+2 is LOCK. Example: 3 fields give 6 columns.
        int fieldCount = getColumnCount();
        Column[] columns = new Column[fieldCount + 3];
        //record number field
        columns[0] = new Column(null, 0, "RECORD NUMBER", Types.BIGINT, 1, 8, 0, 0, tableAlias);
        //data fields
        for (int i = 0; i < fieldCount; i++) {
            columns[1 + i] = ResultValue.toColumn(getColumnAt((TableStatementBase) null, i), tableAlias);
        }
        //status and lock fields
        columns[fieldCount + 1] = new Column(null, 0, "STATUS", Types.VARCHAR, 1, 40, 0, 0, tableAlias);
        columns[fieldCount + 2] = new Column(null, 0, "LOCK", Types.JAVA_OBJECT, 1, 40, 0, 0, tableAlias);

        ExprList vRows = new ExprList(vector.size());
        if (vector.size() > 0) {
            // One buffer of initial capacity 1 is used for every row read below.
            ResultStore bytesBuffer = getFetcher(null, 1);
            RecordRef r;

            for (int i = 0; i < vector.size(); i++) {
                r = (RecordRef) vector.elementAt(i);
                Object[] cs = new Object[columns.length];
                cs[0] = TypeUtil.convert(r.recordNumber);
                // When checkRow reports the record unavailable, the field columns stay null but
                // the row is still listed with its number, status and lock.
                if (checkRow(null, r.value, bytesBuffer, 1, format)) {
                    for (int k = 0; k < fieldCount; k++) {
                        cs[1 + k] = readColumn(bytesBuffer, columns[1 + k], 96, tableAlias);
                    }
                }
                // STATUS receives the RecordRef's table name value and LOCK the RecordRef itself.
                cs[fieldCount + 1] = r.getTableName();
                cs[fieldCount + 2] = r;
                vRows.add(cs);
            }
        }

        // The rows are built in the order of the given Vector.
        return new ListResultSet(columns, vRows, tableAlias);
    }

    /**
     * @return the default key length in buffer.
     */
    protected abstract int getKeyLength();

    /**
     * @return the default buffer size for every row,
     * @throws SQLException
     */
    protected abstract int getDefaultBufferSize() throws SQLException;

    /**
     * 回收缓冲区
     * @param buffer
     */
    protected final void releaseFetcher(ResultStore buffer) throws SQLException {
        // A null buffer is ignored. The buffer is advanced and filed under a two-char key made
        // from its state and limit; when the cache already holds more than 50 buffers it is
        // emptied first, and a later buffer with the same key replaces an earlier one.
        if (buffer != null) {
            buffer.advance();
            StringBuffer sb = new StringBuffer(3);
            sb.append((char) buffer.getState());
            sb.append((char) buffer.getLimit());
            String key = sb.toString();
            synchronized (bufferCache) {
                if (bufferCache.size() > 50) {
                    bufferCache.clear();
                }
                bufferCache.put(key, buffer);
            }
        }
    }

    /**
     * @param statementHolder 语句持有者
     * @param initialCapacity The default size of the buffer.
     * @return a ResultStore for rows.
     * @throws SQLException
     */
    public ResultStore getFetcher(TableStatementBase statementHolder, int initialCapacity) throws SQLException {
        // A zero or negative capacity falls back to getDefaultBufferSize.
        if (initialCapacity <= 0) {
            initialCapacity = getDefaultBufferSize();
        }
        // The key has three chars: capacity, field count and key length, each cast to char, so
        // only the low 16 bits of each count. Example: 100, 5 and 8 give the chars 100, 5 and 8.
        StringBuffer sb = new StringBuffer(3);
        sb.append((char) initialCapacity);
        sb.append((char) getFieldCount(statementHolder));
        sb.append((char) getKeyLength());
        String key = sb.toString();
        ResultStore bytesBuffer;
        synchronized (bufferCache) {
            // A cached buffer is removed from the cache on reuse, so it has a single user until it
            // is released again.
            bytesBuffer = (ResultStore) bufferCache.remove(key);
            if (bytesBuffer == null) {
                // The buffer class depends on dataFormat: 8 gives BinaryColumn, 16 gives
                // LongColumnBuffer, the listed even codes give PackedRow without a key length, and
                // any other value gives PackedRow with the key length.
                switch (getFormat().dataFormat) {
                    case 8:
                        bytesBuffer = new BinaryColumn(initialCapacity, getColumnIndexes(statementHolder), getKeyLength());
                        break;
                    case 10:
                    case 12:
                    case 14:
                    case 18:
                    case 20:
                    case 22:
                        bytesBuffer = new PackedRow(initialCapacity, getColumnIndexes(statementHolder));
                        break;
                    case 16:
                        bytesBuffer = new LongColumnBuffer(initialCapacity, getColumnIndexes(statementHolder), getKeyLength());
                        break;
                    default:
                        bytesBuffer = new PackedRow(initialCapacity, getColumnIndexes(statementHolder), getKeyLength());
                        break;
                }
            }
        }
        return bytesBuffer;
    }

    /**
     * Check whether a record is available.
     *
     * @param buffer 用来保存获取到的数据的变量
     * @return <code>true</code>  for available record, <code>false</code> for unavailable record.
     * @throws SQLException
     */
    protected abstract boolean checkRow(TableStatementBase statementHolder, Object recordIndex, ResultStore buffer, int offset, ConnectOptions format) throws SQLException;

    /**
     * Read a value of a special field.
     *
     * @param buffer 用来保存获取到的数据的变量
     * @param column The field to read.
     * @param offset offset to field start in the buffer
     * @param tableAlias Alias for convert value string
     * @return The value of the specified field.
     * @throws SQLException
     */
    protected abstract Object readColumnValue(Object buffer, Column column, int offset, String tableAlias) throws SQLException;

    /**
     * Read a value of a special field.
     *
     * @param bytesBuffer
     * @param column      the field to read
     * @param offset      offset to field start in the buffer
     * @param b           Alias for convert value string
     * @return the value of the specified field
     * @throws SQLException
     */
    protected Object readColumn(ResultStore bytesBuffer, Column column, int offset, String b) throws SQLException {
        // Passes the buffer's current row object to readColumnValue.
        return readColumnValue(bytesBuffer.getCurrent(), column, offset, b);
    }

    /**
     * get the cursor bound with the table
     * @return
     */
    public ResultCursor getCursor() {
        return cursor;
    }

    /**
     * binds or unbinds a cursor to the table
     * @param cursor
     */
    public void setCursor(ResultCursor cursor) {
        this.cursor = cursor;
    }

    public ValueMap getBuffer() {
        return valueMap;
    }

    /**
     * @param buffer
     */
    public void setBuffer(ValueMap buffer) {
        // Replacing the map changes the column lookups done by executeSelect, chainQuery,
        // findIndex and selectIndex.
        this.valueMap = buffer;
    }

    /**
     * Close all associated resources.
     */
    protected void closeResources() {
        // Closes and unbinds the cursor before clearing valueMap; locks, row buffers and the
        // result cache are left alone here (see reset).
        if (cursor != null) {
            cursor.close();
            cursor = null;
        }
        valueMap = null;
    }

    /**
     * @param style     the update command
     * @param statement the statement query text.
     * @param values
     * @return how many records has been updated
     * @throws SQLException
     */
    protected abstract int executeUpdate(int style, String statement, Object[] values) throws SQLException;

    /**
     * 查询集合
     * @param statementHolder
     * @param fetcher
     * @param filters
     * @param order
     * @param alterOpt
     * @param charset
     * @return
     * @throws SQLException
     */
    protected final ByteCursor executeSelectMulti(TableStatementBase statementHolder, ResultStore fetcher, Object[] filters, int[] order, ConnectOptions alterOpt, String charset) throws SQLException {
        // order lists filter positions in the order they apply: the first goes through
        // executeSelect and each later one narrows the running column through chainQuery. order
        // must hold at least one entry.
        FilterCondition firstFilter = (FilterCondition) filters[order[0]];
        AbstractColumn origin = executeSelect(statementHolder, fetcher, firstFilter, alterOpt, charset);

        // Every chain step uses the first filter's prefixChar as its operator, not the prefix of
        // the filter being added.
        int nextOperator = firstFilter.prefixChar;

        // The loop stops early once the running column is empty, since no further filter can add
        // rows.
        for (int i = 1; i < order.length && origin.getLength() != 0L; i++) {
            FilterCondition nextFilter = (FilterCondition) filters[order[i]];
            origin = chainQuery(nextOperator, statementHolder, fetcher, origin, nextFilter, alterOpt, charset);
        }
        // The final column is converted with the first filter's typeCode.
        return origin.getValueAt(firstFilter.typeCode);
    }

    /**
     * Do a chain query on a origin column. The type of the next result column is specified by next filter.
     *
     * @param nextOperator    the operator combining the origin column with the next result
     * @param fetcher
     * @param origin
     * @param nextFilter
     * @param alterOpt
     * @param b
     * @return
     * @throws SQLException
     */
    private final AbstractColumn chainQuery(int nextOperator, TableStatementBase statementHolder, ResultStore fetcher, AbstractColumn origin, FilterCondition nextFilter, ConnectOptions alterOpt, String b) throws SQLException {
        // The key's value is evaluated with the column's type code when the column is known.
        // Otherwise the connection's collation mode is used.
        int columnIndex = valueMap.indexOf(nextFilter.columnName);
        int type;
        if (columnIndex >= 0) {
            type = ((Evaluator) valueMap.getAt(columnIndex)).getTypeCode();
        } else {
            type = alterOpt.mode;
        }

        // The cache key combines the origin column's name with the filter text. Example: origin
        // "A" and filter text "x=1" give "A&x=1", so the same filter on another origin is cached
        // apart.
        String key = FilterCondition.toFilterString(nextFilter, SqlExpr.evaluateStatic(nextFilter.op, nextFilter.right, type, b));
        key = new StringBuffer().append(origin.name)
                .append("&").append(key).toString();

        // try cache
        boolean enableCache = (nextFilter.done || getCount() != 4096);
        // Uses nextFilter.done where executeSelect uses bit 0 of position; a hit returns before
        // the try block, so nothing is stored again.
        AbstractColumn result = objectCache.get(key, enableCache);
        if (result != null) {
            return result;
        }

        try {
            // Small origins are checked row by row through fetchResult; larger ones evaluate the
            // next filter over the whole table and join both columns with nextOperator. Example:
            // 800 rows go row by row, 801 rows use the join.
            if (origin.getLength() <= 800L) {
                Object rv = fetchResult(fetcher, origin, nextFilter, alterOpt, b);

                // fetchResult gives either a LongList, wrapped as a RecordSet, or an ExprList,
                // wrapped as an ArrayColumn; either way the new column keeps the origin's type.
                if (rv instanceof LongList) {
                    result = new RecordSet(key, (LongList) rv, origin.type);
                } else {
                    result = new ArrayColumn(key, (ExprList) rv, origin.type);
                }
            } else {
                AbstractColumn nextColumn = executeSelect(statementHolder, fetcher, nextFilter, alterOpt, b);
                result = CursorUtil.joinValues(key, nextOperator, origin, nextColumn);
                // The joined column takes its nullable flag from the newly evaluated column, not
                // from the origin.
                result.nullable = nextColumn.nullable;
            }
            return result;
        } finally {
            // The store happens even when evaluation throws, following the same cache flag as the
            // hit check.
            if (!enableCache) {
                objectCache.put(key, result);
            }
        }
    }

    /**
     * Get result for a query operator.
     *
     * @param buffer
     * @param column
     * @param filter
     * @param alterOpt
     * @param b
     * @return
     * @throws SQLException
     */
    protected abstract Object fetchResult(ResultStore buffer, AbstractColumn column, SqlExpr filter, ConnectOptions alterOpt, String b) throws SQLException;

    /**
     * Check if a record is suitable by criteria.
     *
     * @param criteria       the criteria to be checked against
     * @param alterOpt
     * @param b
     * @return <code>true</code> if the record is suitable,<code>false</code> if not.
     * @throws SQLException
     */
    protected static boolean checkAccess(SqlExpr criteria, ConnectOptions alterOpt, String b) throws SQLException {
        // Takes no row argument; filterRows calls it right after checkRow has loaded a row into
        // the buffer.
        return Operators.asBoolean(criteria, alterOpt.mode, b);
    }

    /**
     *  Filter rows in a column. Only valid rows remained.
     *
     * @param column
     * @param k              the key of filter
     * @param bytesBuffer
     * @param filter
     * @param alterOpt
     * @param b
     * @return 过滤的所有结果/All valid rows in the column.
     * @throws SQLException
     */
    protected AbstractColumn filterRows(AbstractColumn column, String k, ResultStore bytesBuffer, FilterCondition filter, ConnectOptions alterOpt, String b) throws SQLException {
        // Starts from a fresh read position, so the column is always walked from its beginning
        // regardless of earlier reads.
        ExprList rv = new ExprList(200);
        ReadPosition readPointer = new ReadPosition();
        column.rewind(readPointer);
        while (column.hasMore(readPointer)) {
            // A row is kept only when checkRow loads it, the loaded row is not null and the filter
            // holds, checked in that order so the later tests see the loaded row.
            if (checkRow(null, column.readObject(readPointer), bytesBuffer, 1, alterOpt) && !isRowNull(bytesBuffer)
                    && checkAccess(filter, alterOpt, b)) {
                rv.add(column.readObject(readPointer));
            }
        }
        // The new column reuses key k and the source column's type.
        return new ArrayColumn(k, rv, column.type);
    }

    /**
     * Get current field count in the table.
     *
     * @param statementHolder 语句持有者
     * @return the number of fields in the table
     * @throws SQLException
     */
    public int getFieldCount(TableStatementBase statementHolder) throws SQLException {
        // The statement is ignored here; the count is every column of the table.
        return getColumnCount();
    }

    /**
     * @return the number of fields in the table.
     * @throws SQLException
     */
    public abstract int getColumnCount() throws SQLException;

    /**
     * Get the effect field indexes for retrieving data from a query.
     *
     * @param statementHolder 语句持有者
     * @return the field indexes
     * @throws SQLException
     */
    public int[] getColumnIndexes(TableStatementBase statementHolder) throws SQLException {
        return getAllColumnIndexes();
    }

    /**
     * @return all field indexes
     * @throws SQLException
     */
    public int[] getAllColumnIndexes() throws SQLException {
        // Example: 4 columns give {0, 1, 2, 3}; 0 columns give an empty array.
        int[] cs = new int[getColumnCount()];
        for (int i = 0; i < cs.length; i++) {
            cs[i] = i;
        }
        return cs;
    }

    /**
     *  获取字段缓存
     * @return
     * @throws SQLException
     */
    protected SqlCache getSqlCache() throws SQLException {
        // Built on first use; reset clears it so the next call builds a new one.
        if (sqlCache == null) {
            sqlCache = new SqlCache();
        }
        return sqlCache;
    }

    /**
     * @param statementHolder 语句持有者
     * @return the column for the field.
     * @throws SQLException
     */
    protected Column findColumn(TableStatementBase statementHolder, ColumnRef field) throws SQLException {
        // The lookup key is the field's string form plus the statement's settings, or null
        // settings when no statement is given.
        return getSqlCache().findColumn((field).toString(), statementHolder == null ? null : statementHolder.getSettings());
    }

    /**
     * @param field a field object.
     * @return the column for the field.
     * @throws SQLException
     */
    protected final Column findColumn(ColumnRef field) throws SQLException {
        return findColumn((TableStatementBase) null, field);
    }

    /**
     * @param columnName a field name.
     * @return the column for the name.
     * @throws SQLException
     */
    protected final Column findColumnByName(String columnName) throws SQLException {
        return findColumn((TableStatementBase) null, new ColumnRef(columnName));
    }

    /**
     * @param statementHolder  语句持有者
     * @param index 字段偏移量
     * @return the column at the index.
     * @throws SQLException
     */
    protected Column getColumnAt(TableStatementBase statementHolder, int index) throws SQLException {
        // The statement is ignored here; the column comes from SqlCache by position.
        return getSqlCache().getColumn(index);
    }

    /**
     * Get the index of a field.
     *
     * @param field a field.
     * @return the index
     * @throws SQLException
     */
    public int indexOfColumn(Column field) throws SQLException {
        return getSqlCache().indexOf(field);
    }

    protected abstract ResultValue createCursor(ResultSource fetcher, Expression statementHolder, int bufferIndex,
                                                Column field, String namespace, ConnectOptions alterOpt) throws SQLException;

    /**
     * Opens a temporary index of the given key expression over this table, as ReadOnlyTable does.
     *
     * @param statementHolder the operation code
     * @param statement the key expression's text
     * @param updatedRows the key and its arguments
     * @return the flags of the index made, or 0 when none was made
     * @throws SQLException
     */
    protected int runStatement(int statementHolder, String statement, Object[] updatedRows, int maxRows) throws SQLException {
        if (updatedRows != null) {
            // A temporary index is opened only when an argument array is given; the int
            // statementHolder is passed on as the operation code.
            return ResultCursor.openTempIndex(this, statementHolder, statement, updatedRows, maxRows);
        }
        return 0;
    }

    /**
     * @return the count of indexes
     * @throws SQLException
     */
    protected int getIndexCount() throws SQLException {
        // With 0 indexes, assignIndexes returns at once and searchIndex never selects anything.
        return 0;
    }

    /**
     * @param index position of all indexes
     * @return the index
     * @throws SQLException
     */
    protected TableMetaData getIndex(int index) throws SQLException {
        // The default has no index at any position.
        return null;
    }

    protected boolean isOrderingRequired() {
        return false;
    }

    protected boolean canUseIndex(TableMetaData index) {
        return false;
    }

    protected boolean isNonIndexed() {
        return false;
    }

    /**
     * Format an expression into a string value.
     *
     * @param context    the context whose display format is suspended while formatting.
     * @param expression The expression to be formated.
     * @return the formatted expression.
     */
    protected static String formatExpression(AbstractMetadataResult context, Object expression) {
        // The display format is cleared while formatting and restored in finally, so the text is
        // made without it even if appendValue throws; a null format is left alone.
        String s = context.getDisplayFormat();
        if (s != null) {
            context.setDisplayFormat(null);
        }
        try {
            return Operators.appendValue(new StringBuffer(), expression).toString();
        } finally {
            if (s != null) {
                context.setDisplayFormat(s);
            }
        }
    }

    private static IntList resolveIndexes(AbstractMetadataResult context, int slot, ExprList fields, ExprList specs, Object preConds, boolean showDeleted) {
        // Splits preConds on operator 1042 and maps each part to a position in fields. Returns
        // null as soon as one part has no match, and also for an empty part list, since ids is
        // never created then.
        ExprList set = Operators.flattenArgs(preConds, 1042);
        IntList ids = null;
        for (int i = 0; i < set.size(); i++) {
            int mustMatch = findIndexPosition(formatExpression(context, set.get(i)), context, slot, fields, specs, showDeleted);
            if (mustMatch < 0) {
                ids = null;
                break;
            }
            if (ids == null) {
                ids = new IntList();
            }
            // The NOT DELETED() match is accepted but not listed. Example: parts [a, NOT
            // DELETED()] with a at position 3 give [3].
            if (mustMatch < Integer.MAX_VALUE) {
                ids.add(mustMatch);
            }
        }
        return ids;
    }

    /**
     * @param conditionString   the condition string
     * @param context   语句上下文
     * @param columnIx  标识
     * @param fields    将要获取值的列
     * @param specs    可以论证的约束
     * @param showDeleted
     * @return -1 for not found;<br>
     *         Integer.MAX_VALUE for "NOT DELETED()";<br>
     *         其他非负数为匹配位置
     */
    private static int findIndexPosition(String conditionString, AbstractMetadataResult context, int columnIx, ExprList fields, ExprList specs, boolean showDeleted) {
        // The first spec whose keys reduce to columnIx and whose field formats to the same text
        // wins; failing that, "NOT DELETED()" matches as Integer.MAX_VALUE when deleted rows are
        // hidden.
        int mustMatch = -1;
        if (specs != null) {
            for (int j = 0; j < specs.size(); j++) {
                if (columnIx == CursorUtil.reduceStatusCode(((Predicate) specs.get(j)).keys)
                        && conditionString.equals(formatExpression(context, fields.get(j)))) {
                    mustMatch = j;
                    break;
                }
            }
        }
        if (mustMatch < 0 && !showDeleted && "NOT DELETED()".equals(conditionString)) {
            mustMatch = Integer.MAX_VALUE;
        }
        return mustMatch;
    }

    /**
     * @param ignored
     * @param fid      the flag of the operand
     * @param name     the name of the field to be matched expression
     * @param index    the first index of filter
     * @param fi
     * @param context
     * @param flag
     * @param fields
     * @param specs
     * @param showDeleted
     * @return IndexKey for index,
     */
    private IndexKey selectIndex(IntList ignored, int fid, String name, int index, int fi, AbstractMetadataResult context, int flag, ExprList fields, ExprList specs, boolean showDeleted)
            throws SQLException {
        // A name held in valueMap with non-binary flags yields a negated key only if its entry is
        // TableMetaData and the table is indexed, and null otherwise; a missing name or binary
        // flags send the search to the index list.
        int position = valueMap.indexOf(name);
        IndexKey mustMatched = null;
        if (position >= 0 && !IndexDefinition.isBinaryFlags(fid)) {
            if (valueMap.getAt(position) instanceof TableMetaData && !isNonIndexed()) {
                mustMatched = IndexKey.ofNegated(name, position);
            }
        } else {
            mustMatched = searchIndex(ignored, name, index, fi, context, flag, fields, specs, showDeleted);
        }
        return mustMatched;
    }

    /**
     * @param name   the name of the field
     * @param showDeleted
     * @return an IndexKey for the given field name.
     * @throws SQLException
     */
    protected IndexKey getIndexFor(String name, boolean showDeleted) throws SQLException {
        // Searches every index with no context, fields or specs, so the function-column branch of
        // searchIndex is never taken here.
        return searchIndex(null, name, -1, -1, null, 0, null, null, showDeleted);
    }

    /**
     * @param ignored
     * @param name   the name of the field
     * @param index  the first index of filter
     * @param fi
     * @param context
     * @param flag
     * @param fields
     * @param specs
     * @param showDeleted
     * @return an IndexKey for the given field name.
     * @throws SQLException
     */
    private IndexKey searchIndex(IntList ignored, String name, int index, int fi, AbstractMetadataResult context, int flag, ExprList fields, ExprList specs, boolean showDeleted)
            throws SQLException {
        // Integer.MIN_VALUE marks that no index has been selected yet.
        int selectedFieldIx = Integer.MIN_VALUE;
        int selectedOffset = Integer.MIN_VALUE;
        int selectedIndexCount = Integer.MIN_VALUE;
        String preferedFieldKey = null;
        IndexPlan preferedFieldStrategy = null;

        int indexCount = getIndexCount();
        // visited first takes the ignored positions without duplicates, then every other index
        // position, so indexes already claimed are tried first.
        IntList visited = new IntList();
        if (ignored != null) {
            for (int i = 0; i < ignored.size(); i++) {
                int v = ignored.get(i);
                if (!visited.contains(v)) {
                    visited.add(v);
                }
            }
        }

        for (int i = 0; i < indexCount; i++) {
            if (ignored == null || !ignored.contains(i)) {
                visited.add(i);
            }
        }

        for (int i = 0; i < visited.size(); i++) {
            int index2 = visited.get(i);
            TableMetaData ea = getIndex(index2);
            // A position with no index is skipped.
            if (ea == null) {
                continue;
            }
            // An index with a precondition is skipped unless every part of that precondition
            // matches one of the current conditions.
            if (ea instanceof IndexDefinition) {
                Object special = ((IndexDefinition) ea).getSecondValue();
                if (special != null && resolveIndexes(context, flag, fields, specs, special, showDeleted) == null) {
                    continue;
                }
            }
            int position = ea.findColumnIndex(name);
            // Example: with no function plan yet, positions 0 and 2 go to the ranking branch and
            // -1 goes to the function branch; once a plan exists, any nonzero position goes to the
            // function branch.
            if (position != 0 && (position <= 0 || preferedFieldStrategy != null)) {
                // The function branch needs fields and an AbstractQuery index and is skipped once
                // an exact choice (offset 0) exists. It applies only to an op 1036 condition.
                if (selectedOffset != 0 && fields != null && ea instanceof AbstractQuery) {
                    Object con = fields.get(index);
                    if (con instanceof SqlExpr) {
                        SqlExpr dm = (SqlExpr) con;
                        if (dm.op == 1036) {
                            // For operand 0 the left side must be a ValueRef wrapping a
                            // ResultValue and the right side becomes the plan argument; for
                            // operand 1 the roles swap.
                            Object cmpvalue = (fi == 0) ? dm.left : dm.right;
                            if (cmpvalue instanceof ValueRef && ((ValueRef) cmpvalue).getValue() instanceof ResultValue) {
                                int columnOffset = ((AbstractQuery) ea).findFunctionColumn(name);
                                if (columnOffset >= 0) {
                                    // A matching function column makes this index an exact choice
                                    // at offset 0, named after the index's first column, with the
                                    // other side of the condition as the plan argument.
                                    preferedFieldKey = ea.getColumnName(0);
                                    preferedFieldStrategy = new IndexPlan(columnOffset, new Object[]{(fi == 1) ? dm.left : dm.right});
                                    selectedFieldIx = index2;
                                    selectedOffset = 0;
                                    selectedIndexCount = ea.getKeyCount();
                                }
                            }
                        }
                    }
                }
            } else if (selectedOffset < 0 || position < selectedOffset || position == selectedOffset && ea.getKeyCount() > selectedIndexCount) {
                // The first candidate is always taken; a later one wins with a smaller column
                // position, or the same position and more key columns. Example: positions 2 then 1
                // pick the second; two at 0 with 1 and 3 keys pick the 3-key index. A plain choice
                // drops any function plan.
                preferedFieldStrategy = null;
                selectedFieldIx = index2;
                selectedOffset = position;
                selectedIndexCount = ea.getKeyCount();
                // The search stops when index 0 wins while ordering is required, or when a
                // non-leading match comes from an ignored index.
                if (index2 == 0 && isOrderingRequired() || position > 0 && ignored != null && ignored.contains(index2)) {
                    break;
                }
            }
        }
        IndexKey mbestIndex = null;
        // No candidate gives null; otherwise the key holds the name, index position and column
        // offset, with the function plan and first column name replacing the name when a plan was
        // chosen.
        if (selectedFieldIx != Integer.MIN_VALUE) {
            mbestIndex = new IndexKey(name, selectedFieldIx, selectedOffset);
            if (preferedFieldStrategy != null) {
                mbestIndex.data = preferedFieldStrategy;
                mbestIndex.name = preferedFieldKey;
            }
        }
        return mbestIndex;
    }

    /**
     * Assigns indexes to the conditions on the given slot.
     */
    protected void assignIndexes(AbstractMetadataResult context, int slot, ExprList fields, ExprList specs, int flag, ConnectOptions alterOpt) throws SQLException {
        // Moves the conditions of this slot that can use an index out of fields and specs into
        // groups per index, builds an ExpressionOptimizer per index, sorts each one's key values
        // into key order and emits code for them. fields and specs stay parallel throughout.
        int indexCount = getIndexCount();
        if (indexCount == 0) {
            return;
        }

        // match maps an IndexKey to the ValueHolders bound to it; ignored collects the positions
        // of exactly matched indexes so later searches visit them first.
        ObjectMap match = new ObjectMap();
        ExprList addToFields = new ExprList();
        IntList ignored = new IntList();

        for (int i = 0; i < fields.size(); i++) {
            // Conditions already turned into FilterCondition objects, and specs with no operand
            // keys, stay where they are.
            if (fields.get(i) instanceof FilterCondition) {
                continue;
            }
            Predicate keyDesc = (Predicate) specs.get(i);
            if (keyDesc.operandKeys == null) {
                continue;
            }
            int fieldFlags = CursorUtil.reduceStatusCode(keyDesc.keys);
            // Codes -2147483542 and -2147483543 take the second branch below; any other code must
            // equal slot, or be -2147483541 with slot as its last key, for the condition to be
            // considered.
            if (fieldFlags != -2147483542 && fieldFlags != -2147483543) {
                if (fieldFlags != slot && !(fieldFlags == -2147483541 && keyDesc.keys[keyDesc.keys.length - 1] == slot)) {
                    continue;
                }
                // When both operands of a two-operand condition end in the same key, operandKeys
                // is cleared, the condition stays in fields unindexed and later passes skip it.
                if (keyDesc.operandKeys.length == 2 && keyDesc.operandKeys[0][keyDesc.operandKeys[0].length - 1] == keyDesc.operandKeys[1][keyDesc.operandKeys[1].length - 1]) {
                    keyDesc.operandKeys = null;
                    continue;
                }

                // Only the first operand of this slot that gets an index is used; the break after
                // it leaves the other operands alone.
                for (int j = 0; j < keyDesc.operandKeys.length; j++) {
                    if (CursorUtil.reduceStatusCode(keyDesc.operandKeys[j]) != slot) {
                        continue;
                    }
                    IndexKey nextIx = selectIndex(ignored, keyDesc.flags[j], keyDesc.fieldNames[j],
                            i, j, context, slot, fields, specs, alterOpt.showDeleted);
                    if (nextIx != null) {
                        ExprList mayBePartBy0 = (ExprList) match.get(nextIx);
                        // When another condition already holds this index key, it is moved out to
                        // addToFields if its own code is not this slot, and the new one takes its
                        // place; otherwise the new operand's flag is cleared and its condition
                        // stays in fields.
                        if (mayBePartBy0 != null) {
                            Predicate spec0 = ((ValueHolder) mayBePartBy0.get(0)).spec;
                            int fieldIx0 = CursorUtil.reduceStatusCode(spec0.keys);
                            if (fieldIx0 != slot && (fieldIx0 != -2147483541 || spec0.keys[spec0.keys.length - 1] != slot)) {
                                // replace previous one
                                addToFields.add(mayBePartBy0.removeAt(0));
                            } else {
                                // bind previous one
                                keyDesc.flags[j] = 0;
                                mayBePartBy0 = null;
                            }
                        } else {
                            mayBePartBy0 = new ExprList();
                        }

                        if (mayBePartBy0 != null) {
                            // Swapping puts the indexed operand on the left, because later code
                            // clears flags[0] on the assumption that it is the indexed
                            // side.
                            if (j == 1) {
                                ((SqlExpr) fields.get(i)).invert();
                                keyDesc.swapSides();
                            }
                            ValueHolder addTo = new ValueHolder();
                            // Removing at i shifts both lists left, so i is decremented to look at
                            // the same position again.
                            addTo.value = fields.removeAt(i);
                            addTo.spec = (Predicate) specs.removeAt(i);
                            addTo.label = nextIx.name;
                            addTo.data = nextIx.data;
                            mayBePartBy0.add(addTo);
                            match.put(nextIx, mayBePartBy0);
                            i--;
                            // An exact key adds its offset to ignored once, so later searches try
                            // that index first.
                            if (nextIx.isExact() && !ignored.contains(nextIx.offset)) {
                                ignored.add(nextIx.offset);
                            }
                        }
                        break;
                    }
                }
            } else {
                // For the two special codes every operand of this slot is tried, with no break.
                for (int j = 0; j < keyDesc.operandKeys.length; j++) {
                    if (slot != CursorUtil.reduceStatusCode(keyDesc.operandKeys[j])) {
                        continue;
                    }
                    // For code -2147483542 the operand is used only when the other operand's code
                    // is not negative and below slot. Example: slot 3 with the other code 1 goes
                    // on; code 3, 5 or a single operand clears the flag.
                    if (fieldFlags == -2147483542) {
                        int other = j == 0 ? 1 : 0;
                        int otherIx = -2147483542;
                        if (keyDesc.operandKeys.length == 2) {
                            otherIx = CursorUtil.reduceStatusCode(keyDesc.operandKeys[other]);
                        }
                        if (otherIx < 0 || otherIx >= slot) {
                            keyDesc.flags[j] = 0;
                            continue;
                        }
                    }
                    IndexKey nextIx = selectIndex(ignored, keyDesc.flags[j], keyDesc.fieldNames[j],
                            i, j, context, slot, fields, specs, alterOpt.showDeleted);
                    if (nextIx != null) {
                        ExprList mayBePartBy0;
                        // Here an index key that is already held keeps its first condition, and
                        // the new operand's flag is cleared.
                        if ((ExprList) match.get(nextIx) != null) {
                            keyDesc.flags[j] = 0;
                            mayBePartBy0 = null;
                        } else {
                            mayBePartBy0 = new ExprList();
                        }
                        if (mayBePartBy0 != null) {
                            if (j == 1) {
                                ((SqlExpr) fields.get(i)).invert();
                                keyDesc.swapSides();
                            }
                            ValueHolder addTo = new ValueHolder();
                            addTo.value = fields.removeAt(i);
                            addTo.spec = (Predicate) specs.removeAt(i);
                            addTo.label = nextIx.name;
                            addTo.data = nextIx.data;
                            mayBePartBy0.add(addTo);
                            match.put(nextIx, mayBePartBy0);
                            i--;
                            if (nextIx.isExact() && !ignored.contains(nextIx.offset)) {
                                ignored.add(nextIx.offset);
                            }
                        }
                    }
                }
            }
        }

        // Displaced conditions go back to the end of fields and specs together; the first nonzero
        // flag for this slot is cleared so they are not indexed again.
        for (int i = 0; i < addToFields.size(); i++) {
            //fields, specs are synchronous.
            ValueHolder ps = (ValueHolder) addToFields.get(i);
            fields.add(ps.value);
            for (int k = 0; k < ps.spec.operandKeys.length; k++) {
                if (ps.spec.flags[k] != 0 && CursorUtil.reduceStatusCode(ps.spec.operandKeys[k]) == slot) {
                    ps.spec.flags[k] = 0;
                    break;
                }
            }
            specs.add(ps.spec);
        }

        if (match.size() == 0) {
            return; // no matched index
        }

        ExpressionOptimizer bestIndex = null;
        ExprList subIndex = new ExprList(match.size());
        // Indexes are walked in order until getIndex returns null.
        for (int i = 0; i < indexCount; i++) {
            TableMetaData index = getIndex(i);
            if (index == null) {
                break; // no more indexes
            }
            // Key-column groups go back into fields with flags[0] cleared when the index is
            // matched whole through its negated key, or when its first column has no plain match.
            ExprList mayBePartBy0 = (ExprList) match.remove(IndexKey.ofNegated(index.getColumnName(0), i));
            if (mayBePartBy0 != null || match.get(IndexKey.of(index.getColumnName(0), i)) == null) {
                for (int k = 0; k < index.getKeyCount(); k++) {
                    ExprList nextIx = (ExprList) match.remove(new IndexKey(index.getColumnName(k), i, index.getColumnType(k)));
                    if (nextIx != null) {
                        for (int j = 0; j < nextIx.size(); j++) {
                            ValueHolder ps = (ValueHolder) nextIx.get(j);
                            fields.add(ps.value);
                            ps.spec.flags[0] = 0;
                            specs.add(ps.spec);
                        }
                    }
                }
            }
            ExpressionOptimizer fi = null;
            // A whole-index match puts every value at key position 0; otherwise, with a
            // first-column match, each group's values go to the position of their label in the
            // index.
            if (mayBePartBy0 != null) {
                fi = index.getPageInfo();
                for (int k = 0; k < mayBePartBy0.size(); k++) {
                    fi.addValue(0, (ValueHolder) mayBePartBy0.get(k));
                }
            } else if (match.get(IndexKey.of(index.getColumnName(0), i)) != null) {
                fi = index.getPageInfo();
                for (int k = 0; k < index.getKeyCount(); k++) {
                    ExprList nextIx = (ExprList) match.remove(new IndexKey(index.getColumnName(k), i, index.getColumnType(k)));
                    if (nextIx != null) {
                        for (int j = 0; j < nextIx.size(); j++) {
                            ValueHolder ps = (ValueHolder) nextIx.get(j);
                            fi.addValue(index.findIndexByName(ps.label), ps);
                        }
                    }
                }
            }

            if (fi != null) {
                // bestIndex ends as the last optimizer whose index canUseIndex accepts; the others
                // collect in subIndex.
                if (canUseIndex(index)) {
                    bestIndex = fi;
                } else {
                    subIndex.add(fi);
                }
            }
        }

        // If a group is left that no index claimed, no code is emitted.
        if (match.size() > 0) {
            return;
        }

        // With both kinds present, the best optimizer is merged into every other one instead of
        // being used alone; with only a best one, it is used alone.
        if (bestIndex != null) {
            if (subIndex.size() > 0) {
                for (int i = 0; i < subIndex.size(); i++) {
                    ((ExpressionOptimizer) subIndex.get(i)).merge(bestIndex);
                }
            } else {
                subIndex.add(bestIndex);
            }
        }

        // sort values
        for (int i = 0; i < subIndex.size(); i++) {
            ExpressionOptimizer fi = (ExpressionOptimizer) subIndex.get(i);

            // present marks the key positions that received values; their column flags give the
            // sort order.
            IntList activefieldIxs = new IntList(fi.present.length);
            IntList collectedIxs = new IntList(fi.present.length);
            for (int j = 0; j < fi.present.length; j++) {
                if (fi.present[j]) {
                    activefieldIxs.add(j);
                    collectedIxs.add(fi.getColumns().getColumnFlags(j));
                }
            }

            // Example: present positions 0 and 2 with flags 5 and 1 sort to {1, 5}, so the value
            // from position 2 comes first.
            int[] keyOrders = collectedIxs.toArray();
            ArgumentUtil.sort(keyOrders);
            int[] keyTypes = new int[keyOrders.length];
            Object[] keyVals = new Object[keyOrders.length];
            for (int j = 0; j < keyOrders.length; j++) {
                int actureFieldIx = collectedIxs.indexOf(keyOrders[j]);
                keyTypes[j] = fi.types[activefieldIxs.get(actureFieldIx)];
                keyVals[j] = fi.values[activefieldIxs.get(actureFieldIx)];
            }

            // all keys must be present and of one simple type to use a simple key
            boolean canSimplify = !isOrderingRequired() && fi.getColumns().getKeyCount() >= keyOrders.length;
            // The largest sorted flag must equal the count minus one. Example: {0, 1, 2} passes
            // and {0, 2} fails.
            canSimplify = canSimplify && keyOrders[keyOrders.length - 1] == keyOrders.length - 1;
            if (canSimplify) {
                // Differing types, or a first type of 1081, 1078 or 1071, force the ParamBlock
                // encoding; with a single key the loop does not run, so any type keeps the simple
                // encoder.
                for (int j = 1; j < keyTypes.length; j++) {
                    if (keyTypes[0] != keyTypes[j] || keyTypes[0] == 1081 ||
                            keyTypes[0] == 1078 || keyTypes[0] == 1071) {
                        canSimplify = false;
                        break;
                    }
                }
            }

            IndexedRow eb;
            if (canSimplify) {
                eb = new KeyedValueEncoder(keyTypes[0], keyOrders, keyVals,
                        fi.getColumns().getTypeCode());
            } else {
                eb = new ParamBlock(keyTypes, keyOrders, keyVals,
                        fi.getColumns().getTypeCode());
            }

            // Mode 1 goes with the simple encoder and 2 with ParamBlock.
            ExpressionOptimizer.emitCode(slot, fields, specs, fi, canSimplify ? 1 : 2, eb, flag);
            if (fi.getColumns() instanceof IndexDefinition) {
                Object preConds = ((IndexDefinition) fi.getColumns()).getSecondValue();
                // Conditions that match parts of the index's precondition are deleted afterwards,
                // walking backwards so positions stay valid; if any part is unmatched, nothing is
                // deleted.
                if (preConds != null) {
                    IntList eb1 = resolveIndexes(context, slot, fields,
                            specs, preConds, alterOpt.showDeleted);
                    if (eb1 != null) {
                        for (int j = fields.size() - 1; j >= 0; j--) {
                            if (eb1.contains(j)) {
                                fields.delete(j);
                                specs.delete(j);
                            }
                        }
                    }
                }
            }
        }
    }

    protected AbstractColumn scanCondition(TableStatementBase statementHolder, FilterCondition filter, Object value, String key, ConnectOptions alterOpt) throws SQLException {
        // Used by executeSelect for the two special column indexes.
        return ConditionBuilder.buildCondition(statementHolder, this, filter, value, key, alterOpt);
    }

    /**
     * Get how many times this table has been opened.
     *
     * @return how many times this table has been opened
     */
    protected int getOpenCount() {
        return openCount;
    }

    /**
     * @param v the statement to be notified
     */
    protected void incrementOpenCount(TableStatementBase v) {
        // Also bumps the statement's version when one is given.
        openCount++;
        if (v != null) {
            v.incVersion();
        }
    }

    /**
     * @param id 要设置的偏移量
     * @throws SQLException
     */
    @Override
    protected void setPosition(int id) throws SQLException {
        // Buffered mode is switched off for AbstractFile-backed tables before the position is set.
        if (bufferedMode && getFile() instanceof AbstractFile) {
            bufferedMode = false;
        }
        super.setPosition(id);
    }

    /**
     * 初始化大字段存储
     *
     * @param file the data file
     * @param mode
     * @throws SQLException
     */
    protected void initFileStore(FileObject file, String mode, int flag) throws SQLException {
        // Does nothing without a lob column; otherwise opens the sibling file named by mode and
        // loads its header before any other lob call.
        if (lobColumn != null) {
            FileObject storeFile = file.getSibling(mode);
            lobStorage = new LobStorage(storeFile, flag, openFlags);
            lobStorage.loadHeader();
        }
    }

    /**
     * 加载列信息
     * @param columns
     * @param noLobColumn true to ignore lob columns
     */
    protected void loadColumnsInfo(ExprList columns, boolean noLobColumn) {
        // Builds virtual column descriptors from the lob storage's field map, and adds nothing
        // without lob storage.
        if (lobStorage != null) {
            IntObjectMap columnsMap = lobStorage.getFieldMap();
            int[] colInds = columnsMap.keys();
            for (int i = 0; i < colInds.length; i++) {
                Object colVal = columnsMap.get(colInds[i]);
                if (colVal == null) {
                    continue;
                }
                CellWithIndex fd = new CellWithIndex();
                fd.setVirtual(true);
                fd.setIndex(colInds[i]);
                // Positions run -1, -2 and so on by map order, and skipped null entries still use
                // up a number. Example: the third key gets -3.
                fd.setPosition(-i - 1);
                fd.setType(Types.JAVA_OBJECT);
                // A String entry is just a nullable JAVA_OBJECT column of that name; an Object[]
                // entry holds a name and an optional int array of type, size, precision, scale and
                // a nullable flag of 1.
                if (colVal instanceof String) {
                    fd.setName((String) colVal);
                    fd.setNullable(true);
                } else {
                    Object[] vas = (Object[]) colVal;
                    fd.setName((String) vas[0]);
                    fd.setKind(1);
                    int[] sc = (int[]) vas[1]; //may be null
                    if (sc != null) {
                        fd.setType(sc[0]);
                        fd.setSize(sc[1]);
                        fd.setPrecision(sc[2]);
                        fd.setScale(sc[3]);
                        fd.setNullable(sc[4] == 1);
                    }
                }

                // Sizes are then set by type, replacing the stored size for fixed-width types.
                switch (fd.getType()) {
                    case Types.BIT:
                    case Types.BOOLEAN:
                        fd.setSize(1);
                        break;
                    case Types.TINYINT:
                        fd.setSize(1);
                        fd.setPrecision(4);
                        break;
                    case Types.BIGINT:
                        fd.setSize(8);
                        fd.setPrecision(20);
                        break;
                    case Types.VARBINARY:
                    case Types.BINARY:
                    case Types.CHAR:
                    case Types.VARCHAR:
                        break;
                    case Types.NUMERIC:
                    case Types.DECIMAL:
                        // Example: precision 25 and scale 2 give size 26, then capped to size 20,
                        // precision 19, scale 2. Precision 10 and scale 0 give size 10. Scale 12
                        // with precision 10 becomes scale 10 and size 11.
                        if (fd.getScale() <= 0) {
                            fd.setScale(0);
                            fd.setSize(fd.getPrecision());
                        } else {
                            if (fd.getScale() > fd.getPrecision()) {
                                fd.setScale(fd.getPrecision());
                            }
                            fd.setSize(fd.getPrecision() + 1);
                        }
                        if (fd.getSize() > 20) {
                            fd.setSize(20);
                            if (fd.getScale() == 0) {
                                fd.setPrecision(20);
                            } else {
                                fd.setPrecision(19);
                            }
                            if (fd.getScale() > fd.getPrecision()) {
                                fd.setScale(fd.getPrecision());
                            }
                        }
                        break;
                    case Types.INTEGER:
                        fd.setSize(4);
                        fd.setPrecision(11);
                        break;
                    case Types.SMALLINT:
                        fd.setSize(2);
                        fd.setPrecision(6);
                        break;
                    case Types.FLOAT:
                    case Types.DOUBLE:
                        fd.setSize(8);
                        break;
                    case Types.REAL:
                        fd.setSize(4);
                        break;
                    case Types.DATE:
                    case Types.TIME:
                    case Types.TIMESTAMP:
                        fd.setSize(8);
                        break;
                    // Codes 1112, 1115 and 1116 get fixed sizes as shown.
                    case 1112:
                        fd.setSize(8);
                        fd.setScale(4);
                        break;
                    case 1115:
                        fd.setSize(2);
                        fd.setPrecision(5);
                        break;
                    case 1116:
                        fd.setSize(1);
                        fd.setPrecision(3);
                        break;
                    // Any other type, including JAVA_OBJECT, gets size 0.
                    default:
                        fd.setSize(0);
                        break;
                }
                // With noLobColumn set, lob descriptors are left out of columns.
                if (!noLobColumn || !fd.isLob()) {
                    columns.add(fd);
                }
            }
        }
    }

    /**
     *  读取当前字段值
     * @param raw
     * @param column
     * @return
     * @throws SQLException
     */
    protected final Object readValue(BytesValue raw, CellWithIndex column) throws SQLException {
        // Reads by column name for the record in recordIndex.
        return LobStorage.getFieldValue(lobStorage, raw, recordIndex, column.getName());
    }

    /**
     * @param raw
     * @param format
     * @param waitStatus
     * @throws SQLException
     */
    protected void writeRecord(BytesValue raw, int format, ConnectOptions waitStatus) throws SQLException {
        if (lobStorage != null) {
            // Saves the record's lob data using the lob column's size; nothing happens without
            // storage.
            LobStorage.saveRecord(lobStorage, raw, recordIndex, lobColumn.getSize(), format, waitStatus);
        }
    }

    protected void commitChanges() throws SQLException {
        if (lobStorage != null) {
            // Saving only happens when lob storage exists.
            lobStorage.saveRow();
        }
    }

    public void renameField(String from, String to) {
        if (lobStorage != null) {
            // Renames the field inside lob storage; alterColumns calls commitChanges afterwards to
            // save it.
            lobStorage.setValueByName(from, to);
        }
    }

    protected void closeFileStore() {
        if (lobStorage != null) {
            try {
                // The storage reference is cleared in finally even when close throws, and the
                // exception is dropped.
                lobStorage.close();
            } catch (Exception e) {
                return;
            } finally {
                lobStorage = null;
            }
        }
    }

    protected void flushFileStore() throws SQLException {
        if (lobStorage != null) {
            // Writes lob storage out without closing it.
            lobStorage.persist();
        }
    }

    /**
     * @param mark
     * @throws SQLException
     */
    protected void truncateTo(int mark) throws SQLException {
        if (lobStorage != null) {
            // Moves lob storage to the given mark.
            lobStorage.seek(mark);
        }
    }

    /**
     * @param raw
     * @param column
     * @param value
     */
    protected static void writeColumn(BytesValue raw, CellWithIndex column, Object value) {
        // Writes by the column's index, not by name.
        LobStorage.setField(raw, column.getIndex(), value);
    }

    // rename columns listed in the alter information
    private ExprList alterColumns(IntObjectMap alter, boolean allowLowerCase) throws SQLException {
        // Reads {old, new} name pairs from entry 100 of the alter map; each old name must exist.
        // Returns the changed columns, or null when none changed.
        ExprList changedFields = null;
        try {
            ExprList changeName = (ExprList) alter.get(100);
            if (changeName != null) {
                boolean isLobNames = false;
                for (int i = 0; i < changeName.size(); i++) {
                    String[] cns = (String[]) changeName.get(i);
                    Column c = findColumnByName(cns[0]);
                    if (c == null) {
                        throw ExceptionFactory.create("Invalid column: " + cns[0], 213249);
                    }
                    // A pair with equal names still rewrites the name and cache entry but is not
                    // counted as changed.
                    if (!cns[0].equals(cns[1])) {
                        if (c.isLobColumn()) {
                            // Lob columns are also renamed inside lob storage, and their new names
                            // keep the case given.
                            renameField(cns[0], cns[1]);
                            isLobNames = true;
                            if (changedFields == null) {
                                changedFields = new ExprList(1);
                            }
                            changedFields.add(c);
                        } else {
                            // lobNoSQL field can't change name
                            if (c.isLobNoSql()) {
                                // A LobNoSQL column refuses a real rename.
                                throw ExceptionFactory.create("LobNoSQL column CAN NOT be " + cns[0], 143360);
                            }
                            if (!allowLowerCase) {
                                // Non-lob names are upper-cased when lower case is not allowed.
                                cns[1] = cns[1].toUpperCase();
                            }
                            if (changedFields == null) {
                                changedFields = new ExprList(1);
                            }
                            changedFields.add(c);
                        }
                    }
                    c.setName(cns[1]);
                    // The cache entry is moved from the old name to the column with its new name.
                    getSqlCache().updateColumn(cns[0], c);
                }
                if (isLobNames) {
                    // Lob storage is saved once after all renames rather than per column.
                    commitChanges();
                }
            }
            return changedFields;
        } catch (SQLException e) {
            // Every failure is wrapped with the table name.
            throw ExceptionFactory.wrap(
                    "Failed to alter table " + getTableName() + ":" + e.getMessage(), e);
        }
    }

    protected int alterTable(Expression expression, IntObjectMap alter, int timeout, BaseConnection connection) throws SQLException {
        checkOpen();
        String newName = null;
        // Entry 15 holds rename targets and the last one is used; a name equal, ignoring case, to
        // the current index base name means no rename.
        if (alter.get(15) != null) {
            ExprList names = (ExprList) alter.get(15);
            newName = (String) names.get(names.size() - 1);
            if (newName.equalsIgnoreCase(getIndexBaseName())) {
                newName = null;
            }
        }
        int result = 0;
        // allowLowerCaseFieldName defaults to true.
        boolean allowLowerCase = connection.getOptions().getBooleanProperty("allowLowerCaseFieldName", true);
        ExprList changedFields = alterColumns(alter, allowLowerCase);
        // Entries 99, 102 and 73 hold the columns to add, modify and drop.
        ExprList addColumns = (ExprList) alter.get(99);
        ExprList modifyColumns = (ExprList) alter.get(102);
        ExprList dropColumns = (ExprList) alter.get(73);
        if (changedFields != null) {
            // onColumnsRenamed is called only for a pure rename with no add, modify or drop.
            if (addColumns == null && modifyColumns == null && dropColumns == null && changedFields.size() > 0) {
                onColumnsRenamed(changedFields, connection.getOptions());
            }
            if (changedFields.size() == 0) {
                changedFields = null;
            }
        }
        // With no structural change only the storage is renamed when a new name was given;
        // otherwise result stays 0.
        if (addColumns == null && modifyColumns == null && dropColumns == null && changedFields == null) {
            if (newName != null) {
                result = renameStorage(newName);
            }
        } else {
            Column[] columns = getColumns();
            // every entry is {new definition, old column}
            ExprList entries = new ExprList(columns.length + 5);
            // entryMap finds entries by column name, while entries keeps the original column order
            // with added columns appended.
            ObjectMap entryMap = new ObjectMap(columns.length, true);
            for (int i = 0; i < columns.length; i++) {
                Object[] entry = {null, columns[i]};
                entries.add(entry);
                entryMap.put(columns[i].getName(), entry);
            }
            ObjectMap addedMap = new ObjectMap(5, true);
            if (addColumns != null) {
                for (int i = 0; i < addColumns.size(); i++) {
                    ColumnSpec def = (ColumnSpec) addColumns.get(i);
                    // Adding a column that already exists fails.
                    if (findColumnByName(def.getName()) != null) {
                        throw ExceptionFactory.create("Refuse to add an existed column " + def.getName(), 213249);
                    }
                    // A name already in entryMap gets the definition set on that entry; otherwise
                    // a new {definition, null} entry is appended and remembered in addedMap.
                    Object[] entry = (Object[]) entryMap.get(def.getName());
                    if (entry == null) {
                        Object[] added = {def, null};
                        entries.add(added);
                        entryMap.put(def.getName(), added);
                        addedMap.put(def.getName(), def);
                    } else {
                        entry[0] = def;
                    }
                }
            }
            if (modifyColumns != null) {
                for (int i = 0; i < modifyColumns.size(); i++) {
                    ColumnSpec def = (ColumnSpec) modifyColumns.get(i);
                    // A modify may target an existing column or one added in the same statement;
                    // the new definition replaces slot 0 of its entry.
                    Column column = findColumnByName(def.getName());
                    if (column == null) {
                        column = (Column) addedMap.get(def.getName());
                        if (column == null) {
                            throw ExceptionFactory.create("Refuse to modify an inexistent column " + def.getName(), 213249);
                        }
                    }
                    Object[] entry = (Object[]) entryMap.get(def.getName());
                    if (entry == null) {
                        entry = new Object[]{null, column};
                        entries.add(entry);
                        entryMap.put(column.getName(), entry);
                    }
                    if (entry != null) {
                        entry[0] = def;
                    }
                }
            }
            // Index files are read before the drops so adjustIndexes can remove definitions that
            // use a dropped column.
            ExprList indexFiles = getIndexFiles(connection.getOptions());
            ExprList droppedColumns = new ExprList();
            if (dropColumns != null) {
                for (int i = 0; i < dropColumns.size(); i++) {
                    String name = (String) dropColumns.get(i);
                    Column column = findColumnByName(name);
                    if (column == null) {
                        column = (Column) addedMap.get(name);
                        if (column == null) {
                            throw ExceptionFactory.create("Refuse to drop an inexistent column " + name, 213249);
                        }
                    } else {
                        adjustIndexes(indexFiles, 73, column);
                    }
                    Object[] entry = (Object[]) entryMap.get(name);
                    // A dropped column with an entry has both slots cleared, so its entry is
                    // deleted below; dropped lob columns and columns without an entry go to
                    // droppedColumns.
                    if (entry == null) {
                        droppedColumns.add(column);
                    } else {
                        entry[1] = null;
                        entry[0] = null;
                        if (column.isLobColumn()) {
                            droppedColumns.add(column);
                        }
                    }
                }
            }
            // Walks backwards so deleting keeps the remaining positions valid.
            for (int i = entries.size() - 1; i >= 0; i--) {
                Object[] entry = (Object[]) entries.get(i);
                if (entry[0] == null && entry[1] == null) {
                    entries.delete(i);
                }
            }
            if (entries.size() == 0) {
                // Dropping every column drops the files and returns the negated result of
                // dropFiles.
                return -dropFiles(connection, connection.getOptions());
            }
            ExprList plainSources = new ExprList(columns.length);
            ExprList plainTargets = new ExprList(columns.length);
            ExprList secondSources = new ExprList(columns.length);
            ExprList secondTargets = new ExprList(columns.length);
            ExprList otherSources = new ExprList(columns.length);
            ExprList otherTargets = new ExprList(columns.length);
            ExprList layoutColumns = new ExprList(entries.size());
            ExprList lobColumns = new ExprList();
            Column lobNoSqlColumn = null;
            // Unchanged columns are cloned and split by storage kind: kinds 1 and 2 enter the file
            // layout, kind 4 the lob list, a LobNoSQL column is kept aside, and other kinds are
            // left out. Modified columns pair the definition with the original; new columns get no
            // source, so nothing is copied into them.
            for (int i = 0; i < entries.size(); i++) {
                Object[] entry = (Object[]) entries.get(i);
                Column definition = (Column) entry[0];
                Column original = (Column) entry[1];
                if (original != null) {
                    if (definition == null) {
                        Column copy = (Column) original.clone();
                        switch (original.getStorageKind()) {
                            case 1:
                                if (original.isLobNoSql()) {
                                    lobNoSqlColumn = copy;
                                    break;
                                }
                                plainTargets.add(copy);
                                plainSources.add(original);
                                layoutColumns.add(copy);
                                break;
                            case 2:
                                secondTargets.add(copy);
                                secondSources.add(original);
                                layoutColumns.add(copy);
                                break;
                            case 4:
                                otherTargets.add(copy);
                                otherSources.add(original);
                                lobColumns.add(copy);
                                break;
                            default:
                                break;
                        }
                    } else if (definition.isLobNoSql()) {
                        lobNoSqlColumn = definition;
                    } else {
                        otherTargets.add(definition);
                        otherSources.add(original);
                        // A modified column whose new name differs only in case keeps the original
                        // spelling.
                        if (definition instanceof ColumnSpec && ((ColumnSpec) definition).getName().equalsIgnoreCase(original.getName())) {
                            ((ColumnSpec) definition).setName(original.getName());
                        }
                        layoutColumns.add(definition);
                    }
                } else if (definition.isLobNoSql()) {
                    lobNoSqlColumn = definition;
                } else if (definition.isLobColumn()) {
                    lobColumns.add(definition);
                } else {
                    layoutColumns.add(definition);
                }
            }
            if (indexFiles != null) {
                // Index SQL built for the new name is put into entry 5 of the alter map; this
                // method does not run it.
                StringBuffer buffer = new StringBuffer();
                // indexFiles holds pairs of index file and index definitions
                for (int i = 0; i < indexFiles.size(); i++) {
                    FileObject indexFile = (FileObject) indexFiles.get(i++);
                    ExprList definitions = (ExprList) indexFiles.get(i);
                    if (definitions.size() > 0) {
                        buffer.append(ConstraintDefinition.createIndexSqlFor(expression, newName, indexFile, definitions, connection.getOptions()));
                    }
                }
                if (buffer.length() > 0) {
                    alter.put(5, buffer.toString());
                }
            }
            ExprList layout = LobStorage.collectLobColumns(layoutColumns, lobColumns, lobNoSqlColumn, false, connection.getOptions());
            // Second-kind columns go in front of the other lists, and secondCount tells
            // copyRecords how many leading entries they are. Example: 2 second-kind and 3 other
            // columns give 5 entries, the first 2 second-kind.
            int secondCount = secondSources.size();
            otherTargets.insertAll(0, secondTargets);
            otherSources.insertAll(0, secondSources);
            AbstractTable newTable = null;
            try {
                FileObject file = getFile();
                // The new table is built in a temporary file with prefix TMPA and the same
                // extension, opened with this table's flags, filled by copyRecords, then this
                // table's files are dropped and the new storage takes the new or current base
                // name.
                FileObject tempFile = file.createTempFile("TMPA", file.getExtension());
                result = createTableFile(2, false, tempFile, layoutColumns, layout, allowLowerCase, timeout, connection.getOptions(), connection);
                newTable = openTable(openFlags, tempFile, timeout, connection.getOptions(), connection);
                newTable.initialize(timeout, connection.getOptions());
                Column[] targets = new Column[otherTargets.size()];
                for (int i = 0; i < targets.length; i++) {
                    // Targets are resolved by name in the new table, so their positions follow its
                    // layout.
                    targets[i] = newTable.findColumnByName(((Column) otherTargets.get(i)).getName());
                }
                Column[] plainColumns = new Column[plainTargets.size()];
                for (int i = 0; i < plainColumns.length; i++) {
                    plainColumns[i] = newTable.findColumnByName(((Column) plainTargets.get(i)).getName());
                }
                copyRecords(newTable, plainSources, plainColumns, otherSources, targets, secondCount, connection.session, connection.getOptions());
                dropFiles(connection, connection.getOptions());
                if (newName == null) {
                    newName = getFile().getBaseName();
                }
                newTable.renameStorage(newName);
            } finally {
                // The new table is handed back even when a step fails.
                if (newTable != null) {
                    newTable.release(timeout, -1);
                }
            }
        }
        return result;
    }

    /**
     * Copies the whole table into target with the given mode, then recreates its indexes beside
     * the target.
     */
    protected int copyTable(int mode, Expression expression, FileObject target, int timeout, BaseConnection connection) throws SQLException {
        checkOpen();
        boolean allowLowerCase = connection.getOptions().getBooleanProperty("allowLowerCaseFieldName", true);
        Column[] columns = getColumns();
        ExprList plainSources = new ExprList(columns.length);
        ExprList plainTargets = new ExprList(columns.length);
        ExprList secondSources = new ExprList(columns.length);
        ExprList secondTargets = new ExprList(columns.length);
        ExprList otherSources = new ExprList(columns.length);
        ExprList otherTargets = new ExprList(columns.length);
        ExprList layoutColumns = new ExprList(columns.length);
        ExprList lobColumns = new ExprList();
        Column lobNoSqlColumn = null;
        // Same split by storage kind as alterTable, with every current column kept unchanged.
        for (int i = 0; i < columns.length; i++) {
            Column original = columns[i];
            Column copy = (Column) original.clone();
            switch (original.getStorageKind()) {
                case 1:
                    if (original.isLobNoSql()) {
                        lobNoSqlColumn = copy;
                        break;
                    }
                    plainTargets.add(copy);
                    plainSources.add(original);
                    layoutColumns.add(copy);
                    break;
                case 2:
                    secondTargets.add(copy);
                    secondSources.add(original);
                    layoutColumns.add(copy);
                    break;
                case 4:
                    otherTargets.add(copy);
                    otherSources.add(original);
                    lobColumns.add(copy);
                    break;
                default:
                    break;
            }
        }
        ExprList layout = LobStorage.collectLobColumns(layoutColumns, lobColumns, lobNoSqlColumn, false, connection.getOptions());
        int secondCount = secondSources.size();
        otherTargets.insertAll(0, secondTargets);
        otherSources.insertAll(0, secondSources);
        AbstractTable newTable = null;
        int result;
        try {
            result = createTableFile(mode, false, target, layoutColumns, layout, allowLowerCase, timeout, connection.getOptions(), connection);
            newTable = openTable(openFlags, target, timeout, connection.getOptions(), connection);
            newTable.initialize(timeout, connection.getOptions());
            Column[] targets = new Column[otherTargets.size()];
            for (int i = 0; i < targets.length; i++) {
                targets[i] = newTable.findColumnByName(((Column) otherTargets.get(i)).getName());
            }
            Column[] plainColumns = new Column[plainTargets.size()];
            for (int i = 0; i < plainColumns.length; i++) {
                plainColumns[i] = newTable.findColumnByName(((Column) plainTargets.get(i)).getName());
            }
            copyRecords(newTable, plainSources, plainColumns, otherSources, targets, secondCount, connection.session, connection.getOptions());
        } finally {
            if (newTable != null) {
                // The new table is handed back before the index SQL runs.
                newTable.release(timeout, -1);
            }
        }
        ExprList indexFiles = getIndexFiles(connection.getOptions());
        if (indexFiles != null) {
            StringBuffer buffer = new StringBuffer();
            // indexFiles holds pairs of index file and index definitions
            for (int i = 0; i < indexFiles.size(); i++) {
                FileObject indexFile = (FileObject) indexFiles.get(i++);
                String indexName = indexFile.getBaseName();
                String baseName = getFile().getBaseName();
                // Example: base name ORDERS, index ORDERS_X and target NEW give NEW_X; index
                // ORDERS gives NEW; the prefix test ignores case, and other index names keep their
                // own file.
                if (indexName.toLowerCase().startsWith(baseName.toLowerCase())) {
                    String targetName;
                    if (indexName.length() == baseName.length()) {
                        targetName = target.getBaseName();
                    } else {
                        targetName = target.getBaseName() + indexName.substring(baseName.length());
                    }
                    indexFile = indexFile.getSibling(targetName, indexFile.getExtension());
                }
                ExprList definitions = (ExprList) indexFiles.get(i);
                if (definitions.size() > 0) {
                    buffer.append(ConstraintDefinition.createIndexSqlFor(expression, null, indexFile, definitions, connection.getOptions()));
                }
            }
            if (buffer.length() > 0) {
                // The index SQL runs through a new statement that is closed in finally; its update
                // count is added to result.
                Statement statement = connection.createStatement();
                try {
                    result += statement.executeUpdate(buffer.toString());
                } finally {
                    statement.close();
                }
            }
        }
        return result;
    }

    protected String getIndexBaseName() {
        // Example: file DATA holding table T gives DATA when named by file and T otherwise.
        if (isNamedByFile()) {
            return getFile().getBaseName();
        }
        return getTableName();
    }

    protected String getQualifiedBaseName() {
        // Example: file DATA holding table T gives DATA when named by file and DATA_T otherwise.
        if (isNamedByFile()) {
            return getFile().getBaseName();
        }
        return getFile().getBaseName() + "_" + getTableName();
    }

    protected String qualifyName(String name) {
        // Example: name X in file DATA stays X when named by file and becomes DATA_X otherwise.
        if (isNamedByFile()) {
            return name;
        }
        return getFile().getBaseName() + "_" + name;
    }

    // indexFiles holds pairs of index file and index definitions
    protected void adjustIndexes(ExprList indexFiles, int action, Column column) {
        // The extra increment plus the loop's own step visit only the odd positions, which hold
        // the definition lists; definitions are scanned backwards so deletions keep positions
        // valid.
        if (indexFiles != null) {
            for (int i = 0; i < indexFiles.size(); i++) {
                i++;
                ExprList definitions = (ExprList) indexFiles.get(i);
                for (int j = definitions.size() - 1; j >= 0; j--) {
                    if (indexUsesColumn((IndexDefinition) definitions.get(j), column)) {
                        switch (action) {
                            // Only action 73, the drop code used by alterTable, removes
                            // definitions; other actions change nothing.
                            case 73:
                                definitions.delete(j);
                                break;
                            default:
                                break;
                        }
                    }
                }
            }
        }
    }

    protected int dropFiles(BaseConnection connection, ConnectOptions alterOpt) throws SQLException {
        // Returns the lob storage's finish result and drops the reference; 0 without storage.
        int result = 0;
        if (lobStorage != null) {
            result = lobStorage.finish();
            lobStorage = null;
        }
        return result;
    }

    protected int renameStorage(String name) throws SQLException {
        if (lobStorage != null) {
            // Renames lob storage to the qualified form of name; 0 without storage.
            return lobStorage.writeText(qualifyName(name));
        }
        return 0;
    }

    protected void onColumnsRenamed(ExprList columns, ConnectOptions alterOpt) throws SQLException {
    }

    protected Column[] getColumns() {
        // Subclasses that support alterTable or copyTable must override this and the next three
        // methods.
        throw new UnsupportedOperationException("Not supported yet for alter table.");
    }

    protected int createTableFile(int mode, boolean ifNotExists, FileObject file, ExprList columns, ExprList layout,
                                  boolean allowLowerCase, int timeout, ConnectOptions alterOpt, BaseConnection connection) throws SQLException {
        throw new UnsupportedOperationException("Not supported yet for alter table.");
    }

    protected AbstractTable openTable(int openFlags, FileObject file, int timeout, ConnectOptions alterOpt, BaseConnection connection) throws SQLException {
        throw new UnsupportedOperationException("Not supported yet for alter table.");
    }

    protected void copyRecords(AbstractTable target, ExprList plainSources, Column[] plainTargets, ExprList otherSources,
                               Column[] otherTargets, int secondCount, TransactionManager txn, ConnectOptions alterOpt) throws SQLException {
        throw new UnsupportedOperationException("Not supported yet for alter table.");
    }

    protected ExprList getIndexFiles(ConnectOptions alterOpt) throws SQLException {
        // null means no index files, so index steps in alterTable and copyTable are skipped.
        return null;
    }

    protected boolean indexUsesColumn(IndexDefinition index, Column column) {
        // Returning false means dropping a column removes no index definition.
        return false;
    }

    protected int getDefaultFileType(FileObject tmpFile, ConnectOptions alterOpt) {
        return 101;
    }

    protected IndexScan[] loadFields(int fileIndex, FileHandle[] fieldsFile, int fct, ConnectOptions alterOpt) throws SQLException {
        // fileIndex is ignored; a fixed short 48 and the options' encoding are passed through.
        return IndexRoot.loadChildren(fieldsFile, fct, (short) 48, alterOpt, alterOpt.encoding);
    }

    protected abstract void applyUpdate(IndexSet rowset, FileObject tmpFile, CachedRowStore fetcher,
                                        int r, ConnectOptions alterOpt) throws SQLException;

    //数据库锁定
    protected abstract ResultSource getSyncLock();

    protected abstract void updateRecordOnDisk(long rowid, Object cs);

    /**
     * Insert a key of a record into an index file.
     *
     * @param statementHolder 语句持有者
     * @param indexFile
     * @param rowid
     * @param oldRow the previous row data, or null
     * @param newRow the new row data
     * @param timeout
     * @param charset
     * @throws SQLException
     */
    protected void insertRecord(TableStatementBase statementHolder, IndexScan indexFile, long rowid, Object oldRow, Object newRow, int timeout,
                                String charset) throws SQLException {
        // The index file is opened under a lock that is released in finally on every path,
        // including the early returns.
        LockHandle lock = indexFile.openIndexFile(openFlags, false, timeout);
        try {
            Object keyofNew;
            synchronized (getSyncLock()) {
                // The new row goes to updateRecordOnDisk and the expression is evaluated inside
                // one block synchronized on getSyncLock; a row failing the index's condition is
                // not indexed.
                updateRecordOnDisk(rowid, newRow);
                if (indexFile.getSecondValue() != null && !Operators.asBoolean(indexFile.getSecondValue(), indexFile.getTypeCode(), charset)) {
                    return;
                }
                keyofNew = Operators.resolve(indexFile.getExpressionValue(), indexFile.getTypeCode(), charset);
            }
            // With an old row whose key equals the new key and which passes the condition, the
            // index needs no change.
            if (oldRow != null) {
                synchronized (getSyncLock()) {
                    updateRecordOnDisk(rowid, oldRow);
                    if ((indexFile.getSecondValue() == null
                            || Operators.asBoolean(indexFile.getSecondValue(), indexFile.getTypeCode(), charset))
                            && TypeUtil.valuesEqual(keyofNew,
                            Operators.resolve(indexFile.getExpressionValue(), indexFile.getTypeCode(), charset), false)) {
                        return; // key unchanged
                    }
                }
            }
            byte[] keyBytes = indexFile.encodeKey(keyofNew, charset);

            // A CachedRowSet statement may replace the found record number through updateByFilter.
            long rn = indexFile.seekByKey(keyBytes);

            if (statementHolder instanceof CachedRowSet) {
                rn = ((CachedRowSet) statementHolder).updateByFilter(
                        indexFile, (int) rn, keyBytes, keyofNew, charset);
            } else if (statementHolder instanceof CachedRowSet) {
                rn = ((CachedRowSet) statementHolder).updateByFilter(
                        indexFile, rn, keyBytes, keyofNew, charset);
            }

            // Example: rowid 7 with the key found at 7 or not found (0) passes; found at 3 raises
            // a duplicate-key error naming 3.
            if (rn != 0L && rn != rowid) {
                throw ExceptionFactory.create(
                        "Failed to insert a duplicate key for conflict with record " + rn, 143360);
            }
        } finally {
            LockHandle.release(lock);
        }
    }

    /**
     * If this statement is a cursor then add it to our list of cursors.
     * @param statementHolder
     */
    protected final void registerCursor(TableStatementBase statementHolder) {
        // Only statements that are Cursors are registered.
        if (statementHolder instanceof Cursor) {
            addCursor((Cursor) statementHolder);
        }
    }

    public abstract void applyOption(IndexChange index) throws SQLException;

    public abstract void applyFlag(IndexChange listner, boolean added) throws SQLException;

    /**
     * 挂起除指定语句外的所有游标
     * @param statementHolder
     * @throws SQLException
     */
    protected void closeCursorsExcept(TableStatementBase statementHolder) throws SQLException {
        // The result cache is always cleared, even when no other cursor is registered.
        if (objectCache != null) {
            objectCache.clear();
        }
        // Example: cursors [s] with s given does nothing more; [s, t] or [t] go on.
        if (cursors.size() != 0 && (cursors.size() > 1 || (cursors.size() == 1 && cursors.get(0) != statementHolder))) {
            // The new SessionContext becomes a listener, every other cursor gets it as filter and
            // waiter, and the given statement is unlinked; the list is walked backwards so removal
            // keeps positions valid.
            SessionContext blk = new SessionContext(this);
            if (cursors.size() > 0) {
                addListener(blk);
                synchronized (cursors) {
                    for (int i = cursors.size() - 1; i >= 0; i--) {
                        Cursor openCursor = (Cursor) cursors.itemAt(i);
                        if (openCursor == statementHolder) {
                            // self, unlink it
                            cursors.remove(openCursor);
                        } else {
                            openCursor.setFilter(blk);
                            blk.addWaiter(openCursor);
                        }
                    }
                }
            }
        }
    }

    protected final void removeCursor(Cursor cursor) {
        synchronized (cursors) {
            cursors.remove(cursor);
        }
    }

    protected final void addCursor(Cursor cursor) {
        synchronized (cursors) {
            cursors.add(cursor);
        }
    }

    private void addListener(SessionContext listener) {
        // Listeners are only added through closeCursorsExcept.
        synchronized (listeners) {
            listeners.add(listener);
        }
    }

    protected final void removeListener(SessionContext listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    final boolean hasListeners() {
        return listeners.size() > 0;
    }

    protected final void notifyListeners(KeyedValue holder) {
        // Each listener registers the holder under the list's monitor.
        synchronized (listeners) {
            for (int i = 0; i < listeners.size(); i++) {
                ((SessionContext) listeners.get(i)).register(holder);
            }
        }
    }

    //mark a changed record
    protected final void notifyRowChanged(long rowid) {
        // The size is checked before locking so the common case with no listeners takes no lock.
        if (listeners.size() > 0) {
            synchronized (listeners) {
                for (int i = 0; i < listeners.size(); i++) {
                    ((SessionContext) listeners.get(i)).markProcessed(TypeUtil.toLong(rowid));
                }
            }
        }
    }

    /**
     * Check if we support optimizing this query.
     *
     * @param alterOpt
     * @return
     */
    protected boolean canOptimize(ConnectOptions alterOpt) {
        // The default allows optimizing every query.
        return true;
    }

    /**
     * @return <code>true</code> if requires table lock,<code>false</code>  by default
     * @throws SQLException
     */
    protected boolean requiresLock() throws SQLException {
        return false;
    }

    /**
     * @param byteExpr
     * @return The unique lock name, null by default.
     * @throws SQLException
     */
    protected Object getUniqueLockName(String byteExpr) throws SQLException {
        return null;
    }

    /**
     * @param type
     * @param b
     * @return an empty list by default
     */
    protected ExprList getRowsFor(int type, boolean quoteAlway, String b) throws SQLException {
        return new ExprList(0);
    }

    /**
     * @param createIfNull <code>true</code> to create file if such a file does not exist.<br>
     *                     如果文件不存在则创建
     * @param exclusive
     * @param timeout      如果文件处于锁定状态的超时时间
     * @param alterOpt
     * @throws SQLException
     */
    protected void onOpen(boolean createIfNull, boolean exclusive, int timeout, ConnectOptions alterOpt) throws SQLException {
    }

    protected void prepareInsert(AbstractResultSet ps, int psKey, int timeout, int openFlags, ConnectOptions alterOpt, boolean createIfNull) throws SQLException {
        // Runs initialize, setTimeout and onOpen in that order, copies the alias into the
        // statement when it has no table name, and then moves the result set to psKey.
        initialize(timeout, alterOpt);
        setTimeout(timeout);
        onOpen(createIfNull, false, timeout, alterOpt);
        if (getTableAlias() != null && ps.statementHolder.getTableName() == null) {
            ps.statementHolder.setTableName(getTableAlias());
        }
        ps.moveToRow(psKey);
    }

    protected int getDefaultLevel() throws SQLException {
        return 8;
    }

    public static boolean checkCreatable(int command, boolean ifNotExists, FileObject file, boolean allowTemp) throws SQLException {
        // Returns true when the file can be created and false for an existing file with
        // ifNotExists; a directory fails.
        if (file.exists()) {
            if (!file.isFile()) {
                throw ExceptionFactory.create(SqlCommand.keywordOf(command) + " failed because " + file
                        + " is a directory with the same name.", 245760);
            }
            if (ifNotExists) {
                return false;
            }
            // An existing file fails when it has content, or when allowTemp is set and its name
            // does not start with TMP. Example: empty TMP1 with allowTemp returns true; empty DATA
            // with allowTemp fails; empty DATA without allowTemp returns true.
            if (allowTemp && !file.getBaseName().startsWith("TMP") || file.length() > 0L) {
                throw ExceptionFactory.create(SqlCommand.keywordOf(command) + " failed because " + file
                        + " exists.", 786710);
            }
        }
        return true;
    }

    public static boolean checkExists(int command, boolean ignoreMissing, FileObject file) throws SQLException {
        // An existing file gives true and a directory fails; a missing file gives false with
        // ignoreMissing and fails otherwise.
        if (file.isFile()) {
            return true;
        }
        if (file.isDirectory()) {
            throw ExceptionFactory.create("Failed to " + SqlCommand.keywordOf(command) + " " + file
                    + " because it is a directory, not a file.", 212992);
        }
        if (ignoreMissing) {
            return false;
        }
        throw ExceptionFactory.create("Failed to  " + SqlCommand.keywordOf(command) + " " + file
                + " because it doesn't exist.", 212992);
    }
}
