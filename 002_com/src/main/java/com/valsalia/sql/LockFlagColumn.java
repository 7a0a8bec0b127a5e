/*
 * Exposes a BIT result column whose value is TRUE while the wrapping ColumnFilter is before its
 * first row, else FALSE; clone fills an empty instance through copyFrom.
 */
package com.valsalia.sql;

import java.sql.SQLException;
import java.sql.Types;

public class LockFlagColumn extends ResultValue{
    LockFlagColumn(ColumnFilter filter){
        super(filter,-2,"_LockFlag_",Types.BIT,1,1,0,0,null);
        this.source = filter;
    }
    public Object evaluate(int rownum,String tableName)throws SQLException{
        return ((ColumnFilter)source).isBeforeFirst()?Boolean.TRUE:Boolean.FALSE;
    }
    private LockFlagColumn(){
        super();
    }
    public Object clone(){
        LockFlagColumn lfc=new LockFlagColumn();
        lfc.copyFrom(this);
        return lfc;
    }
}
