/*
 * Extends a cached row table so that, once a session pool arrives through onChange, its counts,
 * merges, row copies and reads see that pool's removed and pending keys. These adjustments only
 * apply while the pool is set and not idle. Resetting or refreshing the cache detaches the pool
 * and registers with the table again.
 */
package com.valsalia.sql;

import java.sql.SQLException;

public class FilteredTable extends CachedRowTable
    implements ChangeListener
{

    public FilteredTable(Transaction transaction, String s, com.valsalia.sql.StatementInfo context, int i, com.valsalia.storage.StorageConfig StorageConfig)
    {
        super(transaction, s, context, i, StorageConfig);
    }

    @Override
    public void bindTable(BaseTable md)
    {
        super.bindTable(md);
        // Registers this listener with the bound table; onChange is the only place the filter
        // field is set.
        md.addCursor(this);
    }

    @Override
    public void onChange(SessionPool lc)
    {
        filter = lc;
    }

    @Override
    protected long countBaseRows(boolean differs)
        throws SQLException
    {
        // With a pool attached, the row count comes from the pool's session handle instead of the
        // base table.
        if(filter == null)
            return super.countBaseRows(differs);
        else
            return filter.getSessionHandle();
    }

    @Override
    protected boolean hasNoChanges()
    {
        return super.hasNoChanges() && (filter == null || filter.isIdle());
    }

    @Override
    protected BaseResult mergeChanges(BaseResult resultSet, BytesResultTable ril, ComparisonNode cn, int bindIndex, String name)
        throws SQLException
    {
        if(filter == null || filter.isIdle())
            return super.mergeChanges(resultSet, ril, cn, bindIndex, name);
        com.dorlafen.global.ObjectArrayList tmpDataStore = new com.dorlafen.global.ObjectArrayList((int)resultSet.getSize());
        boolean unchanged = true;
        for(resultSet.reset(); resultSet.hasNext();)
        {
            Object p = resultSet.nextValue();
            // A key the pool contains, or has an entry for in its pending index, is dropped from
            // the result and marks it changed.
            if(filter.containsKey(p))
                unchanged = false;
            else
            if((ValueWrapper)filter.pendingIndex.get(p) != null)
                unchanged = false;
            else
                tmpDataStore.add(p);
        }

        // Queued entries with a non-null key are loaded into the row table and kept only if they
        // satisfy the comparison node under flag 96.
        for(int i = 0; i < filter.pendingQueue.getSize(); i++)
        {
            ValueWrapper bpr = (ValueWrapper)filter.pendingQueue.get(i);
            if(!getTableHandle().isNullKey(bpr.key))
            {
                ril.set(bpr);
                if(!com.valsalia.aggregate.Operators.matches(cn, 96, name))
                    continue;
                unchanged = false;
                tmpDataStore.add(bpr.key);
            }
        }

        // A new key index is built only when something was dropped or added; otherwise the
        // original result passes through unchanged.
        if(!unchanged)
            resultSet = new KeyIndex(resultSet.name, tmpDataStore, resultSet.type);
        return super.mergeChanges(resultSet, ril, cn, bindIndex, name);
    }

    @Override
    protected void copyNewRows(BytesResultTable ril)
        throws SQLException
    {
        if((filter != null) && (!filter.isIdle()))
        {
            boolean filtered[] = null;
            // First pass: swap each key that has a pending entry for that entry's key bytes, then
            // mark rows whose key the pool contains. The flag array is allocated only on the first
            // hit.
            for(int i = 0; i < ril.state; i++)
            {
                ValueWrapper bpr = (ValueWrapper)filter.pendingIndex.get(ril.rowBytes[i]);
                if(bpr != null)
                    ril.rowBytes[i] = ValueUtil.toByteArray(bpr.key);
                if(!filter.containsKey(ril.rowBytes[i]))
                    continue;
                if(filtered == null)
                    filtered = new boolean[ril.state];
                filtered[i] = true;
            }

            if(filtered != null)
            {
                int index = 0;
                // Second pass packs the unmarked rows to the front in order. For example, with
                // state 4 and row 1 marked, rows 0, 2 and 3 move to slots 0, 1 and 2, and state
                // becomes 3.
                for(int j = 0; j < ril.state; j++)
                {
                    if(filtered[j])
                        continue;
                    if(index != j)
                        ril.rowBytes[index] = ril.rowBytes[j];
                    index++;
                }

                ril.state = index;
            }
        }
        super.copyNewRows(ril);
    }

    @Override
    public Object readRow(byte keyVals[], Object row)
        throws SQLException
    {
        if((filter != null) && (!filter.isIdle()))
        {
            // A pending entry for the key replaces the caller's row object with a copy of the
            // entry's key before the base read.
            ValueWrapper bpr = (ValueWrapper)filter.pendingIndex.get(keyVals);
            if(bpr != null)
                row = ValueWrapper.copyValue(bpr.key);
        }
        return super.readRow(keyVals, row);
    }

    @Override
    public void resetCache()
    {
        super.resetCache();
        if(filter != null)
        {
            // Removes this cursor from the pool before dropping the reference, then registers with
            // the table again; a failure to re-register is ignored.
            filter.removeActive(this);
            filter = null;
            try
            {
                getTableHandle().addCursor(this);
            }
            catch(SQLException ea) { }
        }
    }

    @Override
    public void refreshCache()
    {
        super.refreshCache();
        if(filter != null)
        {
            filter.removeActive(this);
            filter = null;
            try
            {
                getTableHandle().addCursor(this);
            }
            catch(SQLException ea) { }
        }
    }

    private SessionPool filter;
}
