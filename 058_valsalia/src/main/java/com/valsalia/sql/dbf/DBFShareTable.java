/*
 * Keeps one shared open DBF table per canonical path and lock type. A static registry gives the
 * same instance to every opener, and its ShareLock counts users until release closes the table at
 * once or after a delay. initialize(true) reads the 32-byte header and the 32-byte field
 * descriptors into column info, a blank record template and an optional memo file; ensureIndex
 * attaches the index files. Reads decode fixed-width fields or memo blocks. Inserts, updates,
 * deletes and recalls write the record and keep each registered index header in step, undoing
 * partial index changes on error. Most failures pass through closeOnError, which releases the
 * table, so a null tableLock marks it closed for every later guarded call.
 */
package com.valsalia.sql.dbf;

import com.valsalia.aggregate.AggregateFunction;
import com.valsalia.aggregate.BinaryExpression;
import com.valsalia.aggregate.ColumnReference;
import com.valsalia.aggregate.Expression;
import com.valsalia.aggregate.FunctionExpression;
import com.valsalia.aggregate.IndexedValues;
import com.valsalia.aggregate.NaryExpression;
import com.valsalia.aggregate.UnaryExpression;
import com.valsalia.aggregate.ValueOperations;
import com.valsalia.util.ByteUtils;
import com.valsalia.util.ChainedHashMap;
import com.valsalia.util.CharBuilder;
import com.valsalia.util.DateUtil;
import com.valsalia.util.IntHashMap;
import com.valsalia.util.IntList;
import com.valsalia.util.IntObjectMap;
import com.valsalia.util.IntScopeList;
import com.valsalia.util.IntSequence;
import com.valsalia.util.ObjectList;
import com.valsalia.util.TextUtil;
import com.valsalia.concurrent.DbFile;
import com.valsalia.concurrent.DelayedTransactionThread;
import com.valsalia.concurrent.IdleMonitorThread;
import com.valsalia.concurrent.LockRegion;
import com.valsalia.concurrent.RandomAccessStore;
import com.valsalia.concurrent.ShareLock;
import com.valsalia.concurrent.TransactionCallback;
import com.valsalia.sql.ColumnMetaData;
import com.valsalia.sql.HxttResultSet;
import com.valsalia.sql.Money;
import com.valsalia.sql.Row;
import com.valsalia.sql.RowInterface;
import com.valsalia.sql.ShareTable;
import com.valsalia.sql.TableMetaData;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.sql.SQLException;

class DBFShareTable extends ShareTable implements TransactionCallback
{
    /**
     * Counter advanced by openTable before each construction and wrapped below 2147483632; a new
     * instance copies it into openSequence.
     */
    private static transient int openCount = 0;
    /**
     * Shared monitor thread that runs every table's pending delayed close; it is created on the
     * first delayed release, using that call's delay.
     */
    private static transient IdleMonitorThread releaseScheduler = null;
    /**
     * Maps each registry key to its open instance, or to the marker string while that key is being
     * opened or closed; the claim and lookup steps synchronize on this map.
     */
    private static transient ChainedHashMap tableRegistry = new ChainedHashMap(30, true);
    /**
     * Text of the marker stored in tableRegistry; the methods write the same literal directly.
     */
    private static final transient String sentinelValue = "Sham sharetable";
    /**
     * Delayed close job for this table; it is reused across delayed releases and cleared when it
     * runs or when the table is released.
     */
    private DelayedTransactionThread pendingRelease = null;
    private static final int defaultFlag = 0x1;
    /**
     * Mode passed to the lock and to the file opens; upgradeAccessMode can change it later.
     */
    private int accessMode;
    /**
     * One of the codes from driverType; it selects the byte range locked per record and is part of
     * the registry key.
     */
    private int lockType;
    protected ShareLock tableLock = null;
    private RandomAccessStore dataFile = null;
    /**
     * Shared scratch record used for appends, deletes, recalls, updates and index key evaluation.
     */
    private Row currentRow = null;
    /**
     * The 32-byte file header, kept in unpadded form; closeTable writes it back with the current
     * record count.
     */
    private byte[] headerBuffer = null;
    /**
     * Blank record whose delete flag byte is a space and whose fields are each cleared per their
     * type; new rows start as a copy of it.
     */
    private byte[] recordTemplate = null;
    private short languageId;
    protected String charset = null;
    /**
     * Lazily built map from column name to position, used by findColumn; setting it to null forces
     * a rebuild.
     */
    private IntHashMap columnIndex = null;
    private short fileType;
    private short updateYear;
    private short updateMonth;
    private short updateDay;
    private String registryKey;
    /**
     * Holds the values 1 to 4 written as literals (idle, initializing, ready, closing); initialize
     * and releaseResources drive the transitions.
     */
    private int state = 1;
    private static final int STATE_IDLE = 1;
    private static final int STATE_INITIALIZING = 2;
    private static final int STATE_READY = 3;
    private static final int STATE_CLOSING = 4;
    private static final int LOCK_SHARED = 1;
    private static final int LOCK_EXCLUSIVE = 2;
    /**
     * Set to 1 when the header was found in padded, byte-reversed form, so every later header read
     * and write must reverse its first 32 bytes.
     */
    private int headerPadFlag = 0x0;
    private static final int FLAG_DEFAULT = 0x1;
    private int recordSize = 0;
    private int columnCount = 0;
    /**
     * Every index header registered through addIndexEntry; appends, deletes and recalls update
     * each of them.
     */
    private ObjectList pendingHeaders = ObjectList.createList(20);
    /**
     * One list slot per column position, plus a last slot at FCOUNT() for headers whose expression
     * is bound to the current row; updateRows uses these slots to limit which indexes it touches.
     */
    private transient ObjectList[] indexHeaders = null;
    /**
     * Cached count of distinct headers across indexHeaders; -1 means it has not been computed yet.
     */
    transient int uniqueHeaderCount = -1;
    protected static final int LOCK_NONE = 0x0;
    protected static final int LOCK_READ = 0x1;
    protected static final int LOCK_WRITE = 0x2;
    /**
     * Set to 2 when bit 2 of header byte 28 is on, to 1 when the header carries a database name,
     * and otherwise left at 0.
     */
    private int memoFlags;
    private String databaseName = null;
    private DBFMemo memoFile = null;
    private boolean transactional;
    private DBFIndex index = null;
    /**
     * Index headers from the last ensureIndex, addressed by the positions stored in tagIndex.
     */
    private transient Object[] indexArray = null;
    /**
     * Maps index tag expressions to positions in indexArray; "RECNO()" maps to -1, which selects
     * record-number ranges.
     */
    private transient IntHashMap tagIndex = null;
    private static final int NO_VALUE = -1;
    private boolean pendingClose = false;
    /**
     * Snapshot of openCount taken at construction; openTable increments openCount just before it
     * builds, so each instance gets the value of its own open.
     */
    private int openSequence = openCount;
    // -19720829 marks the structure hash as not yet computed
    private int structureHash = -19720829;
    protected int headerSize = 0x0;
    /**
     * Byte offset, within a record, of the hidden null bitmap column; it stays 0 when there is no
     * such column, which turns the null checks off.
     */
    private int nullFlagOffset;
    /**
     * Visible field descriptors in file order, with the hidden null bitmap column trimmed off.
     */
    private DBFColumnInfo[] columns = null;
    private static final int FLAG_BIT_0 = 0x1;
    private static final int FLAG_BIT_1 = 0x2;
    private static final int FLAG_BIT_2 = 0x4;
    private static final int FLAG_BIT_3 = 0x8;

    /**
     * Creates the lock with the given timeout and takes it at once in accessMode; the file
     * contents are not read until initialize(true) is called.
     */
    private DBFShareTable(DbFile fileInfo, int accessMode, int lockType, int timeout)
        throws SQLException
    {
        this.fileInfo = fileInfo;
        this.tableName = fileInfo.getBaseName();
        this.accessMode = accessMode;
        this.lockType = lockType;
        this.tableLock = new ShareLock(timeout);
        this.registryKey = makeRegistryKey(fileInfo, lockType);
        acquireLock(accessMode);
    }

    /**
     * Number of visible columns, not counting the hidden null bitmap column.
     */
    public int FCOUNT()
    {
        return this.columnCount;
    }

    public int RECSIZE()
    {
        return this.recordSize;
    }

    /**
     * Waits on the shared lock in accessMode; an interrupted wait is reported as a timeout
     * SQLException.
     */
    protected void acquireLock(int accessMode)
        throws SQLException
    {
        if (this.tableLock == null)
        {
            throw new SQLException(new StringBuffer("Failed to access table ").append(this.tableName).append(" for it has been closed.").toString(), "System errors", 393216);
        }
        else
        {
            try
            {
                this.tableLock.acquire(accessMode);
            }
            catch (InterruptedException interruptedexception)
            {
                throw new SQLException(interruptedexception.getMessage(), "Timeout expired", 721152);
            }

        }
    }

    /**
     * Appends the headers registered under column slot i to output, skipping any already there, so
     * a header that indexes several changed columns is listed only once.
     */
    private void mergeHeaders(int i, ObjectList output)
    {
        if (this.indexHeaders == null || this.indexHeaders[i] == null)
        {
            return;
        }
        else
        {
            for (int index = 0; index < this.indexHeaders[i].size(); index++)
            {
                Object element = this.indexHeaders[i].get(index);
                if (!output.contains(element))
                {
                    output.append(element);
                }
            }

            return;
        }
    }

    /**
     * Files header under slot index, creating the array (FCOUNT()+1 slots, the extra one for
     * row-bound expressions) and the slot list on first use; a duplicate header is ignored.
     */
    private void addHeader(int index, Header header)
    {
        if (this.indexHeaders == null)
        {
            this.indexHeaders = new ObjectList[FCOUNT() + 1];
        }
        if (this.indexHeaders[index] == null)
        {
            this.indexHeaders[index] = ObjectList.createList(8);
        }
        if (!this.indexHeaders[index].contains(header))
        {
            this.indexHeaders[index].append(header);
        }
    }

    /**
     * Renames columns in the file header. Queries entry 71 holds a list of {old name, new name}
     * string pairs. The whole header is read and converted out of padded form, each descriptor's
     * 11-byte name slot is rewritten, and the header is converted back and written at offset 0.
     * Returns 1, also when entry 71 is absent.
     */
    protected int writeRecord(String tableName, IntObjectMap queries, byte[] data, int numRows, int IndexTag, String tag)
        throws SQLException
    {
        if (this.tableLock == null)
        {
            throw new SQLException(new StringBuffer("Failed to access table ").append(this.tableName).append(" for it has been closed.").toString(), "System errors", 393216);
        }
        try
        {
            ObjectList fields = (ObjectList)queries.lookup(71);
            if (fields == null)
            {
                return 1;
            }
            // The data argument is replaced by a fresh buffer that holds the full header, field
            // descriptors included.
            data = new byte[this.headerSize];
            this.dataFile.readRange(0L, data, 0, this.headerSize);
            clearHeaderPad(this.headerPadFlag, data);
            for (int row = 0; row < fields.size(); row++)
            {
                String args[] = (String[])fields.get(row);
                DBFColumnInfo col = findColumn(args[0]);
                if (col == null)
                {
                    throw new SQLException(new StringBuffer("Invalid column: ").append(args[0]).toString(), "Invalid column name", 213249);
                }
                // Descriptors start after the 32-byte file header and take 32 bytes each, so
                // column position 2 gives offset 96.
                int index = 32 + 32 * col.secondValue;
                args[1] = args[1].toUpperCase();
                byte nameBytes[] = TextUtil.encodeString(args[1], tag);
                // Encoded names longer than 11 bytes are cut to 11; shorter ones are zero-filled
                // up to 11 by the loop below.
                int length = nameBytes.length >= 11 ? 11 : nameBytes.length;
                int field;
                for (field = 0; field < length; field++)
                {
                    data[index + field] = nameBytes[field];
                }

                for (field = length; field < 11; field++)
                {
                    data[index + field] = 0;
                }

            }

            clearHeaderPadStrict(this.headerPadFlag, data);
            this.dataFile.writeBytes(0L, data);
            // Dropping the cached map makes findColumn rebuild it from the column info on the next
            // lookup.
            this.columnIndex = null;
            return 1;
        }
        catch (SQLException sqlerror)
        {
            throw closeOnError(sqlerror);
        }
    }

    /**
     * Reserves registryKey with the marker string if it has no entry, retrying every 5 ms. Each
     * retry takes 10 off timeout, so a timeout of 100 allows ten attempts before the method
     * returns false.
     */
    protected final static boolean claimName(String registryKey, int timeout)
    {
        do
        {
            synchronized (tableRegistry)
            {
                Object existing = tableRegistry.get(registryKey);
                if (existing == null)
                {
                    tableRegistry.put(registryKey, "Sham sharetable");
                    return true;
                }
            }
            try
            {
                Thread.sleep(5L);
                timeout -= 10;
            }
            catch (InterruptedException interruptedexception) { }
        }
        while (timeout > 0);
        return false;
    }


