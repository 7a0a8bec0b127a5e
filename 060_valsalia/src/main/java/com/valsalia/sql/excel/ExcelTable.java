/*
 * Presents one sheet of a workbook as an SQL table: columns are sheet columns, named by their
 * letter names or, when a statement asks for it, by the text or date cells of row 0, and rows are
 * addressed by rowid bytes that encode a 1-based record number, with separate arrays marking the
 * positions before the first and after the last row. Reads and direct writes go through the
 * SheetWriter in records, and each direct write is followed by tableAccess.flushStore(). When
 * transactionMode is 0 at isolation 2, 4 or 8, writes are only recorded as RowEvent and
 * PendingRowChange objects, later applied by deleteRecord or undone by updateRecord after
 * comparing the stored row with the values the change expects. The workbook is acquired with 6 in
 * the constructor and released in closeCache.
 */
package com.valsalia.sql.excel;

import com.valsalia.global.SQLState;
import com.valsalia.sql.AbstractTable2;
import com.valsalia.sql.BaseResult;
import com.valsalia.sql.CacheEntry;
import com.valsalia.sql.ConnectionState;
import com.valsalia.sql.Lockable;
import com.valsalia.sql.RowBuffer2;
import com.valsalia.sql.TransactionState;
import com.valsalia.sql.TransactionalResultSet;

import java.sql.Date;
import java.sql.SQLException;

public class ExcelTable extends AbstractTable2 {

    /**
     * One cache shared by every ExcelTable, keyed in openTableShared by buildIndexKey(file,
     * accessMode, tableName); resetTableCache empties it for all tables at once.
     */
    private static transient com.valsalia.concurrent.ObjectCache openTables = new com.valsalia.concurrent.ObjectCache( new QueryExecutor() );

    protected com.valsalia.concurrent.ObjectCache getCache() {
        return openTables;
    }

    protected final static void resetTableCache() {
        openTables.clear();
    }

    /**
     * Set in the constructor after acquire(6) and cleared in closeCache after the matching
     * release(6, 0).
     */
    Workbook tableAccess = null;

    SheetWriter records = null;
    int sheetIndex = -1;

    /**
     * Non-null once initRowidState has registered the pseudo columns; closeCache resets it to
     * null.
     */
    protected transient Object[] rowidRow = null;

    /**
     * Maps column letter names to indexes; findColumnIndex falls back to it when no header cell
     * matches.
     */
    private static com.valsalia.global.TypeMapper columnNames = CellRefFormatter.columnNameMap();

    /**
     * Sentinel rowids: readRecord and transformBlock return these very arrays for the positions
     * before the first and after the last row, and readRecord tells them apart from real rows by
     * identity.
     */
    protected final static byte[] beforeFirstRowid = {0, 0, 0, 0};
    protected final static byte[] afterLastRowid = {15, -1, -1, -1};

    protected final static int firstRowIndex = 0;
    /**
     * transformBlock treats a decoded rowid at or above this as the position after the last row,
     * and isModified reports a rowid equal to it.
     */
    protected final static int maxRowNumber = 268435455;

    /**
     * Acquires the workbook with 6, which closeCache releases; when the workbook reports it can
     * change to accessMode, its access is raised with 3. indexable is cleared, matching the index
     * methods below, which return null or false.
     */
    protected ExcelTable( String tableName, Workbook tableAccess, SheetWriter records,
                          String tableId, int sheetIndex, int accessMode, int lockOption, int cacheOption, int shareOption, int openOption ) throws java.sql.SQLException {
        super( tableName, tableId, accessMode, lockOption, cacheOption, shareOption, openOption );
        this.sheetIndex = sheetIndex;

        tableAccess.acquire( 6 );
        this.tableAccess = tableAccess;
        if ( this.tableAccess.canChangeMode( accessMode ) ) {
            this.tableAccess.upgradeAccess( 3 );
        }
        this.records = records;
        indexable = false;
    }

    protected synchronized void setLockTimeout( com.valsalia.concurrent.FileConfig args ) throws java.sql.SQLException {
        timeout = args.lockTimeout;
    }

    /**
     * Does nothing when enable is false. The containers are created once, and the two pseudo
     * columns are registered only while rowidRow is null, so repeated calls with enable true keep
     * the existing mapping.
     */
    protected synchronized void initRowidState( boolean enable, com.valsalia.concurrent.FileConfig args ) throws java.sql.SQLException {
        if ( !enable ) return;
        if ( specialColumns == null ) {
            specialColumns = new com.valsalia.global.TypeMapper( 25 );
            valueCache = new com.valsalia.global.TableCache( 200 );
        }

        if ( enable && rowidRow == null ) {
            checkNotClosed();

            // pseudo columns for the record number and the rowid
            synchronized ( specialColumns ) {
                specialColumns.clear();

                // execute reports status 2 for the codes -2 and -1.
                specialColumns.put( "RECNO()", -2 );
                specialColumns.put( "_rowid_", -1 );

                rowidRow = ( new com.valsalia.global.RecordList( 5 ) ).toArray();

            }
        }
    }

