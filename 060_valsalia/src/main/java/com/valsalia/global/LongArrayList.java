/*
 * Provides a growable list of primitive longs in an array with a separate element count. Only add
 * grows the array. The accessors and truncate are synchronized; the capacity helpers run under the
 * caller's lock.
 */
package com.valsalia.global;

public class LongArrayList{

    public LongArrayList(int initialCapacity){
        elements=new long[initialCapacity];
    }

    public int size(){return size;}

    public synchronized long get(int index){
        return elements[index];
    }

    private void checkIndex(int index){
        if (index >= size || index < 0) throw new IndexOutOfBoundsException("Index: "+index+", Size: "+size);
    }

    public synchronized void set(int index, long element){
        elements[index]=element;
    }

    public synchronized void add(long o){
        ensureCapacity(size+1);
        elements[size++]=o;
    }


    public synchronized void truncate(int pos){
        // Only shrinks the list. A pos at or beyond size leaves it unchanged, and the array keeps
        // its length.
        if (pos<size) size=pos;
    }



    private void ensureCapacity(int mincap){
        int old=elements.length;
        if (mincap > old){
            // Grows by about half plus one, so 10 slots become 16. If that is still below mincap,
            // mincap is used.
            int newc=(old*3)/2+1;
            if (newc<mincap) newc=mincap;

            long[] dim=new long[newc];
            // Only the first size elements are live, so only they are copied.
            System.arraycopy(elements, 0, dim, 0, size);

            elements=dim;
        }
    }

    private transient int size;
    private transient long[] elements;

}
