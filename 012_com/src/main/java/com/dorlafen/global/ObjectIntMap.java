/*
 * Chained hash table from objects to int values, using ObjectHashMap.hash and Equality.areEqual
 * with its identityKeys flag and locking on the map for public methods. CacheNode fields are used
 * as follows: key holds the key's hash, value holds the key object, and hash holds the mapped int.
 * Integer.MIN_VALUE is returned for a missing key, so a stored MIN_VALUE cannot be told apart from
 * absence. The fromKeys factories build index maps from an array, and remapValues and toPairs
 * transform or invert those ints.
 */
package com.dorlafen.global;

public class ObjectIntMap implements Copyable {
    
	 private transient CacheNode[] buckets;
	 private transient int count;
	 private int threshold;
	 private float loadFactor;
	 private transient int initialCapacity;
	 private boolean identityKeys;
	 
    /**
     * Maps each array element to its index; a null array gives an empty map.
     */
    public static ObjectIntMap fromKeys(Object keys[])
    {
    return fromKeysRangeMode(keys, 0, (keys == null) ? 0 : keys.length, false);
}
    
    public static ObjectIntMap fromKeysMode(Object keys[], boolean identity)
    {
    return fromKeysRangeMode(keys, 0, (keys == null) ? 0 : keys.length, identity);
    }
    
    public static ObjectIntMap fromKeysRange(Object keys[], int offs, int len)
    {
    return fromKeysRangeMode(keys, offs, len, false);
    }
    
    /**
     * Indexes stay absolute, so with offs 2 and len 2 keys[2] maps to 2 and keys[3] to 3; a
     * repeated key keeps its last index. The map starts with len + 16 buckets.
     */
    public static ObjectIntMap fromKeysRangeMode(Object keys[], int offs, int len, boolean identity)
    {
    
    ObjectIntMap result = new ObjectIntMap(len + 16, identity);
    int kn = offs + len;
    
    for (int i = offs; i < kn; ++i)
result.put(keys[i], i);
    
    return result;
    }
    
    public synchronized int getCount() {
	    return count;
	}

    public boolean isIdentityKeys() {
	    return identityKeys;
	}
    
    /**
     * Size and factor defaults match ObjectHashMap's: negative size gives 11, zero gives 1,
     * non-positive or NaN factors give 0.75.
     */
    public ObjectIntMap(int size, float factor, boolean identity) {
	    super();
	    if(size<0)
	        size=11;
	    else
	    if(size==0)
	        size=1;
	
	    initialCapacity=size;
	
	    if(factor<=0||Float.isNaN(factor))
	        factor=.75f;
	
	    loadFactor=factor;
	    buckets=new CacheNode[size];
	    threshold=(int)(size*factor);
	    identityKeys = identity;
	    
	}
    
    public ObjectIntMap(int size, boolean identity) {
       this(size, 0.75f, identity);
    }
    
    public ObjectIntMap(int size) {
       this(size, .75f, false);
    }
    
    
    /**
     * Grows to 2n+1 buckets and relinks nodes by the hash stored in their key field.
     */
    private void rehash()
    {
    int oldCapacity = buckets.length;
    CacheNode[] oldTable = buckets;
    
    int newCapacity =(oldCapacity * 2) + 1;
    CacheNode[] newTable = new CacheNode[newCapacity];
    
    threshold = (int) (newCapacity * loadFactor);
    buckets = newTable;
    
    int i = oldCapacity;
    while (i-- > 0)
    {
    for (CacheNode old = oldTable[i]; old != null;)
{
    	CacheNode e = old;
old = old.next;
    
int index = (e.key & 0x7FFFFFFF) % newCapacity;
e.next =  newTable[index];
newTable[index] = e;
}
}
    }
    
    /**
     * Returns the previous int for an existing key, or Integer.MIN_VALUE after inserting a new
     * one; rehash happens only before inserting a new key.
     */
    public synchronized int put(Object key, int value){
    	
  	  int hash = hashOf(key);
        int index = (hash & 0x7FFFFFFF) % buckets.length;
        CacheNode e = buckets[index];

  	  while(e != null){

  		  if ((e.key == hash) && Equality.areEqual(e.value, key, identityKeys)){
  			 int fv=e.hash;
  			  e.hash=value;;
  			  
  			  return fv;

  		  }

  		  e=e.next;
  	  }
  	  
  	  if (count >= threshold) {
            // Rehash the table if the threshold is exceeded
            rehash();

            // Compute the new index
            index = (hash & 0x7FFFFFFF) % buckets.length;
        }

  	 e= new CacheNode(hash, key, value, buckets[index]);
        buckets[index] = e;
        count++;
        return Integer.MIN_VALUE;
    
    }
    
    /**
     * Leaves an existing int in place and returns it; Integer.MIN_VALUE means the pair was added.
     */
    public synchronized int putIfAbsent(Object key, int value){
    	
    	  int hash = hashOf(key);
          int index = (hash & 0x7FFFFFFF) % buckets.length;
          CacheNode e = buckets[index];

    	  while(e != null){

    		  if ((e.key == hash) && Equality.areEqual(e.value, key, identityKeys)){
    			 
    			  return e.hash;

    		  }

    		  e=e.next;
    	  }
    	  
    	  if (count >= threshold) {
              // Rehash the table if the threshold is exceeded
              rehash();

              // Compute the new index
              index = (hash & 0x7FFFFFFF) % buckets.length;
          }

    	 e= new CacheNode(hash, key, value, buckets[index]);
          buckets[index] = e;
          count++;
          return Integer.MIN_VALUE;
    }
    
