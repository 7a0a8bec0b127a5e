/*
 * Implements a table whose rows are fixed-length byte records stored after a leading region of
 * tableInfo.rowCount bytes in a data file, with long values of streamed columns kept in a separate
 * LobStore. Tables come from the shared EntryCache through openTable, and load runs initialize to
 * open the files, build the blank row template headerBytes and the column name maps. Row changes
 * are either written straight to the file under a table lock and a per-record range lock, or, for
 * isolation levels 2, 4 and 8 before commit, staged in the session and later applied by
 * updateRecord or undone by setRecordLock. A deleted row is overwritten with the blank template,
 * so pack copies the non-blank rows into temporary files, swaps them in and rebuilds the indexes.
 * loadIndexes fills rowBuffer and the scratch name table that the index lookups use, and reindex
 * rebuilds index trees from sorted key entries.
 */
package com.valsalia.sql.xml;

import com.valsalia.sql.AbstractCommand;
import com.valsalia.sql.StatementSupport;
import com.valsalia.sql.IndexFile;
import com.valsalia.sql.ScrollableResult;
import com.valsalia.sql.TypedKey;
import com.valsalia.sql.Table;
import com.valsalia.codec.BytesCodec;
import com.valsalia.base.IntIntMap;
import com.valsalia.concurrent.AbstractDataFile;
import com.valsalia.concurrent.AbstractFile;
import com.valsalia.concurrent.EntryCache;
import com.valsalia.concurrent.FileFactory;
import com.valsalia.concurrent.FileOptions;
import com.valsalia.concurrent.LobStore;
import com.valsalia.concurrent.LockHandle;
import com.valsalia.expression.Evaluator;
import com.valsalia.expression.SortedFileBuilder;
import com.valsalia.global.ArrayUtil;
import com.valsalia.global.BitmapSet;
import com.valsalia.global.IntHashTable;
import com.valsalia.global.BatchResult;
import com.valsalia.global.CharUtil;
import com.valsalia.global.ObjectHashTable;
import com.valsalia.global.ObjectList;
import com.valsalia.global.ProtocolConstants;
import com.valsalia.global.IntCallback;
import com.valsalia.global.SQLState;
import com.valsalia.global.ValueConverter;
import com.valsalia.sql.AbstractTable;
import com.valsalia.sql.BitmapCursor;
import com.valsalia.sql.BaseRecord;
import com.valsalia.sql.Database;
import com.valsalia.sql.Column;
import com.valsalia.sql.QueryClause;
import com.valsalia.sql.BitIndex;
import com.valsalia.sql.Lockable;
import com.valsalia.sql.ChangeRecordList;
import com.valsalia.sql.AbstractRowSet;
import com.valsalia.sql.Cell;
import com.valsalia.sql.ByteBlock;
import com.valsalia.sql.TableCursor;
import com.valsalia.sql.RecordList;
import com.valsalia.sql.common.BaseValue;
import com.valsalia.sql.common.ColumnMeta;

import java.io.Serializable;
import java.sql.SQLException;
import java.sql.SQLWarning;

class XmlTable extends AbstractTable
{
    /**
     * Pool shared by every table of this class; openTable fetches or creates tables in it by key,
     * and flushPool empties it.
     */
    private static transient EntryCache sharedPool = new EntryCache(new CursorFactory());
    /**
     * The open record file, replaced by a CsvTable or IndexedRecordFile wrapper in some layouts;
     * it is null before initialize and after closeFiles or pack releases it, and openFile refuses
     * access while it is null.
     */
    private AbstractDataFile dataFile = null;
    private TableInfo tableInfo = null;
    private TableCursor rowHelper = null;
    /**
     * One-record scratch buffers sized to tableInfo.byteLength; insertRecords, searchIndex,
     * seekRecord and loadRecord callers use them directly only at isolation level 0 and allocate
     * fresh arrays at other levels.
     */
    private byte[] previousRecord, recordBuffer;
    /**
     * Positions of the columns whose value object is the same reference as their data array,
     * collected in initialize; it stays null when there are none, and writeIndexedColumns then
     * does nothing.
     */
    private int[] lobColumnIndexes = null;
    /**
     * One-shot per-column flags: writeIndexedColumns leaves a flagged column alone for one call
     * and clears its flag.
     */
    private boolean[] skipFlags = null;
    /**
     * Maps a column name to that column's radix value; filled in initialize and set back to null
     * by releaseCache.
     */
    private volatile IntHashTable columnMap = null;
    /**
     * Maps a storage column position to its position among the visible columns, leaving out any
     * _StuffedColumn.
     */
    private IntIntMap columnIndexMap = null;
    /**
     * Cached row count; readRecords(true, ...) recomputes it from the file length, and scanRecords
     * lowers it when a read finds no rows.
     */
    private int recordCount = 0;
    /**
     * load moves the state from 1 through 2 to 3, and closeFiles sets 4 while closing and then 1,
     * so a later load calls initialize again.
     */
    private int loadState = 1; // 1: idle, 2: loading, 3: loaded, 4: releasing
	/**
	 * Store for long values of streamed columns; null when the table has neither header nor
	 * footer, and closed and nulled by closeFiles and pack.
	 */
	private LobStore lobFile = null;
    
    protected EntryCache getManager() {return sharedPool;}
    protected static EntryCache sharedPool() {return sharedPool;}

    /**
     * Flush all opened tables from pool.
     */
    protected static final void flushPool() {sharedPool.clearAll();}

    /**
     * Looks the table up in the pool or creates it; the pool's result decides the outcome: an
     * XmlTable or CsvTable is returned, null means no table structure is known, and any other
     * object is reported as a timeout of fo.timeout milliseconds.
     */
    protected static final Object openTable(int recordID, AbstractFile path,
            CharsetDescriptor cd, XmlDatabase parentDatabase, int mode, FileOptions fo) throws SQLException
    { 
    	// truncate builds the same key to check parentDatabase.indexManager before opening the
    	// table.
    	String key = buildKey(path, recordID);
    	Object object = sharedPool.getOrCreate(key, recordID, new Object[]{path, cd, parentDatabase}, mode, fo);
    	if (object instanceof XmlTable)return (XmlTable)object;
        else if(object instanceof CsvTable)return (CsvTable)object;
    	else if (object==null)
    	{
    		throw SQLState.SQLException("The table structure of XML Table " + path  + " is unknown. " +
    				"Please use CREATE TABLE to define a table structure once.", 212992);	
    	}
		else
		{
			throw SQLState.SQLException("Timeout Interrupted Exception: beyond " + 
    				fo.timeout
    			+" msecs to open a table of " + path.getBaseName() + ".", 721152);				
		}	
    }

    /**
     * The super call runs first, then the files are closed; the finally block clears tableFile,
     * columnMap and scratch even when either step throws.
     */
    public void releaseCache() throws SQLException
    {
        try
        {
            super.releaseCache();
            closeFiles();
        }
        finally
        {
            tableFile = null; 
            columnMap = null;
            scratch = null;
        }
    }

    /**
     * Synchronized like load, so closing cannot interleave with a load on the same table.
     */
    private synchronized void closeFiles() throws SQLException
    {
    	try{
    		// 先设置卸载状态（重要！），然后关闭所有文件
	    	loadState = 4;
	        // dataFile is nulled in finally, so the reference is dropped even when release throws.
	        if(dataFile!=null)
	        {
	        	try
	        	{dataFile.release();}
	        	finally
	            {dataFile = null;}
	        }
	        if(lobFile!=null)
	        {
	        	try
	        	{
                    // The file handle is taken before close, because lobFile is nulled afterwards
                    // and the handle is needed for the delete.
                    AbstractFile src=lobFile.getFile();
                    lobFile.close();
	        		if (tableInfo!=null)
                    {
                        // The store is deleted when the table has an owner, the case where
                        // initialize gave it a temporary store, or when a footer table's store has
                        // the VLL extension; a store in a LOB sibling file of another table is
                        // kept.
                        if(hasLobColumns() || (tableInfo.hasFooter && "VLL".equals(src.getExtension())))
                            src.delete();
                    }
                }
	        	catch(Exception ignored){}
	        	finally {lobFile=null;}
	        }
            closeResources();
    	}
    	finally
    	{loadState = 1;}
    }

    /**
     * A non-null tableInfo.owner selects the CsvTable layout in initialize and pack, and changes
     * the blank-row tests in checkFilter and applyBytes.
     */
    protected boolean hasLobColumns() {return tableInfo.owner!=null;}
    /**
     * Writes the columns listed in lobColumnIndexes into the given record, skipping those flagged in skipFlags.
     * @param record The given record to be written.
     * @param offset The record number of the given record.
     */
    private void writeIndexedColumns(byte[] record, int offset, String indexPath) throws SQLException
    {
        if(lobColumnIndexes!=null)
        {
            boolean b;
            synchronized (rowHelper)
            {
                rowHelper.setRow(offset, record, 0);
                for(int i=0; i<lobColumnIndexes.length; i++)
                {
                    int columnIndex = lobColumnIndexes[i];
                    b = skipFlags[columnIndex];
                    if(b)
                    {skipFlags[columnIndex] = false;}// restore it back
                    else
                    {
                        ColumnValue column = tableInfo.columns[columnIndex];
                        int length = column.getLength();
                        ColumnValue.encodeObject(record, column.precision, length, column, 0, indexPath);
                    }
                }
            }
        }
    }