    /**
     * Changes this holder's mode on the shared lock from expectedLockType to newLockType; an
     * interrupted wait becomes a timeout SQLException.
     */
    protected void updateRange(int expectedLockType, int newLockType)
        throws SQLException
    {
        if (this.tableLock == null)
        {
            throw new SQLException(new StringBuffer("Failed to access table ").append(this.tableName).append(" for it has been closed.").toString(), "System errors", 393216);
        }
        try
        {
            this.tableLock.switchMode(expectedLockType, newLockType);
        }
        catch (InterruptedException interruptedexception)
        {
            throw new SQLException(interruptedexception.getMessage(), "Timeout expired", 721152);
        }
    }

    /**
     * Closes the files and the index, then in finally drops the cached state. If the table is
     * still open it also removes the registry entry and closes the lock. Setting tableLock to null
     * is what the guards test for a closed table.
     */
    private void releaseTable()
        throws SQLException
    {
        try
        {
            releaseResources();
        }
        finally
        {
            this.fileInfo = null;
            this.columnIndex = null;
            this.indexArray = null;
            this.tagIndex = null;
            this.pendingRelease = null;

            // The null check makes a second release, such as finalize after an explicit close,
            // skip the registry removal, so it cannot remove a newer instance registered under the
            // same key.
            if (this.tableLock != null)
            {
                tableRegistry.remove(this.registryKey);
                this.tableLock.close();
                this.tableLock = null;
            }

        }

    }

    /**
     * Empties the registry under its lock, then releases each table outside the lock; marker
     * strings are skipped and release errors are ignored.
     */
    protected final static void closeAllTables()
    {
        Object table[] = null;

        synchronized (tableRegistry)
        {
            table = tableRegistry.values();
            tableRegistry.clear();
        }
        for (int i = 0; i < table.length; i++)
        {
            if (table[i] instanceof DBFShareTable)
            {
                try
                {
                    ((DBFShareTable)table[i]).releaseTable();
                }
                catch (SQLException ex) { }
            }
            table[i] = null;
        }

        table = null;
    }

    /**
     * Sets state to closing while the files are closed and always ends in idle, so a later
     * initialize(true) reads the header again. Errors from closing the memo file or the index are
     * dropped; an error from closing the data file closes the table through closeOnError.
     */
    private synchronized void releaseResources()
        throws SQLException
    {
        try
        {
            this.state = 4;
            if (this.dataFile != null)
            {
                try
                {
                    this.dataFile.close();
                }
                finally
                {
                    this.dataFile = null;
                }
            }
            if (this.memoFile != null)
            {
                try
                {
                    this.memoFile.close();
                }
                catch (Exception exception2) { }
                finally
                {
                    this.memoFile = null;
                }
            }
            if (this.index != null)
            {
                try
                {
                    this.index.release();
                }
                catch (Exception exception)
                {
                }
                finally
                {
                    this.index = null;
                }
            }
        }
        catch (SQLException sqlerror)
        {
            throw closeOnError(sqlerror);
        }
        finally
        {
            this.state = 1;
        }
    }

    /**
     * Reverses the first 32 bytes when the header is in padded form. Reversing twice restores the
     * bytes, so the same call converts both to and from the stored form.
     */
    private final static void clearHeaderPad(int headerPadFlag, byte buffer[])
    {
        if (headerPadFlag == 1)
        {
            ByteUtils.reverseBytes(buffer, 0, 32);
        }
    }

    /**
     * A record whose first byte is 42, the character '*', is marked deleted; tryLock writes a
     * space to mark it live again.
     */
    protected final static boolean isDeletedByte(byte flags)
    {
        return flags == 42;
    }

    /**
     * Runs the delayed close that release queues as job 1. When the lock reports isHeld, the
     * registry entry is first set back to the marker under the registry lock, so openTable waits
     * instead of handing out this closing instance; the table is then released.
     */
    public void doDelayedTransaction(int transactionId)
    {
        if (transactionId == 1)
        {
            this.pendingRelease = null;
            boolean closeTable = false;

            synchronized (tableRegistry)
            {
                if (this.tableLock.isHeld())
                {
                    tableRegistry.put(this.registryKey, "Sham sharetable");
                    closeTable = true;
                }
            }
            if (closeTable)
            {
                try
                {
                    releaseTable();
                }
                catch (SQLException ex) { }
            }
        }
    }

    /**
     * Same conversion as clearHeaderPad, used on the way back to the file.
     */
    private final static void clearHeaderPadStrict(int headerPadFlag, byte buffer[])
        throws SQLException
    {
        if (headerPadFlag == 1)
        {
            ByteUtils.reverseBytes(buffer, 0, 32);
        }
    }

    /**
     * Releases the files, index, lock and registry entry if the table is collected while still
     * open.
     */
    protected void finalize()
        throws SQLException
    {
        releaseTable();
    }

    /**
     * Maps header byte 29, the language id, to a Java charset name; for example 3 gives "Cp1252"
     * and 122 gives "GBK". Ids above 255 throw, and unlisted ids return null, which later reads
     * treat as no charset.
     */
    protected final static String codePageToCharset(short codePoint)
        throws SQLException
    {
        if (codePoint > 255)
        {
            throw new SQLException(new StringBuffer("DBF driver doesn't know what's the meaning of CodePageID ").append(codePoint).append(". Please email helpdesk@vendor.example a dbf sample file and tell him what's your local charset for support.").toString(), "Unknown CodePageID", 786688);
        }

        switch (codePoint)
        {
            case 1: // '\001'
            case 9: // '\t'
            case 11: // '\013'
            case 13: // '\r'
            case 15: // '\017'
            case 17: // '\021'
            case 21: // '\025'
            case 23: // '\027'
            case 24: // '\030'
            case 25: // '\031'
            case 27: // '\033'
            case 30: // '\036'
            case 33: // '!'
                return "Cp437";

            case 2: // '\002'
            case 10: // '\n'
            case 12: // '\f'
            case 14: // '\016'
            case 16: // '\020'
            case 18: // '\022'
            case 20: // '\024'
            case 22: // '\026'
            case 26: // '\032'
            case 29: // '\035'
            case 37: // '%'
                return "Cp850";

            case 3: // '\003'
                return "Cp1252";

            case 4: // '\004'
                return "MacSymbol";

            case 6: // '\006'
            case 7: // '\007'
            case 19: // '\023'
            case 28: // '\034'
            case 36: // '$'
            case 122: // 'z'
                return "GBK";

            case 8: // '\b'
            case 102: // 'f'
                return "Cp865";

            case 31: // '\037'
            case 34: // '"'
            case 35: // '#'
            case 100: // 'd'
                return "Cp852";

            case 32: // ' '
            case 104: // 'h'
                return "Cp895";

            case 38: // '&'
            case 101: // 'e'
                return "Cp866";

            case 103: // 'g'
                return "Cp861";

            case 105: // 'i'
                return "Cp620";

            case 106: // 'j'
                return "Cp737";

            case 107: // 'k'
                return "Cp857";

            case 108: // 'l'
                return "Cp863";

            case 120: // 'x'
                return "Big5_HKSCS";

            case 121: // 'y'
                return "Cp949";

            case 123: // '{'
                return "MS932";

            case 124: // '|'
                return "Cp874";

            case 150: // '\226'
                return "MacGreek";

            case 151: // '\227'
                return "MacCentralEurope";

            case 152: // '\230'
                return "MacGreek";

            case 200: // '\310'
                return "Cp1250";

            case 201: // '\311'
                return "Cp1251";

            case 202: // '\312'
                return "Cp1254";

            case 203: // '\313'
                return "Cp1253";

            case 204: // '\314'
                return "Cp1257";

            default:
                return null;
        }
    }

    /**
     * Reverse lookup used when a language id is written. Several aliases share a code: "GBK",
     * "MS936" and "GB18030" all give 122. Null or any unlisted name gives 0.
     */
    protected final static short charsetToCodePage(String charset)
    {
        if (charset == null)
        {
            return 0;
        }
        if (charset.equals("Cp437"))
        {
            return 1;
        }
        if (charset.equals("Cp850"))
        {
            return 2;
        }
        if (charset.equals("Cp1252"))
        {
            return 3;
        }
        if (charset.equals("MacSymbol"))
        {
            return 4;
        }
        if (charset.equals("Cp852"))
        {
            return 100;
        }
        if (charset.equals("Cp865"))
        {
            return 101;
        }
        if (charset.equals("Cp866"))
        {
            return 102;
        }
        if (charset.equals("Cp861"))
        {
            return 103;
        }
        if (charset.equals("Cp895"))
        {
            return 104;
        }
        if (charset.equals("Cp620"))
        {
            return 105;
        }
        if (charset.equals("Cp737"))
        {
            return 106;
        }
        if (charset.equals("Cp857"))
        {
            return 107;
        }
        if (charset.equals("MacGreek"))
        {
            return 150;
        }
        if (charset.equals("MacCentralEurope"))
        {
            return 151;
        }
        if (charset.equals("MacGreek"))
        {
            return 152;
        }
        if (charset.equals("Cp1250"))
        {
            return 200;
        }
        if (charset.equals("Cp1251"))
        {
            return 201;
        }
        if (charset.equals("Cp1254"))
        {
            return 202;
        }
        if (charset.equals("Cp1253"))
        {
            return 203;
        }
        if (charset.equals("Cp863"))
        {
            return 108;
        }
        if (charset.equals("Cp950") || charset.equals("BIG5") || charset.equals("Big5_HKSCS"))
        {
            return 120;
        }
        if (charset.equals("Cp949"))
        {
            return 121;
        }
        if (charset.equals("GBK") || charset.equals("MS936") || charset.equals("GB18030"))
        {
            return 122;
        }
        if (charset.equals("MS932"))
        {
            return 123;
        }
        if (charset.equals("Cp874") || charset.equals("MS874"))
        {
            return 124;
        }
        if (charset.equals("Cp1257"))
        {
            return 204;
        }
        else
        {
            return 0;
        }
    }

    /**
     * Looks up a column by name. The map is built on first use from each descriptor's decoded name
     * bytes and its position. Any lookup that yields an index outside the columns array ends in
     * the caught exception and a null result.
     */
    private DBFColumnInfo findColumn(String columnName)
        throws SQLException
    {
        if (this.columnIndex == null)
        {
            this.columnIndex = new IntHashMap(this.columns.length, true);
            synchronized (this.columnIndex)
            {
                for (int index = 0; index < this.columns.length; index++)
                {
                    this.columnIndex.put(TextUtil.decodeBytes(this.columns[index].bytes, this.charset), this.columns[index].secondValue);
                }

            }
        }

        try
        {
            int index = this.columnIndex.get(columnName);
            return this.columns[index];
        }
        catch (ArrayIndexOutOfBoundsException indexoutofboundsexception) { }
        return null;
    }

    /**
     * Name read from the database-name area of the header, or null if the header has none.
     */
    protected String getDatabaseName()
    {
        return this.databaseName;
    }

    /**
     * Wraps the column info at the given position in a DBFColumn bound to row, so its values come
     * from that row's bytes.
     */
    protected DBFColumn createColumn(TableMetaData tableMeta, int column, RowInterface row, String charset)
        throws SQLException
    {
        if (this.tableLock == null)
        {
            throw new SQLException(new StringBuffer("Failed to access table ").append(this.tableName).append(" for it has been closed.").toString(), "System errors", 393216);
        }
        DBFColumn result = new DBFColumn(tableMeta, columns[column].kindChar, columns[column].secondValue, columns[column].bytes, columns[column].flagged, columns[column].sizeValue, columns[column].countValue, columns[column].firstValue, columns[column].thirdValue, charset);

        result.setRow(row);
        return result;
    }

