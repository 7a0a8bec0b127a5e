/*
 * Keeps a growable list of byte-array rows, with `size` counting the live slots at the front of
 * the `rows` array. Most methods that read or change the list are synchronized on the list. Adds
 * and inserts call ensureCapacity first, which grows the array by about half. The static intersect
 * keeps the rows of the first list that also occur in the second.
 */
package com.valsalia.rowset;

import com.valsalia.global.ArrayUtil;
import com.valsalia.global.DateUtil;

import java.sql.SQLException;

/**
 * 本类封装了字节Row数组的有关操作，每个Row为一个字节数组。
 */
public class ByteRowList
{
  /**
   * Number of live rows. Slots at `size` and beyond may still hold old references.
   */
  private transient int size;
  private transient byte[][] rows;

  public int getSize()
  {
    return size;
  }

  public byte[][] getRows()
  {
    return rows;
  }

  /**
   * Uses the caller's array as is, so `size` must not exceed `rows.length`.
   */
  public ByteRowList(byte[][] rows, int size)
  {
    this.rows = rows;
    this.size = size;
  }

	public ByteRowList(int initialCapacity)
	{
		this.rows = new byte[initialCapacity][];
	}

	/**
	 * Copies the row references while locked on the source, so the two lists share the same byte
	 * arrays. The new array is exactly `size` long.
	 */
	public ByteRowList(ByteRowList row)
	{
	    synchronized (row)
	    {
	  		this.size = row.size;
	  		rows = new byte[size][];
  			System.arraycopy(row.rows, 0, rows, 0, size);
  		}
	}

	public synchronized Object[] toArray()
	{
    return ArrayUtil.copyOf(rows, size);
	}

  /**
   * Checks only the array bounds, not `size`.
   */
  public synchronized byte[] getRow(int index)
  {
    return rows[index];
  }

  public synchronized void setRow(int index, byte[] element)
  {
    rows[index] = element;
  }

  private void checkIndex(int index)
  {
    if (index >= size || index < 0)
    {
      throw new IndexOutOfBoundsException("Index: "+index+", Size: "+size);
    }
  }

  public synchronized void addRow(byte[] element)
  {
    ensureCapacity(size + 1);
    rows[size++] = element;
  }

  public synchronized void insertRow(int index, byte[] element)
  {
    ensureCapacity(size + 1);
    System.arraycopy(rows, index, rows, index+1, size - index);
    rows[index] = element;
    size ++;
  }

  public synchronized void insertAll(int index, ByteRowList c)
  {
    Object[] a = c.rows;
    insertArray(index, a, 0, c.size);
  }

  /**
   * An `index` equal to `size` appends. Example: with size 3, inserting 2 rows at 1 moves the
   * two-row tail to slots 3 and 4, fills slots 1 and 2, and gives size 5.
   */
  public synchronized void insertArray(int index, Object[] a, int index0, int numNew)
  {
    if (index >  size || index < 0)
      throw new IndexOutOfBoundsException("Index: "+index+", Size: "+size);

    ensureCapacity(size + numNew);
    System.arraycopy(rows, index, rows, index + numNew, size - index);
    System.arraycopy(a, index0, rows, index, numNew);

    size += numNew;
  }


  public synchronized boolean removeElement(Object obj)
  {
    for (int i = 0; i < this.size; i++)
    {
      if (DateUtil.isEqual(obj, rows[i]))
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
    int numMoved = size - index - 1;
    if (numMoved > 0)
      System.arraycopy(rows, index + 1, rows, index, numMoved);
    size--;
  }

  /**
   * `start` is inclusive and `end` exclusive. Example: with size 5, removing [1,3) shifts two rows
   * down to slot 1, then nulls slots 4 and 3, leaving size 3.
   */
  public synchronized void removeRange(int start, int end)
  {
    int numMoved = size - end;
    System.arraycopy(rows, end, rows, start, numMoved);
    for (int i = size - (end - start); size != i; )
    {
      rows[--size] = null;
    }
  }

  public synchronized void clear()
  {
    size = 0;
  }

  public synchronized void truncate(int newSize)
  {
    if (newSize >= size)
      return;

    size = newSize;
  }

	private void ensureCapacity(int minimum)
	{
		int oldCapacity = rows.length;
		if (minimum > oldCapacity)
		{
      // Example: a capacity of 10 grows to 16 and a capacity of 0 grows to 1. A larger `minimum`
      // wins.
      int newCapacity = (oldCapacity * 3)/2 + 1;
      if (newCapacity < minimum)
        newCapacity = minimum;
      rows = (byte[][])ArrayUtil.resize(rows, size, newCapacity);
		}
	}

	public boolean contains(Object obj)
  {
    return (indexOf(obj) >= 0);
  }

  public synchronized int indexOf(Object elem)
  {
    return ArrayUtil.indexOf(rows, 0, size, elem);
  }


  public synchronized void sort()
  {
    ArrayUtil.sort(rows, 0, size);
  }

  public synchronized void sortAll()
  {
    // Sorts the whole backing array, including slots past `size`.
    ArrayUtil.sort(rows);
  }

  public synchronized int indexOfRow(byte[] elem)
  {
    return ArrayUtil.indexOf(rows, 0, size, elem);
  }

  /**
   * Rows come out in row1's order, and duplicates in row1 are each kept. Below 500 size products
   * it scans row2 directly. Otherwise, for example at 20×30=600, it searches a sorted copy.
   */
  public static final ByteRowList intersect(ByteRowList row1, ByteRowList row2)
      throws SQLException
  {
    ByteRowList sorted1 = row1;
    ByteRowList sorted2 = row2;
    ByteRowList result = new ByteRowList( (
        sorted1.getSize() < sorted2.getSize() ? sorted1.getSize() :
        sorted2.getSize()));
    if (sorted1.getSize() * sorted2.getSize() < 500)
    {
      for (int i = 0; i < sorted1.getSize(); i++)
      {
        if (sorted2.contains(sorted1.getRow(i)))
        {
          result.addRow(sorted1.getRow(i));
        }
      }
    }
    else
    {
      // Sorts a copy so that the caller's row2 keeps its order.
      sorted2 = new ByteRowList(sorted2);
      sorted2.sortAll();
      for (int i = 0; i < sorted1.getSize(); i++)
      {
        if (sorted2.indexOfRow(sorted1.getRow(i)) >= 0)
        {
          result.addRow(sorted1.getRow(i));
        }
      }
    }
    return result;
  }

}
