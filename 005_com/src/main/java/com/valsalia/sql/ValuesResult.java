/*
 * In-memory table built from a VALUES list. The constructor reshapes the values into rows and
 * checks each row against the column count. It derives column descriptions from the first row and
 * stores everything in a SerializableRowSet. openResultSet returns that row set itself.
 * closeCursor closes it and drops the reference.
 */
package com.valsalia.sql;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;

import com.dorlafen.global.ObjectList;
import com.dorlafen.global.SqlErrors;
import com.dorlafen.sql.ColumnInfo;
import com.dorlafen.sql.SerializableRowSet;
import com.dorlafen.sql.SqlValues;
import com.valsalia.concurrent.StorageConfig;
import com.valsalia.value.ExpressionOps;

public class ValuesResult extends AbstractCursorTable {
    private SerializableRowSet resultSet;
    public ValuesResult(String label,ObjectList columns, ObjectList valueList,StorageConfig options,String encoding) throws SQLException {
        super(label,options);
        // Example: columns (a) with values [1,2,3] become three rows {1},{2},{3}. A single plain
        // value skips this step and is handled below as one row.
        if (columns.size() == 1 && valueList.size() > 1 && !(valueList.get(0) instanceof Object[])) {
            // a single column: every value becomes its own row
            ObjectList newValueList = new ObjectList(valueList.size());
            for(int i=0;i<valueList.size();i++) newValueList.add(new Object[] {valueList.get(i)});
            valueList = newValueList;
        }
        ObjectList vl = new ObjectList(valueList.size());
        // Whether the input is a list of rows or one flat row is decided by the first element
        // only. A later non-array element raises the grammar error.
        if (valueList.size() > 0 && valueList.get(0) instanceof Object[]) {
            for(int i=0;i<valueList.size();i++) {
                Object record = valueList.get(i);
                if (!(record instanceof Object[])) throw SqlErrors.createSqlException("Values Grammar Error: column list must correspond to value list.",270337);
                Object[] vals = (Object[])record;
                if (vals.length != columns.size())
                    throw SqlErrors.createSqlException("Values Grammar Error: column list must correspond to value list.",270337);
                vl.add(vals);
            }
        } else {
            // Example: columns (a,b) with values [1,2] give one row {1,2}. An empty value list
            // passes only when the column list is empty too.
            if (valueList.size() != columns.size())
                throw SqlErrors.createSqlException("Values Grammar Error: column list must correspond to value list.",270337);
            vl.add(valueList.toArray());
        }
        Object[] fs;
        if (vl.size() > 0) {
            fs = new Object[columns.size()];
            Object[] first_value = (Object[])vl.get(0);
            for(int i=0;i<columns.size();i++) {
                // A null first-row value keeps the raw column entry, so later rows do not shape
                // the column type. Otherwise the SQL type and length come from the first row's
                // value.
                if (first_value[i] == null) fs[i] = columns.get(i);
                else {
                    int vt = SqlValues.getSqlType(first_value[i]);
                    fs[i] = new ColumnInfo(null,0,(String)columns.get(i),vt,ResultSetMetaData.columnNullable,ExpressionOps.valueLength(first_value[i],vt,96),0,0,encoding);
                }
            }
        } else fs = columns.toArray();
        this.setColumns(fs,false,encoding);
        this.resultSet = new SerializableRowSet(ColumnDescriptor.buildColumnArray(fs,encoding),vl,encoding);
    }
    protected ResultSet openResultSet() throws SQLException {
        return this.resultSet;
    }
    protected void closeCursor(int p) throws SQLException {
        super.closeCursor(p);
        if (this.resultSet != null) {
            try {
                // Close errors are ignored. The reference is cleared either way, so later
                // openResultSet calls return null.
                this.resultSet.close();
            } catch (SQLException ex) {
            } finally {this.resultSet = null;}
        }
    }
}