    /**
     * The resolver must be an ExcelStatement. Its closeOnDone (the firstRowHasNames setting) decides whether row 0
     * supplies the column names.
     */
    protected int getIndexOf( com.valsalia.sql.ColumnResolver resolver, String ref ) throws java.sql.SQLException {
        return findColumnIndex( ref, ( (ExcelStatement) resolver ).closeOnDone );
    }

    protected com.valsalia.sql.ComputedColumn getColumnDef( com.valsalia.sql.ColumnResolver resolver, int queryIndex, String ref ) throws java.sql.SQLException {
        return buildCursor( resolver, queryIndex, resolver, ( (ExcelStatement) resolver ).closeOnDone, queryIndex, ref );
    }

    /**
     * Builds a descriptor named by the column's letter name, ignoring any header row, with its
     * type resolved from sheet sheetIndex.
     */
    protected com.valsalia.sql.common.FieldDescriptor getColumn( int columnIndex ) {
        ExcelColumnValue sharedColumn = new ExcelColumnValue( CellRefFormatter.columnName( columnIndex ), columnIndex );
        records.resolveColumnType( sharedColumn, this.sheetIndex );
        return sharedColumn;
    }

    protected int findFieldIndex( String ref ) {
        return findColumnIndex( ref, false );
    }

    /**
     * With useHeader, scans row 0 across getRecordCount() columns and returns the first column
     * whose String or Date cell equals ref ignoring case; empty cells and other value types are
     * skipped. Without a match, or without useHeader, ref is looked up among the column letter
     * names.
     */
    protected int findColumnIndex( String ref, boolean useHeader ) {
        if ( useHeader ) {
            // the first row holds the column names
            Object fieldName;
            for ( int i = 0; i < this.getRecordCount(); i++ ) {
                CellInfo cell = records.getCell( 0, i );
                if ( cell == null ) {
                    continue;
                }
                fieldName = cell.getValue();
                if ( fieldName == null ) {
                    continue;
                }
                if ( ( !( fieldName instanceof String ) ) && ( !( fieldName instanceof Date ) ) ) {
                    continue;
                }
                if ( ref.equalsIgnoreCase( fieldName.toString() ) ) {
                    return i;
                }
            }
        }

        return columnNames.get( ref );

    }
    /**
     * Field definitions always use letter names, since useHeader is passed as false.
     */
    protected com.valsalia.sql.ComputedColumn getFieldDef( com.valsalia.sql.RecordCursor cursor, int queryIndex, com.valsalia.sql.common.QualifiedName recordCursor, int columnIndex, String fRef ) throws java.sql.SQLException {
        return buildCursor( cursor, queryIndex, recordCursor, false, columnIndex, fRef );
    }

    /**
     * Names the column from its row-0 cell when useHeader is set and that cell holds a String or
     * Date; a missing cell or any other value falls back to the letter name for columnIndex. The
     * type is resolved against the sheet before the column is wrapped in a SharedRecord.
     */
    private com.valsalia.sql.ComputedColumn buildCursor( com.valsalia.sql.RecordCursor cursor, int queryIndex, com.valsalia.sql.common.QualifiedName recordCursor, boolean useHeader, int columnIndex, String fRef ) throws java.sql.SQLException {
        checkNotClosed();
        ExcelColumnValue sharedColumn;
        Object fieldName;

        fieldName = null;
        if ( useHeader ) {
            CellInfo cell = records.getCell( 0, columnIndex );
            if ( cell == null ) {
                fieldName = null;
            }
            else {
                fieldName = cell.getValue();
                if ( fieldName != null && ( ! ( fieldName instanceof String ) ) && ( ! ( fieldName instanceof Date ) ) ) {
                    fieldName = null;
                }
            }
        }
        if ( fieldName == null ) {
            fieldName = CellRefFormatter.columnName( columnIndex );
        }

        sharedColumn = new ExcelColumnValue( fieldName.toString(), columnIndex );

        records.resolveColumnType( sharedColumn, this.sheetIndex );
        return new SharedRecord( cursor, queryIndex, recordCursor, sharedColumn, fRef );
    }

