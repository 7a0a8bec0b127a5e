/*
 * Implements a chained hash table from Object keys to primitive int values, with the same bucket,
 * growth and optional case-insensitive key rules as TableCache. It borrows TableCache's
 * computeHash and keysEqual, so both tables hash and match keys identically. Because values are
 * primitive, Integer.MIN_VALUE stands for absence in the results of put, putIfAbsent, get and
 * remove. A stored MIN_VALUE therefore cannot be told apart from a missing key.
 */
package com.valsalia.global;

public class TypeMapper{

    public synchronized int size(){return count;}

    public TypeMapper(int initialCapacity, float loadFactor, boolean ignoreCase){
        // A negative capacity becomes 11 and zero becomes 1, keeping the modulo by table.length
        // defined. A bad load factor becomes 0.75.
        if (initialCapacity<0) initialCapacity=11;else if (initialCapacity==0) initialCapacity=1;
        this.capacity=initialCapacity;
        if (loadFactor<=0 || Float.isNaN(loadFactor)) loadFactor=0.75f;
        this.loadFactor=loadFactor;
        table=new IntEntry[initialCapacity];
        threshold=(int)(initialCapacity*loadFactor);
        this.ignoreCase=ignoreCase;
    }

    public TypeMapper(int initialCapacity, boolean ignoreCase){
        this(initialCapacity, 0.75f, ignoreCase);
    }

    public TypeMapper(int initialCapacity){
        this(initialCapacity, 0.75f, false);
    }

    private void rehash(){
        int oldCapacity=table.length;
        IntEntry[] oldMap=table;

        // Grows n buckets to 2n+1, so 11 becomes 23 with threshold 17, and relinks the existing
        // entries into their new buckets.
        int newCapacity=oldCapacity*2+1;
        IntEntry[] newMap=new IntEntry[newCapacity];
        threshold=(int)(newCapacity*loadFactor);
        table=newMap;

        for (int i=oldCapacity;i-->0;){
            for (IntEntry old=oldMap[i];old!=null;){
                IntEntry e=old;
                old=old.next;

                int index=(e.hash & 0x7FFFFFFF)%newCapacity;
                e.next=newMap[index];
                newMap[index]=e;
            }
        }
    }


    // put methods rehash the map automatically; Integer.MIN_VALUE means no previous value.
    public synchronized int put(Object key, int value){
        int hash=cachedHash(key);
        int index=(hash & 0x7FFFFFFF)%table.length;
        // A matching key has its value overwritten and the previous int returned, without changing
        // count.
        for (IntEntry e=table[index];e!=null;e=e.next){
            if (e.hash==hash && TableCache.keysEqual(e.key, key, ignoreCase)){
                int old=e.value;
                e.value=value;
                return old;
            }
        }

        // Only a new key can trigger growth. The index is recomputed for the larger table.
        if (count >= threshold){
            rehash();
            index=(hash & 0x7FFFFFFF)%table.length;
        }

        IntEntry e=new IntEntry(hash, key, value, table[index]);
        table[index]=e;
        count++;
        return Integer.MIN_VALUE;
    }


    // if key not exists, then add the item into the hashtable.
    public synchronized int putIfAbsent(Object key, int value){
        int hash=cachedHash(key);
        int index=(hash & 0x7FFFFFFF)%table.length;
        for (IntEntry e=table[index];e!=null;e=e.next){
            // An existing mapping wins: its value is returned and the passed value is ignored.
            if (e.hash==hash && TableCache.keysEqual(e.key, key, ignoreCase)) return e.value;
        }

        if (count >= threshold){
            rehash();
            index=(hash & 0x7FFFFFFF)%table.length;
        }

        IntEntry e=new IntEntry(hash, key, value, table[index]);
        table[index]=e;
        count++;
        return Integer.MIN_VALUE;
    }


    // take care the performance of this method.
    public synchronized void putAll(TypeMapper t){
        // Copies through put, so keys are rehashed for this table and existing keys take the other
        // table's values.
        for (int i=0;i<t.table.length;i++){
            IntEntry e=t.table[i];
            while (e!=null){
                put(e.key, e.value);
                e=e.next;
            }
        }
    }



    public synchronized void clear(){
        if (count>0){
            for (int i=table.length;--i>=0;) table[i]=null;
            count=0;
        }
    }

    private Object lastKey=null;
    private int lastHash=0;
    private int cachedHash(Object key){
        // The hash is reused for the same key object unless it is a byte array, whose contents
        // may change; all callers are synchronized.
        if (key!=lastKey || key instanceof byte[]) lastHash=TableCache.computeHash(lastKey=key, ignoreCase);
        return lastHash;
    }


    // take care the performance of this method.
    public synchronized int get(Object key){
        // An empty table answers MIN_VALUE without hashing.
        if (count>0){
            int hash=cachedHash(key);
            int index=(hash & 0x7FFFFFFF)%table.length;
            for (IntEntry e=table[index];e!=null;e=e.next){
                if (e.hash==hash && TableCache.keysEqual(e.key, key, ignoreCase)){
                    // Keeps the most recent case spelling as the stored key, so repeated lookups
                    // with that object match by identity first.
                    if (ignoreCase && e.key!=key && (e.key instanceof String)) e.key=key; // optimize for upper/lower case eq;
                    return e.value;
                }
            }
        }
        return Integer.MIN_VALUE;
    }


    public synchronized int remove(Object key){
        int hash=cachedHash(key);
        int index=(hash & 0x7FFFFFFF)%table.length;
        IntEntry e=table[index], prev=null;
        while (e!=null){
            if (e.hash==hash && TableCache.keysEqual(e.key, key, ignoreCase)){
                if (prev!=null) prev.next=e.next;
                else table[index]=e.next;

                count--;
                // The value is returned after unlinking. Being primitive, it needs no clearing.
                return e.value;
            }else{
                prev=e;
                e=e.next;
            }
        }
        return Integer.MIN_VALUE;
    }


    public synchronized Object[] keys(){
        Object[] v=new Object[count];
        if (count>0){
            for (int i=0,k=0;k<table.length;k++){
                IntEntry e=table[k];
                while (e!=null){
                    v[i++]=e.key;
                    e=e.next;
                }
            }
        }
        return v;
    }


    public synchronized int[] values(){
        // Values come out in bucket order. keys() walks the same way, so index i of both arrays
        // belongs to one entry.
        int[] v=new int[count];
        if (count>0){
            for (int i=0,k=0;k<table.length;k++){
                IntEntry e=table[k];
                while (e!=null){
                    v[i++]=e.value;
                    e=e.next;
                }
            }
        }
        return v;
    }


    // Replaces every value by remapTable[value].
    public synchronized void remapValues(int[] remapTable){
        // Every stored value must be a valid index into remapTable. For example, values 0 and 2
        // with table {5,6,7} become 5 and 7. Keys, hashes and buckets are untouched, because
        // placement depends only on keys.
        for (int k=0;k<table.length;k++){
            IntEntry e=table[k];
            while (e!=null){
                e.value=remapTable[e.value];
                e=e.next;
            }
        }
    }

    private transient IntEntry[] table;
    private transient int count;
    private           int threshold;
    private           float loadFactor;
    private transient int capacity;
    private           boolean ignoreCase;

}
