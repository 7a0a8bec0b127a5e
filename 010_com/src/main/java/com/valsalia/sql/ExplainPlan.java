package com.valsalia.sql;

import com.dorlafen.global.ObjectArrayList;
import com.valsalia.sql.common.ColumnInfo;
import com.valsalia.sql.common.MemoryResultSet;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;

/**
 * The plan a statement shows instead of running (its value Boolean.FALSE), as the sibling release
 * 005's IndexInfo2 lists it: for each table a query level holds, the conditions it is filtered
 * by, then the derived tables' plans, depth first. A table's rows share one id.
 */
class ExplainPlan {
    transient ResourceHolder source;
    transient ObjectArrayList children;
    /** The column filter of the query level, when it has one. */
    transient ColumnFilter indexData;

    ExplainPlan(ResourceHolder source) {
        this.source = source;
    }

    protected void addChild(ExplainPlan child) {
        if (children == null) {
            children = new ObjectArrayList();
        }
        children.add(child);
    }

    /** Adds the rows of this level and of its children to ROWS; RULEID is the last id used, and the new last id is returned. */
    int writeRows(ObjectArrayList rows, int ruleId) {
        if (source.cells != null) {
            for (int idx = 0; idx < source.cells.length; idx++) {
                boolean written = false;
                // Without a filter each table gets one row with no expression or key.
                if (indexData == null) {
                    ruleId++;
                    writeRow(rows, ruleId, source.cells[idx], null, null);
                } else if (indexData.skipChecks) {
                    ruleId++;
                    writeRow(rows, ruleId, source.cells[idx], "false", null);
                } else {
                    // Conditions tested on the rows: they name the table they are listed under.
                    for (int i = 0; i < indexData.savedAux[idx].length; i++) {
                        if (indexData.savedAux[idx][i] != null) {
                            for (int j = 0; j < indexData.savedAux[idx][i].length; j++) {
                                if (!written) {
                                    written = true;
                                    ruleId++;
                                }
                                writeRow(rows, ruleId, source.cells[i],
                                        indexData.values[indexData.savedAux[idx][i][j]], null);
                            }
                        }
                    }
                    // Conditions answered by an index: their label names the key.
                    for (int i = idx; i < indexData.savedIndexes[idx].length; i++) {
                        if (indexData.savedIndexes[idx][i] != null) {
                            for (int j = 0; j < indexData.savedIndexes[idx][i].length; j++) {
                                ComparisonNode cond = (ComparisonNode) indexData.values[indexData.savedIndexes[idx][i][j]];
                                if (!written) {
                                    written = true;
                                    ruleId++;
                                }
                                writeRow(rows, ruleId, source.cells[i], cond, cond.label);
                            }
                        }
                    }
                }
            }
        }
        if (children != null) {
            for (int idx = 0; idx < children.size(); idx++) {
                ExplainPlan child = (ExplainPlan) children.getElement(idx);
                if (child != null) {
                    ruleId = child.writeRows(rows, ruleId);
                }
            }
        }
        return ruleId;
    }

    private static void writeRow(ObjectArrayList rows, int ruleId, AbstractTable table, Object expression, Object key) {
        rows.add(new Object[] {Integer.valueOf(ruleId), table == null ? null : table.getName(),
                expression == null ? null : expression.toString(), key == null ? null : key.toString()});
    }

    /** The plan as a result set of id, table, expression and key. */
    Object evaluate() throws SQLException {
        ColumnInfo[] columns = new ColumnInfo[] {
            new ColumnInfo(null, 1, "id", Types.INTEGER, ResultSetMetaData.columnNullable, 8, 0, 0, null),
            new ColumnInfo(null, 2, "table", Types.VARCHAR, ResultSetMetaData.columnNullable, 40, 0, 0, null),
            new ColumnInfo(null, 3, "expression", Types.VARCHAR, ResultSetMetaData.columnNullable, 40, 0, 0, null),
            new ColumnInfo(null, 4, "key", Types.VARCHAR, ResultSetMetaData.columnNullable, 40, 0, 0, null)};
        ObjectArrayList rows = new ObjectArrayList();
        writeRows(rows, 0);
        return new MemoryResultSet(columns, rows, null);
    }
}
