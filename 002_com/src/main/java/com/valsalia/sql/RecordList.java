package com.valsalia.sql;

import com.valsalia.collect.IntIndexMap;
import com.valsalia.collect.ObjectList;

import java.sql.SQLException;

/**
 * Groups SizeProvider records by their size(). Each entry in items is either one record or an
 * ObjectList of records that share one size. sizeIndex maps that size to the entry's position, but
 * only while updated is true.
 */
class RecordList
{
    private ObjectList items = new ObjectList(); // a SizeProvider, or an ObjectList of SizeProviders with the same size
    private IntIndexMap sizeIndex = new IntIndexMap(16); // size -> position in items

    //--------------------------------------------------
    protected int size()
    {
        // Counts entries, one per size group, not records. It is the only method here that is not
        // synchronized.
        return items.size();
    }

    //--------------------------------------------------
    protected synchronized void clear(){
        // updated keeps its value. An empty sizeIndex still matches an empty items list, so the
        // index stays consistent.
        items.clear();
        sizeIndex.clear();
    }

    /**
     * Rebuilds sizeIndex from items whenever updated is false, then looks up length. Callers treat
     * a negative result as not found.
     */
    protected synchronized int indexOf(int length)
    {
        if (!updated)
        {
            updated = true;
            sizeIndex.clear();
            // Note: sizeIndex values are positions in items
            for (int i = 0; i < items.size(); i++)
            {
                int ixLen;
                Object obj = items.get(i);
                if (obj instanceof SizeProvider)
                { // single
                    ixLen = ( (SizeProvider) obj).size();
                }
                else { // multiple
                    ObjectList bList = (ObjectList) obj; // bList.get(0) always exists
                    ixLen = ( (SizeProvider) bList.get(0)).size();
                }
                sizeIndex.put(ixLen, i);
            }
        }
        return sizeIndex.get(length);
    }

    // ---------------------------------------------
    protected synchronized void insert(SizeProvider record, int length) throws SQLException
    {
        int index = indexOf(length);
        if (index >= 0)
        { // found
            Object obj = items.get(index);
            ObjectList sameList;
            if (obj instanceof ObjectList)
            { // ObjectList
                sameList = (ObjectList) obj;
            }
            else { // single SizeProvider, now becomes an ObjectList
                sameList = new ObjectList();
                sameList.add(obj); // original first
                items.set(index, sameList); // replace
            }
            // New records go to the end of the shared list. removeAt and peek take from the end,
            // so records of one size come back last-in, first-out.
            sameList.add(record);
        }
        else { // not found, then append record
            if (updated)
            { // keep the index in step with the new item
                sizeIndex.put(record.size(), items.size());
            }
            items.add(record); // last item
        }
    }

    //---------------------------------------------------
    protected synchronized SizeProvider removeAt(int length) throws SQLException
    {
        SizeProvider retValue = null;
        if (updated)
        { // sizeIndex is valid
            int index = sizeIndex.get(length); // position in items
            if (index >= 0)
            {
                Object nameOrList = items.get(index);
                ObjectList sameList = null;
                if (nameOrList instanceof SizeProvider)
                { // single record
                    retValue = (SizeProvider) nameOrList;
                    items.remove(index);
                    // Removing the final position shifts no other entry, so dropping one key keeps
                    // the index valid. For example, with three entries, removing index 2 leaves
                    // size 2 == index.
                    if (items.size() == index)
                    { // the last item was removed, only its key has to go
                        sizeIndex.remove(length);
                    }
                    else { // positions shifted, rebuild the index on next use
                        updated = false;
                    }
                }
                else { // nameOrList is ObjectList
                    sameList = (ObjectList) nameOrList;
                    retValue = (SizeProvider) sameList.remove(sameList.size() - 1); // remove last item
                    if (sameList.size() == 0)
                    { // the ObjectList is empty, remove it
                        items.remove(index);
                        if (items.size() == index)
                        { // the last item was removed, only its key has to go
                            sizeIndex.remove(length);
                        }
                        else { // positions shifted, rebuild the index on next use
                            updated = false;
                        }
                    }
                }
            }
        }
        else { // search all items
            // This scan does not rebuild sizeIndex, and updated stays false.
            for (int i = 0; i < items.size(); i++)
            {
                Object obj = items.get(i); // SizeProvider（单结果）or ObjectList（多结果）
                ObjectList sameList = null;
                SizeProvider record;
                if (obj instanceof SizeProvider)
                { // single
                    record = (SizeProvider) obj;
                }
                else {
                    sameList = (ObjectList) obj; // multiple
                    record = (SizeProvider) sameList.get(sameList.size() - 1); // last item
                }
                if (record.size() == length)
                {
                    // A list holding one record is removed as a whole entry, and that record is
                    // returned.
                    if (sameList != null && sameList.size() > 1)
                    { // ObjectList remove last item
                        sameList.remove(sameList.size() - 1);
                    }
                    else {
                        items.remove(i); // remove entire entry
                    }
                    retValue = record;
                    break;
                }
            }
        }
        return retValue;
    }

