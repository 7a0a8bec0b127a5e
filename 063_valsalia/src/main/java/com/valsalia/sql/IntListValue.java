package com.valsalia.sql;

import com.valsalia.global.IntArrayList;
import com.valsalia.global.NumberCodec;

/**
 * Row positions held as a list of ints (missing from the first commit, written from its callers):
 * what an intersection of position sets gives when it comes back as an IntArrayList.
 */
public class IntListValue extends BaseValue
{
  protected transient IntArrayList list;

  public IntListValue(IntArrayList list, boolean shared, int type)
  {
    super(shared, type);
    this.list = list;
  }

  /** The positions of a binary position set, in its order. */
  public IntListValue(BinaryValue value)
  {
    super(false, value.type);
    list = new IntArrayList(value.getLength());
    for (int i = 0; i < value.getLength(); i++)
      list.add(value.getIntAt(i));
  }

  public int getLength()
  {
    return list.size();
  }

  protected int getIntAt(int i)
  {
    return list.get(i);
  }

  public synchronized void write(int i, byte[] bytes)
  {
    own();
    list.set(i, NumberCodec.toInt(bytes));
  }

  public synchronized void append(byte[] bytes)
  {
    own();
    list.add(NumberCodec.toInt(bytes));
  }

  /** A shared list is copied before its first change. */
  private void own()
  {
    if (shared)
    {
      list = new IntArrayList(list);
      shared = false;
    }
  }

  /** The positions of left that right holds too, in left's order. */
  public static BaseValue intersect(IntListValue left, IntListValue right)
  {
    IntArrayList result = new IntArrayList(Math.min(left.list.size(), right.list.size()));
    for (int i = 0; i < left.list.size(); i++)
    {
      int position = left.list.get(i);
      if (right.list.contains(position))
        result.add(position);
    }
    return new IntListValue(result, false, left.type);
  }

  public static BaseValue intersect(IntListValue left, BitmapValue right)
  {
    return new IntListValue(IntArrayList.filter(left.list, right.bits.getBits()), false, left.type);
  }

  public static BaseValue intersect(BitmapValue left, IntListValue right)
  {
    return intersect(right, left);
  }

  public static BaseValue intersect(IntListValue left, ValueBuffer right)
  {
    IntArrayList positions = new IntArrayList(right.buffer.size());
    for (int i = 0; i < right.buffer.size(); i++)
      positions.add(right.buffer.get(i));
    return intersect(left, new IntListValue(positions, false, right.type));
  }
}
