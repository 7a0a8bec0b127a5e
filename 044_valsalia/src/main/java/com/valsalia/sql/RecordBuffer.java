package com.valsalia.sql;

import com.valsalia.global.Constants;
import com.valsalia.global.LinkedDeque;
import com.valsalia.global.ObjectList;

/**
 * Keeps numbered items of a table together with the result sets that listen to it.
 */
public class RecordBuffer {
	private BaseTable owner;
	protected int capacity;
    private LinkedDeque listeners = new LinkedDeque();  
    /**
     * A list of IntObjectMap, looked up by id.
     */
    protected ObjectList items = new ObjectList();
	private IntObjectMap probe = new IntObjectMap(0,Constants.EMPTY_BYTES,Constants.EMPTY_BYTES);
	
	
	
	public RecordBuffer(BaseTable owner)
	{
		this.owner = owner;
		// The capacity is read once at construction.
		this.capacity = owner.getRecordCount();
	}

	protected int  getCapacity(){
		return capacity;
	}
	
	protected void addListener(FilteredResultSet item)
	{
			listeners.addLast(item);						
	}
	
	/** Removes a listener; the owner drops this buffer once none is left. */
	protected void removeListener(FilteredResultSet item)
	{
		// Once the last listener leaves, the owner drops this buffer.
		synchronized(listeners)
		{
			listeners.removeFirstOccurrence(item);
			if(listeners.size() == 0)
			{
				owner.removeCallback(this);
			}
		}
	}

	protected boolean isEmpty()
	{
		synchronized(items)
		{
			return items.elements() == 0;
		}
	}
	
	/** Adds an item whose id is within 1..capacity and that is not present yet. */
	protected void addItem(IntObjectMap item)
	{
		synchronized(items)
		{
			// Items with an out-of-range id, or already present, are ignored without notice.
			if(item.key <= capacity
					&& item.key >0
					&& items.indexOf(item) < 0)
				items.add(item);
		}
	}
	
	protected IntObjectMap getItem(int key)
	{
		// The shared probe is guarded by the items lock.
		synchronized(items)
		{
			return RecordStore.findRecord(items,probe,key);
		}
	}
}
