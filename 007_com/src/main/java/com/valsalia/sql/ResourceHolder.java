/*
 * Holds a QueryState for a subclass. Its cursors are flushed when the holder is built, and it is
 * released once at most. After release the reference is cleared, so later release calls and
 * finalization do nothing. Finalization releases with index -1.
 */
package com.valsalia.sql;

abstract class ResourceHolder
{
    //~ MEMBERS
    protected transient QueryState     resource = null;

    protected ResourceHolder(QueryState resource)
    {
        this.resource = resource;

        if (resource != null)
        {
            resource.flushCursors();
        }
    }

    protected void finalize()
    {
        release(-1);
    }

    protected void release(int index)
    {
        if (resource != null)
        {
            resource.release(index);
            resource = null;
        }
    }
}
