/*
 * Keeps a growable array of ints whose first size slots are live, and most methods synchronize on
 * the list. When an add or insert would overflow the array, ensureCapacity grows it to about one
 * and a half times its size. Static helpers build new lists from other sequences: the values
 * inside pairs of bounds, the values common to two lists, or the values whose bit is set.
 */
package com.valsalia.global;

/**
  * IntArrayList: an int[] with expanding capacity
  */
public class IntArrayList implements IntSequence, IntSink
{
  private transient int size;
  public int getSize()
  {
    return size;
  }
  private transient int[] elements;
  /**
   * Returns the backing array itself, not a copy; slots at size and beyond hold unused or stale
   * values.
   */
  public int[] getElements()
  {
    return elements;
  }
  public IntArrayList()
  {
    this(16);
  }
  public IntArrayList(int c)
  {
    this.elements=new int[c];
  }
  /**
   * Locks il so its size and contents are read together; the copy's capacity is exactly that size.
   */
  public IntArrayList(IntArrayList il)
  {
    synchronized(il)
    {
      this.size=il.size;
      this.elements=new int[this.size];
      System.arraycopy(il.elements,0,this.elements,0,this.size);
    }
  }
  public static final IntArrayList[] newArray(int len,int initSize)
  {
    IntArrayList[] a=new IntArrayList[len];
    for (int i=0;i<len;i++)
    {
      a[i]=new IntArrayList(initSize);
    }
    return a;
  }
  public static final int[][] toIntArrays(IntArrayList[] ia)
  {
    int[][] o=new int[ia.length][];
    for (int i=0;i<ia.length;i++)
    {
      // A null or empty list leaves a null row in the result, not an empty array.
      if ((ia[i]!=null) && (ia[i].getSize()>0))
      {
        o[i]=ia[i].toArray();
      }
    }
    return o;
  }
  public synchronized int[] toArray()
  {
    return ArrayUtil.copyOfRange(this.elements,0,size);
  }
  public synchronized int get(int index)
  {
    checkIndex(index);
    return this.elements[index];
  }
  private void checkIndex(int index)
  {
    if (index>=size || index<0)
    {
      throw new IndexOutOfBoundsException("Index: "+index+", Size: "+size);
    }
  }
  public synchronized void add(int e)
  {
    ensureCapacity(size+1);
    this.elements[size++]=e;
  }
  /**
   * index must lie between 0 and size; values from index onward shift right by one.
   */
  public synchronized void insert(int index,int x)
  {
    ensureCapacity(size+1);
    System.arraycopy(this.elements,index,this.elements,index+1,size-index);
    this.elements[index]=x;
    size++;
  }
  public synchronized void set(int index,int x)
  {
    this.elements[index]=x;
  }
  public void copyFirstTo(IntSink sink)
  {
    if (getSize()>0) sink.add(get(0));
  }
  public void appendFirst(IntArrayList il)
  {
    if (il.getSize()>0) add(il.get(0));
  }
  public synchronized void appendAll(IntArrayList il)
  {
    insertRange(size,il.elements,0,il.size);
  }
  public synchronized void insertAll(int index,IntArrayList il)
  {
    insertRange(index,il.elements,0,il.size);
  }
  public synchronized void addAll(int[] x)
  {
    insertRange(size,x,0,x.length);
  }
  /**
   * Example: with [1,2,5] and size 3, insertRange(2,{3,4},0,2) grows capacity to at least 5, moves
   * 5 to slot 4, and copies 3 and 4 into slots 2 and 3, giving [1,2,3,4,5].
   */
  public synchronized void insertRange(int index,int[] x,int offset,int length)
  {
    if (index>size || index<0)
    {
      throw new IndexOutOfBoundsException("Index: "+index+", Size: "+size);
    }
    ensureCapacity(size+length);
    System.arraycopy(this.elements,index,this.elements,index+length,size-index);
    System.arraycopy(x,offset,this.elements,index,length);
    size+=length;
  }
  /**
   * Only the first match is removed.
   */
  public synchronized boolean removeValue(int value)
  {
    for (int i=0;i<size;i++)
    {
      if (value==this.elements[i])
      {
        removeAt(i);
        return true;
      }
    }
    return false;
  }
  public synchronized void removeAt(int index)
  {
    checkIndex(index);
    int l=size-index-1;
    if (l>0)
    {
      System.arraycopy(this.elements,index + 1,this.elements,index,l);
    }
    size--;
  }
  /**
   * Capacity and old values stay in the array; only size goes back to zero.
   */
  public synchronized void clear()
  {
    size=0;
  }
  private void ensureCapacity(int minCapacity)
  {
    int oldCapacity=this.elements.length;
    if (minCapacity>oldCapacity)
    {
      // Growth: 16 becomes 25, and a length-0 array becomes 1; adding 40 ints to an empty list of
      // capacity 16 jumps straight to 40, since 25 is too small.
      int newCapacity=(oldCapacity*3)/2+1;
      if (newCapacity<minCapacity) newCapacity=minCapacity;
      this.elements=ArrayUtil.resize(this.elements,0,size,newCapacity);
    }
  }
  public synchronized boolean contains(int x)
  {
    return ArrayUtil.contains(this.elements,0,size,x);
  }
  public synchronized int indexOf(int x)
  {
    return ArrayUtil.indexOf(this.elements,0,size,x);
  }
  public synchronized void sortRange()
  {
    ArrayUtil.sortRange(this.elements,0,size);
  }
  public synchronized void sort()
  {
    ArrayUtil.sort(this.elements,0,size);
  }
  public synchronized int binarySearch(int key)
  {
    return ArrayUtil.binarySearch(this.elements,0,size,key);
  }
  public synchronized int binarySearchRange(int key,int l,int r)
  {
    return ArrayUtil.binarySearch(this.elements,l,r,key);
  }
  public synchronized void removeDuplicates()
  {
    // Sorting first puts equal values next to each other, so one pass keeps the first of each run:
    // [3,1,3,2,1] sorts to [1,1,2,3,3] and ends as [1,2,3] with size 3.
    ArrayUtil.sort(this.elements,0,size);
    if (size>1)
    {
      int last=this.elements[0];
      int i=1;
      for (int j=1;j<size;j++)
      {
        if (this.elements[j]!=last)
        {
          this.elements[i++]=this.elements[j];
          last=this.elements[j];
        }
      }
      size=i;
    }
  }
  /**
   * The ints of seq that lie in a range of bounds (first, last, first, last, ..., both included),
   * in seq's order, as a row set is cut to a set of key ranges.
   */
  public static final IntArrayList intersect(IntSequence seq, int[] bounds)
  {
    // Example: seq [7,3,11] with bounds [1,5,10,12] gives [3,11]; 7 lies in neither range.
    IntArrayList result = new IntArrayList(seq.getSize());
    for (int i = 0; i < seq.getSize(); i++)
    {
      int v = seq.get(i);
      // The j+1 test ignores a trailing bound that has no partner.
      for (int j = 0; j + 1 < bounds.length; j += 2)
        if (v >= bounds[j] && v <= bounds[j + 1])
        {
          result.add(v);
          break;
        }
    }
    return result;
  }

