package com.valsalia.sql;

import com.valsalia.global.ObjectArrayList;

/**
 * The statements of a keyed table that one statement's flush leaves behind (missing from the first
 * commit, written from TableHandle, which makes one on flush, hands it the other statements and
 * tells it each row whose key changed or that was deleted, as AbstractTable does with PageBucket
 * for a record table): each CachedRecordSet among them takes the change into its cached rows
 * (storeEntry); a deleted row is a change to no key.
 */
class RowChangeTracker
{
    private final TableHandle owner;
    private final ObjectArrayList statements = new ObjectArrayList();

    RowChangeTracker(TableHandle owner)
    {
        this.owner = owner;
    }

    protected void add(AbstractTableStatement statement)
    {
        synchronized (statements) {
            statements.add(statement);
        }
    }

    /** The statement leaves; the tracker leaves its table when none is left. */
    protected void release(AbstractTableStatement statement)
    {
        synchronized (statements) {
            statements.removeElement(statement);
            if (statements.size() == 0)
                owner.unregisterDvListener(this);
        }
    }

    protected void notifyChanged(BytePairKey key)
    {
        synchronized (statements) {
            for (int i = 0; i < statements.size(); i++)
                if (statements.get(i) instanceof CachedRecordSet)
                    ((CachedRecordSet) statements.get(i)).storeEntry(key);
        }
    }

    protected void notifyDeleted(byte[] key)
    {
        notifyChanged(new BytePairKey(key, null, null));
    }
}
