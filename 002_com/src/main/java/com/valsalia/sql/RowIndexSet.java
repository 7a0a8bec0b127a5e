/*
 * Stores a row-index set as an IntList together with a name and byte count taken from CacheEntry.
 * Sets come from a list, from decoding a BytesField, or from combining two sets by intersection or
 * by range containment. A lookup map is built lazily from the list the first time it is requested.
 */
package com.valsalia.sql;

import com.valsalia.collect.ByteCodec;
import com.valsalia.collect.IntIndexMap;
import com.valsalia.collect.IntList;

public class RowIndexSet
    extends CacheEntry
{
    protected IntList indexes;
    /**
     * volatile lets the double-checked build in getIndex publish a fully built map to other
     * threads.
     */
    transient volatile IntIndexMap cachedIndex;

    public RowIndexSet(String alias, IntList indexes, int byteCount)
    {
        super(alias, byteCount, indexes.getSize());
        this.indexes = indexes;
    }

    //---------------------------------------------------
    public RowIndexSet(BytesField bytesNode)
    {
        super(bytesNode.name, bytesNode.length, bytesNode.getLength());
        // The lock on bytesNode holds it still while each source entry is decoded with
        // ByteCodec.toInt.
        synchronized (bytesNode)
        {
            indexes = new IntList(bytesNode.getLength());
            for (int i = 0; i < bytesNode.getLength(); i++)
            {
                indexes.add(ByteCodec.toInt(bytesNode.source.get(i)));
            }
        }

    }

    /**
     * An empty set with zero entries and zero bytes.
     */
    public final static RowIndexSet empty(String aliasName)
    {
        return new RowIndexSet(aliasName, new IntList(0), 0);
    }

    //-----------------------------------------
    protected IntIndexMap getIndex()
    {
        // Checked again inside the lock so that two threads racing here build the map only once.
        if (cachedIndex == null)
        { // built lazily
            synchronized (this)
            {
                if (cachedIndex == null)
                {
                    cachedIndex = indexes.toIndexMap();
                }
            }
        }
        return cachedIndex;
    }

    /**
     * Returns the entry at the given position.
     */
    protected int getRowIndex(int length)
    {
        return indexes.get(length);
    }

    public int getLength()
    {
        return indexes.getSize();
    }

    public int getByteCount()
    {
        // Counts four bytes for each element of the array from getElements; for example, 10
        // elements give 10 << 2 = 40.
        return indexes.getElements().length << 2;
    }

    /**
     * Reads the entry at the inherited cursor position index.
     */
    protected int toInt()
    {
        return indexes.get(index);
    }

    public ResultCursor getItemAt(int columnIndex)
    {
        return new CompleteRows(indexes, true, getKindCode(this, columnIndex));
    }

    /**
     * Keeps the indexes present in both sets; the byte count is taken from left.
     */
    protected final static RowIndexSet combine(String alias, RowIndexSet left, RowIndexSet right)
    {
        return new RowIndexSet(alias, IntList.intersection(left.indexes, right.indexes), left.length);
    }

    protected final static RowIndexSet combineWith(String alias, RowIndexSet left, IndexCursor right)
    {
        return new RowIndexSet(alias, IntList.intersection(left.indexes, right.source.getRows()),
                               left.length);
    }

    /**
     * Keeps left's indexes that fall inside right's ranges.
     */
    protected final static RowIndexSet combineWithBound(String alias, RowIndexSet left, QueryPlanner right)
    {
        return new RowIndexSet(alias, RangeSet.filterContained(left.indexes, right.ranges),
                               left.length);
    }

    /**
     * Filters left's ranges by right's indexes with RangeSet.filterMembers; the byte count is
     * taken from left.
     */
    protected final static RowIndexSet combineBoundWith(String alias, QueryPlanner left, RowIndexSet right)
    {
        return new RowIndexSet(alias, RangeSet.filterMembers(left.ranges, right.indexes),
                               left.length);
    }

    /**
     * Appends every entry to indexes2 in list order.
     */
    protected void writeTo(IntList indexes2)
    {
        indexes2.addAll(indexes);
    }

}