    /**
     * Returns the sheet's column count, which sizes the value arrays built by buildRecordBytes and
     * encodeRecord and bounds the header scan.
     */
    public int getRecordCount() {
        return records.getColumnCount();
    }

    /**
     * Closes the parent cache first, then releases the workbook under this object's lock. The
     * inner finally clears tableAccess even if release throws, and the outer finally clears
     * records, rowidRow and specialColumns even if an earlier step throws.
     */
    public void closeCache() throws java.sql.SQLException {
        try {

            super.closeCache();

            if ( records != null ) {
            }
            synchronized ( this ) {
                try {
                    if ( tableAccess != null ) {
                        tableAccess.release( 6, 0 );
                    }
                } finally {
                    tableAccess = null;
                }

            }
        } finally {
            records = null;

            rowidRow = null;
            specialColumns = null;
        }
    }

    /**
     * Each lock covers one key, derived from the rowid by rowidToLockKey, as a read or write lock.
     */
    protected com.valsalia.concurrent.LockHandle createLock( Object owner, byte[] rowidBytes, boolean readLock, int waitMillis ) throws java.sql.SQLException {
        return new com.valsalia.sql.ByteRange( owner, rowidToLockKey( rowidBytes ), 1L, readLock );
    }

    /**
     * Example: record 5 locks key 72057594037927936 + 5 = 72057594037927941.
     */
    protected long rowidToLockKey( byte[] rowidBytes ) throws java.sql.SQLException {
        // record locks use the key range starting at 2^56
        return ( ( (long) 1 ) << 56 ) + ( this.getLength( rowidBytes ) );
    }

    public com.valsalia.concurrent.AbstractFile getRecordLock() {
        return tableAccess.descriptor;
    }

    /**
     * No index support: these three methods return null or false, matching indexable = false from
     * the constructor.
     */
    protected com.valsalia.sql.IndexHandle createIndexHandle( int nFields, com.valsalia.sql.IndexCondition columnRef, String tag ) throws java.sql.SQLException {
        return null;
    }

    protected boolean closeIndexHandle( int nFields, com.valsalia.sql.IndexHandle indexHandle, String tag ) throws java.sql.SQLException {
        return false;
    }

    protected CacheEntry queryIndex( int nFields, com.valsalia.sql.IndexCondition columnRef, com.valsalia.sql.IndexHandle nd, String op1, String tag ) throws java.sql.SQLException {
        return null;
    }

    /**
     * Ignores both arguments and returns the sheet's row count.
     */
    public int seekRecord( boolean key, int key2 ) throws java.sql.SQLException {
        return records.getRowCount();
    }

    /**
     * Uses the sheet column's sqlType2 as the position in record; a null record, or one too short
     * for that position, yields null.
     */
    protected Object evalExpression( Object[] record, com.valsalia.sql.common.FieldDescriptor field, int queryIndex, String jetFunction ) throws java.sql.SQLException {
        ExcelColumnValue sCol = ( (SharedRecord) field ).sheet;
        Object ret = null;
        if ( record != null && record.length > sCol.sqlType2 ) {
            ret = record[sCol.sqlType2];
        }
        return ret;
    }

    protected int getLength( byte[] rowidBytes ) {
        return com.valsalia.global.RowidBytes.decode( rowidBytes );
    }

    protected byte[] createRowIdBytes( int recno ) {
        return com.valsalia.global.RowidBytes.encode( recno );
    }

    /**
     * Rowid record numbers are 1-based, so subtracting 1 gives the sheet row: record 1 is row 0.
     */
    private static int toZeroBasedIndex( byte[] rowidBytes ) {
        return com.valsalia.global.RowidBytes.decode( rowidBytes ) - 1;
    }


    /**
     * A rowid that decodes to record number 0 counts as deleted.
     */
    protected boolean isDeleted( byte[] rowidBytes ) {
        return ( this.getLength( rowidBytes ) == 0 );
    }


    protected boolean isModified( byte[] rowidBytes ) {
        return ( this.getLength( rowidBytes ) == maxRowNumber );
    }

    /**
     * Returns the shared static sentinel arrays themselves: a placeholder sits before the first
     * row, a new record after the last.
     */
    protected byte[] createRowPlaceholder() {
        return beforeFirstRowid;
    }

    protected byte[] createNewRecord() {
        return afterLastRowid;
    }

