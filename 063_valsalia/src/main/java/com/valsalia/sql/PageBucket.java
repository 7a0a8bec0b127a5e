package com.valsalia.sql;

import com.valsalia.global.ProtocolConstants;
import com.valsalia.global.LinkedList;
import com.valsalia.global.ObjectArrayList;

/**
 * Holds the pages returned for a table, up to the table's row count when it was made,
 * and the tables waiting on it.
 */
public class PageBucket
{
    private AbstractTable owner;

    /**
     * Read once from the table when the bucket is built.
     */
    protected int capacity;
    private LinkedList waiters = new LinkedList();
    protected ObjectArrayList pages = new ObjectArrayList();
    /**
     * Search probe for getPage, used only while pages is locked.
     */
    private IntKey emptyPage = new IntKey(0,ProtocolConstants.emptyBytes,ProtocolConstants.emptyBytes);

    public PageBucket( AbstractTable table )
    {
        owner = table;
        capacity = table.getRowCount();
    }

    /**
     * Gets how many pages this bucket can hold.
     */
    protected int getCapacity()
    {
        return capacity;
    }

    protected void addWaiter( FilteredTable c )
    {
        waiters.add( c );
    }

    /**
     * Removes the waiter; the bucket detaches from its table when no waiter is left.
     */
    protected void release( FilteredTable c )
    {
        // Removal and the empty check share one lock. A release when no waiter is left also
        // detaches the bucket.
        synchronized( waiters ) {
            waiters.removeElement( c );
    
            if( waiters.size() == 0 ) {
                owner.removeListener( this );
            }
        }
    }

    protected boolean isIdle()
    {
        synchronized( pages ) {
            return pages.size() == 0;
        }
    }

    /**
     * @param pageKeys the page to keep; its id must be between 1 and the capacity
     */
    protected void returnPage( IntKey pageKeys )
    {
        synchronized( pages ) {
            // Ids outside 1..capacity are dropped silently. Example: with capacity 4, only ids 1
            // to 4 are kept.
            if( pageKeys.id <= capacity && pageKeys.id > 0 ) {
                // each page is kept only once
                if( pages.indexOf(pageKeys) < 0 ) {
                    pages.add( pageKeys );
                }
            }
        }
    }

    protected IntKey getPage( int pageIndex )
    {
        synchronized( pages ) {
            return RecordSet.findRecord( pages, emptyPage, pageIndex );
        }
    }
}
