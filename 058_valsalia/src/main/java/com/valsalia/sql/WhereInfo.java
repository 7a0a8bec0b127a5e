/*
 * Holds evaluated WHERE operands in values, plus index lists choosing which of them must be true
 * for a row (columnIndexes) or for a group (groupIndexes). Both match methods AND
 * ValueOperations.getBoolean over the chosen operands and stop at the first false. A null index
 * list matches any row.
 */
package com.valsalia.sql;

import com.valsalia.aggregate.ValueOperations;

import java.sql.SQLException;

// 解析后的 WHERE 信息内部类
class WhereInfo {
    protected boolean negated;
    protected Object values[];
    protected int columnIndexes[];
    protected int groupIndexes[][];
    protected int conditionGroups[][][];
    WhereInfo() {
        negated = false;
        values = null;
        columnIndexes = null;
        groupIndexes = null;
        conditionGroups = null;
    }

    protected void clear() {
        values = null;
        columnIndexes = null;
        groupIndexes = null;
        conditionGroups = null;
    }

    protected void finalize() {
        clear();
    }

    boolean matchesRow(int rowIndex, String whereClause) throws SQLException {
        // negated makes matchesRow false before anything is evaluated, and matchesGroup does not
        // read it.
        return !negated && matchesAll(values, columnIndexes, rowIndex, whereClause);
    }

    boolean matchesGroup(int groupIndex, int rowIndex, String whereClause) throws SQLException {
        return matchesAll(values, groupIndexes[groupIndex], rowIndex, whereClause);
    }

    private static final boolean matchesAll(Object operands[], int selectedColumns[], int rowIndex, String whereClause) throws SQLException {
        // With indexes {0,2}, values[0] and values[2] must both be true for rowIndex. An empty
        // list, like null, gives true.
        if(selectedColumns != null) {
            for(int idx = 0; idx < selectedColumns.length; idx++)
                if(!ValueOperations.getBoolean(operands[selectedColumns[idx]], rowIndex, whereClause))
                    return false;

            return true;
        } else {
            return true;
        }
    }

    /**
     * values goes through ValueOperations.copyArray, and the index arrays are shared with the
     * clone.
     */
    public Object clone() {
        WhereInfo result = new WhereInfo();
        result.negated = negated;
        result.values = ValueOperations.copyArray(values);
        result.columnIndexes = columnIndexes;
        result.groupIndexes = groupIndexes;
        result.conditionGroups = conditionGroups;
        return result;
    }
}