    /**
     * Moves rowidBytes by recno rows, clamping to the sentinels. From before the first row recno
     * counts from the start: 3 gives record 3, 0 or less stays before the first row, more than the
     * row count goes after the last. From after the last row a non-negative step stays there and a
     * negative one counts back: with 10 rows, -1 gives 10 + 1 - 1 = 10, the last row. Otherwise
     * the step is added: record 3 moved by 2 gives 5, or after the last row when only 4 rows
     * exist.
     */
    protected byte[] transformBlock( byte[] rowidBytes, int recno ) throws java.sql.SQLException {
        int i;
        i = this.getLength( rowidBytes );
        if ( i <= 0 ) {
            if ( recno <= 0 ) {
                return beforeFirstRowid;
            }
            else {
                if(recno > this.records.getRowCount())return afterLastRowid;
            }

        }
        else if ( i >= maxRowNumber ) {
            // moving backwards from the position after the last row
            if ( recno >= 0 ) {
                return afterLastRowid;
            }
            else {
                recno = records.getRowCount() + 1 + recno;
                if(recno < 0 )return beforeFirstRowid;
            }
        }
        else {
            recno = i + recno;
            if ( recno <= 0 ) {
                return beforeFirstRowid;
            }
            else if ( recno > this.records.getRowCount() ) {
                return afterLastRowid;
            }
        }

        return createRowIdBytes( recno );
    }


    /**
     * The version is simply the decoded record number.
     */
    protected int getRecordVersion( byte[] rowidBytes ) throws java.sql.SQLException {
        return getLength( rowidBytes );
    }

    /**
     * Reads up to desired consecutive rows starting at rowid into rowCache.rows from index 0, with
     * their rowids in rowidCache when given; both arrays need room for desired entries.
     */
    protected int readRecord( ConnectionState state, byte[] rowid, int desired, byte[][] rowidCache, RowBuffer2 rowCache, int queryIndex ) throws java.sql.SQLException {
        checkNotClosed();

        if ( state != null )
            switch ( state.isolation ) {
                case 2:
                case 4:
                case 8: {
                    // At isolation 2, 4 or 8 only a non-scrollable read waits for the row's lock,
                    // passing 100.
                    if ( rowCache.isScrollable ) {
                        break;
                    }
                    waitForLock( state, rowid, 100 );
                    break;
                }
            }

        try {
            byte[] actualRowid = rowid;
            int recno = getLength( actualRowid );
            // Rowids outside 1 to the row count become a sentinel, which is stored in
            // rowidCache[0] while 0 rows are returned.
            if ( recno <= 0 ) {
                actualRowid = beforeFirstRowid;
            }
            else if ( recno > this.records.getRowCount() ) {
                actualRowid = afterLastRowid;
            }

            if ( actualRowid == beforeFirstRowid || actualRowid == afterLastRowid ) {
                if ( rowidCache != null )
                    rowidCache[0] = actualRowid;

                return 0;
            }

            int nread = 0;
            // Example: with 5 rows, record 4 and desired 3 read records 4 and 5, and 2 is
            // returned.
            for ( ; recno <= this.records.getRowCount() && ( desired > 0 ); desired--, recno++ ) {

                rowCache.rows[nread] = this.records.getRowValues( recno - 1 );
                if ( rowidCache != null ) {
                    rowidCache[nread] = createRowIdBytes( recno );
                }
                nread++;
            }

            return nread;
        } catch ( SQLException ex ) {
            // The failure is rethrown with the rowid and table name, keeping the cause as its next
            // exception.
            SQLException probe = SQLState.SQLException( "Failed to go Rowid " + com.valsalia.global.ArrayUtil.toDisplayString( rowid ) +
                                                        " of table " + getTableName() +
                                                        "! For more information, please use SQLException.getNextException().",
                                                        393216 );
            probe.setNextException( ex );
            throw probe;
        }

    }