    /**
     * Turns a value for a memo-type column into bytes to store in the memo file. Byte arrays pass
     * through unchanged. Types G and P use Java serialization for serializable non-string objects
     * and ValueOperations.toBytes for anything else; M always uses toBytes. A null value returns
     * null, which writeMemoField stores as an empty pointer.
     */
    private static final byte[] encodeValue(Object value, byte columnName[], char type, String charset)
        throws SQLException
    {
        byte valueInBytes[] = null;
        if (value != null)
        {
            if (value instanceof byte[])
            {
                return (byte[])value;
            }
            switch (type)
            {
                case 71: // 'G'
                case 80: // 'P'
                    if (value instanceof Serializable && !(value instanceof String))
                    {
                        try
                        {
                            ByteArrayOutputStream buffer = new ByteArrayOutputStream(1024);
                            ObjectOutputStream writer = new ObjectOutputStream(buffer);
                            writer.writeObject(value);
                            valueInBytes = buffer.toByteArray();
                        }
                        catch (IOException ioexception) { }
                    }
                    else
                    {
                        try
                        {
                            valueInBytes = ValueOperations.toBytes(value, charset);
                        }
                        catch (SQLException sqlerror) { }
                    }
                    if (valueInBytes == null)
                    {
                        throw new SQLException(new StringBuffer("Types.BLOB and Types.JAVA_OBJECT can't accept ").append(value.getClass().getName()).append(": ").append(value).append(" as value.").toString(), "Data exception", 139264);
                    }
                    break;

                case 77: // 'M'
                    try
                    {
                        valueInBytes = ValueOperations.toBytes(value, charset);
                    }
                    catch (SQLException sqlerror1)
                    {
                        throw new SQLException(new StringBuffer("Types.VARCHAR can't accept ").append(value.getClass().getName()).append(": ").append(value).append(" as value.").toString(), "Data exception", 139264);
                    }
                    break;

                default:
                    throw new SQLException(new StringBuffer("Error: column ").append(TextUtil.decodeBytes(columnName, charset)).append(" can't accept ").append(value).append(" as value because it has an unkown type '").append(type).append("'.").toString(), "Data exception", 139264);
            }
        }
        return valueInBytes;
    }

    /**
     * Decodes a non-memo field at records plus the column position, switching on the column's
     * java.sql.Types code. For example, a bit field holding 'Y' gives TRUE and one holding a space
     * gives null. Types not handled here, including OTHER columns not of kind 'Y', return the text
     * "Unknow".
     */
    private final static Object decodeValue(byte buffer[], int records, DBFColumn column, int id, String charset)
        throws SQLException
    {
        int index = records + column.getPosition();
        int size = column.getSize();
        switch (column.getType())
        {
            case -7:
                return buffer[index] != 32 ? ((Object) (new Boolean(buffer[index] == 84 || buffer[index] == 89 || buffer[index] == 116 || buffer[index] == 121)))
                                           : null;
            case 4: // '\004'
                return new Integer(ByteUtils.readIntLE(buffer, index, size));
            case -2:
                return ByteUtils.copyRange(buffer, index, size);
            case 12: // '\f'
                return charset == null ? ByteUtils.trimTrailingSpaces(buffer, index, size)
                                       : TextUtil.decodeTrimmedRight(buffer, index, size, charset);
            // With id 602 the raw field bytes are kept, trailing spaces included; with any other
            // id the trailing spaces are trimmed.
            case 1: // '\001'
                return id != 602 ? ByteUtils.trimTrailingSpaces(buffer, index, size) : ByteUtils.copyRange(buffer, index, size);
            case 8: // '\b'
                return new Double(Double.longBitsToDouble(ByteUtils.readLongLE(buffer, index, size)));
            case 2: // '\002'
            // Numeric text is decoded as ISO8859_1, trimmed, and converted with the column's
            // scale.
            case 3: // '\003'
                return ValueOperations.toBigDecimalScaled(TextUtil.decodeTrimmedRange(buffer, index, size, "ISO8859_1"), column.getScale());
            // Dates are stored as 8 ISO8859_1 characters and parsed by DateUtil.parseCompactDate.
            case 91: // '['
                return DateUtil.parseCompactDate(TextUtil.decodeTrimmedRight(buffer, index, 8, "ISO8859_1"));
            case 93: // ']'
                return DateUtil.fromBinaryTimestamp(buffer, index);
            case 1111:
                switch (column.getTypeKey())
                {
                    // Currency is an 8-byte little-endian long wrapped in Money; writeValue stores
                    // non-Money values multiplied by 10000 in the same slot.
                    case 89: // 'Y'
                        return new Money(ByteUtils.readLongLE(buffer, index, size));
                }
                break;
        }
        return new String("Unknow");
    }

    /**
     * Returns a copy of the blank record, so callers can fill it without altering the template.
     */
    protected byte[] getHeader()
    {
        byte array[] = new byte[this.recordTemplate.length];
        System.arraycopy(this.recordTemplate, 0, array, 0, this.recordTemplate.length);
        return array;
    }

    /**
     * Opens the index files on the first call and returns them; later calls return the set that is
     * already open.
     */
    protected DBFIndex openIndex(int timeout)
        throws SQLException
    {
        ensureIndex(true, timeout);
        return this.index;
    }

    protected ObjectList getIndexHeaders(int fields)
        throws SQLException
    {
        return this.index == null ? ObjectList.createList(0) : this.index.getIndexInfo(fields);
    }

    /**
     * Returns openSequence, the open counter value captured at construction.
     */
    protected int getHeaderLength()
    {
        return this.openSequence;
    }

    /**
     * Builds the registry key: the upper-cased base name, plus the extension unless it equals
     * suffix ignoring case, under the canonical parent path (the absolute path if that fails),
     * then a separator and the lock type. For /data/orders.dbf and lock type 8 the key is
     * "/data/ORDERS/8". Different letter cases of the base name therefore share one instance,
     * while each lock type gets its own.
     */
    static final private String buildCanonicalKey(DbFile fileInfo, String suffix, int lockType)
    {
        File dir = fileInfo.getParentDir();
        String baseName = null;

        if (suffix.equalsIgnoreCase(fileInfo.getExtension()))
        {
            baseName = fileInfo.getBaseName().toUpperCase();
        }
        else
        {
            baseName = new StringBuffer(fileInfo.getBaseName()).append(".").append(fileInfo.getExtension()).toString().toUpperCase();
        }

        if (dir != null)
        {
            String path;
            try
            {
                path = dir.getCanonicalPath();
            }
            catch (IOException ioexception)
            {
                path = dir.getAbsolutePath();
            }
            baseName = new StringBuffer(path).append(File.separatorChar).append(baseName).toString();
        }
        return new StringBuffer(baseName).append(File.separatorChar).append(lockType).toString();
    }

    /**
     * Reads a memo pointer. At width 10 it is decimal text with leading spaces skipped, so "
     * 123" gives 123 and ten spaces give 0. Any other width is read as a little-endian binary int.
     */
    private final static int parseNumericField(byte[] raw, int offset, int size)
        throws SQLException
    {
        switch (size)
        {
            case 10: // '\n'
                for (int i = 0; i < size; i++)
                {
                    if (raw[offset + i] != 32)
                    {
                        return Integer.parseInt(new String(raw, offset + i, size - i));
                    }
                }

                return 0;
        }
        return ByteUtils.readIntLE(raw, offset, size);
    }

    /**
     * Start of the byte range locked for a record, chosen by lockType. Types 1 and 256 use the
     * record's file offset, type 2 adds 0x80000000 to it, type 4 uses 1000000000 plus the record
     * number, and type 8 counts down from 2147483646, so record 5 locks 2147483641.
     */
    private final long lockOffset(int recordNumber)
        throws SQLException
    {
        switch (lockType)
        {
            case 1: // '\001'
            case 256:
                return recordOffset(recordNumber);

            case 2: // '\002'
                return 0x80000000L + recordOffset(recordNumber);

            case 4: // '\004'
                return 1000000000L + recordNumber;

            case 8: // '\b'
                return 2147483646 - recordNumber;
        }
        throw new SQLException((new StringBuffer("An unknown lock type:")).append(lockType).toString());
    }

    /**
     * Length of the record lock: a whole record for types 1, 2 and 256, and a single byte for
     * types 4 and 8; any other type throws.
     */
    private final long lockLength()
        throws SQLException
    {
        switch (lockType)
        {
            case 1: // '\001'
            case 2: // '\002'
            case 256:
                return recordSize;

            case 4: // '\004'
            case 8: // '\b'
                return 1L;
        }
        throw new SQLException((new StringBuffer("An unknown lock type:")).append(lockType).toString());
    }

    /**
     * Maps a driver option string, ignoring case, to a lock type code. The recognised names give
     * 1, 2, 4 or 8; null, strings under three characters and anything unrecognised give 256.
     */
    protected final static int driverType(String option)
    {
        if (option == null || option.length() < 3)
        {
            return 256;
        }
        if (option.equalsIgnoreCase("DBASEIII"))
        {
            return 1;
        }
        if (option.equalsIgnoreCase("CLIPPER"))
        {
            return 4;
        }
        if (option.equalsIgnoreCase("VFP") || option.equalsIgnoreCase("FOXPRO"))
        {
            return 8;
        }
        if (option.equalsIgnoreCase("FOXBASE"))
        {
            return 2;
        }
        else
        {
            return 256;
        }
    }

    /**
     * File offset of a 1-based record number; with a 97-byte header and 50-byte records, record 3
     * starts at 197.
     */
    private int recordOffset(int recordNumber)
    {
        return headerSize + (recordNumber - 1) * recordSize;
    }

    /**
     * Chooses how many records to group together. It starts at 8 and grows while one more record
     * still fits under 512 bytes. Then, if the record size modulo 512 is above 8, it keeps growing
     * until the group's size modulo 512 reaches 384, with a cap of 50. For 100-byte records, 8
     * gives 288 and 9 gives 388, so the result is 9.
     */
    protected int computeBlockSize()
    {
        int kB;
        for (kB = 8; (kB + 1) * RECSIZE() < 512; kB++);

        for (; RECSIZE() % 512 > 8 && kB * RECSIZE() % 512 < 384 && kB < 50; kB++);

        return kB;
    }

    /**
     * With rawValue true, re-reads the header from disk so that records appended through other
     * handles are counted; the cached count is updated without writing the header. With false it
     * returns the cached count.
     */
    public int getRECCOUNT(boolean rawValue)
        throws SQLException
    {
        if (rawValue)
        {
            this.dataFile.readAt(0L, this.headerBuffer);
            clearHeaderPad(this.headerPadFlag, this.headerBuffer);
            setRecordCount(ByteUtils.readIntLE(this.headerBuffer, 4, 4), false);
        }
        return this.recordCount;
    }

    /**
     * Returns the open data file, failing if the table is closed or its data file has been
     * released.
     */
    protected RandomAccessStore getDataFile()
        throws SQLException
    {
        if (this.tableLock == null || this.dataFile == null)
        {
            throw new SQLException(new StringBuffer("Failed to access table ").append(this.tableName).append(" for it has been closed.").toString(), "System errors", 393216);
        }
        return this.dataFile;
    }

    /**
     * Returns the shared instance for the file and lock type, adding this caller to its lock. An
     * absent key is claimed with the marker inside the registry lock, and the instance is built
     * outside it. Finding the marker means another thread is opening or closing that key, so the
     * call sleeps and retries, taking 10 off timeout each round.
     */
    protected static final DBFShareTable openTable(int lockType, DbFile fileInfo, int accessMode, int timeout)
        throws SQLException
    {
        String registryKey = makeRegistryKey(fileInfo, lockType);

        do
        {
            Object existing = null;
            synchronized (tableRegistry)
            {
                existing = tableRegistry.get(registryKey);
                if (existing == null)
                {
                    // The marker keeps other openers waiting while the constructor runs without
                    // holding the registry lock.
                    tableRegistry.put(registryKey, "Sham sharetable");
                }
                else if (existing instanceof DBFShareTable)
                {
                    ((DBFShareTable)existing).acquireLock(accessMode);
                    return (DBFShareTable)existing;
                }
            }
            if (existing == null)
            {
                try
                {
                    // Advanced here so the constructor copies a fresh value into openSequence.
                    openCount = (openCount + 1) % 2147483632;
                    DBFShareTable proxy = new DBFShareTable(fileInfo, accessMode, lockType, timeout);
                    tableRegistry.put(registryKey, proxy);
                    return proxy;
                }
                catch (SQLException sqlerror)
                {
                    // A failed construction stores null for the key, so the marker stops blocking
                    // other openers.
                    tableRegistry.put(registryKey, null);
                    throw sqlerror;
                }
            }
            try
            {
                Thread.sleep(5L);
                timeout -= 10;
            }
            catch (InterruptedException interruptedexception) { }
        }
        while (timeout > 0);
        // The message reports the remaining timeout, which has run down to zero or below by this
        // point.
        throw new SQLException(new StringBuffer("Timeout Interrupted Exception: beyond ").append(timeout).append(" msecs to open a table of ").append(fileInfo.getBaseName()).append(".").toString(), "Timeout expired", 721152);
    }

    /**
     * Returns a hash of the table structure, computed once and cached. For each column it uses the
     * type char, the position as a char and the name bytes, separated by '&', plus the index's own
     * hash when an index is open. Opening or rebuilding the index resets the cache so the index
     * part is included.
     */
    protected int getDataOffset()
    {
        if (this.structureHash == -19720829)
        {
            CharBuilder key = new CharBuilder(1000);
            for (int index = 0; index < this.columns.length; index++)
            {
                key.appendChar(this.columns[index].kindChar);
                key.appendChar((char)this.columns[index].secondValue);
                key.appendChar('&');
                for (int i = 0; i < this.columns[index].bytes.length; i++)
                {
                    key.appendChar((char)this.columns[index].bytes[i]);
                }
                key.appendChar('&');
            }

            if (this.index != null)
            {
                key.appendChar((char)this.index.indexHash());
            }
            this.structureHash = key.hashCode();
        }
        return this.structureHash;
    }

