/*
 * Records a plan tree for display. Each node holds the query's cursors, an optional filter layout
 * and child nodes. appendRows walks the tree depth-first and writes one group of rows per cursor.
 * Each row is an id, a table name, an expression text and a key text, and the id increases by one
 * for each cursor group that yields at least one row. createResultSet starts the walk at id 0 and
 * wraps the rows in a four-column list result set.
 */
package com.valsalia.sql;

import com.dorlafen.global.ExprList;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Types;

class PlanRecorder
{

    //~ Instance/static variables .............................................................................
    transient ColumnFilter rowSpec;
    transient QueryState columns;
    transient ExprList childList;

    //~ Constructors ..........................................................................................

    public PlanRecorder(QueryState cols)
    {
        columns = cols;
    }

    //~ Methods ...............................................................................................

    protected void addChild(PlanRecorder child)
    {
        if (childList == null)
        {
            childList = new ExprList();
        }

        childList.add(child);
    }

    /**
     * Takes the last id used and returns the last id used after this node and all its children, so
     * sibling subtrees carry the numbering on. For example, with two cursors and no rowSpec, a
     * call with 0 adds rows with ids 1 and 2 and returns 2.
     */
    public int appendRows(ExprList buf, int i)
    {
        
        boolean s;
        AbstractMetadataResult    c;
        Object            v;
        PlanRecorder      child;
        int               j;

        if (columns.cursors != null)
        {
            for (int t = 0; t < columns.cursors.length; t++)
            {
                // Reset for each cursor, so all rows for cursor t share one id. The id is consumed
                // only when the first row of that group is added, so a group with no rows uses no
                // id.
                s = false;

                if (rowSpec == null)
                {
                    if (!s)
                    {
                        s = true;
                        i++;
                    }

                    addRow(buf, i, columns.cursors[t], null, null);
                }
                else if (rowSpec.disabled)
                {
                    if (!s)
                    {
                        s = true;
                        i++;
                    }

                    addRow(buf, i, columns.cursors[t], "false", null);
                }
                else
                {
                    // backupMapping[t][j] lists indexes into values to show against cursor j's
                    // table. Every j from 0 up is scanned.
                    for (j = 0; j < rowSpec.backupMapping[t].length; j++)
                    {
                        if (rowSpec.backupMapping[t][j] != null)
                        {
                            c = columns.cursors[j];

                            for (int x = 0;
                                    x < rowSpec.backupMapping[t][j].length;
                                    x++)
                            {
                                v = rowSpec.values[rowSpec.backupMapping[t][j][x]];

                                if (!s)
                                {
                                    s = true;
                                    i++;
                                }

                                addRow(buf, i, c, v, null);
                            }
                        }
                    }

                    // mapping is scanned only from j = t onward. Its values must be
                    // FilterCondition objects, whose alias fills the key column.
                    for (j = t; j < rowSpec.mapping[t].length; j++)
                    {
                        if (rowSpec.mapping[t][j] != null)
                        {
                            c = columns.cursors[j];

                            for (int x = 0; x < rowSpec.mapping[t][j].length;
                                    x++)
                            {
                                FilterCondition el =  (FilterCondition) rowSpec.values[rowSpec.mapping[t][j][x]];

                                if (!s)
                                {
                                    s = true;
                                    i++;
                                }

                                addRow(buf, i, c, el, el.alias);
                            }
                        }
                    }
                }
            }
        }

        if (childList != null)
        {
            for (j = 0; j < childList.size(); j++)
            {
                child = (PlanRecorder) childList.get(j);

                if (child != null)
                {
                    // Each child continues from the id returned so far, which gives depth-first
                    // numbering.
                    i = child.appendRows(buf, i);
                }
            }
        }

        return i;
    }

    //------------------------------------------------------------------
    private static void addRow(ExprList buf, int i,
                               AbstractMetadataResult c, Object v,
                               Object alias)
    {
        String s = null;

        if (alias != null)
        {
            if (alias instanceof Object[])
            {
                Object els[] = (Object[]) alias;
                s = els[0].toString();

                for (int k = 1; k < els.length; k++)
                {
                    s = s + ", " + els[k].toString();
                }
            }
            else
            {
                s = alias.toString();
            }
        }

        buf.add(new Object[]
                      {
                          new Integer(i), (c == null) ? null : c.getTableName(),
                          (v == null) ? null : v.toString(), s
                      });
    }
    //------------------------------------------------------------------
    ResultSet createResultSet()
    {
        com.dorlafen.sql.Column    cs[] = new com.dorlafen.sql.Column[4];
        int         i;

        i = 0;
        // Uses i++ inside the array index: the index uses the old value while the constructor's
        // ordinal argument sees the increased one. This gives ordinals 1 to 4 for slots 0 to 3.
        cs[i++] = new com.dorlafen.sql.Column(
                                     null,
                                     i, "id", Types.INTEGER,
                                     ResultSetMetaData.columnNullable, 8, 0, 0,
                                     null);
        cs[i++] = new com.dorlafen.sql.Column(
                                     null,
                                     i, "table", Types.VARCHAR,
                                     ResultSetMetaData.columnNullable, 40, 0,
                                     0, null);
        cs[i++] = new com.dorlafen.sql.Column(
                                     null,
                                     i, "expression", Types.VARCHAR,
                                     ResultSetMetaData.columnNullable, 40, 0,
                                     0, null);
        cs[i++] = new com.dorlafen.sql.Column(
                                     null,
                                     i, "key", Types.VARCHAR,
                                     ResultSetMetaData.columnNullable, 40, 0,
                                     0, null);

        ExprList    buf = new ExprList();
        // Starting from 0 makes the first id 1.
        appendRows(buf, 0);

        return new com.dorlafen.sql.ListResultSet(cs, buf, null);
    }
}