    /**
     * Deletes the row at rowid; with delete false it returns false at once. It returns false when
     * no current values can be read and true otherwise.
     */
    protected synchronized boolean writeRecord( com.valsalia.sql.CursorResultSet resultSet, byte[] rowid, boolean delete, com.valsalia.concurrent.FileConfig args, String fetchByName ) throws java.sql.SQLException {
        if ( !delete ) return false;
        checkNotClosed();
        ConnectionState state = resultSet.getConnectionState();
        boolean lockFound = true;
        switch ( state.isolation ) {
            case 2:
            case 4:
            case 8:
                // At isolation 2, 4 or 8 with transactionMode 0 the row stays in the sheet and is
                // only recorded; with any other transactionMode these cases fall through into
                // default and delete directly.
                if ( state.transactionMode == 0 ) {
                    lockFound = false;
                    break;
                }
            default:
                lockFound = true;
                prepareWrite( resultSet );
                break;
        }
        com.valsalia.concurrent.LockHandle lock = null;

        // A direct delete needs a record number of at least 1 and holds the row's write lock,
        // which finally releases.
        if ( lockFound ) {
            if ( this.getLength( rowid ) < 1 ) {
                throw SQLState.SQLException( "Failed to delete because of an invalid record number: " + rowid + "!",
                                              393216 );
            }

            lock = acquireLock( state, rowid, false, args.lockTimeout );
        }
        try {
            // When writing directly the sheet row is read as stored; otherwise the values pass
            // through the transactional result set's mergeRow.
            Object[] values = this.readRecordValues( resultSet, rowid, lockFound, fetchByName );
            if ( values == null ) {
                return false;
            }

            if ( lockFound ) {
                // clearRow is passed true only at isolation 0.
                records.clearRow( toZeroBasedIndex( rowid ), ( state.isolation == 0 ) ? true : false );
                tableAccess.flushStore();
            }

            // Under transactionMode 0, level 1 and levels 2, 4 and 8 register a PendingRowChange holding
            // the old values, and levels 2, 4 and 8 record a RowEvent first. Any other level
            // returns without registering.
            if ( state.transactionMode == 0 ) {
                switch ( state.isolation ) {
                    case 1:
                        break;
                    case 2:
                    case 4:
                    case 8: {
                        TransactionalResultSet h = ( TransactionalResultSet ) resultSet;
                        h.addEvent( new com.valsalia.sql.RowEvent( rowid, values, null ) );
                        break;
                    }
                    default:
                        return true;
                }
                // Action 71 is the code deleteRecord and updateRecord handle by clearing the row
                // and restoring oldValues.
                state.registerLock( (Lockable) new com.valsalia.sql.PendingRowChange( resultSet, 71, rowid, values, null, args.flags, args.lockTimeout, fetchByName ) );
            }

            return true;

        } catch ( SQLException ex ) {
            SQLException probe = SQLState.SQLException( "Failed to " + ( delete ? "delete" : "recall" ) + " Record " + rowid + " of table " + getTableName() +
                                                        "! For more information, please use SQLException.getNextException().",
                                                        393216 );
            probe.setNextException( ex );
            throw probe;
        } finally {

            releaseLock( rowid, lock );

        }
    }

    /**
     * Inserts a row built from colIds and colValues. At isolation 2, 4 or 8 with transactionMode 0
     * the rowid comes from nextRowid() and nothing is written yet; otherwise records.toBytes
     * writes the row and returns its rowid, which is flushed and passed to notifyRowId. The new
     * values are then recorded with null old values as action 68, under the same isolation rules
     * as writeRecord.
     */
    protected synchronized byte[] buildRecordBytes( com.valsalia.sql.CursorResultSet resultSet, int[] colIds, Object[] colValues, Object[] colValues2, com.valsalia.concurrent.FileConfig args, String resultName ) throws java.sql.SQLException {
        checkNotClosed();

        int waitTimeout = args.lockTimeout;

        ConnectionState state = resultSet.getConnectionState();

        byte[] rowidBytes;

        Object values[] = null;
        switch ( state.isolation ) {
            case 2:
            case 4:
            case 8:
                if ( state.transactionMode == 0 ) {
                    TransactionalResultSet transactional = ( TransactionalResultSet ) resultSet;
                    rowidBytes = transactional.nextRowid();
                    break;
                }
            default:
                prepareWrite( resultSet );
                rowidBytes = null;
                break;
        }
        // values is as long as the sheet's column count; every colIds entry must be below it, and
        // columns not listed stay null.
        values = new Object[this.getRecordCount()];

        try {

            for ( int i = 0; i < colIds.length; i++ ) {
                values[colIds[i]] = colValues[i];
                StyledValue.putValue( values, colIds[i], colValues[i] );
            }

            if ( rowidBytes == null ) {
                rowidBytes = records.toBytes( values );
                tableAccess.flushStore();
                this.notifyRowId( rowidBytes );

            }
            if ( state.transactionMode == 0 ) {
                switch ( state.isolation ) {
                    case 1:
                        break;
                    case 2:
                    case 4:
                    case 8: {
                        TransactionalResultSet h = ( TransactionalResultSet ) resultSet;
                        h.addEvent( new com.valsalia.sql.RowEvent( rowidBytes, null, values ) );
                        break;
                    }
                    default:
                        return rowidBytes;
                }
                state.registerLock( (Lockable) new com.valsalia.sql.PendingRowChange( resultSet, 68, rowidBytes, null, values, args.flags, args.lockTimeout, resultName ) );

            }

            return rowidBytes;

        } catch ( SQLException ex ) {
            SQLException probe = SQLState.SQLException( "Failed to insert a new record into table  " + getTableName() +
                                                        "! For more information, please use SQLException.getNextException().",
                                                        393216 );
            probe.setNextException( ex );
            throw probe;

        }

    }