    /**
     * Counts the headers across every slot, deduplicating when there is more than one so the count
     * is of distinct headers, and caches that count. It then returns only the headers in the extra
     * slot at FCOUNT(), the ones bound to the row through expressions; updateRows adds the
     * per-column headers itself.
     */
    private ObjectList getAllIndexHeaders()
    {
        if (!(this.uniqueHeaderCount >= 0))
        {
            this.uniqueHeaderCount = 0;
            if (this.indexHeaders != null)
            {
                for (int index = 0; index < this.indexHeaders.length; index++)
                {
                    if (this.indexHeaders[index] != null)
                    {
                        this.uniqueHeaderCount += this.indexHeaders[index].size();
                    }
                }

            }
            if (this.uniqueHeaderCount > 1)
            {
                ObjectList mergedHeaders = ObjectList.createList(this.uniqueHeaderCount);
                for (int index = 0; index < this.indexHeaders.length; index++)
                {
                    if (this.indexHeaders[index] == null)
                    {
                        continue;
                    }
                    for (int column = 0; column < this.indexHeaders[index].size(); column++)
                    {
                        Object element = this.indexHeaders[index].get(column);
                        if (!mergedHeaders.contains(element))
                        {
                            mergedHeaders.append(element);
                        }
                    }

                }

                this.uniqueHeaderCount = mergedHeaders.size();
            }
        }
        ObjectList allIndexHeaders = ObjectList.createList(this.uniqueHeaderCount);
        // A positive count implies indexHeaders exists, so this slot access cannot hit a null
        // array.
        if (this.uniqueHeaderCount > 0 && this.indexHeaders[FCOUNT()] != null)
        {
            for (int index = 0; index < this.indexHeaders[FCOUNT()].size(); index++)
            {
                allIndexHeaders.append(this.indexHeaders[FCOUNT()].get(index));
            }

            return allIndexHeaders;
        }
        return allIndexHeaders;
    }

    protected final static String makeRegistryKey(DbFile fileInfo, int lockType)
    {
        return buildCanonicalKey(fileInfo, "DBF", lockType);
    }

    protected int getMemoFlags()
    {
        return this.memoFlags;
    }

    /**
     * Reads one field through readValue, using the table's own charset.
     */
    public Object getValue(byte buffer[], int records, ColumnMetaData column, int id)
        throws SQLException
    {
        return readValue(buffer, records, (DBFColumn)column, id, this.charset);
    }

    /**
     * Returns null when the null bitmap marks the field. Memo columns read their block number from
     * the record and fetch the memo; CHAR and VARCHAR types get the raw bytes, other types try
     * Java deserialization and fall back to the raw bytes. All other columns are decoded in place.
     */
    protected Object readValue(byte buffer[], int records, DBFColumn column, int id, String charset)
        throws SQLException
    {
        if (this.tableLock == null)
        {
            throw new SQLException(new StringBuffer("Failed to access table ").append(this.tableName).append(" for it has been closed.").toString(), "System errors", 393216);
        }
        if (isNullValue(buffer, records, column))
        {
            return null;
        }
        if (column.isBlob())
        {
            int memoBlock = parseNumericField(buffer, records + column.getPosition(), column.getSize());
            byte memoBuffer[] = this.memoFile.readMemo(memoBlock);
            switch (column.getType())
            {
                case 1: // '\001'
                case 12: // '\f'
                    return memoBuffer;
            }
            try
            {
                ByteArrayInputStream buffer2 = new ByteArrayInputStream(memoBuffer);
                ObjectInputStream reader = new ObjectInputStream(buffer2);
                return reader.readObject();
            }
            catch (Exception ioexception) { }
            return memoBuffer;
        }
        else
        {
            return decodeValue(buffer, records, column, id, charset);
        }
    }

    /**
     * Reads length bytes starting at the record's offset and returns how many whole records
     * arrived; with 50-byte records, a 120-byte read returns 2. If nothing is read, the record
     * lies past the end, so the cached count drops to recordNumber minus 1.
     */
    public int go(int recordNumber, byte buffer[], int from, int length, int accessMode)
        throws SQLException
    {
        if (this.tableLock == null)
        {
            throw new SQLException(new StringBuffer("Failed to access table ").append(this.tableName).append(" for it has been closed.").toString(), "System errors", 393216);
        }
        int returnValue;
        try
        {
            returnValue = dataFile.readRange(recordOffset(recordNumber), buffer, from, length) / recordSize;
            if (returnValue < 1)
            {
                setRecordCount(recordNumber - 1, false);
            }
        }
        catch (SQLException sqlerror)
        {
            throw closeOnError(sqlerror);
        }
        return returnValue;
    }

    /**
     * Opens the data file and decodes the header and field descriptors into columns, the record
     * template and the memo file. Each failure closes the table through closeOnError.
     */
    private void readHeader(int timeout)
        throws SQLException
    {
        try
        {
            int writeCache = 4096;
            this.dataFile = DbFile.open(this.fileInfo, this.accessMode, this.lockType, timeout, writeCache);
            this.headerBuffer = new byte[32];
            int readlength = dataFile.readAt(0L, headerBuffer);
            // Fewer than 32 bytes cannot hold a file header.
            if (readlength < this.headerBuffer.length)
            {
                throw new SQLException("An invalid DBF file header", "Invalid cursor state", 147456);
            }
            // a header that starts with 20 zero bytes is stored in the padded form
            if (this.headerBuffer[0] == 0)
            {
                int consecutiveZeros = 1;
                for (int i = 1; i < 20 && this.headerBuffer[i] == 0; i++)
                {
                    consecutiveZeros++;
                }

                if (consecutiveZeros == 20)
                {
                    this.headerPadFlag = 1;
                    clearHeaderPad(this.headerPadFlag, this.headerBuffer);
                }
            }
            // Header bytes 1 to 3 are stored as the year, month and day of the last update.
            this.fileType = ByteUtils.unsignedByte(this.headerBuffer[0]);
            this.updateYear = ByteUtils.unsignedByte(this.headerBuffer[1]);
            this.updateMonth = ByteUtils.unsignedByte(this.headerBuffer[2]);
            this.updateDay = ByteUtils.unsignedByte(this.headerBuffer[3]);
            // The code reads the record count at offset 4 (4 bytes), and the header size at 8 and
            // the record size at 10 (2 bytes each, little-endian).
            setRecordCount(ByteUtils.readIntLE(this.headerBuffer, 4, 4), false);
            this.headerSize = ByteUtils.readIntLE(this.headerBuffer, 8, 2);
            // A zero 2-byte size falls back to a 4-byte big-endian value at 12, which must exceed
            // 65535 or the header is rejected; the record size below does the same at offset 16.
            if (this.headerSize == 0)
            {
                this.headerSize = ByteUtils.readIntBE(this.headerBuffer, 12, 4);
                if (this.headerSize <= 65535)
                {
                    throw closeOnError(new SQLException("Unsupported header format:  the size of header is zero.", "System errors", 393216));
                }
            }
            this.recordSize = ByteUtils.readIntLE(this.headerBuffer, 10, 2);
            if (this.recordSize == 0)
            {
                this.recordSize = ByteUtils.readIntBE(this.headerBuffer, 16, 4);
                if (this.recordSize <= 65535)
                {
                    throw closeOnError(new SQLException("Unsupported header format:  the record size is zero.", "System errors", 393216));
                }
            }
            // Since 4096/10 is 409, this holds for any record over 1024 bytes; the data file's
            // wait time is then set to 0.
            if (writeCache / 10 < this.recordSize && this.recordSize > 1024)
            {
                this.dataFile.setWaitTime(0);
            }
            this.currentRow = new Row(this, this.recordSize);
            this.recordTemplate = new byte[this.recordSize];
            // Byte 32, a space, marks the template record as live.
            this.recordTemplate[0] = 32;
            // Bit 0 of header byte 28 marks the table transactional; bit 2 sets memoFlags to 2.
            this.transactional = (this.headerBuffer[28] & 1) != 0;
            this.memoFlags = (this.headerBuffer[28] & 4) != 0 ? 2 : 0;
            boolean hasMemo = false;
            int memoSuffix = 0;
            switch (this.fileType)
            {
                case 48: // '0'
                    // Type 48 headers carry 263 extra bytes after the descriptors, so n columns
                    // give a header of 296 + 32n bytes, and (296 + 32n) >>> 5 minus 9 equals n.
                    this.columnCount = (this.headerSize >>> 5) - 9;
                    // For type 48, bit 1 of byte 28 signals a memo file, which is opened with
                    // suffix code 1.
                    if ((this.headerBuffer[28] & 2) != 0)
                    {
                        hasMemo = true;
                        memoSuffix = 1;
                    }
                    break;

                default:
                    // For other types, the high bit of the type byte signals a memo file; type 245
                    // uses suffix code 1 and is always transactional, and the rest use suffix code
                    // 2.
                    if ((this.fileType & 128) != 0)
                    {
                        hasMemo = true;
                        if (this.fileType == 245)
                        {
                            memoSuffix = 1;
                            this.transactional = true;
                        }
                        else
                        {
                            memoSuffix = 2;
                        }
                    }
                    // Here the header is 32 bytes, plus 32 per column, plus one terminator byte,
                    // so a 97-byte header gives (97 - 33) >>> 5 = 2 columns.
                    this.columnCount = this.headerSize - 33 >>> 5;
                    break;
            }
            this.languageId = ByteUtils.unsignedByte(this.headerBuffer[29]);
            charset = codePageToCharset(languageId);
            byte columnsBuffer[] = new byte[32 * this.columnCount];
            readlength = dataFile.readAt(32L, columnsBuffer);
            if (readlength < columnsBuffer.length)
            {
                throw new SQLException("An invalid DBF file header", "Invalid cursor state", 147456);
            }
            // The 263-byte database-name area sits right after the descriptors and their
            // terminator byte; it is read only if the header is long enough to hold it.
            if (this.headerSize >= 32 * (this.columnCount + 1) + 1 + 263)
            {
                byte databaseBuffer[] = new byte[263];
                readlength = dataFile.readAt(32 * (this.columnCount + 1) + 1, databaseBuffer);
                if (readlength < databaseBuffer.length)
                {
                    throw new SQLException("An invalid DBF file header", "Invalid cursor state", 147456);
                }
                if (databaseBuffer[0] != 0)
                {
                    this.memoFlags = 1;
                    int zero = 1;
                    // Counts the leading non-zero bytes, so the name ends at the first zero byte
                    // or after 263 bytes.
                    for (int i = 1; i < 263 && databaseBuffer[i] != 0; i++)
                    {
                        zero += 1;
                    }

                    this.databaseName = new String(databaseBuffer, 0, zero);
                }
            }
            // columnLength tracks each field's offset within the record, starting at 1 after the
            // delete flag byte; lastWidth holds the previous field's width.
            int lastWidth = 0;
            int columnLength = 1;
            int null_count = 0;
            boolean null_flag = false;
            int fieldOffset = 0;
            this.columns = new DBFColumnInfo[this.columnCount];
            int bufferIndex = 0;
            for (; bufferIndex < this.columnCount; bufferIndex++)
            {
                this.columns[bufferIndex] = new DBFColumnInfo();
                // Each 32-byte descriptor holds the name in its first 11 bytes (cut at the first
                // zero byte), the type character at byte 11, and the width and decimals at bytes
                // 16 and 17.
                this.columns[bufferIndex].bytes = ByteUtils.copyUntilByte(columnsBuffer, fieldOffset, 11, (byte)0);
                this.columns[bufferIndex].kindChar = (char)columnsBuffer[fieldOffset + 11];
                this.columns[bufferIndex].enabled = DBFColumn.isBlobType(this.columns[bufferIndex].kindChar);
                switch (this.fileType)
                {
                    case 48: // '0'
                        // Type 48 stores each field's offset at descriptor byte 12. Other types
                        // derive it by adding the previous width, so widths of 10 and 8 put the
                        // second field at offset 11.
                        columnLength = ByteUtils.readIntLE(columnsBuffer, fieldOffset + 12, 4);
                        break;

                    default:
                        columnLength += lastWidth;
                        break;
                }
                // Type 'C' (67) reads a 2-byte width from bytes 16 and 17, allowing widths over
                // 255, and has no decimals.
                if (this.columns[bufferIndex].kindChar != 67)
                {
                    lastWidth = ByteUtils.unsignedByte(columnsBuffer[fieldOffset + 16]);
                    this.columns[bufferIndex].thirdValue = ByteUtils.unsignedByte(columnsBuffer[fieldOffset + 17]);
                }
                else
                {
                    lastWidth = ByteUtils.readIntLE(columnsBuffer, fieldOffset + 16, 2);
                    this.columns[bufferIndex].thirdValue = 0;
                }
                switch (this.fileType)
                {
                    case 2: // '\002'
                    case 3: // '\003'
                    case 48: // '0'
                    case 245:
                        // In flag byte 18, bit 1 makes the column nullable through the bitmap, and
                        // bit 0 is checked to detect the hidden null bitmap column.
                        if ((columnsBuffer[fieldOffset + 18] & 2) == 0)
                        {
                            this.columns[bufferIndex].flagged = false;
                        }
                        else
                        {
                            this.columns[bufferIndex].flagged = true;
                        }
                        if ((columnsBuffer[fieldOffset + 18] & 1) == 0)
                        {
                            null_flag = false;
                        }
                        else
                        {
                            null_flag = true;
                        }
                        break;
                }
                // "_NullFlags": the hidden last column that holds the null bitmap
                byte null_name[] =
                {
                    95, 78, 117, 108, 108, 70, 108, 97, 103, 115
                };
                // When the last descriptor is the null bitmap column, it is dropped from columns,
                // its offset is kept in nullFlagOffset, and the loop ends.
                if (null_flag && bufferIndex == this.columnCount - 1 && ByteUtils.compareRawKeys(this.columns[bufferIndex].bytes, 0, null_name) == 0)
                {
                    this.columnCount--;
                    DBFColumnInfo tempInfo[] = new DBFColumnInfo[this.columnCount];
                    nullFlagOffset = columnLength;
                    for (int j = 0; j < this.columnCount; j++)
                    {
                        tempInfo[j] = this.columns[j];
                    }
                    this.columns = tempInfo;
                    break;
                }
                // Only retained columns get their position, width and offset. Nullable ones also
                // get their bit number in the bitmap, counted in file order.
                this.columns[bufferIndex].secondValue = bufferIndex;
                this.columns[bufferIndex].countValue = lastWidth;
                this.columns[bufferIndex].firstValue = columnLength;
                if (this.columns[bufferIndex].flagged)
                {
                    this.columns[bufferIndex].sizeValue = null_count;
                    null_count++;
                }
                // Clears this field in the template with its type's blank value.
                clearColumnField(this.recordTemplate, 0, this.columns[bufferIndex]);
                fieldOffset += 32;
            }

            if (hasMemo)
            {
                // The memo file is opened alongside the data file, using the suffix code chosen
                // above.
                DbFile memoFileInfo = DBFMemo.openMemoFile(this, memoSuffix);
                this.memoFile = new DBFMemo(this.fileType, memoFileInfo, memoFileInfo.getFlags(), this.accessMode, this.lockType, timeout);
            }
        }
        catch (SQLException sqlerror)
        {
            throw closeOnError(sqlerror);
        }
    }

