/*
 * Builds a tree of index-information nodes and flattens it into a four-column result set of id,
 * table, expression and key. writeRows walks this node's entries and then each child in order,
 * threading a running id through the calls. Each entry that writes at least one row takes the next
 * id, and all of its rows share it. buildIndexInfoResultSet starts the count at 0, so the first id
 * is 1.
 */
package com.valsalia.sql;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Types;

import com.dorlafen.global.ObjectList;
import com.dorlafen.global.ValueList;
import com.dorlafen.sql.ColumnInfo;
import com.dorlafen.sql.SerializableRowSet;

class IndexInfo2 {

    transient CacheHolder source;
    transient ObjectList children;

    /**
     * Null means each entry is written once with no expression; when resolved, each entry is
     * written with expression "false"; otherwise the secondary and primary maps decide the rows.
     */
    transient ConstraintState indexData;

    public IndexInfo2(CacheHolder tm) {
        source = tm;
    }

    protected void addChild(IndexInfo2 gi) {
        if (children == null) {
            children = new ObjectList();
        }
        children.add(gi);
    }

    public int writeRows(ValueList vl, int ruleId) {
        if (source.entries != null) {
            for (int idx = 0; idx < source.entries.length; idx++) {
                // Reset for each entry, so ruleId grows once per entry that writes anything, e.g.
                // entries writing 2, 0 and 1 rows from a start of 0 get ids 1, none and 2.
                boolean writed = false;
                if (indexData == null) {
                    if (! writed) {
                        writed = true;
                        ruleId++;
                    }
                    writeRow(vl, ruleId, source.entries[idx], null, null);
                }
                else if (indexData.resolved) {
                    if (! writed) {
                        writed = true;
                        ruleId++;
                    }
                    writeRow(vl, ruleId, source.entries[idx], "false", null);
                }
                else {
                    // secondaryMap[idx][i] lists positions in values to report against entry i; a
                    // null slot means nothing for that pair.
                    for (int i = 0; i < indexData.secondaryMap[idx].length; i++) {
                        if (indexData.secondaryMap[idx][i] != null) {
                            AbstractMetaDataSet data = source.entries[i];
                            for (int j = 0; j < indexData.secondaryMap[idx][i].length; j++) {
                                Object o2 = indexData.values[indexData.secondaryMap[
                                        idx][i][j]];
                                if (! writed) {
                                    writed = true;
                                    ruleId++;
                                }
                                writeRow(vl, ruleId, data, o2, null);
                            }
                        }
                    }
                    // The primary scan starts at i = idx, so only entries at or after the current
                    // one are paired; these values are Conditions, and their columnAlias fills the
                    // key column.
                    for (int i = idx; i < indexData.primaryMap[idx].length;
                                 i++) {
                        if (indexData.primaryMap[idx][i] != null) {
                            AbstractMetaDataSet data = source.entries[i];
                            for (int j = 0; j < indexData.primaryMap[idx][i].length;
                                         j++) {
                                Condition cond = (Condition) indexData.
                                        values[indexData.primaryMap[idx][i][j]];
                                if (! writed) {
                                    writed = true;
                                    ruleId++;
                                }
                                writeRow(vl, ruleId, data, cond, cond.columnAlias);
                            }
                        }
                    }
                }
            }
        }
        // Children continue numbering from this node's last id, and null children are skipped.
        if (children != null) {
            for (int idx = 0; idx < children.length(); idx++) {
                IndexInfo2 gi = (IndexInfo2) children.get3(idx);
                if (gi != null) {
                    ruleId = gi.writeRows(vl, ruleId);
                }
            }
        }
        return ruleId;
    }

    /**
     * The key text is handler.toString(), or for an Object[] its elements joined with ", ", e.g.
     * {a, b} gives "a, b"; a null handler, data or o2 leaves that column null.
     */
    private static void writeRow(ValueList vl, int ruleId, AbstractMetaDataSet data,
                                 Object o2, Object handler) {
        String text = null;
        if (handler != null) {
            if (handler instanceof Object[]) {
                Object[] alias = (Object[]) handler;
                text = alias[0].toString();
                for (int i = 1; i < alias.length; i++) {
                    text += ", " + alias[i].toString();
                }
            }
            else {
                text = handler.toString();
            }
        }
        vl.add(new Object[] {
                       new Integer(ruleId),
                       (data == null) ? null : data.getLabel(),
                       (o2 == null) ? null : o2.toString(),
                       text});
    }

    ResultSet buildIndexInfoResultSet() {
    	String sss=null;
        // Four nullable columns: an 8-wide integer id and three 40-wide text columns, in the order
        // writeRow fills them.
        ColumnInfo[] columns = new ColumnInfo[] {
                               new ColumnInfo(null, 1, "id", Types.INTEGER,
                ResultSetMetaData.columnNullable, 8, 0, 0, sss),
                               new ColumnInfo(null, 2, "table", Types.VARCHAR,
                ResultSetMetaData.columnNullable, 40, 0, 0, sss),
                               new ColumnInfo(null, 3, "expression", Types.VARCHAR,
                ResultSetMetaData.columnNullable, 40, 0, 0, sss),
                               new ColumnInfo(null, 4, "key", Types.VARCHAR,
                ResultSetMetaData.columnNullable, 40, 0, 0, sss)
        };
        ObjectList rows = new ObjectList();
        writeRows(rows, 0);
        return new SerializableRowSet(columns, rows, sss);
    }

}