    /**
     * Resolves the name through columnMap and maps a non-negative result through columnIndexMap to
     * the visible position; a negative result, such as a name that columnMap does not hold, is
     * returned unchanged.
     */
    protected int createIndex(AbstractRowSet scope, String name) throws SQLException
    {
        int number = resolveColumnId(name);
        if (number >= 0)
        {
            return columnIndexMap.get(number);
        }
        return number;
    }

    protected BaseRecord buildColumn(AbstractRowSet scope, int index, String encoding) throws SQLException
    {
        // keyOf reverses columnIndexMap, turning the visible index back into a storage column
        // position before the column is built.
        return buildColumnFrom(scope, index, scope, columnIndexMap.keyOf(index), encoding);
    }

    protected int resolveColumnId(String name)
    {
        // columnMap is set up only by initialize, so this lookup needs the table to have been
        // loaded.
        return columnMap.get(name);
    }

    /**
     * An XmlCursor is replaced by its tableName field before the cast to ColumnValue, so callers
     * may pass either the cursor built by buildColumnFrom or the column definition itself.
     */
    protected Object decodeValue(byte[] record, int offset, BaseValue column, int targetType, String encoding) throws SQLException
    {
        if (column instanceof XmlCursor)
        {
            column = ((XmlCursor) column).tableName;
        }
        return readValue(record, offset, (ColumnValue) column, targetType, encoding);
    }

    /**
     * The first byte of a streamed column's slot is a marker: 0 means null, 1 to 19 is the length
     * of a value held inline after it, a negative marker is followed by an 8-byte position and a
     * 3-byte size read from the CsvTable, and 20 or more is followed by a 4-byte id in lobFile;
     * writeLob writes the 0, inline and 20 forms.
     */
    private byte[] readLob(byte[] record, int offset) throws SQLException
    {
        byte length = record[offset];
        byte[] value;
        if (length == 0)
        {
            value = null;
        }
        else if (length < 20 && length > 0)
        {
            // short values are stored inline
            value = ArrayUtil.subArray(record, offset + 1, length);
        }
        else if (length < 0)
        {
            // This branch needs the CsvTable layout, since the position and size are passed to
            // CsvTable.readBytes.
            long position = CharUtil.readLong(record, offset + 1, 8);
            int size = CharUtil.readInt(record, offset + 9, 3);
            value = ((CsvTable) dataFile).readBytes(position, size);
        }
        else
        {
            value = lobFile.read(CharUtil.readInt(record, offset + 1, 4));
        }
        return value;
    }

    private Object readValue(byte[] record, int offset, ColumnValue column, int targetType, String encoding) throws SQLException
    {
        checkOpen();
        // column.precision is the byte offset of the column within the record, so the value's
        // position is the record offset plus that.
        int position = offset + column.precision;
        if (column.streamed)
        {
            byte[] value = readLob(record, position);
            // Type codes -4, -1, 2004 and 2005 get the raw stored bytes; any other streamed type
            // is deserialized, the counterpart of the serialize call toLobBytes makes for type
            // 2000.
            switch (column.getSqlType())
            {
                case -4:
                case -1:
                case 2004:
                case 2005:
                    return value;
                default:
                    return ValueConverter.deserialize(value);
            }
        }
        // Fixed-width columns are decoded in place from the slot of column.getLength() bytes.
        return ColumnValue.toObject(record, position, column.getLength(), column, targetType, encoding);
    }

    /**
     * Only stores the layout; no file is opened until load calls initialize.
     */
    protected XmlTable(String name, AbstractFile file, TableInfo tableInfo, int recordID, int mode, int lock, int cacheSize, int flags) throws SQLException
    {
        super(name, file, recordID, mode, lock, cacheSize, flags);
        this.tableInfo = tableInfo;
    }

    /**
     * From state 1 the caller claims state 2 and runs initialize; if initialize throws, the
     * finally block puts the state back to 1 and the exception propagates; otherwise the loop
     * polls every 20 ms until the state is 3, for example with timeout 100 it throws after the
     * sixth sleep, when waited is 120.
     */
    protected synchronized void load(FileOptions fo) throws SQLException
    {
        checkOpen();
        int waited = 0;
        while (loadState != 3)
        {
            if (loadState == 1)
            {
                loadState = 2;
                try
                {
                    initialize(fo);
                    loadState = 3;
                }
                finally
                {
                    if (loadState == 2)
                    {
                        loadState = 1;
                    }
                }
                // After a successful initialize the state is already 3, so the break only skips
                // the polling code below.
                break;
            }
            try
            {
                Thread.sleep(20L);
                waited += 20;
            }
            catch (InterruptedException e) {}
            if (waited > fo.timeout)
            {
                throw SQLState.SQLException("Timeout Interrupted Exception: beyond " + fo.timeout
                        + " msecs to initialize a table of " + getTableName() + ".", 721152);
            }
        }
    }

    /**
     * Nothing changes unless the mode differs and dataFile.checkAccess accepts it; then the new
     * mode is passed on to the LOB store and the index builder, and any SQLException is wrapped in
     * an access-mode upgrade error with the original chained.
     */
    public synchronized void setAccessMode(int accessMode) throws SQLException
    {
        try
        {
            if (this.accessMode != accessMode && dataFile.checkAccess(accessMode))
            {
                checkOpen();
                this.accessMode = accessMode;
                if (lobFile != null)
                {
                    lobFile.setMode(accessMode);
                }
                if (source != null)
                {
                    ((IndexBuilder) source).updateAllStatus(accessMode);
                }
            }
            return;
        }
        catch (SQLException e)
        {
            SQLException ex = SQLState.SQLException("Failed to upgrade the access mode of " + getTableName()
                    + " table from \"r\" to \"rw\"", 393216);
            ex.setNextException(e);
            throw ex;
        }
    }

    private void setRecordCount(int recordCount)
    {
        this.recordCount = recordCount;
    }

    protected int getRecordSize()
    {
        return tableInfo.byteLength;
    }

    /**
     * Returns tableInfo.columnCount, which initialize sets to the number of columns not named
     * _StuffedColumn.
     */
    public int getRecordCount()
    {
        return tableInfo.columnCount;
    }

    /**
     * Opens the LOB store before the data file because the CsvTable and IndexedRecordFile wrappers
     * receive it, then builds the template, buffers and maps; pack calls this again after swapping
     * files, so each step has to cope with running more than once.
     */
    private void initialize(FileOptions fo) throws SQLException
    {
        try
        {
            if (tableInfo.hasHeader || tableInfo.hasFooter)
            {
                // A table without owner but with a header keeps its long values in a sibling file
                // with the LOB extension, opened with the table's access mode; every other header
                // or footer case gets a new temporary store opened with mode 3.
                if (!hasLobColumns() && tableInfo.hasHeader)
                {
                    AbstractFile file = getSession().withExtension("LOB");
                    lobFile = new LobStore(file, accessMode, lockType, fo);
                }
                else
                {
                    // a temporary store used only while the table is open
                    AbstractFile file = FileFactory.createTemp("HXTT", fo);
                    FileFactory.initialize(file, LobStore.header(0), lockType, fo);
                    lobFile = new LobStore(file, 3, lockType, fo);
                }
            }
            defaultCharset = fo.encoding;
            dataFile = FileFactory.open(tableFile, accessMode, lockType, fo);
            if (hasLobColumns())
            {
                dataFile = new CsvTable(dataFile, tableFile, tableInfo, lobFile, accessMode, lockType, fo);
                // The wrapped layouts use a fixed count of 1073741823 (2^30 − 1) rather than one
                // computed from the file length; scanRecords lowers it when a read returns no
                // rows.
                setRecordCount(1073741823);
            }
            else if (tableInfo.hasFooter)
            {
                dataFile = new IndexedRecordFile(dataFile, tableFile, tableInfo, lobFile, accessMode, lockType, fo);
                setRecordCount(1073741823);
            }
            else
            {
                // For a plain file the count is computed from the file length, for example (1100 −
                // 100) / 50 = 20 rows with a 100-byte leading region and 50-byte records.
                readRecords(true, fo.timeout);
            }
            // headerBytes becomes the blank record: column data is copied in at each column's
            // offset, and insertRecords, seekRecord and setRecordLock write it or start from it.
            headerBytes = new byte[tableInfo.byteLength];
            // The cursor survives a second initialize, such as the one pack makes, so it is only
            // created once.
            if (rowHelper == null)
            {
                rowHelper = new TableCursor(this);
            }
            BatchResult defaultColumns = new BatchResult(tableInfo.columns.length);
            ColumnMeta scope = new ColumnMeta(getTableName());
            int i = 0;
            int bits = 0;
            while (i < tableInfo.columns.length)
            {
                ColumnValue column = tableInfo.columns[i];
                if (!column.hasLob)
                {
                    // The reference comparison marks a column whose value object is its data
                    // array; such columns are resolved as default expressions and later filled per
                    // row by writeIndexedColumns, while other columns with data are copied into
                    // the template.
                    if (column.getValue() != null && column.getValue() == column.data)
                    {
                        defaultColumns.add(i);
                        StatementSupport.resolveDefaultExpr(column.getValue(), rowHelper, this, scope);
                    }
                    else if (column.data != null)
                    {
                        System.arraycopy(column.data, 0, headerBytes, tableInfo.columns[i].precision,
                                tableInfo.columns[i].getLength());
                    }
                }
                i++;
                bits += 32;
            }
            if (defaultColumns.size() > 0)
            {
                lobColumnIndexes = defaultColumns.toArray();
            }
            skipFlags = new boolean[tableInfo.columns.length];
            // Both maps are rebuilt on each initialize from the current column list.
            columnMap = new IntHashTable(tableInfo.columns.length << 2, true);
            columnIndexMap = new IntIntMap(tableInfo.columns.length);
            // The counter is reset so that a repeated initialize does not add to the previous
            // count.
            tableInfo.columnCount = 0;
            for (int j = 0; j < tableInfo.columns.length; j++)
            {
                if ("_StuffedColumn".equalsIgnoreCase(tableInfo.columns[j].columnName))
                {
                    // the literal is interned, so later checks compare by reference
                    tableInfo.columns[j].columnName = "_StuffedColumn";
                }
                else
                {
                    columnMap.put(tableInfo.columns[j].columnName, tableInfo.columns[j].radix);
                    // For columns A, _StuffedColumn, B this maps 0 to 0 and 2 to 1, and leaves
                    // columnCount at 2.
                    columnIndexMap.put(j, tableInfo.columnCount);
                    tableInfo.columnCount++;
                }
            }
            previousRecord = new byte[tableInfo.byteLength];
            recordBuffer = new byte[tableInfo.byteLength];
            // The wrapped layouts get the blank template as their row buffer.
            if (hasLobColumns())
            {
                ((CsvTable) dataFile).setRowData(headerBytes);
            }
            else if (tableInfo.hasFooter)
            {
                ((IndexedRecordFile) dataFile).setRowBuffer(headerBytes);
            }
            return;
        }
        catch (SQLException e)
        {
            SQLException ex = SQLState.SQLException("Failed to load table " + getTableName()
                    + "! For more information, please use SQLException.getNextException().", 393216);
            ex.setNextException(e);
            throw ex;
        }
    }

