/*
 * Cursor row tied to a connection and a key. Flag, flush, readiness, lookup and insert all
 * delegate to the connection's KeyRegistry, passing either this row or its key.
 */
package com.valsalia.sql;

import java.sql.SQLException;

public class ResultRow extends KeyedCursor implements BufferedEntry {
    
    public byte[] key;
    public DBConnection connection;
    
    public ResultRow(DBConnection cn, int type, byte[] key, byte[] topHead, byte[] topTail, int length, int ms, String charset) {
        connection = cn;
        sqlType = type;
        // The key is stored through ArrayUtil.copy, while topHead and topTail keep the caller's
        // arrays.
        this.key = com.valsalia.global.ArrayUtil.copy(key);
        this.topHead = topHead;
        this.topTail = topTail;
        rowIndex = length;
        // Stores ms offset by 2000, so ms 5 becomes 2005; containsValue passes this value to find.
        columnIndex = ms + 2000;
        label = charset;
    }

    @Override
    public void setFlag(boolean flag) throws SQLException {
        connection.getKeyRegistry().setFlag(this, flag);
    }

    @Override
    public void flush() throws SQLException {
        connection.getKeyRegistry().flush(this);
    }

    @Override
    public boolean isReady() throws SQLException {
        return connection.getKeyRegistry().isReady(this);
    }
    
    @Override
    public boolean containsValue(Object value) throws SQLException {
        KeyRegistry f = connection.getKeyRegistry();
        // A key with no registered entries returns false without calling find.
        if ( f.count( key ) > 0 ) {
            return f.find( value , key , false , columnIndex ) != null;
        } else {
            return false;
        }
    }
    
    @Override
    public void putValue(Object value) throws SQLException {
        connection.getKeyRegistry().put( value , key );
    }
    
}
