/*
 * Abstract row source whose helpers work on the current row key: checkCurrent passes that key to
 * checkFlag, and hasBlock passes it to encodeBlock as the destination.
 */
package com.valsalia.sql;

import java.sql.ResultSet;
import java.sql.SQLException;

public abstract class ParamQuery extends ByteSource {
    /** The key of the current row. */
    protected abstract byte[] currentKey() throws SQLException;

    protected abstract byte[] encodeRow(int[] columnIndex,Object[] objs,Object[] jdbcObjs
    )throws SQLException;
    /**
     * The bytes returned by encodeRow are discarded here.
     */
    protected void runEncode(int[] columnIndex,Object[] objs,Object[] jdbcObjs
    )throws SQLException {
        encodeRow(columnIndex,objs,jdbcObjs);
    }
    protected abstract int readRow(int[] columnIndex,ResultSet r)throws SQLException;
    protected abstract byte[] encodeBlock(byte[] dstBlock,
    	int[] columnIndex,Object[] objs,Object[] jdbcObjs,
    	int[] types,boolean b)throws SQLException;
    protected abstract boolean checkFlag(byte[] block,boolean b)throws SQLException;
    protected boolean checkCurrent(boolean b)throws SQLException {
        return checkFlag(currentKey(),b);
    }
    /**
     * The result is true when encodeBlock returns non-null for the current key, and false when it
     * returns null.
     */
    protected boolean hasBlock(int[] columnIndex,Object[] objs,Object[] jdbcObjs,
        int[] types,boolean b)throws SQLException {
        return encodeBlock(currentKey(),columnIndex,objs,jdbcObjs,types,b)!=null;
    }
    
    protected ParamQuery(String sqlStr){
        super(sqlStr);
    }
}