    /**
     * The count returned is the cached one from before truncation; the file is cut back to the
     * leading region of rowCount bytes, the LOB store is cleared, every index is rebuilt empty by
     * position and the data source handlers are closed.
     */
    protected int zap(String encoding) throws SQLException
    {
        checkOpen();
        try
        {
            int count = readRecords(false, 0);
            dataFile.truncate(tableInfo.rowCount);
            setRecordCount(0);
            if (lobFile != null)
            {
                lobFile.clear();
            }
            if (source != null)
            {
                // Lists every index header position, 0 to n − 1, so that all entries are rebuilt.
                int[] all = new int[((IndexBuilder) source).headers.length];
                for (int i = 0; i < all.length; i++)
                {
                    all[i] = i;
                }
                ((IndexBuilder) source).rebuildEntries(all, lockType, encoding);
            }
            if (dataSource != null)
            {
                dataSource.closeHandlers();
            }
            return count;
        }
        catch (SQLException e)
        {
            SQLException ex = SQLState.SQLException("Failed to zap table " + getTableName()
                    + "! For more information, please use SQLException.getNextException().", 393216);
            ex.setNextException(e);
            throw ex;
        }
    }

    /**
     * A missing file gives 0 when ifExists is set and an error otherwise, and a path that is not a
     * plain file is an error; a table with no entry under its key in parentDatabase.indexManager
     * is left untouched with result 0.
     */
    protected static final int truncate(boolean ifExists, AbstractFile path, CharsetDescriptor cd,
            XmlDatabase parentDatabase, int recordID, FileOptions fo, String encoding) throws SQLException
    {
        if (!path.exists())
        {
            if (ifExists)
            {
                return 0;
            }
            throw SQLState.SQLException("Failed to truncate table " + path + " because it doesn't exist.", 212992);
        }
        if (!path.isUncompressedFile())
        {
            throw SQLState.SQLException("Failed to truncate table " + path
                    + " because it is a directory, not a file.", 212992);
        }
        XmlTable table = null;
        try
        {
            String key = buildKey(path, recordID);
            if (parentDatabase.indexManager.getObject(key) == null)
            {
                return 0;
            }
            // Mode 1 is used to open, and the finally block calls unlock(1, -1) whenever a table
            // was obtained, including when load, loadIndexes or zap throws.
            table = (XmlTable) openTable(recordID, path, cd, parentDatabase, 1, fo);
            table.load(fo);
            table.loadIndexes(true, fo);
            return table.zap(encoding);
        }
        finally
        {
            if (table != null)
            {
                table.unlock(1, -1);
            }
        }
    }

    /**
     * Copies the non-blank rows into a temporary data file, and their long values into a new LOB
     * store, then swaps the copies in when something was removed or space can be reclaimed,
     * reinitializes and rebuilds the indexes; the result is the number of rows dropped, raised to
     * 1 when a swap is forced.
     */
    protected int pack(String name, int batchSize, ByteBlock buffer, FileOptions fo) throws SQLException
    {
        checkOpen();
        try
        {
            AbstractFile lobCopy = null;
            LobStore newLobFile = null;
            int[] lobColumns = null;
            if (lobFile != null)
            {
                lobCopy = lobFile.createTempFile(lockType, fo);
                newLobFile = new LobStore(lobCopy, accessMode, lockType, fo);
                // Streamed column positions are gathered into an array trimmed to the number
                // found, which drives the LOB copy for each kept row.
                lobColumns = new int[tableInfo.columns.length];
                int count = 0;
                for (int i = 0; i < tableInfo.columns.length; i++)
                {
                    if (tableInfo.columns[i].streamed)
                    {
                        lobColumns[count] = i;
                        count++;
                    }
                }
                if (lobColumns.length != count)
                {
                    lobColumns = ArrayUtil.subArray(lobColumns, 0, count);
                }
            }
            int position = 0;
            AbstractFile tempFile = tableFile.createTempFile("TMPP", "XML");
            AbstractDataFile target = FileFactory.open(tempFile, accessMode, lockType, fo);
            int removed = 0;
            try
            {
            if (tableInfo.rowCount > 0)
            {
                // The leading region of rowCount bytes is copied unchanged, so record offsets in
                // the new file match offsetOf.
                byte[] header = new byte[tableInfo.rowCount];
                dataFile.readRange(0L, header, 0, tableInfo.rowCount);
                target.writeAt(position, header);
                position += header.length;
            }
            // The target is wrapped the same way initialize wraps dataFile, so rows are written in
            // the same layout.
            if (hasLobColumns())
            {
                target = new CsvTable(target, tempFile, tableInfo, newLobFile, accessMode, lockType, fo);
            }
            else if (tableInfo.hasFooter)
            {
                target = new IndexedRecordFile(target, tempFile, tableInfo, newLobFile, accessMode, lockType, fo);
            }
            int kept = 0;
            int total = readRecords(true, fo.timeout);
            byte[] data = buffer.data;
            // With 250 rows and batchSize 100 the batches start at 1, 101 and 201; before the last
            // one, since 201 + 100 exceeds 250, the count is recomputed from the file, so rows
            // appended during the pack extend the loop.
            for (int recordNo = 1; recordNo <= total; recordNo += batchSize)
            {
                if (recordNo + batchSize > total)
                {
                    total = readRecords(true, fo.timeout);
                }
                int read = scanRecords(null, recordNo, batchSize, buffer, 0);
                int length = 0;
                int keptInBatch = 0;
                int row = 0;
                int from = 0;
                while (row < read)
                {
                    // checkFilter returns true for an all-blank row, which is how deleted rows are
                    // counted and skipped.
                    if (checkFilter(buffer, row))
                    {
                        removed++;
                    }
                    else
                    {
                        // compact the surviving records to the front of the buffer
                        BytesCodec.move(data, from, length, tableInfo.byteLength);
                        keptInBatch++;
                        kept++;
                        length += tableInfo.byteLength;
                    }
                    row++;
                    from += tableInfo.byteLength;
                }
                // Each long value of a kept row is read through the old store and written to the
                // new one, which rewrites the marker and id in the compacted record.
                if (lobColumns != null)
                {
                    int k = 0;
                    int offset = 0;
                    while (k < keptInBatch)
                    {
                        for (int j = 0; j < lobColumns.length; j++)
                        {
                            byte[] value = readLob(data, offset + tableInfo.columns[lobColumns[j]].precision);
                            writeLob(data, offset, newLobFile, tableInfo.columns[lobColumns[j]], value, fo.timeout);
                        }
                        k++;
                        offset += tableInfo.byteLength;
                    }
                }
                // Only the compacted prefix is written, at the running position that follows the
                // leading region.
                target.writeRange(position, data, 0, length);
                position += length;
            }
            }
            catch (SQLException e)
            {
                // On failure the temporary data file and LOB copy are released and deleted, with
                // their own errors ignored, and the original exception is rethrown to the outer
                // handler.
                try
                {
                    target.release();
                    tempFile.delete();
                }
                catch (Exception ignored) {}
                if (newLobFile != null)
                {
                    try
                    {
                        newLobFile.close();
                        lobCopy.delete();
                    }
                    catch (Exception ignored) {}
                }
                throw e;
            }
            target.release();
            dataFile.release();
            dataFile = null;
            // The CsvTable layout always swaps in the new file, even when no row was dropped.
            if (removed == 0 && hasLobColumns())
            {
                removed = 1;
            }
            // A new LOB copy smaller than the old store also forces the swap, so freed long-value
            // space is reclaimed even with no rows removed.
            if (removed == 0 && lobFile != null && lobFile.getFile().getLength() > lobCopy.getLength())
            {
                removed = 1;
            }
            if (removed > 0)
            {
                tableFile.delete();
                tempFile.renameTo(tableFile);
            }
            else
            {
                tempFile.delete();
            }
            // Both stores are closed before the old file is deleted and the copy renamed over it;
            // lobFile is nulled because initialize opens it again.
            if (lobFile != null)
            {
                AbstractFile oldLob = lobFile.getFile();
                lobFile.close();
                lobFile = null;
                newLobFile.close();
                if (removed > 0)
                {
                    oldLob.delete();
                    lobCopy.renameTo(oldLob);
                }
                else
                {
                    lobCopy.delete();
                }
            }
            // dataFile was released and nulled above, so initialize reopens it and rebuilds the
            // template, buffers and maps for the new file.
            initialize(fo);
            if (removed > 0)
            {
                if (source != null)
                {
                    int[] all = new int[((IndexBuilder) source).headers.length];
                    for (int i = 0; i < all.length; i++)
                    {
                        all[i] = i;
                    }
                    ((IndexBuilder) source).rebuildEntries(all, lockType, fo.encoding);
                    // After the index entries are rebuilt empty, reindex refills them from the
                    // packed rows, whose record numbers have shifted.
                    reindex(((IndexBuilder) source).headers, lockType, fo);
                }
                if (dataSource != null)
                {
                    dataSource.closeHandlers();
                }
            }
            return removed;
        }
        catch (SQLException e)
        {
            SQLException ex = SQLState.SQLException("Failed to pack table " + getTableName()
                    + "! For more information, please use SQLException.getNextException().", 393216);
            ex.setNextException(e);
            throw ex;
        }
    }

