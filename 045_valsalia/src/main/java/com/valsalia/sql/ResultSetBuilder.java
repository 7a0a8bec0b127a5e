/*
 * Builds a four-column result (id, table, expression, key) that describes a tree of builders, each
 * with an owner StatementHandle and an optional CellMatrix. writeRows walks the owner's columns
 * and appends rows to a shared list, numbering them with a running id. It then recurses into the
 * children, so numbering continues across the whole tree. buildResult starts the walk at 0 and
 * wraps the rows in a ListResultSet.
 */
package com.valsalia.sql;

import com.dorlafen.global.ObjectList;
import com.valsalia.sql.common.ColumnMeta;
import com.valsalia.sql.common.ListResultSet;

import java.sql.ResultSet;
import java.sql.Types;

class ResultSetBuilder {
    transient StatementHandle owner;
    transient ObjectList children;
    transient CellMatrix cells;

    public ResultSetBuilder(StatementHandle owner) {
        super();
        this.owner = owner;
    }

    protected void addChild(ResultSetBuilder child) {
        if (children == null) {
            children = new ObjectList();
        }
        children.add(child);
    }

    public int writeRows(ObjectList rows, int rowid) {
        if (owner.columns != null) {
            for (int column = 0; column < owner.columns.length; column++) {
                // occupy is reset for each column, so all rows written for one column share one
                // id. A column that writes nothing uses no id.
                boolean occupy = false;
                // Without cells, each column writes one row with no cell. An empty matrix writes
                // one row per column with the cell "false".
                if (cells == null) {
                    if (!occupy) {
                        occupy = true;
                        ++rowid;
                    }
                    writeRow(rows, rowid, owner.columns[column], null, null);
                } else if (cells.empty) {
                    if (!occupy) {
                        occupy = true;
                        ++rowid;
                    }
                    writeRow(rows, rowid, owner.columns[column], "false", null);
                } else {
                    // keys[column][depend] holds indexes into cells.values. Each index writes a
                    // row naming owner column depend with that value.
                    for (int depend = 0; depend < cells.keys[column].length; depend++) {
                        if (cells.keys[column][depend] != null) {

                            NamedObject missing = owner.columns[depend];
                            for (int idx = 0; idx < cells.keys[column][depend].length; idx++) {
                                Object key = cells.values[cells.keys[column][depend][idx]];
                                if (!occupy) {
                                    occupy = true;
                                    ++rowid;
                                }
                                writeRow(rows, rowid, missing, key, null);
                            }

                        }
                    }
                    // Unlike the keys loop, refs are scanned only from the current column onward.
                    // Each value is a ColumnSpec whose detail fills the key column.
                    for (int depend = column; depend < cells.refs[column].length; depend++) {
                        if (cells.refs[column][depend] != null) {

                            NamedObject outside = owner.columns[depend];
                            for (int idx = 0; idx < cells.refs[column][depend].length; idx++) {
                                ColumnSpec child = (ColumnSpec) cells.values[cells.refs[column][depend][idx]];
                                if (!occupy) {
                                    occupy = true;
                                    ++rowid;
                                }
                                writeRow(rows, rowid, outside, child, child.detail);
                            }
                        }
                    }
                }
            }
        }

        if (children != null) {
            for (int idx = 0; idx < children.size(); idx++) {
                ResultSetBuilder child = (ResultSetBuilder) children.get(idx);
                if (child != null) {
                    // A child's numbering continues from the id this builder reached.
                    rowid = child.writeRows(rows, rowid);
                }
            }
        }
        // Returns the last id used, or the input id if nothing was written.
        return rowid;
    }

    private static void writeRow(ObjectList rows, int rowid, NamedObject table, Object cell, Object detail) {
        String key = null;
        // An array detail is joined with ", ", so {"a", "b"} becomes "a, b". A null detail leaves
        // the key null.
        if (detail != null) {
            if (detail instanceof Object[]) {
                Object[] opers = (Object[]) detail;
                key = opers[0].toString();
                for (int idx = 1; idx < opers.length; idx++) {
                    key += ", " + opers[idx].toString();
                }
            } else {
                key = detail.toString();
            }
        }

    	rows.add(new Object[]{new Integer(rowid), (table == null ? null : table.getName()), (cell == null ? null : cell.toString()), key});
	}

    ResultSet buildResult() {
        String unset = null;
        ColumnMeta[] columns = new ColumnMeta[4];
        int column = 0;
        // column++ indexes the array before the right side is evaluated, so the positions passed
        // are 1 to 4.
        columns[column++] = new ColumnMeta(null, column, "id", Types.INTEGER, 1, 8, 0, 0, unset);
        columns[column++] = new ColumnMeta(null, column, "table", Types.VARCHAR, 1, 40, 0, 0, unset);
        columns[column++] = new ColumnMeta(null, column, "expression", Types.VARCHAR, 1, 40, 0, 0, unset);
        columns[column++] = new ColumnMeta(null, column, "key", Types.VARCHAR, 1, 40, 0, 0, unset);

        ObjectList rows = new ObjectList();
        // Starting at 0 makes the first id 1. With cells null and two owner columns, the rows get
        // ids 1 and 2.
        writeRows(rows, 0);

        return new ListResultSet(columns, rows, unset);
    }
}
