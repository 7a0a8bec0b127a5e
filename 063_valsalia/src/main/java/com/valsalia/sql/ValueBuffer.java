/*
 * Value backed by a RangeSet of ints with copy-on-write: each writer first copies the set when the
 * shared flag is on, then adds, removes or replaces an element under the object's lock. The static
 * helpers intersect two buffers, filter one by a bitmap, or simplify a range list, giving an
 * IntListValue when the result is an IntArrayList and a ValueBuffer otherwise.
 */
package com.valsalia.sql;

import com.valsalia.util.RangeList;
import com.valsalia.global.IntArrayList;
import com.valsalia.global.NumberCodec;

public class ValueBuffer extends BaseValue
{
  protected transient RangeSet buffer;

  public int getLength()
  {
    return buffer.size();
  }

  public ValueBuffer(RangeSet buffer,boolean flag,int n)
  {
    super(flag, n);
    this.buffer = buffer;
  }

  public void append(byte[] bs)
  {
    // The bytes are decoded to an int by NumberCodec before being added.
    writeByte(NumberCodec.toInt(bs));
  }

  public synchronized void writeByte(int n)
  {
    // a shared buffer is copied before its first change
    if (shared)
    {
      // Only the first write pays for the copy; other holders of the old set never see the change.
      buffer = new RangeSet(buffer);
      shared = false;
    }
    buffer.add(n);
  }

  public synchronized void writeCount(int n)
  {
    if (shared)
    {
      buffer = new RangeSet(buffer);
      shared = false;
    }
    buffer.removeElementAt(n);
  }

  public synchronized void write(int n, byte[] bs)
  {
    if (shared)
    {
      buffer = new RangeSet(buffer);
      shared = false;
    }
    // Removes element n, then adds the int decoded from bs.
    buffer.removeElementAt(n);
    buffer.add(NumberCodec.toInt(bs));
  }

  protected synchronized int getIntAt(int n)
  {
    return buffer.get(n);
  }

  protected final static BaseValue merge(ValueBuffer first,ValueBuffer second)
  {
    Object o = RangeSet.intersect(first.buffer, second.buffer);
    if (o instanceof IntArrayList)
    {
      return new IntListValue( (IntArrayList)o, false, 0);
    }
    else
    {
      return new ValueBuffer( (RangeSet)o, false, 0);
    }

  }

  protected final static BaseValue mergeWith(ValueBuffer valueBuffer,BitmapValue countable)
  {
    // Filters the buffer by the bitmap's bits through IntArrayList.filter and always gives an
    // IntListValue.
    return new IntListValue(IntArrayList.filter(valueBuffer.buffer, countable.bits.getBits()), false, 0);
  }

  public final static BaseValue fromStream(RangeList stream)
  {
    Object o = RangeSet.simplify(stream);
    if (o instanceof IntArrayList)
    {
      return new IntListValue( (IntArrayList)o, false, 0);
    }
    else
    {
      return new ValueBuffer( (RangeSet)o, false, 0);
    }
  }
}