    /**
     * Copies every pair through put, so the other map's ints overwrite this map's for shared keys.
     */
    public synchronized void putAll(ObjectIntMap another){
    	
    	CacheNode e;
    	for (int i = 0; i < another.buckets.length; i++) {
            for (e = another.buckets[i]; e != null; e = e.next){
                put(e.value,e.hash);
            	
            }
        }
    }
    
    public synchronized void clear() {
        if (count > 0) {
            int size = buckets.length;
            while (--size >= 0) {
                buckets[size] = null;
            }
            count = 0;
        }
    }

    private int hashOf(Object key) {
        return ObjectHashMap.hash(key, identityKeys);
    }

    /**
     * Returns Integer.MIN_VALUE when the key is missing; unlike ObjectHashMap.get it keeps no read
     * counter. In identity mode a matching String key is swapped for the caller's reference.
     */
    public synchronized int get(Object key) {

        if (count > 0) {
            int hash = hashOf(key);
            int index = (hash & 0x7FFFFFFF) % buckets.length;

            for (CacheNode e = buckets[index]; e != null; e = e.next) {
                if (e.key == hash && Equality.areEqual(e.value, key, identityKeys)) {

                	if((identityKeys)&&(e.value != key)&&(e.value instanceof String))
                		e.value = key;
                
                    return e.hash;
                }
            }

        }

        return Integer.MIN_VALUE;
    }
    
    /**
     * Linear scan returning the first key, in bucket order, mapped to value, or null.
     */
    public synchronized Object getKey(int value){
    	
    	if (count > 0) {
            
            for (int i = 0; i < buckets.length; i++) {
                for (CacheNode e = buckets[i]; e != null; e = e.next) {
                    if ( e.hash == value){
                    	return e.value;
                    }
                
                }

            }
        }
    	
    	return null;
    }
    
    /**
     * Unlinks the node and returns its int, or Integer.MIN_VALUE if the key is absent.
     */
    public synchronized int remove(Object key) {
        
    	 if (count > 0) {
             int hash = hashOf(key);
             int index = (hash & 0x7FFFFFFF) % buckets.length;
             CacheNode e = buckets[index];
             CacheNode pred = null;

             while (e != null) {
                 if ((e.key == hash)&&(Equality.areEqual(e.value, key, identityKeys))) {
                     // Is the item entry to be removed the first one in the bucket?
                     if (pred != null)
                         pred.next = e.next;
                     else
                         buckets[index] = e.next;

                     count--;
                     int value = e.hash;
                     
                     return value;
                 }

                 pred=e;
                 e = e.next;
             }

         }

         return Integer.MIN_VALUE;
    }
    
    /**
     * keys() and values() walk the same bucket order, so index i of each belongs to the same pair
     * while the map is unchanged.
     */
    public synchronized Object [] keys (){
		
		Object r[] = new Object[count]; 
			
   		 if(count > 0){
   			
   		 int p = 0;
   		
   		for(int i = 0; i < buckets.length; i++){
   			
   			for(CacheNode slot = buckets[i]; slot != null; slot = slot.next)
   				(r)[p++] = slot.value; 
   				
   		}
   		
   		 }
   		 
   		 return r;
   		}
    
    public synchronized int [] values (){
   		
   		int r[] = new int[count]; 
   			
      		 if(count > 0){
      			
      		 int p = 0;
      		
      		for(int i = 0; i < buckets.length; i++){
      			
      			for(CacheNode slot = buckets[i]; slot != null; slot = slot.next)
      				(r)[p++] = slot.hash; 
      				
      		}
      		
      		 }
      		 
      		 return r;
      		}
    
    /**
     * Inverts the map into an IntHashMap from each int to its key, sized count + 5.
     */
    public synchronized IntHashMap toPairs(){
    	
    	IntHashMap result = new IntHashMap(count + 5);
    				 
    	 if(count > 0){
    		
    		 
    		for(int i = 0; i < buckets.length; i++){
    			
    			for(CacheNode slot = buckets[i]; slot != null; slot = slot.next)
    				result.put(slot.hash, slot.value); 
    				
    		}
    		
    		 }
    		 
    		 return result;
    		}
    
    /**
     * Replaces every stored int v with mapping[v], so each int must be a valid index into mapping;
     * a negative or too-large one throws ArrayIndexOutOfBoundsException after earlier nodes have
     * already changed. For example, mapping {2, 0, 1} turns 0 into 2 and 2 into 1.
     */
    public synchronized void remapValues(int [] mapping){
    	for(int i = 0; i < buckets.length; i++){
			
			for(CacheNode slot = buckets[i]; slot != null; slot = slot.next)
				slot.hash=mapping[slot.hash]; 
				
		}
    }
    
    /**
     * Copies capacity, load factor, identityKeys and count, and takes each bucket from
     * CacheNode.clone of its head.
     */
    @Override
    public synchronized Object clone()
    {
    ObjectIntMap newhash = new ObjectIntMap(buckets.length, loadFactor, identityKeys);
    int i = buckets.length;
    
    while (i-- > 0)
        newhash.buckets[i] = buckets[i] != null ? (CacheNode)buckets[i].clone() : null;
    newhash.count = count;
    return newhash;
    }
}
