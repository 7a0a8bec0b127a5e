/*
 * Keeps int keys and their int-array values in two parallel arrays, where slot i of `table` holds
 * a key and slot i of `objs` its values, searched linearly in insertion order. `put` with a single
 * int appends it to the key's existing array, while `put` with an array replaces it; both add a
 * new slot at the end for an unseen key. `getCached` reuses `lastFindIndex` to speed up lookups
 * that revisit or step through neighbouring slots.
 */
package com.valsalia.bytes;

import com.valsalia.global.ArrayUtil;

/**
 * Maps int keys to int arrays, kept in insertion order.
 */
public class IntArrayMap{
  private int size=0;
  private int[] table=null;
  private int[][] objs=null;
  private int lastFindIndex=0;
  
  public int getSize(){return size;}
  public IntArrayMap(int initialCapacity){
    table=new int[initialCapacity];
    objs=new int[initialCapacity][];
  }
  private void ensureCapacity(int capacity){
    int len=table.length;
    if(capacity>len){
      int[][] org=objs;
      // Growth is 1.5x plus one, e.g. length 4 becomes 7, or exactly `capacity` if that is larger;
      // only the first `size` slots of both arrays are carried over.
      int newLen=len*3/2+1;
      if(newLen<capacity) newLen=capacity;
      table=ArrayUtil.resize(table,0,this.size,newLen);
      objs=new int[newLen][];
      for(int i=0;i<size;i++){
        objs[i]=org[i];
      }
    }
  }
  public void put(int key,int value){
    store(key,new int[]{value},true);
  }
  public void put(int key,int[] values){
    store(key,values,false);
  }
  private synchronized void store(int key,int[] values,boolean append){
    int i=0;
    for(;i<size;i++){
      if (table[i]==key){
        if (append){
          // Append builds a new array, e.g. {1,2} plus {3} gives {1,2,3}; replace and new keys
          // store the caller's array itself.
          int[] tm=new int[objs[i].length+values.length];
          System.arraycopy(objs[i],0,tm,0,objs[i].length);
          System.arraycopy(values,0,tm,objs[i].length,values.length);
          objs[i]=tm;
        }else{
          objs[i]=values;
        }
        break;
      }
    }
    // The loop finishes with i equal to size only when no slot holds the key.
    if (i==size){
      ensureCapacity(size+1);
      table[size]=key;
      objs[size]=values;
      size++;
    }
  }
  public synchronized int[] get(int key){
    for(int i=0;i<size;i++){
      if(table[i]==key){
        return objs[i];
      }
    }
    
    return null;
  }
  /**
   * Get cached (usually last found offset)
   * @param key int
   * @return int[]
   */
  public synchronized int[] getCached(int key){
    
    //test last found
    if(lastFindIndex<size){
      if(table[lastFindIndex]==key){
        return objs[lastFindIndex];
      }
      //test previous
      if(lastFindIndex>1){
        // The previous slot is checked only when the hint is above 1, and the hint is restored if
        // that slot misses.
        lastFindIndex--;
        if(table[lastFindIndex]==key){
          return objs[lastFindIndex];
        }
        lastFindIndex++;
      }
      //test next
      lastFindIndex++;
      // The hint stays advanced by one after this check, so walking keys in insertion order hits
      // here each time.
      if(lastFindIndex<size && table[lastFindIndex]==key){
        return objs[lastFindIndex];
      }
    }
    //regular find...
    for(int i=0;i<size;i++){
      if(table[i]==key){
        lastFindIndex=i;
        return objs[i];
      }
    }
    return null;
  }
  public synchronized int[] remove(int key) {
    for(int i=0;i<size;i++){
      if(table[i]==key){
        //delete from table keeping the order of the remaining entries
        int[] v=objs[i];
        if (i<size-1){
          System.arraycopy(table,i+1,table,i,size-1-i);
          System.arraycopy(objs,i+1,objs,i,size-1-i);
        }
        size--;
        return v;
      }
    }
    return null;
  }
  public synchronized void clear(){
    // Only the count is reset; the arrays keep their capacity and old contents.
    size=0;
  }
  public synchronized int[] keyArray() {
    return ArrayUtil.copyRange(this.table,0,this.size);
  }
}
