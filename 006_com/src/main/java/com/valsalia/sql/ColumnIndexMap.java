/*
 * Pairs a value list with a name-to-position table. put(key,value) records the list position
 * before appending, so indexOf(key) gives the index for get. put(key,int) records a position
 * without storing a value. All public methods are synchronized, and release nulls both structures.
 */
package com.valsalia.sql;

import com.dorlafen.global.ObjectArrayList;
import com.dorlafen.global.ObjectIntHashtable;

/**
* Maps names to positions of stored values.
*
*/
public class ColumnIndexMap{
    private transient ObjectArrayList 		values  			= null;
    private transient ObjectIntHashtable 	indexByName 		= null;
    public synchronized void clear(){
		values			.clear   ( );
		indexByName			.clear  ( );
    }

	public synchronized Object get(int i){
		return values.get(i);
	}

    public synchronized int size(){
		return values.size();
    }

    public synchronized int indexOf(String key){
		return indexByName.get(key);
    }
    public ColumnIndexMap(){
		values = new ObjectArrayList();
		indexByName = new ObjectIntHashtable(15);
    }
	/**
	 * Add parameter into hashtable.
	 */
    protected static ColumnIndexMap add(ColumnIndexMap list, String key, Object value)	{
        if (list == null)
	      list = new ColumnIndexMap();
	    list.put(key,value);
		return list;
	}
    public synchronized void put(String key,Object value){
		// The position is the size before the add; for example, the third value stored gets
		// position 2.
		indexByName		.put (key, values .size( ));
		values .add(value);
    }

	public synchronized void put(String key,int locator){
		indexByName.put(key,locator);
	}

    public synchronized void add(Object v){
	  values.add(v);
    }

    protected void finalize(){
		release();
    }

    protected void release(){
		indexByName = null;
		values = null;
    }
}
