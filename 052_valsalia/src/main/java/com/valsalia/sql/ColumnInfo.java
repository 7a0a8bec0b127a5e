/*
 * Column metadata carrying a type name in columnName, plus a helper that derives read and write
 * column index arrays from a column list and primary-key names.
 */
package com.valsalia.sql;

import com.valsalia.global.IntList;
import com.valsalia.global.ObjectList;
import com.valsalia.global.SQLState;
import com.valsalia.sql.common.ColumnBase;

import java.sql.SQLException;

public class ColumnInfo extends ColumnBase {

    public String columnName;

    public String remarks;

    public boolean isKey;

    public String getTypeName() {
        return this.columnName;
    }

    /**
     * typeName goes to columnName, units to scale, chars to display size and rows to length.
     */
    public ColumnInfo(String typeName, int sqlType, int units, int chars,
                      int rows, String remarks) {
        this.columnName = typeName;
        this.setSqlType(sqlType);
        this.setScale(units);
        this.setDisplaySize(chars);
        this.setLength(rows);
        this.remarks = remarks;
    }

    protected ColumnInfo(com.valsalia.sql.common.ColumnInfo info) {
        this.copyFrom(info);
    }

    public void copyFrom(com.valsalia.sql.common.ColumnInfo info) {
        super.copyFrom(info);
        this.columnName = info.getTypeName();
    }

    /**
     * result[0] holds primary-key columns in name order, then other read-only columns; result[1]
     * holds writable columns; duplicates are skipped. Returns null when both lists are empty and
     * leaves a slot null when only its list is empty. Example: column a writable and column b
     * read-only, with key name A, give {0, 1} and {0}.
     */
    protected static int[][] buildIndexes(ObjectList columns,
                                          ObjectList name) throws SQLException {
        IntList readIndexes = new IntList();
        IntList writeIndexes = new IntList();
        if(name != null) {
            for(int i = 0; i < name.size(); ++i) {
                String pk = (String) name.get(i);
                int idx = ColumnInfo.indexOfColumn(columns, pk);
                // An unknown key name fails with code 213249.
                if(idx < 0) {
                    throw SQLState.SQLException(
                        "Invalid primary key column: " + pk, 213249);
                } else {
                    if(!readIndexes.contains(idx)) {
                        readIndexes.add(idx);
                    }
                }
            }
        }
        for(int i = 0; i < columns.size(); ++i) {
            com.valsalia.sql.common.ColumnBase columnd = (com.valsalia.sql.common.ColumnBase) columns.get(i);
            if(columnd.isReadOnly()) {
                if(!readIndexes.contains(i)) {
                    readIndexes.add(i);
                }
            }
            if(columnd.isWritable()) {
                if(!writeIndexes.contains(i)) {
                    writeIndexes.add(i);
                }
            }
        }

        int[][] result = (int[][])null;
        if(readIndexes.size() != 0 || writeIndexes.size() != 0) {
            result = new int[2][];
            if(readIndexes.size() != 0) {
                result[0] = readIndexes.toArray();
            }
            if(writeIndexes.size() != 0) {
                result[1] = writeIndexes.toArray();
            }
        }
        return result;
    }
    /**
     * Compares case-insensitively against getTypeName, which is columnName, and gives -1 when no
     * entry matches; each entry must be this class.
     */
    private static int indexOfColumn(ObjectList set, String name) {
        for(int i = 0; i < set.size(); ++i) {
            ColumnInfo column = (ColumnInfo) set.get(i);
            if(name.equalsIgnoreCase(column.getTypeName())) {
                return i;
            }
        }
        return -1;
    }
}