    /**
     * With needed true, moves the table from idle through initializing to ready by reading the
     * header once; a ready table returns at once. In the initializing or closing state it sleeps
     * and retries, adding 10 to wait each round, and throws a timeout once wait passes timeout.
     * With needed false it releases the files instead.
     */
    protected synchronized void initialize(boolean needed, int timeout)
        throws SQLException
    {
        if (this.tableLock == null)
        {
            throw new SQLException(new StringBuffer("Failed to access table ").append(this.tableName).append(" for it has been closed.").toString(), "System errors", 393216);
        }
        if (needed)
        {
            int wait = 0;
            do
            {
                if (this.state == 3)
                {
                    return;
                }
                else if (this.state == 1)
                {
                    this.state = 2;
                    try
                    {
                        readHeader(timeout);
                        this.state = 3;
                    }
                    finally
                    {
                        // A failed read returns to state 1, so the next call reads again.
                        if (this.state == 2)
                        {
                            this.state = 1;
                        }
                    }
                    return;
                }
                try
                {
                    Thread.sleep(5L);
                    wait += 10;
                }
                catch (InterruptedException interruptedexception) { }
            }
            while (wait <= timeout);

            throw new SQLException(new StringBuffer("Timeout Interrupted Exception: beyond ").append(timeout).append(" msecs to initialize a table of ").append(this.tableName).append(".").toString(), "Timeout expired", 721152);
        }
        else
        {
            releaseResources();
            return;
        }
    }

    /**
     * Walks an index expression tree and files header under each column the tree references,
     * throwing if a column name cannot be resolved. Returns true when some part is a list function
     * bound to the current row; the caller then also files header in the extra FCOUNT() slot.
     */
    private static boolean applyIndexNode(Object node, DBFShareTable table, TableMetaData tableMeta, String query, Header header, Object secondaryQuery, Object queryNode)
        throws SQLException
    {
        boolean guessed = false;
        if (node instanceof Expression)
        {
            if (node instanceof ColumnReference)
            {
                ColumnReference column = (ColumnReference)node;
                int columnIndex = resolveIndexColumn(column, table, tableMeta);
                if (columnIndex < 0)
                {
                    throw new SQLException(new StringBuffer("Index ").append(query).append(" should have an invalid index expression ").append(secondaryQuery).append(queryNode == null ? "" : new StringBuffer(" for ").append(queryNode).toString()).append(", since failed to parse ").append(column.getName()).append(" !").toString(), "Invalid column name", 213249);
                }
                table.addHeader(columnIndex, header);
            }
            else if (node instanceof IndexedValues)
            {
                // List functions get the current row bound in, and their contents are not searched
                // further.
                if (ValueOperations.isListFunction((IndexedValues)node))
                {
                    bindRowToExpression((IndexedValues)node, table.currentRow);
                    guessed = true;
                }
                else if (node instanceof FunctionExpression)
                {
                    FunctionExpression function = (FunctionExpression)node;
                    // Only functions with a positive type code are descended into, one argument
                    // per count.
                    if (function.getTypeCode() > 0)
                    {
                        for (int index = 0; index < function.getTypeCode(); index++)
                        {
                            guessed |= applyIndexNode(function.get(index), table, tableMeta, query, header, secondaryQuery, queryNode);
                        }

                        return guessed;
                    }
                }
                else if (node instanceof AggregateFunction)
                {
                    guessed = applyIndexNode(((AggregateFunction)node).get(0), table, tableMeta, query, header, secondaryQuery, queryNode);
                }
            }
            else if (node instanceof BinaryExpression)
            {
                BinaryExpression binary = (BinaryExpression)node;
                guessed |= applyIndexNode(binary.left, table, tableMeta, query, header, secondaryQuery, queryNode);
                guessed = guessed | applyIndexNode(binary.right, table, tableMeta, query, header, secondaryQuery, queryNode);
            }
            else if (node instanceof UnaryExpression)
            {
                UnaryExpression unary = (UnaryExpression)node;
                guessed = applyIndexNode(unary.operand, table, tableMeta, query, header, secondaryQuery, queryNode);
            }
            else if (node instanceof NaryExpression)
            {
                NaryExpression nary = (NaryExpression)node;
                for (int index = 0; index < nary.operands.length; index++)
                {
                    guessed |= applyIndexNode(nary.operands[index], table, tableMeta, query, header, secondaryQuery, queryNode);
                }

                return guessed;
            }
        }
        return guessed;
    }

    /**
     * Function codes 74 and 66 take the row as argument 1; other codes are left unchanged.
     */
    private static void bindRowToExpression(IndexedValues expr, RowInterface row)
        throws SQLException
    {
        switch (expr.getFunctionCode())
        {
            case 74:
            case 66:
                expr.set(1, row);
                // fall through

            default:
                break;
        }
    }

    /**
     * Resolves a column name and accepts a table prefix: for table ORDERS, "orders.QTY" is renamed
     * to "QTY" in the node and looked up again. On success, the node's value becomes a DBFColumn
     * bound to currentRow and the column position is returned; otherwise the result is -1.
     */
    private static int resolveIndexColumn(ColumnReference column, DBFShareTable table, TableMetaData tableMeta)
        throws SQLException
    {
        String columnName = column.getName();
        String tablePrefix = table.getTableName();
        DBFColumnInfo info = table.findColumn(columnName);
        if (info == null && columnName.length() > tablePrefix.length() + 1 && columnName.charAt(tablePrefix.length()) == '.' && tablePrefix.equalsIgnoreCase(columnName.substring(0, tablePrefix.length())))
        {
            column.setName(columnName.substring(tablePrefix.length() + 1));
            info = table.findColumn(column.getName());
        }
        if (info == null)
        {
            return -1;
        }
        column.setValue(table.createColumn(tableMeta, info.secondValue, table.currentRow, table.charset));
        return info.secondValue;
    }

    /**
     * Appends one record per row of resultSet, writing the listed fields from result columns 1, 2
     * and so on. The row is reset to the template only once, so unlisted fields keep their blank
     * values while listed ones are overwritten for each row. Returns the number of records
     * appended.
     */
    protected synchronized int fetchRows(int[] fields, HxttResultSet resultSet, String charset)
        throws SQLException
    {
        if (this.tableLock == null)
        {
            throw new SQLException(new StringBuffer("Failed to access table ").append(this.tableName).append(" for it has been closed.").toString(), "System errors", 393216);
        }
        System.arraycopy(this.recordTemplate, 0, this.currentRow.row, 0, this.recordSize);
        int rowsAffected = 0;
        while (resultSet.next())
        {
            for (int index = 0; index < fields.length; index++)
            {
                writeColumn(this.currentRow.row, fields[index], resultSet.getObject(index + 1), charset);
            }

            appendRecord(charset);
            rowsAffected++;
        }
        return rowsAffected;
    }

    /**
     * Appends one record built from the blank template with the given field values, and returns
     * its record number.
     */
    protected synchronized int storeRows(int fields[], Object values[], String charset)
        throws SQLException
    {
        if (this.tableLock == null)
        {
            throw new SQLException(new StringBuffer("Failed to access table ").append(this.tableName).append(" for it has been closed.").toString(), "System errors", 393216);
        }
        System.arraycopy(this.recordTemplate, 0, this.currentRow.row, 0, this.recordSize);
        for (int index = 0; index < fields.length; index++)
        {
            writeColumn(this.currentRow.row, fields[index], values[index], charset);
        }
        return appendRecord(charset);
    }

    /**
     * Appends currentRow as the new last record. The next number comes from the count on disk, the
     * new count is written to the header, the record is written with byte 26 after it, and its
     * keys go into each registered index. On an index failure, keys already inserted are removed
     * again with addEntry, which this class uses as the inverse of insert. The record is then
     * dropped from the end or, if other records were added since, marked deleted.
     */
    private synchronized int appendRecord(String charset)
        throws SQLException
    {
        if (this.tableLock == null)
        {
            throw new SQLException(new StringBuffer("Failed to access table ").append(this.tableName).append(" for it has been closed.").toString(), "System errors", 393216);
        }
        try
        {
            this.currentRow.RECNO = getRECCOUNT(true) + 1;
            setRecordCount(this.currentRow.RECNO, true);
            // Byte 26 is written right after the record, so the file again ends with that byte
            // after the last record.
            this.dataFile.writeBytesAndByte(recordOffset(this.currentRow.RECNO), this.currentRow.row, (byte) 26);
            int index = 0;
            try
            {
                for (; index < this.pendingHeaders.size(); index++)
                {
                    this.index.insert((Header)this.pendingHeaders.get(index), this.currentRow.RECNO, charset);
                }

            }
            catch (SQLException sqlerror)
            {
                SQLException first = sqlerror;
                SQLException last = sqlerror;
                for (int i = 0; i < index; i++)
                {
                    try
                    {
                        this.index.addEntry((Header)this.pendingHeaders.get(i), this.currentRow.RECNO, charset);
                    }
                    catch (SQLException sqlerror2)
                    {
                        last.setNextException(sqlerror2);
                        last = sqlerror2;
                    }
                }

                // Shrinking the count works only while this record is still the last one;
                // otherwise it is flagged with 42 ('*') as deleted.
                if (this.currentRow.RECNO == getRECCOUNT(true))
                {
                    setRecordCount(this.currentRow.RECNO - 1, true);
                }
                else
                {
                    this.dataFile.writeByte(recordOffset(this.currentRow.RECNO), 42);
                }
                SQLException error = new SQLException(new StringBuffer("Failed to insert Record ").append(this.currentRow.RECNO).append(" because of duplicate key or corrupted index file. For more information, please use SQLException.getNextException().").toString(), "Integrity constraint violation", 143360);
                error.setNextException(first);
                throw closeOnError(error);
            }
            return this.currentRow.RECNO;
        }
        catch (SQLException sqlerror1)
        {
            // The integrity error thrown above is also caught here, so it reaches the caller
            // wrapped inside this one.
            SQLException root = new SQLException("Failed to insert a new record! For more information, please use SQLException.getNextException().", "System errors", 393216);
            root.setNextException(sqlerror1);
            throw closeOnError(root);
        }
    }

