/*
 * Chained hash table from objects to objects whose public methods lock on the map itself; every
 * lookup hashes through hashOf and compares keys with Equality.areEqual, both given the
 * identityKeys flag. Entries live in singly linked HashEntry chains, and put, putIfAbsent and
 * reserve add new entries at a chain head, growing the table to 2n+1 buckets once count reaches
 * threshold. Each get hit bumps the entry's cachedHash counter, and shrink later uses those
 * counters to drop rarely read entries while halving the rest. toArrays, keys and values copy
 * contents out in bucket order.
 */
package com.dorlafen.global;

public class ObjectHashMap implements ValueHolder {
   
    /**
     * Bucket array; an entry's bucket is (hash & 0x7FFFFFFF) % buckets.length, so the sign bit is
     * cleared before the modulo.
     */
    protected transient HashEntry[] buckets;
    protected transient int count;
    /**
     * Entry count at which the next new key triggers rehash; set to capacity times loadFactor,
     * truncated.
     */
    protected int threshold;
    private float loadFactor;
    private transient int initialCapacity;
    private boolean identityKeys;
   
    /**
     * Upper-case form of each char from 0 to 255, filled once in the static block so identity-mode
     * hashing of those characters needs no Character.toUpperCase call.
     */
    private static int[] upperCaseTable = new int[256];
    static{
    	for (char slot=0; slot < upperCaseTable.length; slot++)
    {
    upperCaseTable[slot] = Character.toUpperCase(slot);
    }
    }
    /**
     * Content hash for the key types the maps accept: DottedName keys are first replaced by
     * joinParts(), null hashes to 0, primitive arrays hash by their elements, and anything else
     * uses its own hashCode.
     */
    public static final int hash(Object key, boolean identity)
{
if (key instanceof DottedName)
    key = ((DottedName)key).joinParts();
if (key instanceof String)
    {
    // Without identity mode a String uses its normal hashCode.
    if (!identity) return key.hashCode();
    String include = (String)key;
    int level = 0;
    int increment = include.length();
    
    // Identity mode samples characters starting at index 1 with step 1 + length/5, upper-casing
    // each before mixing. For a 10-character string the step is 3, so only indices 1, 4 and 7
    // count; index 0 never does, and strings of length 0 or 1 hash to 0.
    int k = 1 + (increment / 5);
    char caracter;
    for (int i = 1; i < increment; i += k)
    {
    caracter = include.charAt(i);
    caracter = (caracter < upperCaseTable.length) ? (char)upperCaseTable[caracter] : Character.toUpperCase(caracter);
    level = level*31 + caracter;
    }
    return level;
    }
    
    else 
    	if (key instanceof byte[])
    return hashBytes((byte[])key);
else if (key == null)
    return 0;
else if (key instanceof short[])
    return hashShorts((short[])key);
else if (key instanceof int[])
    return hashInts((int[])key);
else if (key instanceof long[])
    return hashLongs((long[])key);
else
    return key.hashCode();
}

private static final int hashBytes(byte[] keys)
{
int level = 0;

for (int i = 0; i < keys.length; ++i)
    level = level*31 + (0xFF & keys[i]);
return level;
}

private static final int hashShorts(short[] keys)
{
int level = 0;
for (int i = 0; i < keys.length; i++)
    level = level*31 + keys[i];
return level;
}

private static final int hashInts(int[] keys)
{
int level = 0;
for (int i = 0; i < keys.length; i++)
    level = level*31 + keys[i];
return level;
}

private static final int hashLongs(long[] keys)
{
// Accumulates in a long and returns only the low 32 bits.
long level = 0;
for (int i = 0; i < keys.length; i++)
    level = level*31 + keys[i];
return (int)level;
}
    
    
    public synchronized int getCount() {
        return count;
    }
    public boolean isIdentityKeys() {
        return identityKeys;
    }

    public ObjectHashMap(int size, float factor, boolean identity) {
        super();
        // Negative sizes fall back to 11 buckets and zero to 1, so the modulo in lookups never
        // divides by zero.
        if(size<0)
            size=11;
        else
        if(size==0)
            size=1;

        initialCapacity=size;

        // Non-positive or NaN load factors become 0.75; with the default 11 buckets this gives a
        // threshold of 8.
        if(factor<=0||Float.isNaN(factor))
            factor=.75f;

        loadFactor=factor;
        buckets=new HashEntry[size];
        threshold=(int)(size*factor);
        identityKeys = identity;
    }

    public ObjectHashMap(int size, boolean identity) {
        this(size, 0.75f, identity);
    }

    public ObjectHashMap() {
        this(11, 0.75f, false);
    }

    public ObjectHashMap(int size) {
        this(size, .75f,false);
    }