    /**
     * Outside isolation 2, 4 and 8 it returns true at once. An action-68 change takes no lock
     * here; any other change takes the row's write lock and, when one is granted, is registered as
     * a result with the connection state. It returns true on every path that does not throw.
     */
    public boolean insertRecord( com.valsalia.sql.PendingRowChange record ) throws java.sql.SQLException {
        ConnectionState state = record.resultSet.getConnectionState();
        switch ( state.isolation ) {
            case 2:
            case 4:
            case 8:
                break;
            default:
                return true;
        }
        checkNotClosed();
        byte[] rowidBytes = record.rowid;
        if ( record.action == 68 ) {
            return true;
        }

        com.valsalia.concurrent.LockHandle lock = acquireLock( record.resultSet.getConnectionState(), record.rowid, false, record.waitMillis );

        if ( lock != null ) {
            state.registerResult( (BaseResult) record );
        }

        return true;
    }

    /**
     * Applies a recorded change to the sheet, only at isolation 2, 4 or 8. Under the row's write
     * lock it first compares the current row with record.oldValues when the rowid names a record,
     * failing if they differ. Actions 68 and -71 write newValues as a new row and replace
     * record.rowid with the rowid it gets; 70 overwrites the row with newValues; 71 clears it.
     */
    public synchronized void deleteRecord( com.valsalia.sql.PendingRowChange record ) throws java.sql.SQLException {
        ConnectionState state = record.resultSet.getConnectionState();
        switch ( state.isolation ) {
            case 2:
            case 4:
            case 8:
                break;
            default:
                return;
        }
        checkNotClosed();
        prepareWrite( record.resultSet );

        byte[] rowidBytes = record.rowid;

        com.valsalia.concurrent.LockHandle lock = acquireLock( record.resultSet.getConnectionState(), record.rowid, false, record.waitMillis );

        try {

            Object[] rowValues = null;
            if ( record.rowid != null && this.getLength( rowidBytes ) > 0 ) {
                rowValues = this.readRecordValues( record.resultSet, record.rowid, true, record.resultName );

                if ( !com.valsalia.global.ValueConverter.equalRows( rowValues, record.oldValues ) ) {
                    throw SQLState.SQLException(
                            "Failed to commit Record " + com.valsalia.global.ArrayUtil.toDisplayString( record.rowid ) + " of table " + getTableName() + " for that row has been modified by other transaction or process.",
                            262144 );
                }
            }
            switch ( record.action ) {
                // 68 falls through to -71, so both append newValues as a new row.
                case 68:

                case -71:

                    record.rowid = records.toBytes( record.newValues );
                    tableAccess.flushStore();
                    this.notifyRowId( record.rowid );

                    break;
                case 70:
                    records.setRowValues( toZeroBasedIndex( record.rowid ), record.newValues );
                    tableAccess.flushStore();
                    break;

                case 71: {
                    records.clearRow( toZeroBasedIndex( record.rowid ), false );
                    tableAccess.flushStore();
                    break;
                }
                default:
                    break;
            }
        } catch ( SQLException ex ) {
            // On failure an insert's rowid is reset to the one it had on entry.
            if ( record.action == 68 ) {
                record.rowid = rowidBytes;
            }
            SQLException probe = SQLState.SQLException( "Failed to commit Record " + com.valsalia.global.ArrayUtil.toDisplayString( record.rowid ) + " of table " + getTableName() + "! For more information, please use SQLException.getNextException().",
                                                        262144 );
            probe.setNextException( ex );
            throw probe;

        } finally {
            // an inserted row keeps its lock until the transaction state releases it
            if ( record.action == 68 && this.getLength( record.rowid ) >= 0 ) {
                ( (TransactionState) state ).registerInsert( rowidBytes, record );
            }
            else {
                releaseLock( rowidBytes, lock );
            }
        }

    }