  public static final IntArrayList intersection(IntArrayList left,IntArrayList right)
  {
    // The capacity is only a guess of a fifth of both sizes; add grows the list as needed.
    IntArrayList newList=new IntArrayList((left.getSize()+right.getSize())/5);
    // The smaller list (left when sizes are equal) is copied and sorted, and each value of the
    // other list is binary-searched in it, so the result keeps the other list's order and repeats.
    if (left.size>right.getSize())
    {
      IntArrayList r=new IntArrayList(right);
      r.sort();
      for (int i=0;i<left.getSize();i++)
      {
        if (r.binarySearch(left.get(i))>=0)
        {
          newList.add(left.get(i));
        }
      }
    }
    else
    {
      IntArrayList l=new IntArrayList(left);
      l.sort();
      for (int i=0;i<right.getSize();i++)
      {
        if (l.binarySearch(right.get(i))>=0)
        {
          newList.add(right.get(i));
        }
      }
    }
    return newList;
  }
  /**
    * Builds a vector with those elements in seq that are also in bits
    */
  public static final IntArrayList filterMembers(IntSequence seq,int[] bits)
  {
    IntArrayList newList=new IntArrayList(seq.getSize());
    for (int i=0;i<seq.getSize();i++)
    {
      int v=seq.get(i);
      // seq's order is kept, and a value appears once for each time it occurs in seq.
      if (BitOps.getBit(bits,v)==1) newList.add(v);
    }
    return newList;
  }
  public IntPairs toSet()
  {
    return IntPairs.valueOf(this.elements,0,size);
  }
}