    /**
     * For job 1, the delayed close counts as cancelled once the table is closed or its lock no
     * longer reports isHeld; any other id is always cancelled.
     */
    public boolean isCanceled(int param)
    {
        if (param == 1)
        {
            return this.tableLock == null || !this.tableLock.isHeld();
        }
        else
        {
            return true;
        }
    }

    /**
     * A closed table has released its table lock.
     */
    protected boolean isClosed()
    {
        return this.tableLock == null;
    }

    protected boolean isWritable()
    {
        return this.tableLock == null;
    }

    /**
     * Tests the delete flag byte at the start of the record.
     */
    protected boolean isDeletedRecord(byte buffer[])
        throws SQLException
    {
        return isDeletedByte(buffer[0]);
    }

    /**
     * True when query is a tag with a position in indexArray; "RECNO()" maps to -1, so it is not.
     * ensureIndex must have created tagIndex first.
     */
    public boolean isListableExpression(String query)
        throws SQLException
    {
        if (this.tableLock == null)
        {
            throw new SQLException(new StringBuffer("Failed to access table ").append(this.tableName).append(" for it has been closed.").toString(), "System errors", 393216);
        }
        return this.tagIndex.get(query) >= 0;
    }

    /**
     * Tests the lock range that lockType chooses for the record.
     */
    protected boolean isLocked(int recordNumber, int lockType)
        throws SQLException
    {
        return getDataFile().lockRange(lockOffset(recordNumber), lockLength(), false, lockType);
    }

    /**
     * Tests bit fieldIndex of the bitmap at offset, low bit first: field 10 is bit 2 (mask 4) of
     * byte offset+1.
     */
    private final static boolean isNullBitSet(byte buffer[], int offset, int fieldIndex)
    {
        return (buffer[offset + fieldIndex / 8] & 1 << fieldIndex % 8) != 0;
    }

    /**
     * Only nullable columns in a table that has the hidden bitmap column can read as null;
     * column.getOffset() selects the bit.
     */
    private boolean isNullValue(byte buffer[], int records, DBFColumn column)
    {
        boolean nullable = column.isNullable();
        return nullable && nullFlagOffset > 0 ? isNullBitSet(buffer, records + nullFlagOffset, column.getOffset()) : false;
    }

    /**
     * Creates tagIndex on the first call, with "RECNO()" at -1. With indexNeeded true it opens the
     * index files once, and resets the structure hash because the hash includes the index.
     */
    protected void ensureIndex(boolean indexNeeded, int timeout)
        throws SQLException
    {
        if (this.tableLock == null)
        {
            throw new SQLException(new StringBuffer("Failed to access table ").append(this.tableName).append(" for it has been closed.").toString(), "System errors", 393216);
        }
        if (this.tagIndex == null)
        {
            this.tagIndex = new IntHashMap(5, false);
            this.tagIndex.put("RECNO()", -1);
        }
        if (indexNeeded && this.index == null)
        {
            this.structureHash = -19720829;
            ObjectList headers = ObjectList.createList(5);
            this.index = DBFIndex.open(this, headers, this.tagIndex, this.accessMode, this.lockType, timeout, this.transactional, this.charset);
            this.indexArray = headers.toArray();
        }
    }

    /**
     * Locks the range that lockType chooses for the record and returns the held region.
     */
    protected LockRegion getRecordLock(int recordNumber, int lockType)
        throws SQLException
    {
        return getDataFile().lockRegion(lockOffset(recordNumber), lockLength(), false, lockType);
    }

    /**
     * Packs the table. Live records are copied into a temporary DBF file in blocks of step
     * records, and their memo blocks into a new memo file. The old files are then deleted, the new
     * ones renamed into place, the header re-read and the indexes rebuilt. Returns the number of
     * deleted records removed. buffer is read whole at each step, so it should be step records
     * long.
     */
    protected int insertRecord(String tag, byte buffer[], int step, int timeout, String charset)
        throws SQLException
    {
        if (this.tableLock == null)
        {
            throw new SQLException(new StringBuffer("Failed to access table ").append(this.tableName).append(" for it has been closed.").toString(), "System errors", 393216);
        }
        int deleted = 0;
        try
        {
            byte headerBuffer[] = new byte[this.headerSize];
            this.dataFile.readRange(0L, headerBuffer, 0, this.headerSize);
            clearHeaderPad(this.headerPadFlag, headerBuffer);
            // The copied header starts with a record count of 0; the count of kept records is
            // written at offset 4 at the end.
            ByteUtils.writeIntLE(0, headerBuffer, 4, 4);
            clearHeaderPadStrict(this.headerPadFlag, headerBuffer);
            int position = 0;
            DbFile reorganizedFileInfo = DbFile.resolve("TMP", "DBF", this.fileInfo.getParentDir());
            int writeCache = 8192;
            // Records over 409 bytes get a larger cache of recordSize*20/512 + 512 bytes, so
            // 1000-byte records give 551.
            if (writeCache / 20 < this.recordSize)
            {
                writeCache = this.recordSize * 20 / 512 + 512;
                this.dataFile.setWaitTime(writeCache);
            }
            RandomAccessStore reorganizedFile = DbFile.open(reorganizedFileInfo, this.accessMode, this.lockType, timeout, writeCache);
            reorganizedFile.writeBytes(position, headerBuffer);
            position += headerBuffer.length;
            DbFile reorganizedMemoInfo = null;
            DBFMemo reorganizedMemo = null;
            int memoFields[] = null;
            // The memo columns are listed once, so that each kept record can have its memo blocks
            // copied.
            if (this.memoFile != null)
            {
                reorganizedMemoInfo = this.memoFile.createTempMemo(this.lockType, timeout);
                reorganizedMemo = new DBFMemo(this.fileType, reorganizedMemoInfo, this.memoFile.getMemoType(), this.accessMode, this.lockType, timeout);
                memoFields = new int[this.columns.length];
                int fieldCount = 0;
                for (int fieldIndex = 0; fieldIndex < this.columns.length; fieldIndex++)
                {
                    if (this.columns[fieldIndex].enabled)
                    {
                        memoFields[fieldCount] = fieldIndex;
                        fieldCount++;
                    }
                }

                if (memoFields.length != fieldCount)
                {
                    memoFields = IntList.copyOfPrefix(memoFields, fieldCount);
                }
            }
            int iterations = 0;
            int reccount = getRECCOUNT(true);
            for (int row = 1; row <= reccount; row += step)
            {
                // Near the end of the data the count is re-read, so records appended in the
                // meantime are copied too.
                if (row + step > reccount)
                {
                    reccount = getRECCOUNT(true);
                }
                int bytesRead = go(row, buffer, 0, buffer.length, 0);
                int rowCount = 0;
                int idx = 0;
                int col = 0;
                int pos = 0;
                // compact the block in place, skipping deleted records
                while (col < bytesRead)
                {
                    // Live records slide down over deleted ones, and idx ends as the byte length
                    // of the kept records; three records with the middle one deleted keep two, so
                    // idx is 2*recordSize.
                    if (isDeletedByte(buffer[pos]))
                    {
                        deleted++;
                    }
                    else
                    {
                        ByteUtils.moveBytes(buffer, pos, idx, recordSize);
                        rowCount++;
                        iterations++;
                        idx += recordSize;
                    }
                    col++;
                    pos += recordSize;
                }
                if (memoFields != null)
                {
                    for (col = 0, pos = 0; col < rowCount; col++, pos += recordSize)
                    {
                        for (int fieldIndex = 0; fieldIndex < memoFields.length; fieldIndex++)
                        {
                            // Each kept record's memo pointer is followed into the old memo file,
                            // the block is copied to the new one, and the new block number
                            // replaces the pointer. When readMemo returns null, the pointer is
                            // left as it was.
                            byte memoBuffer[] = memoFile.readMemo(parseNumericField(buffer, pos + columns[memoFields[fieldIndex]].firstValue, columns[memoFields[fieldIndex]].countValue));
                            if (memoBuffer != null)
                            {
                                writeNumericField(reorganizedMemo.writeMemo(columns[memoFields[fieldIndex]].kindChar, memoBuffer), buffer, pos + columns[memoFields[fieldIndex]].firstValue, columns[memoFields[fieldIndex]].countValue, charset);
                            }
                        }

                    }

                }
                reorganizedFile.writeRange(position, buffer, 0, idx);
                position += idx;
            }

            // Ends the data with byte 26 and stores the kept-record count at offset 4; for
            // example, 5 records with 2 deleted store 3 and return 2.
            reorganizedFile.writeByte(position, 26);
            reorganizedFile.writeBytes(4L, ByteUtils.intToBytesLE(iterations));
            reorganizedFile.close();
            reorganizedFile = null;
            // Both files are closed before the original is deleted and the temporary file renamed
            // over it.
            dataFile.close();
            dataFile = null;
            DbFile.delete(this.fileInfo);
            reorganizedFileInfo.renameTo(this.fileInfo);
            reorganizedFileInfo = null;
            if (this.memoFile != null)
            {
                DbFile memoFileInfo = this.memoFile.fileInfo;
                this.memoFile.close();
                this.memoFile = null;
                reorganizedMemo.close();
                reorganizedMemo = null;
                DbFile.delete(memoFileInfo);
                reorganizedMemoInfo.renameTo(memoFileInfo);
                reorganizedMemoInfo = null;
            }
            // Re-reading the header reopens the data and memo files and rebuilds the columns for
            // the new file.
            readHeader(timeout);
            if (this.index != null)
            {
                int indexes[] = new int[index.indexFiles.length];
                for (int indexFileCount = 0; indexFileCount < indexes.length; indexFileCount++)
                {
                    indexes[indexFileCount] = indexFileCount;
                }

                // The offsets of kept records change, so every index file is rewritten and then
                // rebuilt from the data.
                index.writeIndexes(tag, indexes, this.lockType, charset);
                reindex(this.index.indexFiles, this.lockType, timeout);
                return deleted;
            }
            else
            {
                return deleted;
            }
        }
        catch (SQLException sqlerror)
        {
            throw closeOnError(sqlerror);
        }
    }

    /**
     * Writes values into recordContent and appends it as record recordCount+1, using the in-memory
     * count, with byte 26 after it. When indexes are open, currentRow points at the new record
     * while keys are inserted, because index expressions bound to currentRow read their values
     * from it; it is restored afterwards. An index failure removes the inserted keys and drops or
     * marks the record, as in appendRecord.
     */
    protected synchronized void decodeRecord(byte recordContent[], int indexes[], Object values[], int timeout, String tag)
        throws SQLException
    {
        if (this.tableLock == null)
        {
            throw new SQLException(new StringBuffer("Failed to access table ").append(this.tableName).append(" for it has been closed.").toString(), "System errors", 393216);
        }
        try
        {
            for (int index = 0; index < indexes.length; index++)
            {
                // Each value is first resolved with ValueOperations.getValueAt, passing timeout
                // and tag.
                writeColumn(recordContent, indexes[index], ValueOperations.getValueAt(values[index], timeout, tag), tag);
            }

            this.recordCount++;
            this.dataFile.writeBytesAndByte(recordOffset(this.recordCount), recordContent, (byte) 26);
            if (this.index != null)
            {
                int oldRecordCount = this.currentRow.RECNO;
                byte oldRecordContent[] = this.currentRow.row;
                this.currentRow.RECNO = this.recordCount;
                this.currentRow.row = recordContent;
                int i = 0;
                try
                {
                    for (; i < this.pendingHeaders.size(); i++)
                    {
                        this.index.insert((Header)this.pendingHeaders.get(i), this.currentRow.RECNO, tag);
                    }

                }
                catch (SQLException sqlerror)
                {
                    SQLException first = sqlerror;
                    SQLException last = sqlerror;
                    for (int i2 = 0; i2 < i; i2++)
                    {
                        try
                        {
                            this.index.addEntry((Header)this.pendingHeaders.get(i2), this.currentRow.RECNO, tag);
                        }
                        catch (SQLException sqlerror3)
                        {
                            last.setNextException(sqlerror3);
                            last = sqlerror3;
                        }
                    }

                    if (this.currentRow.RECNO == getRECCOUNT(true))
                    {
                        setRecordCount(this.currentRow.RECNO - 1, true);
                    }
                    else
                    {
                        this.dataFile.writeByte(recordOffset(this.currentRow.RECNO), 42);
                    }
                    SQLException error = new SQLException(new StringBuffer("Failed to insert Record ").append(this.currentRow.RECNO).append(" because of duplicate key or corrupted index file. For more information, please use SQLException.getNextException().").toString(), "Integrity constraint violation", 143360);
                    error.setNextException(first);
                    throw closeOnError(error);
                }
                finally
                {
                    this.currentRow.RECNO = oldRecordCount;
                    this.currentRow.row = oldRecordContent;
                }

            }
        }
        catch (SQLException sqlerror1)
        {
            SQLException root = new SQLException("Failed to insert a new record! For more information, please use SQLException.getNextException().", "System errors", 393216);
            root.setNextException(sqlerror1);
            throw closeOnError(root);
        }
    }

