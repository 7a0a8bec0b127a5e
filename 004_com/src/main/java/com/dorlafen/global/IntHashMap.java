package com.dorlafen.global;

/**
 * 整数键值哈希表.哈希表使用链表，不用开放定址。
 */
public class IntHashMap{

	public static IntHashMap fromInts(final int[] values){
		return fromIntRange(values,0,(values==null?0:values.length));
	}
	
	/**
	 * Maps each value in the range to its index.
	 */
	public static IntHashMap fromIntRange(final int[] values,final int from,final int count){
		// Duplicate values keep the index of the last occurrence. A null array gives count 0 and
		// an empty map.
		IntHashMap that=new IntHashMap(count+16);
		for(int i=from,end=from+count;i<end;i++){
			that.put(values[i],i);
		}
		return that;
	}
	
	public static IntHashMap fromChars(final char[] values){
		return fromCharRange(values,0,(values==null?0:values.length));
	}
	
	/**
	 * Maps each char in the range to its index.
	 */
	public static IntHashMap fromCharRange(final char[] values,final int from,final int count){
		// Each char widens to its code as the key. With duplicates, the last index wins.
		IntHashMap that=new IntHashMap(count+16);
		for(int i=from,end=from+count;i<end;i++){
			that.put(values[i],i);
		}
		return that;
	}

	//---------------------------------------------------------------------

	private transient IntEntry table[];
	private transient int count;
	private int threshold;
	private float loadFactor;
	private transient int capacity;
	
	public synchronized int getCount(){
		return this.count;
	}
	
	/**
	 * Constructs a new IntHashMap with the given capacity and the given
	 * load factor. A negative capacity becomes 11, zero becomes 1; a
	 * non-positive or NaN load factor becomes 0.75.
	 * 
	 * @param	initialCapacity Initial capacity of the hashtable.
	 * @param	loadFactor Load factor of the hashtable.
	 */
	private IntHashMap(int initialCapacity, float loadFactor){
		// Capacity 1 with load 0.75 gives threshold 0, so the first put rehashes to 3 buckets,
		// threshold 2.
		if(initialCapacity<0){
			initialCapacity=11;
		}else if(initialCapacity==0){
			initialCapacity=1;
		}
		capacity=initialCapacity;
		if(loadFactor<=0 || Float.isNaN(loadFactor)){
			loadFactor=0.75f;
		}
		this.loadFactor=loadFactor;
		table=new IntEntry[initialCapacity];
		threshold=(int)(initialCapacity * loadFactor);
	}
		
	/**
	 * Constructs a new IntHashMap with the given capacity.
	 * 
	 * @param	initialCapacity initial capacity of the hashtable.
	 */
	public IntHashMap(int initialCapacity) {
		this(initialCapacity, 0.75f);
	}
		
	/**
	 * 更新容量
	 */
	private void rehash(){
		// Capacity grows to 2n+1, for example 16 becomes 33 with threshold (int)(33*0.75)=24.
		// Nodes are relinked into the new table, not copied.
		final int oldCapacity=table.length;
		final IntEntry[] oldIntarr=table;
		final int newCapacity=oldCapacity*2+1;
		final IntEntry[] newIntarr=new IntEntry[newCapacity];
		this.threshold=(int)(newCapacity * loadFactor);
		this.table=newIntarr;
		for(int i=oldCapacity;i-->0;){
			for(IntEntry old=oldIntarr[i];old!=null;){
				final IntEntry e=old;
				old=old.next;
				// Clearing the sign bit keeps the index non-negative, for example key -1 becomes
				// 0x7fffffff before the modulo.
				final int index=(e.key&0x7fffffff) % newCapacity;
				e.next=newIntarr[index];
				newIntarr[index]=e;
			}
		}
	}
	
	/**
	 * Maps the specified key to the specified value in this IntHashMap.
	 * The value can be retrieved by calling the get method with a key
	 * that is equal to the original key.
	 * 
	 * @param	key the IntHashMap key
	 * @param	value the value
	 * @return	the previous value of the specified key in this IntHashMap,
	 * 		   or Integer.MIN_VALUE if it did not have one
	 * @see		IntHashMap#get
	 */
	public synchronized int put(final int key, final int value){
		// Integer.MIN_VALUE also means "no previous value", so it cannot tell a new key from one
		// that was mapped to MIN_VALUE.
		int index=(key&0x7fffffff) % table.length;
		for(IntEntry e=table[index];e!=null;e=e.next){
			if((e.key==key)){
				final int old=e.value;
				e.value=value;
				return old;
			}
		}
		// The growth check comes after the key search, so overwriting an existing key never
		// resizes the table.
		if(count>=threshold){
			// Rehash the table if the threshold is exceeded.
			rehash();
			// The table length changed, so the bucket index must be recomputed.
			index=(key&0x7fffffff) % table.length;
		}
		// Creates the new entry.
		final IntEntry e=new IntEntry(key, value,table[index]);
		table[index]=e;
		count++;
		return Integer.MIN_VALUE;
	}
	
