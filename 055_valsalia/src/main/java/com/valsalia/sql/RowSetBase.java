/*
 * Stores the table, uniqueness flag, extra object and row lists of a row-set clause. The rows
 * argument is either a single list, which becomes rowsMain, or an array whose first two entries
 * become rowsMain and rowsOverflow.
 */
package com.valsalia.sql;

import com.valsalia.global.ObjectArrayList;
import com.valsalia.sql.common.TableInfo;

class RowSetBase extends Clause
{
    protected TableInfo table;
    protected Boolean unique;
    protected ObjectArrayList rowsMain;
    protected ObjectArrayList rowsOverflow;
    protected Object extra;

    protected RowSetBase(TableInfo table, Boolean unique, Object rows, Object extra)
    {
        kind = 65;
        this.table = table;
        this.unique = unique;
        this.extra = extra;
        if(rows instanceof ObjectArrayList)
        {
            rowsMain = (ObjectArrayList)rows;
        } else
        if(rows instanceof Object[])
        {
            Object objs[] = (Object[])rows;
            rowsMain = (ObjectArrayList)objs[0];
            rowsOverflow = (ObjectArrayList)objs[1];
        }
    }
}
