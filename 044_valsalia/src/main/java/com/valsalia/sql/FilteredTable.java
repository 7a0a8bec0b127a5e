/*
 * Cursor over a keyed table that overlays a StatementCache on counting, row filtering, updates and
 * record reads while that cache is attached and not free. During filtering, keys the cache holds
 * directly or maps to a HashKey are removed. Then the hash of each free-list entry whose record
 * matches the expression is appended. During updates, mapped keys take the entry's prefix as their
 * value and held keys are removed from the buffer. Opening or finishing releases the cache's busy
 * mark for this cursor, drops it and registers the cursor on the keyed table again.
 */
package com.valsalia.sql;

import com.valsalia.rowset.ByteRowList;
import com.valsalia.expr.ExprUtil;
import com.valsalia.global.ArrayUtil;
import com.valsalia.global.ConnectionConfig;
import com.valsalia.sql.common.QualifiedName;

import java.sql.SQLException;

public class FilteredTable extends BufferedCursor 
{
    /**
     * Null leaves every method to the superclass. A free cache still replaces the row counts, but
     * filtering, updates and reads ignore it.
     */
    private StatementCache filter;

    public FilteredTable(TransactionManager txn, String alias,
                         QualifiedName name, int fieldCount,
                         ConnectionConfig cfg)
    {
        super(txn, alias, name, fieldCount, cfg);
    }

    /**
     * The handle must be a KeyedTable, or the cast throws ClassCastException. Once cast, this
     * cursor registers as a listener on it.
     */
    public void setHandle(Table tm)
    {
        super.setHandle(tm);
        KeyedTable bm = (KeyedTable) tm;
        bm.addListener(this);
    }

    protected void setFilter(StatementCache fl)
    {
        // The cache stays attached until onOpen or onFinish clears it.
        filter = fl;
    }

    protected int baseRowCount()
    {
        // Any attached cache, even a free one, makes its limit stand in for the base row count.
        return filter == null ? super.baseRowCount() : filter.getLimit();
    }

    protected int baseCount(boolean flag) throws SQLException
    {
        // The flag reaches the superclass only when no cache is attached, because otherwise the
        // cache's limit is returned.
        return filter == null ? super.baseCount(flag) : filter.getLimit();
    }

    protected boolean hasNoRecords()
    {
        // Reports no records only when the base has none and the cache is either absent or free.
        return super.hasNoRecords()
               && (filter == null || filter.isFree());
    }

    protected ColumnBase filterCursor(ColumnBase cu,
                                      KeyedRowBuffer db, OptimizedExpr es,
                                      String aliasName) throws SQLException
    {
        // With no cache or a free one, the column goes to the superclass unchanged.
        if (filter != null && !filter.isFree())
        {
            ByteRowList bl = new ByteRowList(cu.size());
            boolean allFree = true;

            // Rewinds the column so the scan below sees every key from the first row.
            cu.reset();
            while (cu.next())
            {
                byte[] mk2 = cu.getBytes();
                // Keys the cache holds are left out of the rebuilt list.
                if (filter.containsKey(mk2))
                {
                    allFree = false;
                    continue;
                }
                // Keys the cache maps to an entry are also left out, because that entry's data
                // replaces the base row.
                HashKey olk = filter.findByKey(mk2);
                if (olk != null)
                {
                    allFree = false;
                    continue;
                }
                bl.addRow(mk2);
            }
            // Each free-list entry whose prefix is not a null key is loaded into db before es is
            // tested, so the test runs against that entry's record. A match appends the entry's
            // hash.
            for (int i = 0; i < filter.freeList.size(); i++)
            {
                HashKey hk = (HashKey) filter.freeList.get(i);
                if (!this.getKeyedTable().isNullKey(hk.prefix))
                {
                    loadRecordInto(hk, db);
                    if (ExprUtil.matches(es, 0, aliasName))
                    {
                        allFree = false;
                        bl.addRow(hk.hash);
                    }
                }
            }
            // When nothing was dropped or added, bl holds exactly cu's keys in the same order, so
            // the original column is passed on.
            if (!allFree)
            {
                cu = new BinaryColumn(cu.name, bl, cu.type);
            }
        }
        return super.filterCursor(cu, db, es, aliasName);
    }

    protected void applyUpdates(KeyedRowBuffer db) throws SQLException
    {
        if (filter != null && !filter.isFree())
        {

            HashKey hk;
            boolean[] bs2 = null;

            KeyedTable bt0 = this.getKeyedTable();
            // checkOpen runs before any row is touched, so if it throws, db is left unchanged.
            bt0.checkOpen();

            for (int i = 0; i < db.count; i++)
            {
                // A mapped key takes the entry's prefix as its row value, and the row's old values
                // array goes to ArrayUtil.free.
                hk = filter.findByKey(db.keys[i]);
                if (hk != null)
                {
                    db.setValue(i, hk.prefix);
                    ArrayUtil.free(db.values[i]);
                }
                if (filter.containsKey(db.keys[i]))
                {
                    // The mark array is allocated only when the first held key is found, so the
                    // compaction pass runs only if some row must go.
                    if (bs2 == null)
                    {
                        bs2 = new boolean[db.count];
                    }
                    bs2[i] = true;
                }
            }
            if (bs2 != null)
            {
                // Keeps unmarked rows in order in place. For example, with count 4 and rows 1 and
                // 2 marked, row 0 stays, row 3 moves to slot 1, and count becomes 2.
                int j = 0;
                for (int i = 0; i < db.count; i++)
                {
                    if (!bs2[i])
                    {
                        if (j != i)
                        {
                            // A moved row is filled from db.original[i], not from the value set in
                            // the first pass.
                            db.setValue(j, db.original[i]);
                            ArrayUtil.free(db.values[j]);
                        }
                        j++;
                    }
                }
                db.count = j;
            }
        }
        super.applyUpdates(db);
    }

    public byte[] readRecord(byte[] mk2, byte[] ms2) throws SQLException
    {
        if (filter != null && !filter.isFree())
        {
            // A key the cache maps to an entry is read with the value ArrayUtil.copy builds from
            // that entry's prefix in place of the caller's ms2.
            HashKey hk = filter.findByKey(mk2);
            if (hk != null)
            {
                ms2 = ArrayUtil.copy(hk.prefix);
            }
        }
        return super.readRecord(mk2, ms2);
    }

    /**
     * Opening detaches the filter. Its busy mark for this cursor is released, the field is
     * cleared, and the cursor registers as a listener on getKeyedTable(). If getting the handle
     * throws, the exception is dropped and no listener is added.
     */
    public void onOpen()
    {
        super.onOpen();

        if (filter != null)
        {
            filter.releaseBusy(this);
            filter = null;
            try 
            {
                KeyedTable lt3 = this.getKeyedTable();
                lt3.addListener(this);
            } 
            catch (SQLException e) 
            {
            }
        }
    }

    public void onFinish()
    {
        // Runs the same detach as onOpen, after the superclass's finish hook.
        super.onFinish();

        if (filter != null)
        {
            filter.releaseBusy(this);
            filter = null;
            try 
            {
                KeyedTable lt3 = this.getKeyedTable();
                lt3.addListener(this);
            } 
            catch (SQLException e) 
            {
            }
        }
    }

}
