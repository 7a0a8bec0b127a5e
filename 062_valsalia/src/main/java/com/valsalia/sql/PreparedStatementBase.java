/*
 * Exposes rows of a parent ResultSetCursor2 through a ByteColumnBuffer handle. A row position is
 * encoded as bytes with ByteCodec, so a caller can store it and later use it with flagOnBytes,
 * updateRowBytes or refreshRowBytes. Every operation casts parent to ResultSetCursor2 and passes
 * the handle along, so parent must be of that type. The update paths, and refresh by bytes, reset
 * handle.state to 0 in a finally block whatever the outcome.
 */
package com.valsalia.sql;

import java.sql.ResultSet;
import java.sql.SQLException;
import com.valsalia.aggregate.RowWriter;
import com.valsalia.core.BinaryValue;
import com.valsalia.global.ByteCodec;

public class PreparedStatementBase extends AbstractRowSet {
    /**
     * Also serves as the row source returned by getRowSource; the cursor operations below pass it
     * to the parent.
     */
    protected transient ByteColumnBuffer handle = null;

    protected PreparedStatementBase(ResultSetCursor2 inst,
                                     String sql) {
        super(inst, sql);
    }

    protected ResultGrid getRowSource() {
        return handle;
    }

    protected void writeRowBytes(RowWriter stream, byte [] rowBytes, int kind) throws SQLException{
        stream.writeRecord(getRowIndex(), rowBytes, kind);
    }
    
    //读取当前行的下标... ...
    public byte [] readBytes()  throws SQLException{
        return ByteCodec.intToBytes(getRowIndex());
    }

    public int getRowIndex() throws SQLException {
        return ((ResultSetCursor2) parent).currentRowIndex(handle);
    }

    public void releaseHandle() {
        ((ResultSetCursor2) parent).resetPosition(handle);
    }

    public void commitHandle() throws SQLException {
        ((ResultSetCursor2) parent).moveToEnd(handle);
    }

    public boolean checkFlag(int flag) throws SQLException {
        return ((ResultSetCursor2) parent).moveRelative(handle, flag);
    }

    public boolean flagOnBytes(byte [] pos)throws SQLException {
        // Advances to the decoded position with a fixed offset of 1. flagOnValue does the same
        // with the position taken from a BinaryValue.
        return flagOn(ByteCodec.bytesToInt(pos), 1);
    }

    public boolean flagOnValue(BinaryValue pos)throws SQLException {
        return flagOn(pos.getIntValue(), 1);
    }

    protected boolean flagOn(int pos, int offset) throws SQLException {
        return ((ResultSetCursor2) parent).advanceTo(pos, handle, offset);
    }

    protected byte[] updateRowBytes(byte [] keyBytes,Object keyValue, Object [] values, Object [] oldValues,int[]types, boolean capture )throws SQLException {
        int pos =  ByteCodec.bytesToInt(keyBytes);
        // Returns the caller's keyBytes unchanged when the parent reports the update succeeded,
        // and null otherwise. Callers can therefore test the result for null.
        return updateRowAt(pos, keyValue, values, oldValues, types, capture) ? keyBytes : null;
    }

    protected boolean updateRowValues(Object keyValue,Object [] newValues, Object [] oldValues, int[] types, boolean captureInserted) throws SQLException{
        return updateRowAt(getRowIndex(), keyValue, newValues, oldValues, types, captureInserted);
    }

    private boolean updateRowAt(int pos,Object keyValue, Object [] newValues, Object[]oldValues, int[]types, boolean captureInserted)throws SQLException{
        
        try{
            return ((ResultSetCursor2) parent).updateRow(handle, pos, keyValue, newValues, oldValues, types, captureInserted);
        }finally{        	
        	// Runs even when updateRow throws, so the handle never keeps the state left by a
        	// failed update.
        	handle.state = 0;
        }
    }

    protected int readRow(int [] types,ResultSet inst) throws SQLException{
    	return ((ResultSetCursor2)parent).copyRows(types,inst);
    }

    protected byte [] updateRowsToBytes(int[]types,Object[] values,BindParams params)throws SQLException{
    	// The parent's count of updated rows is returned encoded as bytes. updateRowsInPlace below
    	// makes the same call and drops the count.
    	int count = ((ResultSetCursor2)parent).updateRows(types,values,params);    	
    	return ByteCodec.intToBytes(count);
    }
    
    protected void updateRowsInPlace(int[]types,Object[] values,BindParams params)throws SQLException{
    	((ResultSetCursor2)parent).updateRows(types,values,params);    	
    }
    
    protected boolean refreshRowBytes(byte [] pos,boolean withStructure) throws SQLException {
        try{
            return refreshRowAt(ByteCodec.bytesToInt(pos),withStructure);
        }finally{
        	// Resets handle.state the same way updateRowAt does. refreshCurrentRow goes straight
        	// to refreshRowAt without this reset.
        	handle.state = 0;
        }        
    }

    protected boolean refreshCurrentRow(boolean withStructure) throws SQLException {        
        return refreshRowAt(getRowIndex(),withStructure);
    }

    private boolean refreshRowAt(int pos,boolean withStructure)throws SQLException{
        return ( (ResultSetCursor2) parent).refreshRow(pos,withStructure);
    }

    public Object getValue(ResultColumn col,int flag,String charsetName) throws SQLException{
        // col must be a ParameterColumn; any other ResultColumn fails the cast before the parent
        // is reached.
        return ( (ResultSetCursor2) parent).getColumnValue(handle,(ParameterColumn) col,flag,charsetName);
    }

    public boolean hasMoreRows() throws SQLException{
        // Asks the parent whether the current row index still names a valid row.
        return ((ResultSetCursor2)parent).isValidRow(getRowIndex());
    }
}
