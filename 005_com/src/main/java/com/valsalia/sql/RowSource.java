/*
 * Source of rows that seeks to a block position and fetches backward or forward up to a maximum.
 * It also exposes settable head and tail links.
 */
package com.valsalia.sql;

import java.sql.SQLException;

import com.valsalia.concurrent.StorageConfig;

public interface RowSource {
    public boolean seek(long blockPosition,StorageConfig options) throws SQLException;
    public long fetch(boolean isPrev,int max) throws SQLException;
    public int getPosition();
    public ScanCursor getHead();
    public void setHead(ScanCursor firstRow);
    public NamedObjectList getTail();
    public void setTail(NamedObjectList tail);
}