	public synchronized void putAll(final IntHashMap another){
		for(int i=0;i<another.table.length;i++){
			for(IntEntry e=another.table[i];e!=null;e=e.next) {
				put(e.key,e.value);
			}
		}
	}

	/**
	 * Clears this hashtable so that it contains no keys.
	 */
	public synchronized void clear(){
		// The table keeps its current capacity. Only the chains are dropped.
		if(count>0){
			int i=table.length;
			while(--i>=0){
				table[i]=null;
			}
			count=0;
		}
	}

	/**
	 * Returns the value to which the specified key is mapped in this intHashMap.
	 *
	 * @param	key a key in the IntHashMap
	 * @return	the value to which the key is mapped in this intHashMap;
	 *		   Integer.MIN_VALUE if the key is not mapped to any value in
	 *		   this IntHashMap.
	 * @see		IntHashMap#put
	 */
	public synchronized int get(final int key){
		if(count>0){
			final int index=(key&0x7fffffff)%table.length;
			for(IntEntry e=table[index];e!=null;e=e.next){
				if(e.key==key){
					return e.value;
				}
			}
		}
		return Integer.MIN_VALUE;
	}
	
	/**
	 * Returns the first key mapped to the given value, or Integer.MIN_VALUE.
	 */
	public synchronized int findKeyByValue(final int value){
		// "First" follows bucket order, not insertion order.
		if(count>0){
			for(int i=0;i<table.length;i++){
				for(IntEntry e=table[i];e!=null;e=e.next){
					if(e.value==value){
						return e.key;
					}
				}
			}
		}
		return Integer.MIN_VALUE;
	}
	
	/**
	 * Returns the value itself if it is mapped to itself, otherwise the
	 * first key mapped to the value.
	 *
	 * @param	value a value in the IntHashMap
	 * @return	the key for the value, or Integer.MIN_VALUE if there is none
	 * @see		IntHashMap#put
	 */
	public synchronized int resolveKey(final int value){
		// A key mapped to itself wins over any other key that holds the same value.
		if(get(value)==value){
			return value;
		}else{
			for(int i=0;i<table.length;i++){
				for(IntEntry e=table[i];e!=null;e=e.next){
					if(e.value==value){
						return e.key;
					}
				}
			}
		}
		return Integer.MIN_VALUE;
	}

	/**
	 * Removes the key (and its corresponding value) from this
	 * hashtable. This method does nothing if the key is not present
	 * in the hashtable.
	 *
	 * @param	key the key that needs to be removed
	 * @return	the value to which the key had been mapped in this intHashMap,
	 *		   or Integer.MIN_VALUE if the key did not have a mapping
	 */
	public synchronized int remove(final int key){
		// Removal never shrinks the table.
		final int index=(key&0x7fffffff)%table.length;
		IntEntry e=table[index];
		for(IntEntry prev=null;e!=null;prev=e, e=e.next){
			if(e.key==key){
				if(prev!=null){
					prev.next=e.next;
				}else{
					table[index]=e.next;
				}
				count--;
				return e.value;
			}
		}
		return Integer.MIN_VALUE;
	}

	/**
	 * keys() and values() walk the table in the same order, so their entries pair up only if the
	 * map does not change between the two calls.
	 */
	public synchronized int[] keys(){
		final int[] keys=new int[count];
		if(count>0){
			int k=0;	
			for(int i=0;i<table.length;i++){
				for(IntEntry e=table[i];e!=null;e=e.next){
					keys[k++]=e.key;
				}
			}
		}
		return keys;
	}
	
	public synchronized int[] values(){
		final int[] vs=new int[count];
		if(count>0){
			int k=0;
			for(int i=0;i<table.length;i++){
				for(IntEntry e=table[i];e!=null;e=e.next){
					vs[k++]=e.value;
				}
			}
		}
		return vs;
	}
	
	/**
	 * @return	keys in [0], values in [1], in the same order
	 */
	public synchronized int[][] keysAndValues(){
		final int[][] rtn=new int[2][];
		rtn[0]=new int[count];
		rtn[1]=new int[count];
		if(count>0){
			int k=0;
			for(int i=0;i<table.length;i++){
				for(IntEntry e=table[i];e!=null;e=e.next){
					rtn[0][k]=e.key;
					rtn[1][k++]=e.value;
				}
			}
		}
		return rtn;
	}
	
	/**
	 * Replaces every value by newValues[value].
	 */
	public synchronized void remapValues(final int[] newValues){
		for(int i=0;i<table.length;i++){
			for(IntEntry e=table[i];e!=null;e=e.next){
				e.value=newValues[e.value];
			}
		}
	}

}
