package com.dorlafen.json;

import com.dorlafen.global.ColumnMap;
import com.dorlafen.global.IntHashMap;

/**
 * Maps names to int indexes and indexes to their values
 */
public class SchemaIndex
{
    private ColumnMap keyIndex;

    /** The entries */
    private IntHashMap values;

    /** The maximum index value */
    private int maxIndex;
    
    /** true if the list was changed */
    private boolean dirty;
    
    /** true if indexOf adds unknown names */
    private boolean ready;
    

    
    public boolean isReady()
	{
		return ready;
	}

	public void setReady(boolean ready)
	{
		this.ready = ready;
	}


	public int getMaxIndex()
	{
		return maxIndex;
	}
    
	public IntHashMap getValues()
	{
		return values;
	}

	/**
     * @return The key index
     */
    public ColumnMap getKeyIndex()
	{
		return keyIndex;
	}


    /**
     * Sets the object map
     */
    public SchemaIndex(IntHashMap values, int maxIndex, boolean ownsPrototypes)
    {
        // The capacity is 16 without a map, or twice the map's size; the same size is used for
        // keyIndex.
        int size = values == null?16:values.size() * 2;
        // With ownsPrototypes the given map is kept and addAll does not copy into it. Otherwise
        // the entries are copied into a new map.
        this.values = ownsPrototypes && values != null ? values : new IntHashMap(size);
        this.keyIndex = new ColumnMap(size, true);
        this.maxIndex = maxIndex;
        addAll(values);
    }

    /**
     * Indexes all the entries of the map
     */
    public void addAll(IntHashMap values)
    {
       if(values != null && values.size() > 0)
       {
    	   int i[] = values.keys();
    	   for(int j = 0; j < i.length; j++)
    	   {
    		   Object value = values.get(i[j]);
    		   
    		   if(this.values != values)
    			   this.values.put(i[j], value);
    		   
    		   // An array value is indexed by its first element, which is the name. Any other
    		   // value is used as the name itself.
    		   if(value instanceof Object[]) 
    			   keyIndex.put(((Object[])value)[0], i[j]);
    		   else
    			   keyIndex.put(value, i[j]);
    		   // maxIndex rises to the largest key, so new names start above every existing index.
    		   if(i[j] > maxIndex)
    			   maxIndex = i[j];
    	   }
       }
       
    }

    /**
     * Adds a row to the index
     * 
     * @param row An array whose first element is the name
     */
    public void addRow(Object[] row)
    {
        // row[0] must be a String name. The whole row is stored, and nameAt later reads row[0].
        int index = indexOrAdd((String)row[0], true);
        values.put(index, row);
    }
    
    public void addName(String name)
    {
    	int i = indexOrAdd(name, true);
    	values.put(i, name);
    }
 
    public Object valueAt(int index)
    {
        return values.get(index);
    }

    public String nameAt(int index)
    {
    	Object value = valueAt(index);
    	
    	return value instanceof Object[] ? (String)(((Object[])value)[0]) : (String)value;
    }

    public int indexOf(String name)
    {
        // An unknown name is added only when ready is true. Otherwise the result is
        // Integer.MIN_VALUE.
        return indexOrAdd(name, ready);
    }
 
    /**
     * @param name
     * @param doAdd true to give an unknown name the next index
     * @return The index, or Integer.MIN_VALUE if the name is unknown and not added
     */
    public int indexOrAdd(String name, boolean doAdd)
    {
        // Integer.MIN_VALUE is the not-found value from keyIndex, so that index cannot stand for a
        // real name.
        int index = keyIndex.get(name);
        if(index == Integer.MIN_VALUE && doAdd)
        {
        	synchronized(keyIndex)
        	{
        		// The next index is one above the current maximum; with maxIndex 7 the new name
        		// gets 8. Only keyIndex is updated, and values gets the name through addName or
        		// addRow.
        		index = keyIndex.get(name);
        		if(index == Integer.MIN_VALUE)
        		{
        			index = ++maxIndex;
        			keyIndex.put(name, index);
        			// dirty is set only when a name is added. addAll never sets it.
        			dirty = true;
        		}
        	}
        }
        return index;
    }

    public boolean isDirty()
    {
        return dirty;
    }


    public void setDirty(boolean b)
    {
        dirty = b;
    }
 }
