/*
 * Implements a chained hash table from Object keys to Object values, optionally treating String
 * keys as equal regardless of case. Each lookup hashes the key through cachedHash, picks a bucket
 * with the sign-masked hash modulo the table length, and walks the chain comparing stored hashes
 * and then keysEqual. Adding a new key when count has reached threshold first grows the table to
 * 2n+1 buckets. TypeMapper reuses the static computeHash and keysEqual, so both tables hash and
 * compare keys the same way.
 */
package com.valsalia.global;

public class TableCache{

    /**
     * Holds the upper-case forms of chars 0 to 255, so common characters skip a
     * Character.toUpperCase call while hashing.
     */
    private static int[] upperCaseChars=new int[256];

    static{
        for (char i=0;i<256;++i) upperCaseChars[i]=Character.toUpperCase(i);
    }

    // With ignoreCase, a String key hashes only its upper-cased characters 1 to 4.
    protected final static int computeHash(Object key, boolean ic){
        int hash=0;
        if (key instanceof String){
            if (ic){
                String key1=(String)key;
                int ksl=key1.length();
                if (ksl>5) ksl=5;
                // Index 0 and anything past index 4 are ignored, so "xABCDz" and "yabcdQ" both
                // hash A, B, C, D and share a bucket. keysEqual then tells keys in that bucket
                // apart.
                for (int i=1;i<ksl;i++){
                    char ch=key1.charAt(i);
                    hash=hash*31+(ch<256?upperCaseChars[ch]:Character.toUpperCase(ch));
                }
                return hash;
            }else{
                // Without ignoreCase, the normal String hash is used, which covers every
                // character.
                return key.hashCode();
            }
        }else{
            // Byte arrays are hashed by content, because an array's own hashCode depends on
            // identity.
            if (key instanceof byte[]){
                return hashBytes((byte[])key);
            };
        };
        // A null key is not an instance of either type and gets hash 0 rather than throwing.
        if (key==null) return 0;
        return key.hashCode();
    }

    protected final static boolean keysEqual(Object key1, Object key2, boolean ic){
        if (key1==key2) return true;
        // Identical references match at once. Two Strings in ignore-case mode compare
        // case-insensitively. Every other pair is delegated to ValueConverter.valuesEqual.
        if (ic && key1 instanceof String && key2 instanceof String) return ((String)key1).equalsIgnoreCase((String)key2);

        return ValueConverter.valuesEqual(key1, key2);
    }

    private static final int hashBytes(byte[] key){
        int hash=0;
        for (int i=0;i<key.length;i++){
            // Each byte is masked to 0 to 255, so (byte)-1 adds 255 instead of -1.
            hash=hash*31+((int)key[i] & 0xFF);
        }
        return hash;
    }

    public synchronized int size(){return count;}


    public TableCache(int initialCapacity, float loadFactor, boolean ignoreCase){
        // A negative capacity falls back to 11 and zero becomes 1, so the modulo by table.length
        // never divides by zero.
        if (initialCapacity<0) initialCapacity=11;else if (initialCapacity==0) initialCapacity=1;
        this.capacity=initialCapacity;
        // A non-positive or NaN load factor is replaced by 0.75.
        if (loadFactor<=0 || Float.isNaN(loadFactor)) loadFactor=0.75f;
        this.loadFactor=loadFactor;
        table=new ObjectEntry[initialCapacity];
        // With the defaults, 11 * 0.75 = 8.25 truncates to 8, so the ninth new key triggers a
        // rehash.
        threshold=(int)(initialCapacity*loadFactor);
        this.ignoreCase=ignoreCase;
    }

    public TableCache(int initialCapacity, boolean ignoreCase){
        this(initialCapacity, 0.75f, ignoreCase);
    }

    public TableCache(){
        this(11,0.75f,false);
    }

    public TableCache(int initialCapacity){
        this(initialCapacity, 0.75f, false);
    }

    public TableCache(int initialCapacity, float loadFactor){
        this(initialCapacity, loadFactor, false);
    }


    private void rehash(){
        int oldCapacity=table.length;
        ObjectEntry[] oldMap=table;

        // Capacity goes from n to 2n+1, so 11 becomes 23, with threshold (int)(23 * 0.75) = 17.
        int newCapacity=oldCapacity*2+1;
        ObjectEntry[] newMap=new ObjectEntry[newCapacity];
        threshold=(int)(newCapacity*loadFactor);
        table=newMap;

        // Existing entry objects are moved, each pushed onto the head of its new bucket, so chains
        // can come out in a different order.
        for (int i=oldCapacity;i-->0;){
            for (ObjectEntry old=oldMap[i];old!=null;){
                ObjectEntry e=old;
                old=old.next;

                // Masking the sign bit keeps the index in 0 to newCapacity-1 even for negative
                // hashes.
                int index=(e.hash & 0x7FFFFFFF)%newCapacity;
                e.next=newMap[index];
                newMap[index]=e;
            }
        }
    }