    public ObjectHashMap(int size, float factor) {
        this(size, factor, false);
    }

    /**
     * Grows to 2n+1 buckets and relinks every entry by its stored hash without rehashing keys; 11
     * buckets become 23 with threshold 17 at 0.75. Entries are pushed onto new chain heads, so
     * those sharing a new bucket end up in reverse order of processing.
     */
    private void rehash()
    {
    int oldCapacity = buckets.length;
HashEntry[] oldTable = buckets;
    
int newCapacity =(oldCapacity * 2) + 1;
HashEntry[] newTable = new HashEntry[newCapacity];
    
    threshold = (int) (newCapacity * loadFactor);
buckets = newTable;

int i = oldCapacity;
while (i-- > 0)
    {
    for (HashEntry old = oldTable[i]; old != null;)
{
HashEntry e = old;
old = old.next;
    
int index = (e.hash & 0x7FFFFFFF) % buckets.length;
e.next =  newTable[index];
newTable[index] = e;
}
}
}
    
    /**
     * Stores the key as its own value and returns what put returns.
     */
    public Object add(Object key){
    	return put(key,key);
    }
    
    /**
     * Replaces the value of an equal key and returns the old one; otherwise inserts and returns
     * null, so null also appears when the previous value was null. The threshold check runs only
     * for new keys and before insertion, and the index is recomputed because rehash changes
     * buckets.length.
     */
    public synchronized Object put(Object key, Object value){
    	
    	  int hash = hashOf(key);
          int index = (hash & 0x7FFFFFFF) % buckets.length;
          HashEntry e = buckets[index];

    	  while(e != null){

    		  if ((e.hash == hash) && Equality.areEqual(e.key, key, identityKeys)){
    			 
    			  Object fv=e.value;
    			  e.value=value;
    			  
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

    	 e= new HashEntry(hash, key, value, buckets[index]);
          buckets[index] = e;
          count++;
          return null;
    }
    
    /**
     * Like put, but an existing entry keeps its value and that value is returned; null means the
     * new pair was inserted or the existing value was null.
     */
    public synchronized Object putIfAbsent(Object key, Object value){
    	
    	  int hash = hashOf(key);
          int index = (hash & 0x7FFFFFFF) % buckets.length;
          HashEntry e = buckets[index];

    	  while(e != null){

    		  if ((e.hash == hash) && Equality.areEqual(e.key, key, identityKeys)){
    			 
    			  return e.value;

    		  }

    		  e=e.next;
    	  }
    	  
    	  if (count >= threshold) {
              // Rehash the table if the threshold is exceeded
              rehash();

              // Compute the new index
              index = (hash & 0x7FFFFFFF) % buckets.length;
          }

    	 e= new HashEntry(hash, key, value, buckets[index]);
          buckets[index] = e;
          count++;
          return null;
    }
    
    /**
     * Returns null when the caller obtains the key: the key was absent or held an expired
     * TimedMarker, and in both cases a fresh TimedMarker(timeout) is stored. Any other existing
     * value, an unexpired marker included, is returned unchanged. The hash is computed before the
     * lock is taken.
     */
    public Object reserve(Object key, int timeout){
    	
    	  int hash = hashOf(key);
    	  synchronized (this) {
          int index = (hash & 0x7FFFFFFF) % buckets.length;
          HashEntry e = buckets[index];

    	  while(e != null){

    		  if ((e.hash != hash) || !Equality.areEqual(e.key, key, identityKeys)){
    			  e=e.next;
    			  continue;
    		  }

    		  // an existing value is returned unless it is an expired marker
    		  if (!(e.value instanceof TimedMarker) || !((TimedMarker)e.value).isExpired())
    			  return e.value;
    		  // The expired entry takes the new marker in place.
    		  e.value = new TimedMarker(timeout);
    		  return null;
    	  }
    	  
    	  if (count >= threshold) {
              // Rehash the table if the threshold is exceeded
              rehash();

              // Compute the new index
              index = (hash & 0x7FFFFFFF) % buckets.length;
          }

    	 e= new HashEntry(hash, key, new TimedMarker(timeout), buckets[index]);
          buckets[index] = e;
          count++;
          return null;
    	  }
    }
    
    /**
     * Copies through put, so keys already present take the other map's values and this map
     * rehashes as needed.
     */
    public synchronized void putAll(ObjectHashMap another){
    	HashEntry e;
    	for (int i = 0; i < another.buckets.length; i++) {
            for (e = another.buckets[i]; e != null; e = e.next){
                put(e.key,e.value);
            	
            }
        }
    }
    
    /**
     * Calls the visitor for each entry in bucket order while holding this map's lock.
     */
    public synchronized void forEachEntry(EntryVisitor f) {
        HashEntry e;
        for (int i = 0; i < buckets.length; i++) {
            for (e = buckets[i]; e != null; e = e.next) {
            	f.visit(e.key, e.value);
            }
        }
    }
    
    /**
     * Empties the chains but keeps the current capacity and threshold.
     */
    public synchronized void clear() {
        if (count > 0) {
            int size = buckets.length;
            while (--size >= 0) {
                buckets[size] = null;
            }
            count = 0;
        }
    }

    /**
     * All hashing in this class goes through here, so a subclass overriding it changes bucket
     * placement for every operation.
     */
    protected int hashOf(Object key) {
        return hash(key, identityKeys);
    }

    /**
     * Returns null for both a missing key and a null value; containsKey tells them apart. A hit
     * increments the entry's cachedHash read counter that shrink relies on, and in identity mode a
     * matching String key is replaced by the caller's reference.
     */
    public synchronized Object get(Object key) {

        if (count > 0) {
            int hash = hashOf(key);
            int index = (hash & 0x7FFFFFFF) % buckets.length;

            for (HashEntry e = buckets[index]; e != null; e = e.next) {
                if (e.hash == hash && Equality.areEqual(e.key, key, identityKeys)) {

                	e.cachedHash++;
                	if((identityKeys)&&(e.key != key)&&(e.key instanceof String))
                		e.key = key;
                	
                    return e.value;
                }
            }

        }

        return null;
    }
    
    /**
     * Linear scan over all entries; returns the key of the first value equal under the
     * identityKeys flag, in bucket order, or null.
     */
    public synchronized Object findKey(Object value){
    	
    	if (count > 0) {

            for (int i = 0; i < buckets.length; i++) {
                for (HashEntry e = buckets[i]; e != null; e = e.next) {
                    if ( Equality.areEqual(e.value, value, identityKeys)){
                    	
                        return e.key;
                    }
                
                }

            }
        }
    	
    	return null;
    }

    @Override
    public synchronized int hashCode()
{
// Equal maps hold the same number of entries.
return count;
}

    /**
     * Equal when both hold the same number of entries and each key here maps to an equal value in
     * the other; for null values the other map must also contain the key. Values are compared with
     * this map's identityKeys flag, and each pal.get bumps the other map's read counters.
     */
    @Override
    public boolean equals(Object obj)
{
if (obj == this)
    return true;

if (!(obj instanceof ObjectHashMap))
    return false;

ObjectHashMap pal = (ObjectHashMap) obj;
// This map is copied under its own lock before the other map's lock is taken.
Object[][] entries = toArrays();
    
    if (pal.getCount() != entries[0].length)
return false;
    
for (int i = 0; i < entries[0].length; i++)
{
if (entries[1][i] == null)
    {
    if (!(pal.get(entries[0][i]) == null  && pal.containsKey(entries[0][i])))
return false;
    }
    
else if (!(Equality.areEqual(entries[1][i], pal.get(entries[0][i]), identityKeys)))
    return false;

}

return true;
}
    
    /**
     * Appends every key whose value matches, in bucket order, without clearing result first.
     */
    public synchronized void collectKeysForValue (ObjectList result, Object value){
    	
    	if (count > 0) {

            for (int i = 0; i < buckets.length; i++) {
                for (HashEntry e = buckets[i]; e != null; e = e.next) {
                    if ( Equality.areEqual(e.value, value, identityKeys)){
                        
                    	result.add(e.key);
                    }
                
                }

            }
        }
    }

    /**
     * Unlike get, this finds entries whose value is null and leaves read counters untouched.
     */
    public synchronized boolean containsKey(Object key) {
      
    	if (count > 0) {
            int hash = hashOf(key);
            int index = (hash & 0x7FFFFFFF) % buckets.length;

            for (HashEntry e = buckets[index]; e != null; e = e.next) {
                if (e.hash == hash && Equality.areEqual(e.key, key, identityKeys)) {
                    
                	return true;
                }
            }

        }
    	return false;
    	
    }

    /**
     * Unlinks the matching entry, nulls its value field and returns the old value, or null if
     * absent.
     */
    public synchronized Object remove(Object key) {
       
    	 if (count > 0) {
             int hash = hashOf(key);
             int index = (hash & 0x7FFFFFFF) % buckets.length;
             HashEntry e = buckets[index];
             HashEntry pred = null;
             	
             while (e != null) {
                 if ((e.hash == hash)&&(Equality.areEqual(e.key, key, identityKeys))) {
                     // Is the item entry to be removed the first one in the bucket?
                     if (pred != null)
                         pred.next = e.next;
                     else
                         buckets[index] = e.next;

                     count--;
                     Object value = e.value;

                     e.value = null;
                     
                     
                     return value;
                 }

                 pred=e;
                 e = e.next;
             }

         }

         return null;
    }
    
    /**
     * Values in bucket order; while the map is unchanged this order matches keys() and toArrays()
     * index by index.
     */
    public synchronized Object [] values (){
		Object r[] = new Object[count]; 
			
   		 if(count > 0){
   			
   		 int p = 0;
   		
   		for(int i = 0; i < buckets.length; i++){
   			
   			for(HashEntry slot = buckets[i]; slot != null; slot = slot.next)
   				(r)[p++] = slot.value; 
   				
   		}
   		
   		 }
   		 
   		 return r;
   		}
    
    public synchronized Object [] keys (){
  		
  		Object r[] = new Object[count]; 
  			
     		 if(count > 0){
     			
     		 int p = 0;
     		
     		for(int i = 0; i < buckets.length; i++){
     			
     			for(HashEntry slot = buckets[i]; slot != null; slot = slot.next)
     				(r)[p++] = slot.key; 
     				
     		}
     		
     		 }
     		 
     		 return r;
     		}
    
    /**
     * Evicts only when count has reached size, bringing count down to two thirds of size. Each
     * pass removes entries read at most cmp times and halves the counters of the rest, with cmp
     * doubling 2, 4, 8 and the scan direction alternating. For size 30 the target is 20, and an
     * entry read 5 times survives the first pass with counter 2 and is removable in the second.
     */
    public synchronized void shrink(final int size){
    	boolean sense = true;
    	if(count >= size){
    	int target = (2*size)/3;
    	for(int cmp=2; count > target; cmp <<= 1){
    		purgeEntries(target, cmp, sense);
    		sense = !sense;
    	}
    	}
    	
    }
    
    /**
     * Walks buckets forward when updown is true and backward otherwise, so alternating calls start
     * evicting from opposite ends of the table.
     */
    private synchronized void purgeEntries(final int idiff, final int cmp, final boolean updown){
    	int i, j, k;
    	HashEntry slot;
    	
    	if(updown){
    		i = 0;
    		j = 1;
    		k = buckets.length;
    	}
    	else{
    		i = buckets.length - 1;
    		j = -1;
    		k = 0;
    	}
    	
    	for(; (updown && (i < k))||((!updown) && (i >= k)); i += j){
    		HashEntry last;
    		slot = buckets[i];
    		last = null;
    		
    		while(slot != null){
    			// Entries read at most cmp times are unlinked; the rest stay with their counters
    			// halved.
    			if(slot.cachedHash <= cmp){
    				if(last == null)
    					buckets[i] = slot.next;
    				else
    				last.next = slot.next;
    				count--;
    				// Once count is at or below idiff, the pass stops.
    				if(count <= idiff)return;
    				
    			}
    			else{
    				// Unsigned shift halves the counter so earlier reads weigh less in the next
    				// pass.
    				slot.cachedHash = slot.cachedHash >>> 1;
    				// last tracks the latest kept entry so each kept entry is relinked after it,
    				// skipping any removed in between.
    				if(last == null){
    					last = slot;
    					buckets[i] = last;
    				}
    				else if(last != null){
    				last.next = slot;
    				last = slot;
    				
    				}
    			}
    			slot = slot.next;
    					
    		}
    	}
    }
    
		
		
		/**
		 * Row 0 holds keys and row 1 the matching values at the same index, both count long.
		 */
		public synchronized Object[][] toArrays(){
			
			Object r[][] = new Object[2][count];
			
			if(count > 0){
				
			int p = 0;
			
			for(int i = 0; i < buckets.length; i++){
				
				for(HashEntry slot = buckets[i]; slot != null; slot = slot.next){
					r[0][p] = slot.key;
					r[1][p++] = slot.value;
					
				}
				
			}
			
			}
			
			return r;
		}
		
		
		
    
/**
 * Builds a map with the same capacity, load factor and identityKeys, fills each bucket from
 * HashEntry.clone of its head and copies count; threshold is recomputed from the capacity.
 */
@Override
public synchronized Object clone()
{
ObjectHashMap newhash = new ObjectHashMap(buckets.length, loadFactor, identityKeys);
int i = buckets.length;

while (i-- > 0)
    newhash.buckets[i] = buckets[i] != null ? (HashEntry)buckets[i].clone() : null;
newhash.count = count;
return newhash;
}

/**
 * Same as clone except each bucket head comes from HashEntry.getValue, serving the ValueHolder
 * interface.
 */
@Override
public synchronized Object getValue(){
	ObjectHashMap newhash = new ObjectHashMap(buckets.length, loadFactor, identityKeys);
	int i = buckets.length;
	
	while (i-- > 0)
	    newhash.buckets[i] = buckets[i] != null ? (HashEntry)buckets[i].getValue() : null;
	newhash.count = count;
	return newhash;
}

}