    /**
     * Rebuilds indexFiles from the data. The open index is released and tagIndex reset. Every live
     * record is read in turn into currentRow, and its key is inserted under every header of every
     * file. The set is then released, and the index is reopened through ensureIndex.
     */
    protected void reindex(DbFile indexFiles[], int lockType, int timeout)
        throws SQLException
    {
        if (this.tableLock == null)
        {
            throw new SQLException(new StringBuffer("Failed to access table ").append(this.tableName).append(" for it has been closed.").toString(), "System errors", 393216);
        }
        this.structureHash = -19720829;
        try
        {
            if (this.index != null)
            {
                this.index.release();
                this.index = null;
                this.tagIndex.clear();
                this.tagIndex.put("RECNO()", -1);
            }
            DBFIndex indexFileSet = new DBFIndex(this, (ObjectList)null, (IntHashMap)null, indexFiles, 0, lockType, timeout, this.charset);
            int offset = headerSize;
            int reccount = getRECCOUNT(true);
            for (currentRow.RECNO = 1; currentRow.RECNO <= reccount; currentRow.RECNO++)
            {
                // The count is re-read at the last record, so records appended during the scan are
                // included.
                if (currentRow.RECNO + 1 > reccount)
                {
                    reccount = getRECCOUNT(true);
                }
                int readlength = dataFile.readAt(offset, currentRow.row);
                // A short read means the file ends early; the count is cut to the records actually
                // read and the header is written.
                if (readlength < currentRow.row.length)
                {
                    setRecordCount(currentRow.RECNO - 1, true);
                    break;
                }
                if (!isDeletedByte(currentRow.row[0]))
                {
                    for (int indexFileCount = 0; indexFileCount < indexFileSet.headers.length; indexFileCount++)
                    {
                        for (int i = 0; i < indexFileSet.headers[indexFileCount].length; i++)
                        {
                            indexFileSet.insert(indexFileSet.headers[indexFileCount][i], currentRow.RECNO, charset);
                        }

                    }

                }
                offset += currentRow.row.length;
            }

            indexFileSet.release();
            ensureIndex(true, timeout);
        }
        catch (SQLException sqlerror)
        {
            throw closeOnError(sqlerror);
        }
    }

    /**
     * Drops this holder from the lock, passing watchdogSeconds. With delay below 1 and isHeld
     * true, the table closes at once. Otherwise a delayed close job is set to delay and submitted
     * to the shared scheduler, unless that job is already running.
     */
    public synchronized void release(int watchdogSeconds, int delay)
        throws SQLException
    {
        if (this.tableLock != null)
        {
            this.tableLock.release(watchdogSeconds);
            if (delay < 1)
            {
                boolean shouldClose = false;
                synchronized (tableRegistry)
                {
                    if (tableLock.isHeld())
                    {
                        // Setting the marker before closing makes openTable wait instead of
                        // returning this instance while it closes.
                        tableRegistry.put(registryKey, "Sham sharetable");
                        shouldClose = true;
                    }
                }
                if (shouldClose)
                {
                    releaseTable();
                }
            }
            else
            {
                // The scheduler is created once, with the delay of the first delayed release.
                if (DBFShareTable.releaseScheduler == null)
                {
                    DBFShareTable.releaseScheduler = new IdleMonitorThread(delay);
                }
                if (this.pendingRelease == null)
                {
                    this.pendingRelease = new DelayedTransactionThread(this, 1);
                }
                this.pendingRelease.setDelay(delay);
                if (!this.pendingRelease.isRunning())
                {
                    DBFShareTable.releaseScheduler.submit(this.pendingRelease);
                }
            }
        }
    }

    /**
     * Releases the whole table after an error, chains any release failure onto error, and returns
     * error for the caller to throw.
     */
    private SQLException closeOnError(SQLException error)
    {
        try
        {
            releaseTable();
        }
        catch (SQLException exception)
        {
            error.setNextException(exception);
        }
        return error;
    }

    /**
     * Returns the record numbers that match a comparison of an index tag with a value. For
     * "RECNO()", a numeric value gives a range over 1 to recordCount by the operator, and a
     * non-numeric value gives an empty list. A tag at position 0 or more searches that header's
     * index node with the value encoded as its key. Any other result gives null.
     */
    public IntSequence retrieveListableRows(BinaryExpression expression, String charset)
        throws SQLException
    {
        if (this.tableLock == null)
        {
            throw new SQLException(new StringBuffer("Failed to access table ").append(this.tableName).append(" for it has been closed.").toString(), "System errors", 393216);
        }
        Object declaration = ValueOperations.getValueAt(expression.right, 602, charset);
        int index = this.tagIndex.get(expression.left);
        if (index == -1)
        {
            if (declaration instanceof Number)
            {
                return IntScopeList.computeScope(1, recordCount, expression.operator, ((Number)declaration).intValue());
            }
            else
            {
                return new IntList(0);
            }
        }
        if (index >= 0)
        {
            Header header = (Header)indexArray[index];
            return header.node.collectMatches(expression.operator, header.node.encodeKey(declaration, charset));
        }
        else
        {
            return (IntSequence)null;
        }
    }

    /**
     * Writes a memo block number. At width 10 it is decimal text right-aligned with spaces, so 42
     * becomes eight spaces followed by "42". At other widths the first size bytes of the
     * little-endian int are copied.
     */
    private final static void writeNumericField(int value, byte buffer[], int position, int size, String format)
        throws SQLException
    {
        switch (size)
        {
            case 10: // '\n'
                byte encoding[] = TextUtil.encodeString(String.valueOf(value), format);
                int index = 0;
                do
                {
                    if (index >= 10 - encoding.length)
                    {
                        break;
                    }
                    buffer[position] = 32;
                    index++;
                    position++;
                }
                while (true);
                for (int value2 = 0; value2 < encoding.length;)
                {
                    buffer[position] = encoding[value2];
                    value2++;
                    position++;
                }

                break;

            default:
                System.arraycopy(ByteUtils.intToBytesLE(value), 0, buffer, position, size);
                break;
        }
    }

    /**
     * Encodes value by the field's type character and copies it into the field slot. A null value
     * writes the type's blank, and types that have no blank throw. Byte arrays are copied as
     * given. Shorter encodings are padded with spaces; longer ones are cut to the field width.
     */
    private final static void writeValue(byte buffer[], int records, DBFColumnInfo field, Object value, String charset)
        throws SQLException
    {
        byte fieldBuffer[] = null;
        if (value == null)
        {
            if (!clearColumnField(buffer, records, field))
            {
                throw new SQLException(new StringBuffer("You can't use ").append(value == null ? "null" : value.getClass().getName()).append(" for ").append(TextUtil.decodeBytes(field.bytes, charset)).append(".").toString(), "Data exception", 139264);
            }
            else
            {
                return;
            }
        }
        if (value instanceof byte[])
        {
            fieldBuffer = (byte[])value;
        }
        else
        {
            switch (field.kindChar)
            {
                case 73: // 'I'
                    fieldBuffer = ByteUtils.intToBytesLE(ValueOperations.toInt(value));
                    break;

                case 70: // 'F'
                case 78: // 'N'
                    // 'F' and 'N' values are formatted to the field width and decimals; a value
                    // that does not fit gives null and an overflow error.
                    fieldBuffer = ByteUtils.formatDecimal(ValueOperations.toBigDecimalScaled(value, field.thirdValue), field.countValue, field.thirdValue);
                    if (fieldBuffer == null)
                    {
                        throw new SQLException(new StringBuffer("Overflow Error: Can't set ").append(TextUtil.decodeBytes(field.bytes, charset)).append(" with ").append(value).append("!").toString(), "Data exception", 139264);
                    }
                    break;

                case 66: // 'B'
                    fieldBuffer = ByteUtils.longToBytesLE(Double.doubleToLongBits(ValueOperations.toDouble(value)));
                    break;

                case 67: // 'C'
                    try
                    {
                        fieldBuffer = ValueOperations.toBytes(value, charset);
                    }
                    catch (SQLException sqlerror)
                    {
                        throw new SQLException(new StringBuffer("Types.CHAR can't accept ").append(value.getClass().getName()).append(": ").append(value).append(" as value.").toString(), "Data exception", 139264);
                    }
                    break;

                case 68: // 'D'
                    fieldBuffer = DateUtil.toDateBytes(ValueOperations.toDate(value));
                    break;

                case 84: // 'T'
                    fieldBuffer = DateUtil.toBinaryTimestamp(ValueOperations.toTimestamp(value));
                    break;

                case 76: // 'L'
                    // Logical fields store 'T' (84) or 'F' (70).
                    fieldBuffer = (new byte[1]);
                    if (ValueOperations.toBoolean(value))
                    {
                        fieldBuffer[0] = 84;
                    }
                    else
                    {
                        fieldBuffer[0] = 70;
                    }
                    break;

                case 89: // 'Y'
                    if (value instanceof Money)
                    {
                        fieldBuffer = ByteUtils.longToBytesLE(((Money)value).getValue());
                    }
                    else
                    {
                        // Non-Money values are multiplied by 10000 and truncated, so 1.23456 is
                        // stored as 12345.
                        fieldBuffer = ByteUtils.longToBytesLE((long)(ValueOperations.toDouble(value) * 10000D));
                    }
                    break;

                default:
                    throw new SQLException(new StringBuffer("Error: column ").append(ByteUtils.toStringValue(field.bytes, charset)).append(" can't accept ").append(value).append(" as value because it has an unkown type '").append(field.kindChar).append("'.").toString(), "Data exception", 139264);
            }
        }
        int copyPosition = records + field.firstValue;
        if (fieldBuffer.length < field.countValue)
        {
            System.arraycopy(fieldBuffer, 0, buffer, copyPosition, fieldBuffer.length);
            for (int i = fieldBuffer.length; i < field.countValue; i++)
            {
                buffer[copyPosition + i] = 32;
            }

        }
        else
        {
            System.arraycopy(fieldBuffer, 0, buffer, copyPosition, field.countValue);
        }
    }

    /**
     * Writes a blank value of the given type: spaces for C, D, F, L and N, and zeros for B, I, T
     * and Y. Memo pointers M, G and P get spaces at width 10 and zeros at other widths. Returns
     * false for unknown types, so the caller can reject a null.
     */
    private final static boolean clearFieldByType(byte buffer[], int offset, int length, char type)
    {
        switch (type)
        {
            case 67: // 'C'
            case 68: // 'D'
            case 70: // 'F'
            case 76: // 'L'
            case 78: // 'N'
                for (int i = offset; i < offset + length; i++)
                {
                    buffer[i] = 32;
                }

                break;

            case 77: // 'M'
            case 71: // 'G'
            case 80: // 'P'
                if (length == 10)
                {
                    for (int i = offset; i < offset + length; i++)
                    {
                        buffer[i] = 32;
                    }

                    break;
                }
                // other widths are cleared with zeros
            case 66: // 'B'
            case 73: // 'I'
            case 84: // 'T'
            case 89: // 'Y'
                for (int i = offset; i < offset + length; i++)
                {
                    buffer[i] = 0;
                }

                break;

            default:
                return false;
        }
        return true;
    }

    private final static boolean clearColumnField(byte buffer[], int records, DBFColumnInfo column)
    {
        return clearFieldByType(buffer, records + column.firstValue, column.countValue, column.kindChar);
    }