    /**
     * Index resources are closed first; then for every tag of every index file, all records are
     * read in order, each non-blank record that passes the optional filter yields a key plus
     * record number entry, the entries are sorted, and a non-empty result replaces the tag's tree.
     */
    protected void reindex(AbstractFile[] indexFiles, int lock, FileOptions fo) throws SQLException
    {
        checkOpen();
        closeResources();
        IndexBuilder manager = null;
        try
        {
            manager = new IndexBuilder(this, null, null, indexFiles, 1, lock, fo);
            int total = readRecords(true, fo.timeout);
            byte[] record = new byte[getRecordSize()];
            for (int i = 0; i < manager.indexEntries.length; i++)
            {
                for (int j = 0; j < manager.indexEntries[i].length; j++)
                {
                    IndexFile tag = manager.indexEntries[i][j];
                    // Each tag reads all records again, so the read position goes back to the
                    // start of the record area for every tag.
                    dataFile.seek(tableInfo.rowCount);
                    int[] order = ProtocolConstants.EMPTY_INTS;
                    int entryLength = tag.keyLength + 4;
                    byte[] entry = new byte[entryLength];
                    // The first argument is 84 for tags whose indexType is 1 and 92 otherwise;
                    // entries are keyLength + 4 bytes, with the last 4 bytes holding the record
                    // number.
                    SortedFileBuilder sorter = new SortedFileBuilder(tag.indexType == 1 ? 84 : 92, entryLength, tag.keyLength, 4, order, null, fo);
                    for (int recordNo = 1; recordNo <= total; recordNo++)
                    {
                        // A short read ends the scan and lowers the count to the records fully
                        // read, for example 7 when record 8 is incomplete.
                        if (dataFile.read(record, 0, getRecordSize()) < getRecordSize())
                        {
                            setRecordCount(recordNo - 1);
                            break;
                        }
                        // indexFilter and keyData are evaluated with no record argument, so
                        // recordWriter is positioned on the current row first.
                        manager.recordWriter.setRow(recordNo, record, 0);
                        // applyBytes is true for a blank record, so deleted rows get no index
                        // entry.
                        if (!applyBytes(record, 0) && (tag.indexFilter == null || Evaluator.toBoolean(tag.indexFilter, 1, fo.encoding)))
                        {
                            // each entry is the key followed by the record number
                            byte[] key = tag.encodeValue(Evaluator.convertValue(tag.keyData, 1, fo.encoding), fo.encoding);
                            System.arraycopy(key, 0, entry, 0, key.length);
                            // With keyLength 8 the entry holds the key in bytes 0 to 7 and the
                            // record number in bytes 8 to 11.
                            CharUtil.writeInt(recordNo, entry, key.length, 4);
                            sorter.write(entry, 1, fo.encoding);
                        }
                    }
                    sorter.finish(1, fo.encoding);
                    // A tag with no matching records keeps its current tree and cache.
                    if (sorter.getCount() > 0)
                    {
                        tag.clearCache();
                        tag.getTree().dumpAll(sorter);
                    }
                    sorter.close();
                }
            }
        }
        catch (SQLException e)
        {
            SQLException ex = SQLState.SQLException("Failed to reindex table " + getTableName()
                    + "! For more information, please use SQLException.getNextException().", 393216);
            ex.setNextException(e);
            throw ex;
        }
        finally
        {
            if (manager != null)
            {
                // prepare runs on the builder even when the rebuild fails, before the wrapped
                // error leaves the method.
                manager.prepare();
            }
        }
        // Reached only on success; it reopens the indexes into rowBuffer.
        loadIndexes(true, fo);
    }

    /**
     * Builds the new record from the template and the given column values, picks its record
     * number, fills default columns, checks unique keys, writes indexes, file and data source for
     * a positive number, and records the insert in the transaction according to its isolation
     * level; the returned value is that record number.
     */
    protected synchronized int insertRecords(ScrollableResult session, int[] columns, Object[] values, Object[] expressions,
            FileOptions fo, String encoding) throws SQLException
    {
        checkOpen();
        int timeout = fo.timeout;
        RecordList transaction = session.getRecordList();
        byte[] recordBuffer;
        // At isolation level 0 the shared buffer is reused; at other levels the record may be kept
        // in the journal, so it gets its own array.
        if (transaction.isolationLevel == 0)
        {
            recordBuffer = this.recordBuffer;
        }
        else
        {
            recordBuffer = new byte[this.recordBuffer.length];
        }
        copyHeader(recordBuffer);
        for (int i = 0; i < columns.length; i++)
        {
            writeColumn(recordBuffer, columns[i], values[i], timeout, encoding);
        }
        LockHandle lock = null;
        int recordNo;
        switch (transaction.isolationLevel)
        {
            case 2:
            case 4:
            case 8:
                // A staged insert at levels 2, 4 or 8 takes a number from the session's nextTempId
                // and neither locks the table nor reads the row count.
                if (transaction.state == 0)
                {
                    recordNo = ((Table) session).nextTempId();
                    break;
                }
                // falls through
            default:
                lockTable(session);
                // Under the table lock the new row goes right after the last one, with the count
                // refreshed from the file first, for example row 21 when the file holds 20.
                recordNo = readRecords(true, timeout) + 1;
                setRecordCount(recordNo);
                lock = acquireLock(transaction, recordNo, false, timeout);
                break;
        }
        try
        {
            try
            {
                writeIndexedColumns(recordBuffer, recordNo, encoding);
                if (source != null)
                {
                    ((IndexBuilder) source).checkUniqueKeys(session, recordNo, null, recordBuffer, timeout, encoding);
                }
                // Only a positive record number reaches the index, the data file and the data
                // source; other numbers stay with the session.
                if (recordNo > 0)
                {
                    if (source != null)
                    {
                        try
                        {
                            ((IndexBuilder) source).updateRecord(recordNo, recordBuffer, 0, timeout, encoding);
                        }
                        catch (SQLException e)
                        {
                            SQLException ex = SQLState.SQLException("Failed to insert new record into table "
                                    + getTableName()
                                    + " because of duplicate key or corrupted index file. For more information, please use SQLException.getNextException().",
                                    143360);
                            ex.setNextException(e);
                            throw ex;
                        }
                    }
                    dataFile.writeAt(offsetOf(recordNo), recordBuffer);
                    if (this.dataSource != null)
                    {
                        this.dataSource.updateAll(recordNo, recordBuffer, 0, encoding);
                    }
                }
                // Level 1 only journals the insert; levels 2, 4 and 8 also stage the blank and new
                // record in the session; any other level returns without journaling.
                if (transaction.state == 0)
                {
                    switch (transaction.isolationLevel)
                    {
                        case 1:
                            break;
                        case 2:
                        case 4:
                        case 8:
                            ((Table) session).putRecord(new TypedKey(recordNo, headerBytes, recordBuffer));
                            break;
                        default:
                            return recordNo;
                    }
                    // The journal entry uses code 69, which updateRecord and setRecordLock treat
                    // as an insert on commit and rollback.
                    transaction.addCommand((Lockable) new Cell(session, 69, recordNo, null, recordBuffer,
                            fo.cacheMode, fo.timeout, encoding));
                }
                return recordNo;
            }
            catch (SQLException e)
            {
                SQLException ex = SQLState.SQLException("Failed to insert a new record into  table " + getTableName()
                        + "! For more information, please use SQLException.getNextException().", 393216);
                ex.setNextException(e);
                throw ex;
            }
        }
        finally
        {
            // releaseLock is called on every exit, with a null lock when no record lock was taken.
            releaseLock(recordNo, lock);
        }
    }