    /**
     * Undoes a recorded change. A non-system call at isolation 2, 4 or 8 hands it to the result
     * set's undo and returns; otherwise, under the row's write lock, the current row must still
     * equal record.newValues. Actions 68 and -71 delete the added row, while 70 and 71 write
     * record.oldValues back.
     */
    public synchronized void updateRecord( com.valsalia.sql.PendingRowChange record, boolean system ) throws java.sql.SQLException {
        if ( !system ) {
            ConnectionState state = record.resultSet.getConnectionState();
            switch ( state.isolation ) {
                case 2:
                case 4:
                case 8: {
                    ( (TransactionalResultSet) record.resultSet ).undo( record );
                    return;
                }
            }
        }
        checkNotClosed();
        prepareWrite( record.resultSet );
        com.valsalia.concurrent.LockHandle lock = acquireLock( record.resultSet.getConnectionState(), record.rowid, false, record.waitMillis );

        try {
            Object[] buf = this.readRecordValues( record.resultSet, record.rowid, true, record.resultName );

            if ( !com.valsalia.global.ValueConverter.equalRows( buf, record.newValues ) ) {
                throw SQLState.SQLException(
                        "Failed to rollback Record " + com.valsalia.global.ArrayUtil.toDisplayString( record.rowid ) + " of table " + getTableName() + " for that row has been modified by other transaction or process.",
                        262144 );
            }

            int action = record.action;

            switch ( action ) {

                case 68:

                case -71:

                    records.deleteRow( toZeroBasedIndex( record.rowid ) );
                    tableAccess.flushStore();

                    break;
                case 70:
                    records.setRowValues( toZeroBasedIndex( record.rowid ), record.oldValues );
                    tableAccess.flushStore();
                    break;

                case 71: {
                    records.setRowValues( toZeroBasedIndex( record.rowid ), record.oldValues );
                    tableAccess.flushStore();

                    break;
                }
                default:
                    break;
            }

        } catch ( SQLException ex ) {
            SQLException probe = SQLState.SQLException( "Failed to rollback Record " + com.valsalia.global.ArrayUtil.toDisplayString( record.rowid ) + " of table " + getTableName() + "! For more information, please use SQLException.getNextException().",
                                                        262144 );
            probe.setNextException( ex );
            throw probe;

        } finally {
            releaseLock( record.rowid, lock );

        }
    }

    /**
     * Updates columns wcol of the row at rowid with the values in wvs. Mode selection, the
     * record-number check and locking follow writeRecord. The current values are copied into
     * rowCache at its position, and the new row starts from a copy of them. An unchanged row
     * returns with no write and no event; otherwise cells are written directly or only recorded,
     * as action 70 with old and new values.
     */
    protected synchronized byte[] encodeRecord( com.valsalia.sql.CursorResultSet resultSet, byte[] rowid, RowBuffer2 rowCache, int[] wcol, Object[] wvs,
                                            Object[] debug2, int[] arrayIndices,
                                            boolean recheck, com.valsalia.concurrent.FileConfig args, String resultName ) throws java.sql.SQLException {

        if ( recheck ) {
            if ( !this.writeRecord( resultSet, rowid, false, args, resultName ) ||
                 wvs.length == 0 ) {
                return null;
            }

        }

        checkNotClosed();

        ConnectionState state = resultSet.getConnectionState();

        boolean lockFound = true;
        switch ( state.isolation ) {
            case 2:
            case 4:
            case 8:
                if ( state.transactionMode == 0 ) {
                    lockFound = false;
                    break;
                }
            default:
                lockFound = true;
                prepareWrite( resultSet );
                break;
        }
        com.valsalia.concurrent.LockHandle lock = null;

        if ( lockFound ) {
            if ( this.getLength( rowid ) < 1 ) {
                throw SQLState.SQLException( "Failed to update because of an invalid record number: " + rowid + "!",
                                              393216 );
            }

            lock = acquireLock( state, rowid, false, args.lockTimeout );
        }
        try {
            Object[] buf = this.readRecordValues( resultSet, rowid, lockFound, resultName );

            rowCache.rows[rowCache.position] = com.valsalia.global.ArrayUtil.copyRow( buf );
            rowCache.setRows( rowCache.position, 1 );

            if ( arrayIndices != null ) {
                for ( int i = 0; i < arrayIndices.length; i++ ) {
                    // The wvs entries listed in arrayIndices are resolved from debug2 before any
                    // value is stored.
                    wvs[arrayIndices[i]] = com.valsalia.encoder.ExpressionOperators.resolve( debug2[arrayIndices[i]], args.flags, resultName );
                }
            }
            Object[] values = new Object[this.getRecordCount()];
            if ( buf != null ) {
                // Copies at most getRecordCount() values: a 12-value row on a 10-column sheet
                // copies 10.
                System.arraycopy( buf, 0, values, 0, ( buf.length > this.getRecordCount() ) ? this.getRecordCount() : buf.length );
            }

            for ( int i = 0; i < wcol.length; i++ ) {
                StyledValue.putValue( values, wcol[i], wvs[i] );
                // wvs takes back the value as putValue stored it, so the cell writes and the
                // recorded new values match.
                wvs[i] = values[wcol[i]];
            }

            // An unchanged row returns early, so no event or PendingRowChange is recorded.
            if ( com.valsalia.global.ValueConverter.equalRows( buf, values ) ) {
                return rowid;
            }

            if ( lockFound ) {

                int recno = toZeroBasedIndex( rowid );
                for ( int i = 0; i < wcol.length; i++ ) {
                    records.setCellValue(recno,wcol[i],wvs[i]);
                }
                tableAccess.flushStore();

            }

            if ( state.transactionMode == 0 ) {
                switch ( state.isolation ) {
                    case 1:
                        break;
                    case 2:
                    case 4:
                    case 8: {
                        TransactionalResultSet h = ( TransactionalResultSet ) resultSet;

                        h.addEvent( new com.valsalia.sql.RowEvent( rowid, buf, values ) );
                        break;
                    }
                    default:
                        return rowid;
                }
                state.registerLock( (Lockable) new com.valsalia.sql.PendingRowChange( resultSet, 70, rowid, buf, values, args.flags, args.lockTimeout, resultName ) );

            }

            return rowid;

        } finally {
            releaseLock( rowid, lock );

        }
    }

