package com.valsalia.sql;

import com.dorlafen.global.ExprList;
import com.dorlafen.sql.ListResultSet;
import com.dorlafen.sql.Column;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * 存放返回结果
 */
public class ResultHolder {
    public Object            data;
    public Column    metaTable;
    public ExprList            rowSource;
    public int[]            keyIndex;
    public int                columnIndexes[];
    /** The first and last parameter row of a batch, or null for a single run. */
    public int[]            range;
    /** The update count of each row of a batch. */
    public int[]            updateCounts;
    public ResultHolder(){}
    public ResultHolder (Object data) {
        this.data = data;
    }
    /**
     * Safe to call with a null holder, and false when data is null.
     */
    public static boolean hasData(ResultHolder result){
        return (result != null && result.data != null);
    }
    /**
     * Returns null when there is no row source.
     */
    public ResultSet toResultSet () throws SQLException {
        return rowSource == null ? null : new ListResultSet (new Column[] {
                metaTable
        },
                rowSource, null);
    }
}
