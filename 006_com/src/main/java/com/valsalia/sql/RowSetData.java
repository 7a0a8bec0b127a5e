/*
 * Parameter definition that holds a column set, a row table, a plan executor and a parameter.
 * release clears all of them.
 */
package com.valsalia.sql;

class RowSetData extends ParamDef
{
    protected RowSetData(ResourceHolder holder, Column columns[], Object table[][], PlanExecutor li, com.valsalia.data.Parameter map)
    {
        this.state = holder;
        this.columns = columns;
        rows = table;
        index = li;
        storage = map;
    }

    protected void release(int flags)
    {
        super.release(flags);
        columns = null;
        rows = (Object[][])null;
        // The executor gets the same release flags before being dropped. A null executor is
        // skipped.
        if(index != null)
        {
            index.release(flags);
            index = null;
        }
        storage = null;
    }

    protected transient Column columns[];
    protected transient Object rows[][];
    protected transient PlanExecutor index;
    protected transient com.valsalia.data.Parameter storage;
}