    /**
     * The long cast keeps large record numbers from overflowing; with rowCount 100 and byteLength
     * 50, record 3 starts at 100 + 2 × 50 = 200.
     */
    private long offsetOf(int recordNo)
    {
        return tableInfo.rowCount + (long) (recordNo - 1) * tableInfo.byteLength;
    }

    /**
     * Reads up to count records from recordNo into buffer and returns how many were read, after
     * making sure, for levels 2, 4 and 8 with an unmodified buffer, that no record in the range is
     * locked by another owner.
     */
    protected int scanRecords(RecordList transaction, int recordNo, int count, ByteBlock buffer, int lockOwner) throws SQLException
    {
        checkOpen();
        if (transaction != null)
        {
            switch (transaction.isolationLevel)
            {
                case 2:
                case 4:
                case 8:
                    if (buffer.modified)
                    {
                        break;
                    }
                    for (int i = 0; i < count; i++)
                    {
                        if (waitForLock(transaction, recordNo + i, lockOwner))
                        {
                            throw SQLState.SQLException("Failed to read Record of " + (recordNo + i) + " in "
                                    + getTableName() + " since it has been locked by another process", 721152);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
        try
        {
            int read;
            // With a transaction and an owner marked bigEndian, rows come through
            // CsvTable.readRows; otherwise the raw bytes are read and divided by the record
            // length, so 130 bytes with 50-byte records count as 2 rows.
            if (transaction != null && hasLobColumns() && tableInfo.owner.bigEndian)
            {
                read = ((CsvTable) dataFile).readRows(recordNo, count, buffer, tableInfo.columns, 0, null);
            }
            else
            {
                read = dataFile.readRange(offsetOf(recordNo), buffer.data, 0, count * tableInfo.byteLength)
                        / tableInfo.byteLength;
            }
            // Reading nothing marks the end of the table, so the count is lowered to the record
            // before recordNo.
            if (read < 1)
            {
                setRecordCount(recordNo - 1);
            }
            else if (hasLobColumns() && (tableInfo.owner.skipHeader || tableInfo.owner.checkBom))
            {
                SQLWarning warning = ((CsvTable) dataFile).getWarning();
                if (warning != null)
                {
                    buffer.addWarning(warning);
                    ((CsvTable) dataFile).clearWarning();
                }
            }
            return read;
        }
        catch (SQLException e)
        {
            SQLException ex = SQLState.SQLException("Failed to go Record " + recordNo + " of table " + getTableName()
                    + "! For more information, please use SQLException.getNextException().", 393216);
            ex.setNextException(e);
            throw ex;
        }
    }

    /**
     * Returns true at every isolation level; at levels 2, 4 and 8 a change with code other than 69
     * locks its record, using change.flags as the timeout, and is added to the transaction only
     * when the lock was obtained.
     */
    public boolean deleteRecord(Cell change) throws SQLException
    {
        RecordList transaction = change.result.getRecordList();
        switch (transaction.isolationLevel)
        {
            case 2:
            case 4:
            case 8:
                {
                    checkOpen();
                    int recordNo = change.columnIndex;
                    if (change.typeCode == 69)
                    {
                        return true;
                    }
                    if (acquireLock(change.result.getRecordList(), change.columnIndex, false, change.flags) != null)
                    {
                        transaction.addCommand((Lockable) change);
                    }
                    return true;
                }
            default:
                return true;
        }
    }

    /**
     * Commit step for a staged change at levels 2, 4 and 8: it locks table and record, checks the
     * row against the staged before-image, updates indexes, data file and data source according to
     * the change code, and hands an insert's lock to the ChangeRecordList instead of releasing it.
     */
    public synchronized void updateRecord(Cell change) throws SQLException
    {
        RecordList transaction = change.result.getRecordList();
        switch (transaction.isolationLevel)
        {
            case 2:
            case 4:
            case 8:
                {
                    checkOpen();
                    lockTable(change.result);
                    int recordNo = change.columnIndex;
                    // A staged insert gets its real record number here, appended after the last
                    // row, as insertRecords does for a direct insert.
                    if (change.typeCode == 69)
                    {
                        change.columnIndex = readRecords(true, change.flags) + 1;
                        setRecordCount(change.columnIndex);
                    }
                    LockHandle lock = acquireLock(change.result.getRecordList(), change.columnIndex, false, change.flags);
                    try
                    {
                        // A change whose original number is positive must find the stored row
                        // equal to change.rowBytes; any difference means another writer changed
                        // it, and the commit fails.
                        if (recordNo > 0)
                        {
                            loadRecord(change.result, change.columnIndex, recordBuffer, true);
                            if (!ArrayUtil.bytesEqual(recordBuffer, change.rowBytes))
                            {
                                throw SQLState.SQLException("Failed to commit Record " + change.columnIndex + " of table "
                                        + getTableName()
                                        + " for that row has been modified by other transaction or process.", 262144);
                            }
                        }
                        if (source != null)
                        {
                            try
                            {
                                // Code 72 is the one seekRecord journals for a delete, and it is
                                // the only code that skips the unique-key check.
                                if (change.typeCode != 72)
                                {
                                    ((IndexBuilder) source).checkUniqueKeys(change.result, recordNo, change.rowBytes,
                                            change.rowKey, change.flags, change.name);
                                }
                                // 69 and -72 write the entries of change.rowKey, 71 replaces the
                                // entries of the stored row with those of change.rowKey, and 72
                                // makes the same insertRecord call seekRecord makes when it blanks
                                // a row.
                                switch (change.typeCode)
                                {
                                    case -72:
                                    case 69:
                                        ((IndexBuilder) source).updateRecord(change.columnIndex, change.rowKey, 0,
                                                change.flags, change.name);
                                        break;
                                    case 71:
                                        ((IndexBuilder) source).replaceRecord(change.columnIndex, recordBuffer, 0,
                                                change.rowKey, 0, change.flags, change.name);
                                        break;
                                    case 72:
                                        ((IndexBuilder) source).insertRecord(change.columnIndex, recordBuffer, 0,
                                                change.flags, change.name);
                                        break;
                                    default:
                                        break;
                                }
                            }
                            catch (SQLException e)
                            {
                                SQLException ex = SQLState.SQLException("Failed to commit Record " + change.columnIndex
                                        + " of table " + getTableName()
                                        + " because of index issues. For more information, please use SQLException.getNextException().",
                                        262144);
                                ex.setNextException(e);
                                throw ex;
                            }
                        }
                        // The data file always receives change.rowKey, which for a delete is the
                        // blank image seekRecord journaled.
                        switch (change.typeCode)
                        {
                            case -72:
                            case 69:
                            case 71:
                            case 72:
                                dataFile.writeRange(offsetOf(change.columnIndex), change.rowKey, 0, tableInfo.byteLength);
                                break;
                            default:
                                break;
                        }
                        if (dataSource != null)
                        {
                            switch (change.typeCode)
                            {
                                case -72:
                                case 69:
                                    dataSource.updateAll(change.columnIndex, change.rowKey, 0, change.name);
                                    break;
                                case 71:
                                    dataSource.applyChange(change.columnIndex, recordBuffer, 0, change.rowKey, 0, change.name);
                                    break;
                                case 72:
                                    dataSource.insertAll(change.columnIndex, recordBuffer, 0, change.name);
                                    break;
                                default:
                                    break;
                            }
                        }
                    }
                    catch (SQLException e)
                    {
                        // A failed insert commit puts back its original number, so the change can
                        // be retried.
                        if (change.typeCode == 69)
                        {
                            change.columnIndex = recordNo;
                        }
                        SQLException ex = SQLState.SQLException("Failed to commit Record " + change.columnIndex
                                + " of table " + getTableName()
                                + "! For more information, please use SQLException.getNextException().", 262144);
                        ex.setNextException(e);
                        throw ex;
                    }
                    finally
                    {
                        // A committed or pending insert with a non-negative number goes to
                        // ChangeRecordList.applyChange together with its original number; every
                        // other case releases the record lock here.
                        if (change.typeCode == 69 && change.columnIndex >= 0)
                        {
                            ((ChangeRecordList) transaction).applyChange(recordNo, change);
                        }
                        else
                        {
                            releaseLock(recordNo, lock);
                        }
                    }
                    return;
                }
            default:
                return;
        }
    }

    /**
     * Rollback counterpart of updateRecord: at levels 2, 4 and 8 without force the session's
     * applyUpdate handles it; otherwise the record is locked, must still equal change.rowKey, and
     * indexes, file and data source are reversed per change code.
     */
    public synchronized void setRecordLock(Cell change, boolean force) throws SQLException
    {
        switch (change.result.getRecordList().isolationLevel)
        {
            case 2:
            case 4:
            case 8:
                if (force)
                {
                    break;
                }
                ((Table) change.result).applyUpdate(change);
                return;
            default:
                break;
        }
        checkOpen();
        lockTable(change.result);
        LockHandle lock = acquireLock(change.result.getRecordList(), change.columnIndex, false, change.flags);
        try
        {
            dataFile.readAt(offsetOf(change.columnIndex), recordBuffer);
            if (!ArrayUtil.bytesEqual(recordBuffer, change.rowKey))
            {
                throw SQLState.SQLException("Failed to rollback Record " + change.columnIndex + " of table " + getTableName()
                        + " for that row has been modified by other transaction or process.", 262144);
            }
            if (source != null)
            {
                try
                {
                    // Only codes 71 and 72 put rows back that could clash with unique keys, so
                    // only they are checked.
                    if (change.typeCode != 69 && change.typeCode != -72)
                    {
                        ((IndexBuilder) source).checkUniqueKeys(change.result, change.columnIndex, change.rowKey,
                                change.rowBytes, change.flags, change.name);
                    }
                    // The index calls mirror updateRecord in reverse: 69 and -72 use insertRecord,
                    // 71 restores the entries of change.rowBytes and 72 writes them back.
                    switch (change.typeCode)
                    {
                        case -72:
                        case 69:
                            ((IndexBuilder) source).insertRecord(change.columnIndex, recordBuffer, 0, change.flags,
                                    change.name);
                            break;
                        case 71:
                            ((IndexBuilder) source).replaceRecord(change.columnIndex, recordBuffer, 0,
                                    change.rowBytes, 0, change.flags, change.name);
                            break;
                        case 72:
                            ((IndexBuilder) source).updateRecord(change.columnIndex, change.rowBytes, 0,
                                    change.flags, change.name);
                            break;
                        default:
                            break;
                    }
                }
                catch (SQLException e)
                {
                    SQLException ex = SQLState.SQLException("Failed to rollback Record " + change.columnIndex
                            + " of table " + getTableName()
                            + " because of index issues. For more information, please use SQLException.getNextException().",
                            262144);
                    ex.setNextException(e);
                    throw ex;
                }
            }
            // An undone insert or -72 change leaves a blank template row; 71 and 72 write the
            // before-image change.rowBytes.
            switch (change.typeCode)
            {
                case -72:
                case 69:
                    dataFile.writeRange(offsetOf(change.columnIndex), headerBytes, 0, tableInfo.byteLength);
                    break;
                case 71:
                case 72:
                    dataFile.writeRange(offsetOf(change.columnIndex), change.rowBytes, 0, tableInfo.byteLength);
                    break;
                default:
                    break;
            }
            if (dataSource != null)
            {
                switch (change.typeCode)
                {
                    case -72:
                    case 69:
                        dataSource.insertAll(change.columnIndex, recordBuffer, 0, change.name);
                        break;
                    case 71:
                        dataSource.applyChange(change.columnIndex, recordBuffer, 0, change.rowBytes, 0, change.name);
                        break;
                    case 72:
                        dataSource.updateAll(change.columnIndex, recordBuffer, 0, change.name);
                        break;
                    default:
                        break;
                }
            }
        }
        catch (SQLException e)
        {
            SQLException ex = SQLState.SQLException("Failed to rollback Record " + change.columnIndex + " of table "
                    + getTableName() + "! For more information, please use SQLException.getNextException().", 262144);
            ex.setNextException(e);
            throw ex;
        }
        finally
        {
            releaseLock(change.columnIndex, lock);
        }
    }

    /**
     * Updates the given columns of one row: with recall set it first calls seekRecord with delete
     * false, which returns false after loading the row, so a recall without values gives false;
     * the update itself keeps the old row as before-image, writes the new values, and does nothing
     * more when the bytes are unchanged.
     */
    protected synchronized boolean searchIndex(ScrollableResult session, int recordNo, ByteBlock buffer, int[] columns,
            Object[] values, Object[] expressions, int[] expressionColumns, boolean recall, FileOptions fo,
            String encoding) throws SQLException
    {
        if (recall)
        {
            boolean result = seekRecord(session, recordNo, false, fo, encoding);
            if (values.length == 0)
            {
                return result;
            }
        }
        checkOpen();
        LockHandle lock = null;
        RecordList transaction = session.getRecordList();
        byte[] previousRecord;
        byte[] recordBuffer;
        if (transaction.isolationLevel == 0)
        {
            previousRecord = this.previousRecord;
            recordBuffer = this.recordBuffer;
        }
        else
        {
            previousRecord = new byte[this.previousRecord.length];
            recordBuffer = new byte[this.recordBuffer.length];
        }
        boolean direct;
        switch (transaction.isolationLevel)
        {
            case 2:
            case 4:
            case 8:
                if (transaction.state == 0)
                {
                    direct = false;
                    break;
                }
                // falls through
            default:
                direct = true;
                lockTable(session);
                break;
        }
        if (direct)
        {
            // The range check uses the cached count without refreshing it from the file.
            if (recordNo < 1 || recordNo > readRecords(false, fo.timeout))
            {
                throw SQLState.SQLException("Failed to update data because of an invalid record number: " + recordNo
                        + "!", 393216);
            }
            lock = acquireLock(transaction, recordNo, false, fo.timeout);
        }
        try
        {
            loadRecord(session, recordNo, recordBuffer, direct);
            System.arraycopy(recordBuffer, 0, previousRecord, 0, previousRecord.length);
            // The before-image is also copied into the buffer's current slot, for example bytes
            // 100 to 149 for position 2 and capacity 50, where replaceEntries and applyChangeTo
            // read the old row.
            System.arraycopy(recordBuffer, 0, buffer.data, buffer.position * buffer.capacity, buffer.capacity);
            buffer.clearRange(buffer.position, 1);
            if (expressionColumns != null)
            {
                for (int i = 0; i < expressionColumns.length; i++)
                {
                    // Expression results are stored back into values before the columns are
                    // encoded, so they are written like plain values.
                    values[expressionColumns[i]] = Evaluator.convertValue(expressions[expressionColumns[i]], fo.cacheMode, encoding);
                }
            }
            for (int i = 0; i < columns.length; i++)
            {
                writeColumn(recordBuffer, columns[i], values[i], fo.timeout, encoding);
            }
            if (ArrayUtil.bytesEqual(previousRecord, recordBuffer))
            {
                return true;
            }
            if (source != null)
            {
                ((IndexBuilder) source).checkUniqueKeys(session, recordNo, previousRecord, recordBuffer, fo.timeout, encoding);
            }
            if (direct)
            {
                if (source != null)
                {
                    ((IndexBuilder) source).replaceEntries(source.collectRows(this, columns, true),
                            recordNo, buffer.data, buffer.position * buffer.capacity, recordBuffer, 0, fo.timeout,
                            encoding);
                }
                dataFile.writeAt(offsetOf(recordNo), recordBuffer);
                if (this.dataSource != null)
                {
                    this.dataSource.applyChangeTo(this.dataSource.collectRows(this, columns, false), recordNo,
                            buffer.data, buffer.position * buffer.capacity, recordBuffer, 0, encoding);
                }
            }
            if (transaction.state == 0)
            {
                switch (transaction.isolationLevel)
                {
                    case 1:
                        break;
                    case 2:
                    case 4:
                    case 8:
                        ((Table) session).putRecord(new TypedKey(recordNo, previousRecord, recordBuffer));
                        break;
                    default:
                        return true;
                }
                // Journals the change as code 71 with old and new row, after the same per-level
                // staging rules as insertRecords.
                transaction.addCommand((Lockable) new Cell(session, 71, recordNo, previousRecord, recordBuffer,
                        fo.cacheMode, fo.timeout, encoding));
            }
            return true;
        }
        finally
        {
            releaseLock(recordNo, lock);
        }
    }

    /**
     * Blanks one row when delete is set: an already blank row returns true without writing, and
     * otherwise the index and data source drop the row, the template is written over it and the
     * delete is journaled as code 72; with delete false it returns false right after loading the
     * row.
     */
    protected synchronized boolean seekRecord(ScrollableResult session, int recordNo, boolean delete, FileOptions fo,
            String encoding) throws SQLException
    {
        checkOpen();
        LockHandle lock = null;
        RecordList transaction = session.getRecordList();
        byte[] recordBuffer;
        byte[] headerBytes;
        if (transaction.isolationLevel == 0)
        {
            recordBuffer = this.recordBuffer;
            headerBytes = this.headerBytes;
        }
        else
        {
            recordBuffer = new byte[this.recordBuffer.length];
            // At levels other than 0 the journal gets its own copy of the template, while the file
            // write below uses the shared template.
            headerBytes = ArrayUtil.copyOf(this.headerBytes);
        }
        boolean direct;
        switch (transaction.isolationLevel)
        {
            case 2:
            case 4:
            case 8:
                if (transaction.state == 0)
                {
                    direct = false;
                    break;
                }
                // falls through
            default:
                direct = true;
                lockTable(session);
                break;
        }
        if (direct)
        {
            if (recordNo < 1 || recordNo > readRecords(false, fo.timeout))
            {
                throw SQLState.SQLException("Failed to " + (delete ? "delete" : "recall")
                        + " because of an invalid record number: " + recordNo + "!", 393216);
            }
            lock = acquireLock(transaction, recordNo, false, fo.timeout);
        }
        try
        {
            try
            {
                loadRecord(session, recordNo, recordBuffer, direct);
                // applyBytes is true for a blank row, so a row that is already blank is not
                // written again.
                if (!delete || applyBytes(recordBuffer, 0))
                {
                    return delete;
                }
                if (direct)
                {
                    if (source != null)
                    {
                        try
                        {
                            ((IndexBuilder) source).insertRecord(recordNo, recordBuffer, 0, fo.timeout, encoding);
                        }
                        catch (SQLException e)
                        {
                            SQLException ex = SQLState.SQLException("Failed to " + (delete ? "delete" : "recall")
                                    + " Record " + recordNo + " of table " + getTableName()
                                    + " because of index issues. For more information, please use SQLException.getNextException().",
                                    143360);
                            ex.setNextException(e);
                            throw ex;
                        }
                    }
                    // a deleted record is stored as a blank record
                    dataFile.writeAt(offsetOf(recordNo), this.headerBytes);
                    if (dataSource != null)
                    {
                        dataSource.insertAll(recordNo, recordBuffer, 0, encoding);
                    }
                }
                if (transaction.state == 0)
                {
                    switch (transaction.isolationLevel)
                    {
                        case 1:
                            break;
                        case 2:
                        case 4:
                        case 8:
                            ((Table) session).putRecord(new TypedKey(recordNo, recordBuffer, this.headerBytes));
                            break;
                        default:
                            return true;
                    }
                    transaction.addCommand((Lockable) new Cell(session, delete ? 72 : -72, recordNo, recordBuffer,
                            headerBytes, fo.cacheMode, fo.timeout, encoding));
                }
                return true;
            }
            catch (SQLException e)
            {
                SQLException ex = SQLState.SQLException("Failed to " + (delete ? "delete" : "recall") + " Record "
                        + recordNo + " of table " + getTableName()
                        + "! For more information, please use SQLException.getNextException().", 393216);
                ex.setNextException(e);
                throw ex;
            }
        }
        finally
        {
            releaseLock(recordNo, lock);
        }
    }

    /**
     * Stores a streamed value in the column's slot: null writes marker 0, 1 to 19 bytes go inline
     * after a length marker (7 bytes use marker 7 and the next 7 bytes), and longer values are
     * written to the store with marker 20 followed by the 4-byte id it returns.
     */
    private static void writeLob(byte[] record, int offset, LobStore store, ColumnValue column, byte[] value,
            int timeout) throws SQLException
    {
        int position = offset + column.precision;
        if (value == null)
        {
            record[position] = 0;
        }
        else if (value.length < 20)
        {
            // short values are stored inline
            record[position] = (byte) value.length;
            System.arraycopy(value, 0, record, position + 1, value.length);
        }
        else
        {
            int id = store.write(column.getSqlType(), value, 0, value.length, false, timeout);
            record[position] = 20;
            System.arraycopy(CharUtil.toBytes(id), 0, record, position + 1, 4);
        }
    }

    /**
     * Streamed columns are converted to bytes and stored through writeLob into lobFile; writeLob
     * adds the column offset itself, so 0 is passed as the record offset.
     */
    private void writeColumn(byte[] record, int column, Object value, int timeout, String encoding) throws SQLException
    {
        if (tableInfo.columns[column].streamed)
        {
            writeLob(record, 0, lobFile, tableInfo.columns[column],
                    toLobBytes(value, tableInfo.columns[column].columnName, tableInfo.columns[column].getSqlType(), encoding),
                    timeout);
        }
        else
        {
            ColumnValue definition = tableInfo.columns[column];
            ColumnValue.encodeObject(record, definition.precision, definition.getLength(), definition, value, encoding);
        }
    }

    /**
     * A null value is allowed only for type codes -4, -1, 2000, 2004 and 2005 and yields null,
     * which writeLob stores as marker 0; a byte array is used as is for any type; other objects
     * are converted by type code, and anything that cannot be converted raises an error naming the
     * column.
     */
    private static final byte[] toLobBytes(Object value, String columnName, int type, String encoding) throws SQLException
    {
        byte[] bytes = null;
        if (value == null)
        {
            switch (type)
            {
                case -4:
                case -1:
                case 2000:
                case 2004:
                case 2005:
                    break;
                default:
                    throw SQLState.SQLException("column " + columnName + " can't accept " + value
                            + " as value because it has an unkown type '" + type + "'.", 139264);
            }
        }
        else if (value instanceof byte[])
        {
            bytes = (byte[]) value;
        }
        else
        {
            switch (type)
            {
                case -4:
                case -1:
                case 2004:
                case 2005:
                    try
                    {
                        bytes = ValueConverter.toBytes(value, encoding);
                        break;
                    }
                    catch (SQLException e)
                    {
                        throw SQLState.SQLException("column " + columnName + " can't accept "
                                + value.getClass().getName() + ": " + value + " as value.", 139264);
                    }
                // Serializable objects are serialized with a 1024 argument; others are tried
                // through toBytes with its error swallowed, and a null result raises the column
                // error below.
                case 2000:
                    if (value instanceof Serializable)
                    {
                        bytes = ValueConverter.serialize((Serializable) value, 1024);
                    }
                    else
                    {
                        try
                        {
                            bytes = ValueConverter.toBytes(value, encoding);
                        }
                        catch (SQLException e) {}
                    }
                    if (bytes == null)
                    {
                        throw SQLState.SQLException("column " + columnName + " can't accept "
                                + value.getClass().getName() + ": " + value + " as value.", 139264);
                    }
                    break;
                default:
                    throw SQLState.SQLException("column " + columnName + " can't accept " + value
                            + " as value because it has an unkown type '" + type + "'.", 139264);
            }
        }
        return bytes;
    }

    protected IndexBuilder openIndexes(FileOptions fo) throws SQLException
    {
        loadIndexes(true, fo);
        return (IndexBuilder) source;
    }

    /**
     * Does nothing when load is false; it creates the name table and page cache when they are
     * missing and, while rowBuffer is null, registers the RECNO() and _rowid_ pseudo names, opens
     * index files only for an uncompressed session file, and stores the collected tags in
     * rowBuffer.
     */
    protected synchronized void loadIndexes(boolean load, FileOptions fo) throws SQLException
    {
        if (!load)
        {
            return;
        }
        if (scratch == null)
        {
            scratch = new IntHashTable(5);
            pageCache = new ObjectHashTable(200);
        }
        if (load && rowBuffer == null)
        {
            checkOpen();
            synchronized (scratch)
            {
                scratch.clear();
                // These negative codes are the values executeUpdate reports as 2, and they never
                // index rowBuffer.
                scratch.put("RECNO()", -2);
                scratch.put("_rowid_", -1);
                ObjectList tags = new ObjectList(5);
                if (getSession().isUncompressedFile())
                {
                    source = IndexBuilder.openIndexes(this, tags, scratch, accessMode, lockType, fo);
                }
                traceSlowQuery(tags, fo);
                rowBuffer = tags.toArray();
            }
        }
    }

    protected ObjectList getIndexList(int kind, boolean flag) throws SQLException
    {
        // Without indexes an empty list is returned instead of null.
        return source == null ? new ObjectList(1) : ((IndexBuilder) source).getIndexInfoRows(kind, flag);
    }

    /**
     * With refresh the count is recomputed from the file length; a file shorter than the leading
     * region by at least one record gives a negative quotient, for example (0 − 100) / 50 = −2,
     * which is clamped to 0.
     */
    public int readRecords(boolean refresh, int timeout) throws SQLException
    {
        if (refresh)
        {
            int count = (int) ((dataFile.getLength() - tableInfo.rowCount) / tableInfo.byteLength);
            if (count < 0)
            {
                count = 0;
            }
            setRecordCount(count);
        }
        return recordCount;
    }

    /**
     * Returns true only when every column of the row is blank and has no pending value in
     * buffer.values for a flagged cell; the owner layout checks all columns, the others skip
     * _StuffedColumn by reference, which relies on the name set in initialize.
     */
    protected final boolean checkFilter(ByteBlock buffer, int row)
    {
        byte[] data = buffer.data;
        int offset = row * buffer.capacity;
        if (hasLobColumns())
        {
            for (int i = 0; i < tableInfo.columns.length; i++)
            {
                ColumnValue column = tableInfo.columns[i];
                if (buffer.flags[row][i] && buffer.values[row][i] != null
                        || !ColumnValue.isBlankValue(data, offset + column.precision, column.getLength(), column))
                {
                    return false;
                }
            }
            return true;
        }
        for (int i = 0; i < tableInfo.columns.length; i++)
        {
            ColumnValue column = tableInfo.columns[i];
            if (column.columnName != "_StuffedColumn"
                    && (buffer.flags[row][i] && buffer.values[row][i] != null
                            || !ColumnValue.isBlankValue(data, offset + column.precision, column.getLength(), column)))
            {
                return false;
            }
        }
        return true;
    }

    /**
     * A null record counts as blank; otherwise the same column tests as checkFilter are made on
     * raw bytes, without pending values; reindex uses it to skip deleted rows and seekRecord to
     * spot a row already deleted.
     */
    protected boolean applyBytes(byte[] record, int offset) throws SQLException
    {
        if (record == null)
        {
            return true;
        }
        if (hasLobColumns())
        {
            for (int i = 0; i < tableInfo.columns.length; i++)
            {
                ColumnValue column = tableInfo.columns[i];
                if (!ColumnValue.isBlankValue(record, offset + column.precision, column.getLength(), column))
                {
                    return false;
                }
            }
            return true;
        }
        for (int i = 0; i < tableInfo.columns.length; i++)
        {
            ColumnValue column = tableInfo.columns[i];
            if (column.columnName != "_StuffedColumn"
                    && !ColumnValue.isBlankValue(record, offset + column.precision, column.getLength(), column))
            {
                return false;
            }
        }
        return true;
    }

    protected BaseValue findColumn(int index)
    {
        return tableInfo.columns[index];
    }

    /**
     * A CsvTable with its own charset overrides the requested encoding, and the cursor receives
     * the CsvTable, or null for other layouts, plus the column definition at the given storage
     * position.
     */
    protected BaseRecord buildColumnFrom(Database source, int index, ColumnMeta scope, int column, String encoding) throws SQLException
    {
        checkOpen();
        if (dataFile instanceof CsvTable)
        {
            String fileEncoding = ((CsvTable) dataFile).charset;
            if (fileEncoding != null)
            {
                encoding = fileEncoding;
            }
        }
        XmlCursor field = new XmlCursor(dataFile instanceof CsvTable ? (CsvTable) dataFile : null, source, index,
                scope, tableInfo.columns[column], encoding);
        field.setFlags(1);
        return field;
    }

    protected LockHandle createLock(Object lockOwner, int recordNo, boolean shared, int timeout) throws SQLException
    {
        // Record locks are byte-range locks on the data file, with start and length given by
        // lockStart and lockLength.
        return openFile().lockRange(lockOwner, lockStart(recordNo), lockLength(recordNo), shared, timeout);
    }

    /**
     * Only lock type 4096 is handled: record n locks the single byte 1000000000 + n, for example
     * byte 1000000005 for record 5, while record 0 locks from 1000000001 for 1000000000 bytes, a
     * range that overlaps the lock of each record from 1 to 1000000000.
     */
    private long lockStart(int recordNo) throws SQLException
    {
        switch (lockType)
        {
            case 4096:
                return recordNo == 0 ? 1000000001L : 1000000000L + recordNo;
            default:
                throw SQLState.SQLException("An unknown lock type:" + lockType, 393216);
        }
    }

    private long lockLength(int recordNo) throws SQLException
    {
        switch (lockType)
        {
            case 4096:
                return recordNo == 0 ? 1000000000L : 1L;
            default:
                throw SQLState.SQLException("An unknown lock type:" + lockType, 393216);
        }
    }

    private AbstractDataFile openFile() throws SQLException
    {
        // The file is handed out only while the table is open and dataFile is set; otherwise a
        // closed-table error is raised.
        if (!isClosed() && dataFile != null)
        {
            return dataFile;
        }
        throw SQLState.SQLException("Failed to access table " + getTableName() + " for it has been closed.", 393216);
    }

    protected boolean isLocked(int recordNo) throws SQLException
    {
        checkOpen();
        // A lock known to the superclass answers true without consulting the file's byte range.
        if (super.isLocked(recordNo))
        {
            return true;
        }
        return dataFile.isRangeFree(lockStart(recordNo), lockLength(recordNo), true);
    }

    protected Object[] readRecordFields(int tag, Object value, String encoding) throws SQLException
    {
        // The tag is a position in rowBuffer, as looked up by name in scratch; AbstractCommand
        // entries split the value, and IndexFile entries compute a key pair.
        if (rowBuffer[tag] instanceof AbstractCommand)
        {
            return ((AbstractCommand) rowBuffer[tag]).splitValues(value, encoding);
        }
        return ((IndexFile) rowBuffer[tag]).computeKeyPair(value, encoding);
    }

    /**
     * Collects matching record numbers either into a bitmap sized by the cached row count or into
     * a list, and wraps them in a BitmapCursor or a BitIndex of kind 90, or 91 for a unique
     * IndexFile.
     */
    protected Column openCursor(int tag, QueryClause range, Object[] keys, String name, FileOptions fo, String encoding,
            boolean bitmap) throws SQLException
    {
        IntCallback result;
        if (bitmap)
        {
            result = new BitmapSet(readRecords(false, fo.timeout));
        }
        else
        {
            result = new BatchResult(5);
        }
        int kind = 90;
        if (rowBuffer[tag] instanceof AbstractCommand)
        {
            AbstractCommand index = (AbstractCommand) rowBuffer[tag];
            // Command entries are served by the data source; without one the result stays empty.
            if (this.dataSource != null)
            {
                this.dataSource.start(index, result, range, keys, fo, encoding, bitmap);
            }
        }
        else
        {
            IndexFile indexTag = (IndexFile) rowBuffer[tag];
            if (indexTag.unique)
            {
                kind = 91;
            }
            // The index file is locked for the tree scan and released in finally, even when the
            // scan throws.
            LockHandle lock = indexTag.lockIndexFile(true, fo.timeout);
            try
            {
                indexTag.getTree().scan(result, range, (byte[][]) keys);
            }
            finally
            {
                LockHandle.release(lock);
            }
        }
        if (bitmap)
        {
            return new BitmapCursor(name, (BitmapSet) result);
        }
        return new BitIndex(name, (BatchResult) result, kind);
    }

    /**
     * Reports what a name refers to: 0 when unknown or before loadIndexes, 2 for RECNO() and
     * _rowid_, the indexType for an IndexFile tag and 1 for other tags; an unknown name with args
     * is passed to traceCall and looked up again.
     */
    protected int executeUpdate(int mode, String name, Object[] args) throws SQLException
    {
        checkOpen();
        if (scratch == null)
        {
            return 0;
        }
        int tag = scratch.get(name);
        if (tag < 0 && args != null)
        {
            traceCall(name, args);
            tag = scratch.get(name);
        }
        if (tag < 0)
        {
            // -2 and -1 stand for RECNO() and _rowid_
            if (tag != -2 && tag != -1)
            {
                return 0;
            }
            return 2;
        }
        if (rowBuffer[tag] instanceof IndexFile)
        {
            return ((IndexFile) rowBuffer[tag]).indexType;
        }
        return 1;
    }

    /**
     * Direct mode reads the row from the file and notifies listeners only when a full record was
     * read; staged mode reads the file only for positive numbers and then passes the buffer to the
     * session's getRecordData.
     */
    private void loadRecord(ScrollableResult session, int recordNo, byte[] record, boolean direct) throws SQLException
    {
        if (direct)
        {
            if (dataFile.readAt(offsetOf(recordNo), record) == record.length)
            {
                notifyListeners(recordNo, record);
            }
        }
        else
        {
            if (recordNo > 0)
            {
                dataFile.readAt(offsetOf(recordNo), record);
            }
            ((Table) session).getRecordData(recordNo, record);
        }
    }

    /**
     * Collects the index files to delete, opens and loads the table, closes its index resources
     * and deletes the files, returning how many were listed; a name without a 4th-from-last dot
     * gets the index suffix, so "cust" becomes "cust." plus the prefix, and listing tag names ends
     * in an error whenever the file exists.
     */
    protected static final int dropIndex(AbstractFile path, CharsetDescriptor cd, XmlDatabase parentDatabase,
            boolean ifExists, String indexName, ObjectList tagNames, int recordID, FileOptions fo, String encoding)
            throws SQLException
    {
        boolean withCharset = cd != null;
        ObjectList files = new ObjectList(5);
        if (indexName == null)
        {
            if (tagNames == null)
            {
                // With neither an index name nor tag names, every companion file of the table is
                // listed.
                TableManager.addCompanionFiles(files, path, withCharset, recordID, fo, true);
            }
            else
            {
                indexName = (String) tagNames.get(0) + "." + IndexBuilder.indexPrefix(withCharset);
            }
        }
        else if (indexName.length() < 5 || indexName.charAt(indexName.length() - 4) != '.')
        {
            indexName = indexName + "." + IndexBuilder.indexPrefix(withCharset);
        }
        if (indexName != null)
        {
            AbstractFile indexFile = path.getSibling(indexName);
            if (!indexFile.exists())
            {
                if (ifExists)
                {
                    return 0;
                }
                throw SQLState.SQLException("Failed to drop index from " + indexFile + " because it doesn't exist.",
                        393216);
            }
            if (tagNames != null)
            {
                throw SQLState.SQLException("Now XML can't remove one index name from an index file", 393216);
            }
            files.add(indexFile);
        }
        XmlTable table = null;
        try
        {
            // A pooled object other than XmlTable gives 0 and nothing is deleted.
            Object object = openTable(recordID, path, cd, parentDatabase, 1, fo);
            if (object instanceof XmlTable)
            {
                table = (XmlTable) object;
                table.load(fo);
                // Resources are closed before the deletes, so no index file is still open by this
                // table when it is removed.
                table.closeResources();
                for (int i = 0; i < files.size(); i++)
                {
                    ((AbstractFile) files.get(i)).delete();
                }
                return files.size();
            }
            return 0;
        }
        catch (SQLException e)
        {
            SQLException ex = SQLState.SQLException("Failed to drop index file for " + e.getMessage(), 393216);
            ex.setNextException(e);
            throw ex;
        }
        finally
        {
            if (table != null)
            {
                // As in truncate, unlock(1, -1) follows the mode-1 open on every exit once a table
                // was obtained.
                table.unlock(1, -1);
            }
        }
    }
}
