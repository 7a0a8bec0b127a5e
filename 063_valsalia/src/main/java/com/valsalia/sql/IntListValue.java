package com.valsalia.sql;

import com.valsalia.global.IntArrayList;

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

  public int getLength()
  {
    return list.size();
  }
}