    protected boolean isLocked( byte[] rowid ) throws java.sql.SQLException {
        checkNotClosed();

        if ( super.isLocked( rowid ) ) {
            return true;
        }

        return false;
    }

    /**
     * Returns 2 when specialColumns maps method to -2 (RECNO()) or -1 (_rowid_), otherwise 0.
     * Until initRowidState enables the pseudo columns, and after closeCache, specialColumns is
     * null and 0 is returned.
     */
    protected int execute( int queryId, String method, Object[] qr ) throws java.sql.SQLException {
        checkNotClosed();
        int status = 0;
        if ( specialColumns == null ) {
            return 0;
        }
        int columnCode = specialColumns.get( method );
        if ( columnCode < 0 ) {
            if ( columnCode == -2 /* RECNO() */ ||
                 columnCode == -1 /* _rowid_ */) {
                status = 2;

            }
            else {
                status = 0;
            }
        }

        return status;
    }

    /**
     * Acts only when the mode changes: the workbook access is raised with 3 when it reports it can
     * change to the new mode, and the new mode is stored either way. Failures are reported as an
     * upgrade from "r" to "rw".
     */
    public void setAccessMode( int accessMode ) throws java.sql.SQLException {

        try {
            if ( this.accessMode != accessMode ) {
                checkNotClosed();

                if ( tableAccess.canChangeMode( accessMode ) ) {
                    tableAccess.upgradeAccess( 3 );
                }

                this.accessMode = accessMode;
            }
        } catch ( SQLException ex ) {
            SQLException probe = SQLState.SQLException( "Failed to upgrade the access mode of " + getTableName() + " table from \"r\" to \"rw\"", 393216 );
            probe.setNextException( ex );
            throw probe;

        }
    }

    /**
     * Takes the table for this file, access mode and table name from the shared cache, passing the
     * file, name and connection for creating it and waitMode and config for waiting.
     */
    protected final static Object openTableShared( int accessMode, com.valsalia.concurrent.AbstractFile file, String tableName, ExcelConnection connection, int waitMode, com.valsalia.concurrent.FileConfig config ) throws java.sql.SQLException {
        String cacheKey = buildIndexKey(file, accessMode, tableName);
        Object table =  openTables.acquireObject( cacheKey, accessMode, new Object[] {
                         file,
                         tableName, connection}, waitMode,
                         config );

        // A null from the cache is taken as a timeout after config.lockTimeout.
        if(table==null){
                throw SQLState.SQLException("Timeout Interrupted Exception: beyond " + config.lockTimeout+ " msecs to open a table of " + file.getBaseName() +".",721152);
        }
        return table;
    }

    /**
     * Reads the sheet row for a record number of 1 or more and starts from null otherwise. When
     * open is false the result passes through mergeRow, so resultSet must then be a
     * TransactionalResultSet or the cast throws.
     */
    private Object[] readRecordValues(com.valsalia.sql.CursorResultSet resultSet, byte[] rowid,boolean open, String resultName) throws java.sql.SQLException {
        Object[] values = null;
        int recno = this.getLength( rowid );

            if ( recno > 0 ) {
          values = records.getRowValues(recno-1);

            }
        if(!open){
            values = ( (TransactionalResultSet) resultSet).mergeRow( rowid, values );
        }
        return values;
    }
}