    /**
     * Unlike removeAt, this drops the whole entry for the size. Only the last record of a shared
     * list is returned, and the rest leave with the entry.
     */
    protected synchronized SizeProvider removeKey(int length)
        throws SQLException
    {
        SizeProvider retValue = null;
        if (updated)
        { // sizeIndex is valid
            int index = sizeIndex.get(length); // position in items
            if (index >= 0)
            {
                Object nameOrList = items.get(index);
                if (nameOrList instanceof SizeProvider)
                { // single record
                    retValue = (SizeProvider) nameOrList;
                    items.remove(index);
                    if (items.size() == index)
                    { // the last item was removed, only its key has to go
                        sizeIndex.remove(length);
                    }
                    else { // positions shifted, rebuild the index on next use
                        updated = false;
                    }
                }
                else { // nameOrList is ObjectList
                    ObjectList sameList = (ObjectList) nameOrList;
                    retValue = (SizeProvider) sameList.remove(sameList.size() - 1); // remove last item
                    items.remove(index); // remove the whole entry
                    if (items.size() == index)
                    { // the last item was removed, only its key has to go
                        sizeIndex.remove(length);
                    }
                    else { // positions shifted, rebuild the index on next use
                        updated = false;
                    }
                }
            }
        }
        else { // search all items
            for (int i = 0; i < items.size(); i++)
            {
                Object obj = items.get(i); // SizeProvider（单结果）or ObjectList（多结果）
                ObjectList sameList = null;
                SizeProvider record;
                if (obj instanceof SizeProvider)
                { // single
                    record = (SizeProvider) obj;
                }
                else {
                    sameList = (ObjectList) obj; // multiple
                    record = (SizeProvider) sameList.get(sameList.size() - 1); // last item
                }
                if (record.size() == length)
                {
                    items.remove(i); // remove entire entry
                    retValue = record;
                    break;
                }
            }
        }
        return retValue;
    }

    /**
     * i is a position in items, not a size. A negative position gives null, but the upper bound is
     * not checked.
     */
    protected synchronized SizeProvider peek(int i)
    {
        SizeProvider retValue = null;
        if (i >= 0)
        {
            Object obj = items.get(i); // SizeProvider（单结果）or ObjectList（多结果）
            if (obj instanceof SizeProvider)
            { // single
                retValue = (SizeProvider) obj;
            }
            else {
                ObjectList sameList = (ObjectList) obj; // multiple
                retValue = (SizeProvider) sameList.get(sameList.size() - 1); // last item
            }
        }
        return retValue;
    }

    /**
     * Returns the most recently inserted record of that size, or null when none has it.
     */
    protected synchronized SizeProvider getByKey(int length)
    {
        return peek(indexOf(length)); // default last
    }

    /**
     * true while sizeIndex matches the positions in items
     */
    private boolean updated;
}
