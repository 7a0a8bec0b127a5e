/*
 * Declares the table contract that concrete table types fill in: reading and writing records by
 * number, locking record ranges, and decoding column values. Only the three fields and their
 * getters are implemented here; every other operation is abstract, so callers hold a ShareTable
 * reference and reach the format-specific code through it. getRECCOUNT() returns the cached count
 * without any I/O, while getRECCOUNT(boolean) can reload it.
 */
package com.valsalia.sql;

import com.valsalia.aggregate.BinaryExpression;
import com.valsalia.util.IntObjectMap;
import com.valsalia.util.IntSequence;
import com.valsalia.concurrent.LockRegion;
import com.valsalia.concurrent.DbFile;

import java.sql.SQLException;

/**
 * This abstract class is share table action
 */
public abstract class ShareTable
{
    /**
     * Starts at 0 and is written only by subclasses, since nothing in this class assigns it;
     * getRECCOUNT() returns it as stored.
     */
    protected int         recordCount = 0 ;
    /**
     * Null until a subclass assigns it; getFileInfo returns the field directly, so callers may get
     * null.
     */
    protected DbFile      fileInfo    = null ;
    protected String      tableName   = null ;

    public abstract int FCOUNT();

    public abstract int RECSIZE();

    protected abstract int writeRecord( String targetTableName, IntObjectMap columnValues, byte[] buffer, int recno, int offset, String charset )
        throws SQLException ;

    protected abstract void updateRange( int recno, int len )
        throws SQLException ;

    protected abstract byte[] getHeader();

    public DbFile getFileInfo()
    {
        return fileInfo ;
    }

    protected abstract int getHeaderLength();

    public int getRECCOUNT()
    {
        return recordCount ;
    }

    /**
     * Unlike the no-argument getRECCOUNT, this overload may reach storage and can throw
     * SQLException.
     */
    public abstract int getRECCOUNT( boolean reload )
        throws SQLException ;

    protected abstract int getDataOffset() ;

    public String getTableName()
    {
        return tableName ;
    }

    protected abstract Object getValue( byte[] dbfdata, int offset, ColumnMetaData cmd, int dataLength )
        throws SQLException ;

    /**
     * Takes a record number, a buffer slice of count bytes starting at offset, and a timeout in
     * milliseconds.
     */
    protected abstract int go( int recno, byte[] buffer, int offset, int count, int timeout_ms )
        throws SQLException ;

    protected abstract int fetchRows( int[] rowIds, HxttResultSet hrs, String charset )
        throws SQLException ;

    protected abstract int storeRows( int[] rowIds, Object[] columns, String charset )
        throws SQLException ;

    protected abstract boolean isWritable();

    protected abstract boolean isClosed();

    protected abstract boolean isDeletedRecord( byte[] buffer )
        throws SQLException ;

    public abstract boolean isListableExpression( String name )
        throws SQLException ;

    protected abstract boolean isLocked( int id, int maxCurr )
        throws SQLException ;

    protected abstract LockRegion getRecordLock( int recordNumber, int timeout_ms )
        throws SQLException ;

    protected abstract int insertRecord( String tableName, byte[] buffer, int offset, int len, String charset )
        throws SQLException ;

    protected abstract void decodeRecord( byte[] value, int[] fieldNumber, Object[] resultSet, int recordNumber, String charset )
        throws SQLException ;

    protected abstract void release( int pos, int len )
        throws SQLException ;

    public abstract IntSequence retrieveListableRows( BinaryExpression expr, String charsetName )
        throws SQLException ;

    protected abstract boolean tryLock( int m, boolean b, String charset )
        throws SQLException ;

    protected abstract boolean updateRows( int[] recno, Object[] columns, boolean shouldLock, int startColumnIndex, int maxCountColumns, String charset )
        throws SQLException ;

    protected abstract void upgradeAccessMode( int alen )
        throws SQLException ;

    protected abstract void closeTable()
        throws SQLException ;

    protected abstract int findColumnIndex( String columnName, String charset )
        throws SQLException ;

}
