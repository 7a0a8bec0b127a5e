/*
 * Forwards every read, update, delete and execute call to its table, cast to TableHandler,
 * together with the current row handle. Row ids travel as byte arrays through ByteConverter.
 * getBytesValue encodes getRowId, and updateValue and executeBytesFlag decode such bytes back to
 * an int before calling the table. Both execute paths reset the handle's status to 0 in a finally
 * block, so it is cleared whether the table call returns or throws.
 */
package com.valsalia.sql;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Row-level {@link AbstractResultCursor} bound to a row handle;
 * row reads, updates and deletes go through its table for that handle.
 */
public class RowCursor extends AbstractResultCursor{

    /**
     * Starts null, so it must be set before any method that passes it to the table or touches its
     * status.
     */
    protected transient RowHandle rowHandle=null;

    protected RowCursor(TableHandler t,String s){super(t,s);}

    @Override
    protected RowSourceBase getRowSource(){return rowHandle;}

    @Override
    public byte[] getBytesValue()throws SQLException{return com.valsalia.global.ByteConverter.toBytes(this.getRowId());}
    @Override
    public int getRowId()throws SQLException{return((TableHandler)table).getRowId(rowHandle);}
    @Override
    public void closeRow()throws SQLException {((TableHandler)table).closeRow(rowHandle);}
    @Override
    public void deleteRow()throws SQLException {((TableHandler)table).deleteRow(rowHandle);}
    @Override
    public boolean checkBit(int columnId)throws SQLException{return((TableHandler)table).checkBit(rowHandle,columnId);}
    @Override
    public boolean updateValue(byte[]id)throws SQLException{return applyRowUpdate(com.valsalia.global.ByteConverter.toInt(id),1);}
    @Override
    public boolean setValue(com.valsalia.c.RowReference v)throws SQLException{return applyRowUpdate(v.getRowIndex(),1);}

    /**
     * Both update entry points pass op 1, so every update made through this class uses the same
     * operation code.
     */
    private boolean applyRowUpdate(int rowIndex,int op)throws SQLException{
        return((TableHandler)table).updateRow(rowIndex,rowHandle,op);
    }
    @Override
    protected int fetchRow(int[]columnId,ResultSet locator)throws SQLException{
        return((TableHandler)table).fetchRow(columnId,locator);
    }
    @Override
    protected byte[] buildParams(int[]columnId,Object[]values,Object[]fts)throws SQLException{
        return com.valsalia.global.ByteConverter.toBytes(((TableHandler) table).buildParams(columnId,values,fts));
    }
    @Override
    protected byte[] executeWithBytes(byte[] pars,int[] columns,Object[] defaultValues,Object[] formats,int[] visibleIndexes,boolean doCheck)throws SQLException{
        try{
            int rowIndex=((TableHandler)table).executeWithParams(rowHandle,com.valsalia.global.ByteConverter.toInt(pars),columns,defaultValues,formats,visibleIndexes,doCheck);
            // Only a positive row index is encoded and returned; zero or a negative result yields
            // null.
            return rowIndex>0?com.valsalia.global.ByteConverter.toBytes(rowIndex):null;
        }finally{
            // Runs even when executeWithParams throws, so the status is cleared on both the normal
            // and the exception path.
            rowHandle.status=0;
        }
    }
    @Override
    protected boolean executeBytesFlag(byte[] bytes,boolean lockFlag)throws SQLException{
        return executeRow(com.valsalia.global.ByteConverter.toInt(bytes),lockFlag);
    }
    @Override
    protected boolean executeCurrent(boolean lockFlag)throws SQLException{
        // Uses the table's row id for the current handle, so executeCurrent and executeBytesFlag
        // end in the same executeRow path.
        return executeRow(getRowId(),lockFlag);
    }
    private boolean executeRow(int rowId,boolean lockFlag)throws SQLException{
        try{
            return ((TableHandler)table).executeRow(rowId,lockFlag);
        }finally{
            rowHandle.status=0;
        }
    }
    @Override
    public Object getObjectField(ColumnDescriptor column,int rowId,String valueEncoding)throws SQLException{
        return ((TableHandler)table).getObjectField(rowHandle,(TableColumn)column,rowId,valueEncoding);
    }
    @Override
    public boolean isNull()throws SQLException{
        return((TableHandler)this.table).isNull(this.getRowId());
    }
}
