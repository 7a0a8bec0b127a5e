/*
 * A table row identified by a long row id: getKey boxes rowId through ObjectUtil, getLongKey
 * returns it directly, and setValue sets both the id and the row key. getTable2 hands out the
 * table only while it is open and throws once it is closed.
 */
package com.valsalia.sql;

import java.sql.SQLException;

import com.dorlafen.global.ErrorFactory;
import com.dorlafen.global.ObjectUtil;

/**
 * A table row addressed by a numeric row id.
 */
public class RowHandle extends TableRow{

    private transient BaseTable table3;
    public transient long rowId;
    
    
    protected BaseTable getTable2() throws SQLException {
        if( table3.isClosed()) {
            throw ErrorFactory.createError(
                    "Failed to access table " + table3.getTableName() +
                    " for it has been closed.",
                    393216);
        }
        return table3;
    }
    
    @Override
    public Object getKey() {
        return ObjectUtil.valueOf(rowId);
    }
    
    @Override
    public long getLongKey() {
        return rowId;
    }
    
    public RowHandle(AbstractBlockCache dt) {
        super(dt);
    }
    
    @Override
    public void setValue(long rowId, Object key) {
        this.rowId = rowId;
        this.rowKey = key;
    }
    
}