    // put methods rehash the map automatically.
    public synchronized Object put(Object key, Object value){
        int hash=cachedHash(key);
        int index=(hash & 0x7FFFFFFF)%table.length;
        // An existing key gets its value replaced and the old value returned, with count
        // unchanged. Because a new key also returns null, a null return does not show whether the
        // key was absent or mapped to null.
        for (ObjectEntry e=table[index];e!=null;e=e.next){
            if (e.hash==hash && keysEqual(e.key, key, ignoreCase)){
                Object old=e.value;
                e.value=value;
                return old;
            }
        }

        // Growth is checked only when a new key is added. The bucket index is recomputed because
        // the table length has changed.
        if (count >= threshold){
            rehash();
            index=(hash & 0x7FFFFFFF)%table.length;
        }

        // The new entry is prepended to its bucket chain.
        ObjectEntry e=new ObjectEntry(hash, key, value, table[index]);
        table[index]=e;
        count++;
        return null;
    }


    // if key not exists, then add the item into the hashtable.
    public synchronized Object putIfAbsent(Object key, Object value){
        int hash=cachedHash(key);
        int index=(hash & 0x7FFFFFFF)%table.length;
        for (ObjectEntry e=table[index];e!=null;e=e.next){
            // An existing mapping is returned unchanged, and the new value is discarded.
            if (e.hash==hash && keysEqual(e.key, key, ignoreCase)) return e.value;
        }

        if (count >= threshold){
            rehash();
            index=(hash & 0x7FFFFFFF)%table.length;
        }

        ObjectEntry e=new ObjectEntry(hash, key, value, table[index]);
        table[index]=e;
        count++;
        return null;
    }


    // take care the performance of this method.
    public synchronized void putAll(TableCache t){
        // Each entry goes through put, so it is rehashed under this table's own case mode and
        // size. Keys already present here are overwritten.
        for (int i=0;i<t.table.length;i++){
            ObjectEntry e=t.table[i];
            while (e!=null){
                put(e.key, e.value);
                e=e.next;
            }
        }
    }


    public synchronized void clear(){
        if (count>0){
            // Every bucket is nulled, but the table length and threshold stay as they are.
            for (int i=table.length;--i>=0;) table[i]=null;
            count=0;
        }
    }


    /**
     * The last key's hash is reused when the same object is passed again, matched by identity,
     * unless it is a byte array, whose contents may change. Only synchronized methods touch these
     * fields.
     */
    private Object lastKey=null;
    private int lastHash=0;
    private int cachedHash(Object key){
        if (key!=lastKey || key instanceof byte[]) lastHash=computeHash(lastKey=key, ignoreCase);
        return lastHash;
    }



    // take care the performance of this method.
    public synchronized Object get(Object key){
        // An empty table returns null without hashing the key.
        if (count>0){
            int hash=cachedHash(key);
            int index=(hash & 0x7FFFFFFF)%table.length;
            for (ObjectEntry e=table[index];e!=null;e=e.next){
                if (e.hash==hash && keysEqual(e.key, key, ignoreCase)){
                    // Storing the lookup key in place of an equal-ignoring-case String lets the
                    // next lookup with that same object match by identity in keysEqual. keys()
                    // then reports this spelling.
                    if (ignoreCase && e.key!=key && (e.key instanceof String)) e.key=key; // optimize for upper/lower case eq;
                    return e.value;
                }
            }
        }
        return null;
    }

    public synchronized boolean containsKey(Object key){
        if (count>0){
            int hash=cachedHash(key);
            int index=(hash & 0x7FFFFFFF)%table.length;
            for (ObjectEntry e=table[index];e!=null;e=e.next){
                if (e.hash==hash && keysEqual(e.key, key, ignoreCase)) return true;
            }
        }
        return false;
    }


    public synchronized Object remove(Object key){
        int hash=cachedHash(key);
        int index=(hash & 0x7FFFFFFF)%table.length;
        ObjectEntry e=table[index], prev=null;
        while (e!=null){
            if (e.hash==hash && keysEqual(e.key, key, ignoreCase)){
                // Unlinks the entry from its predecessor, or from the bucket head when it is first
                // in the chain.
                if (prev!=null) prev.next=e.next;
                else table[index]=e.next;

                count--;
                Object oldValue=e.value;
                // The detached entry's value is cleared after being read. An absent key returns
                // null.
                e.value=null;
                return oldValue;
            }else{
                prev=e;
                e=e.next;
            }
        }
        return null;
    }


    public synchronized Object[] values(){
        // The array is sized by count and filled bucket by bucket, so the order follows bucket
        // layout, not insertion order. keys() uses the same walk, so both arrays line up index for
        // index.
        Object[] v=new Object[count];
        if (count>0){
            for (int i=0,k=0;k<table.length;k++){
                ObjectEntry e=table[k];
                while (e!=null){
                    v[i++]=e.value;
                    e=e.next;
                }
            }
        }
        return v;
    }


    public synchronized Object[] keys(){
        Object[] v=new Object[count];
        if (count>0){
            for (int i=0,k=0;k<table.length;k++){
                ObjectEntry e=table[k];
                while (e!=null){
                    v[i++]=e.key;
                    e=e.next;
                }
            }
        }
        return v;
    }



    protected transient ObjectEntry[] table;
    protected transient int count;
    /**
     * Holds the count at which the next new key triggers rehash. It is recomputed from loadFactor
     * whenever the table grows.
     */
    protected         int threshold;
    private           float loadFactor;
    private transient int capacity;
    private           boolean ignoreCase;

}