    /**
     * Deletes (decreasePattern true) or recalls a record; a record already in the requested state
     * returns false. Otherwise its keys are removed from each registered index on delete, or added
     * back on recall, with partial changes undone on failure. The flag byte is then set to '*' or
     * a space and written. Errors close the table.
     */
    protected synchronized boolean tryLock(int recordNumber, boolean decreasePattern, String tag)
        throws SQLException
    {
        if (this.tableLock == null)
        {
            throw new SQLException(new StringBuffer("Failed to access table ").append(this.tableName).append(" for it has been closed.").toString(), "System errors", 393216);
        }
        try
        {
            this.dataFile.readAt(recordOffset(recordNumber), this.currentRow.row);
            // Reading the record into currentRow also supplies the key values the index calls use.
            if (isDeletedByte(this.currentRow.row[0]) == decreasePattern)
            {
                return false;
            }

            this.currentRow.RECNO = recordNumber;
            int count = 0;
            try
            {
                for (count = 0; count < this.pendingHeaders.size(); count++)
                {
                    if (decreasePattern)
                    {
                        this.index.addEntry((Header)this.pendingHeaders.get(count), recordNumber, tag);
                    }
                    else
                    {
                        this.index.insert((Header)this.pendingHeaders.get(count), recordNumber, tag);
                    }
                }

            }
            catch (SQLException sqlerror)
            {
                SQLException first = sqlerror;
                SQLException last = sqlerror;
                for (int index = 0; index < count; index++)
                {
                    try
                    {
                        if (decreasePattern)
                        {
                            this.index.insert((Header)this.pendingHeaders.get(index), recordNumber, tag);
                        }
                        else
                        {
                            this.index.addEntry((Header)this.pendingHeaders.get(index), recordNumber, tag);
                        }
                    }
                    catch (SQLException sqlerror2)
                    {
                        last.setNextException(sqlerror2);
                        last = sqlerror2;
                    }
                }

                SQLException error = new SQLException(new StringBuffer("Failed to ").append(decreasePattern ? "delete" : "recall").append(" Record ").append(recordNumber).append(" because of corrupted index files. For more information, please use SQLException.getNextException().").toString(), "Integrity constraint violation", 143360);
                error.setNextException(first);
                throw error;
            }
            this.currentRow.row[0] = decreasePattern ? (byte) '*' : (byte) ' ';
            this.dataFile.writeRange(recordOffset(recordNumber), this.currentRow.row, 0, 1);
            return true;
        }
        catch (SQLException sqlerror1)
        {
            SQLException error = new SQLException(new StringBuffer("Failed to ").append(decreasePattern ? "delete" : "recall").append(" Record ").append(recordNumber).append("! For more information, please use SQLException.getNextException().").toString(), "System errors", 393216);
            error.setNextException(sqlerror1);
            throw closeOnError(error);
        }
    }

    /**
     * Registers an index header. It joins pendingHeaders and, going by its key expression and the
     * optional queryNode, is filed under every column slot they reference. If any part is bound to
     * the row, it also goes in the FCOUNT() slot.
     */
    protected void addIndexEntry(String query, Header header, Object secondaryQuery, Object queryNode)
        throws SQLException
    {
        if (this.tableLock == null)
        {
            throw new SQLException(new StringBuffer("Failed to access table ").append(this.tableName).append(" for it has been closed.").toString(), "System errors", 393216);
        }
        pendingHeaders.append(header);
        TableMetaData tableMeta = new TableMetaData(getTableName());
        boolean regular = applyIndexNode(secondaryQuery, this, tableMeta, query, header, secondaryQuery, queryNode);
        if (queryNode != null)
        {
            regular |= applyIndexNode(queryNode, this, tableMeta, query, header, secondaryQuery, queryNode);
        }
        if (regular)
        {
            addHeader(FCOUNT(), header);
        }
    }

    /**
     * Updates the cached count; with reallyClose true, it is also written to the file header
     * through closeTable.
     */
    private void setRecordCount(int reccount, boolean reallyClose)
        throws SQLException
    {
        this.recordCount = reccount;
        if (reallyClose)
        {
            closeTable();
        }
    }

    /**
     * Removes a key only while it still holds the marker string; returns false when a real table,
     * or nothing, is registered there.
     */
    protected final static boolean unclaimName(String registryKey)
    {
        synchronized (tableRegistry)
        {
            boolean removed = !"Sham sharetable".equals(tableRegistry.get(registryKey));
            if (removed)
            {
                return false;
            }
            tableRegistry.remove(registryKey);
        }
        return true;
    }

    /**
     * Memo-type columns store their bytes in the memo file and keep the block number in the
     * record; other columns are encoded in place. Both write relative to the start of buffer.
     */
    private void writeColumn(byte buffer[], int column, Object value, String tag)
        throws SQLException
    {
        if (columns[column].enabled)
        {
            writeMemoField(buffer, memoFile, columns[column], encodeValue(value, columns[column].bytes, columns[column].kindChar, tag), tag);
        }
        else
        {
            writeValue(buffer, 0, columns[column], value, tag);
        }
    }

    /**
     * A null value clears the pointer (spaces at width 10, zeros otherwise), matching
     * clearFieldByType. Otherwise the bytes are written to the memo, and the returned block number
     * is written into the field.
     */
    private static void writeMemoField(byte buffer[], DBFMemo memoFile, DBFColumnInfo column, byte fieldBuffer[], String tag)
        throws SQLException
    {
        if (fieldBuffer == null)
        {
            switch (column.countValue)
            {
                case 10: // '\n'
                    for (int i = 0; i < 10; i++)
                    {
                        buffer[column.firstValue + i] = 32;
                    }

                    break;

                default:
                    for (int i = 0; i < column.countValue; i++)
                    {
                        buffer[column.firstValue + i] = 0;
                    }

                    break;
            }
        }
        else
        {
            writeNumericField(memoFile.writeMemo(column.kindChar, fieldBuffer), buffer, column.firstValue, column.countValue, tag);
        }
    }

    /**
     * Updates fields of a record. With reread true, the record is first recalled, and an empty
     * values array returns that result. The affected index headers are the row-bound ones plus
     * those of each changed column. Their old keys are removed, the new record image is written,
     * and the new keys are inserted. Any failure restores the old image and old keys, then throws.
     */
    protected synchronized boolean updateRows(int[] fields, Object[] values, boolean reread, int recordNumber, int timeout, String tag)
        throws SQLException
    {
        if (reread)
        {
            boolean read = tryLock(recordNumber, false, tag);
            if (values.length == 0)
            {
                return read;
            }
        }
        if (this.tableLock == null)
        {
            throw new SQLException(new StringBuffer("Failed to access table ").append(this.tableName).append(" for it has been closed.").toString(), "System errors", 393216);
        }
        this.dataFile.readAt(recordOffset(recordNumber), this.currentRow.row);
        this.currentRow.RECNO = recordNumber;
        // snapshoot and the swaps below alternate currentRow between the old and the edited image.
        // After the finally swap it holds the old image for key removal, the next swap brings back
        // the edited image for writing, and the rollback swap returns the old one.
        this.currentRow.snapshoot();
        int index = 0;
        try
        {
            for (; index < fields.length; index++)
            {
                writeColumn(this.currentRow.row, fields[index], values[index], tag);
            }

        }
        finally
        {
            this.currentRow.swap();
        }
        ObjectList headers = getAllIndexHeaders();
        for (index = 0; index < fields.length; index++)
        {
            mergeHeaders(fields[index], headers);
        }

        index = 0;
        try
        {
            // Removing the old keys first means a failure here leaves the data untouched; the
            // removed keys are reinserted before the error is thrown.
            for (; index < headers.size(); index++)
            {
                this.index.addEntry((Header)headers.get(index), recordNumber, tag);
            }

        }
        catch (SQLException sqlerror)
        {
            SQLException first = sqlerror;
            SQLException last = sqlerror;
            for (int i = 0; i < index; i++)
            {
                try
                {
                    this.index.insert((Header)headers.get(i), recordNumber, tag);
                }
                catch (SQLException sqlerror2)
                {
                    last.setNextException(sqlerror2);
                    last = sqlerror2;
                }
            }

            SQLException wrapper = new SQLException(new StringBuffer("Failed to update Record ").append(recordNumber).append(" because of corrupted index file. For more information, please use SQLException.getNextException().").toString(), "Integrity constraint violation", 143360);
            wrapper.setNextException(first);
            throw wrapper;
        }
        SQLException rootException = null;
        SQLException lastSQLException = null;
        try
        {
            this.currentRow.swap();
            // Same offset as recordOffset(recordNumber).
            this.dataFile.writeRange(headerSize + (recordNumber - 1) * recordSize, currentRow.row, 0, recordSize);
            index = 0;
            try
            {
                for (; index < headers.size(); index++)
                {
                    this.index.insert((Header)headers.get(index), recordNumber, tag);
                }

            }
            catch (SQLException sqlerror1)
            {
                rootException = sqlerror1;
                lastSQLException = sqlerror1;
                for (int i = 0; i < index; i++)
                {
                    try
                    {
                        this.index.addEntry((Header)headers.get(i), recordNumber, tag);
                    }
                    catch (SQLException sqlerror3)
                    {
                        lastSQLException.setNextException(sqlerror3);
                        lastSQLException = sqlerror3;
                    }
                }

            }
        }
        catch (SQLException sqlerror2)
        {
            rootException = sqlerror2;
            lastSQLException = rootException;
        }
        if (rootException == null)
        {
            return true;
        }
        // restore the previous record image and its index entries
        try
        {
            // Rollback: the old image is written back, and the old keys are reinserted for every
            // header, with insert errors chained on.
            this.currentRow.swap();
            this.dataFile.writeRange(headerSize + (recordNumber - 1) * recordSize, currentRow.row, 0, recordSize);
            index = 0;
        }
        catch (SQLException sqlerror3)
        {
            // If even the old image cannot be written back, the table is closed.
            SQLException wrapper = new SQLException("Serious Error: Not only failed to update data, but aslo failed to roll back the primary data.  For more information, please use SQLException.getNextException().", "System errors", 393216);
            rootException.setNextException(sqlerror3);
            wrapper.setNextException(rootException);
            throw closeOnError(wrapper);
        }
        for (; index < headers.size(); index++)
        {
            try
            {
                this.index.insert((Header)headers.get(index), recordNumber, tag);
            }
            catch (SQLException sqlerror3)
            {
                lastSQLException.setNextException(sqlerror3);
                lastSQLException = sqlerror3;
            }
        }

        SQLException error;
        if (index >= headers.size())
        {
            error = new SQLException(new StringBuffer("Failed to update Record ").append(recordNumber).append(", and rolled back the primary data. For more information, please use SQLException.getNextException().").toString(), "Integrity constraint violation", 143360);
        }
        else
        {
            error = new SQLException(new StringBuffer("Failed to update Record ").append(recordNumber).append(", and rolled back the primary data, but its index files are maybe outdated or corrupted. For more information, please use SQLException.getNextException().").toString(), "Integrity constraint violation", 143360);
        }
        error.setNextException(rootException);
        throw error;
    }

    /**
     * Switches the data file to newMode when the mode differs and changeMode reports success, then
     * passes the new mode to the memo file and the index. A failure closes the table.
     */
    public synchronized void upgradeAccessMode(int newMode)
        throws SQLException
    {
        if (this.tableLock == null)
        {
            throw new SQLException(new StringBuffer("Failed to access table ").append(this.tableName).append(" for it has been closed.").toString(), "System errors", 393216);
        }
        try
        {
            if (this.accessMode != newMode && dataFile.changeMode(newMode))
            {
                this.accessMode = newMode;
                if (this.memoFile != null)
                {
                    this.memoFile.truncate(this.accessMode);
                }
                if (this.index != null)
                {
                    this.index.setLockState(this.accessMode);
                }
            }
        }
        catch (SQLException sqlerror)
        {
            SQLException wrapper = new SQLException(new StringBuffer("Failed to upgrade the access mode of ").append(this.tableName).append(" table from \"r\" to \"rw\"").toString());
            wrapper.setNextException(sqlerror);
            throw closeOnError(wrapper);
        }
    }

    /**
     * Writes the cached record count at header offset 4 and saves the 32-byte header, converting
     * it to stored form and back so headerBuffer stays readable.
     */
    protected void closeTable()
        throws SQLException
    {
        ByteUtils.writeIntLE(recordCount, headerBuffer, 4, 4);
        clearHeaderPadStrict(this.headerPadFlag, this.headerBuffer);
        this.dataFile.writeBytes(0L, headerBuffer);
        clearHeaderPad(this.headerPadFlag, this.headerBuffer);
    }

    /**
     * Empties the table. The count is set to 0 in the header, byte 26 is written at the end of the
     * header, and the file is cut to headerSize+1 bytes. The memo file is reset and all index
     * files are rewritten. Returns the old count, so a table with 120 records returns 120.
     */
    protected int findColumnIndex(String IndexTag, String tag)
        throws SQLException
    {
        if (this.tableLock == null)
        {
            throw new SQLException(new StringBuffer("Failed to access table ").append(this.tableName).append(" for it has been closed.").toString(), "System errors", 393216);
        }
        try
        {
            int oldRecordCount = getRECCOUNT(false);
            setRecordCount(0, true);
            this.dataFile.writeByte(headerSize, 26);
            this.dataFile.setLength(headerSize + 1);
            if (this.memoFile != null)
            {
                this.memoFile.initMemoFile();
            }
            if (this.index != null)
            {
                int indexes[] = new int[this.index.indexFiles.length];
                for (int i = 0; i < indexes.length; i++)
                {
                    indexes[i] = i;
                }

                this.index.writeIndexes(IndexTag, indexes, this.lockType, tag);
            }
            return oldRecordCount;
        }
        catch (SQLException sqlerror)
        {
            throw closeOnError(sqlerror);
        }
    }

}
